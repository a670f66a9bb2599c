/*
 * Binds a long free-text form field: a starred label, then text from the fragment's responses,
 * else the server's value_text, else a non-empty default, else cleared with the placeholder hint.
 * Once the text is set, the holder's one watcher is pointed at this field again. A disabled form
 * only turns focus off.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

public class ViewHolderLongText extends ViewHolderMain {

	private final TextView tvLabel;
	private final EditText etLongText;

	public ViewHolderLongText(View itemView,
			FormRecyclerFragment fragment, Context context) {
		super(itemView);

		this._context = context;
		this.rootView = itemView;
		this.tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
		this.etLongText = (EditText) rootView.findViewById(R.id.etLongText);
		this.tw = new CustomTextWatcher();
		this.fragment = fragment;
	}

	@Override
	public void bindItem(SynFormInputsResponse data, int position) {
		// Removed before the text is set and added back after, so filling a recycled row is not
		// reported as an edit.
		etLongText.removeTextChangedListener(tw);
		etLongText.setFocusable(true);
		this.isJSInput = checkJSInput(data);
		
		String mandatory = "";
		if (data.mandatory == 1)
			mandatory = "*";
		
		tvLabel.setText(data.label + mandatory);
		tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
		if (fragment.formIsDisabled) 
			etLongText.setFocusable(false);
		else {
			super.setEditTextType(etLongText, data.type);
			// An empty value_text string still counts as a server answer, because only null falls
			// through to the default.
			if (fragment.responses.containsKey(data.identifiant)) {
				String text = (String) fragment.responses.get(data.identifiant);
				etLongText.setText(text);
			} else if (data.response.value_text != null)
				etLongText.setText(data.response.value_text);
			else if (data.defaultValue != null && data.defaultValue.length() > 0) {
				etLongText.setText(data.defaultValue);
				// The default alone is put into responses; a server answer is only displayed.
				fragment.responses.put(data.identifiant, data.defaultValue);
			}
			else {
				etLongText.setText("");
				super.setEditTextHint(etLongText, data.placeholderMessage);
			}
			
			tw.setData(data);
			etLongText.addTextChangedListener(tw);
			etLongText.setOnEditorActionListener(_editorActionTextListener);
		}
	}


}
