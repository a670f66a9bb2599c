/*
 * Binds an e-mail form field: a starred label, an input type from setEditTextType, and text taken
 * from the fragment's responses, then the server's value_text, then a non-empty default, which is
 * also stored in responses, else cleared with the placeholder hint. When the form is disabled, the
 * field is only made unfocusable and the text watcher stays detached.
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

public class ViewHolderMail extends ViewHolderMain {

	private final TextView tvLabel;
	private final EditText etMail;

	public ViewHolderMail(View itemView, FormRecyclerFragment fragment, Context context) {
		super(itemView);

		this._context = context;
		this.rootView = itemView;
		this.tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
		this.etMail = (EditText) rootView.findViewById(R.id.etMail);
		this.tw = new CustomTextWatcher();
		this.fragment = fragment;
	}

	@Override
	public void bindItem(SynFormInputsResponse data, int position) {
		// Taken off before any setText so the watcher, still holding the previously bound field's
		// data, does not record this bind's text.
		etMail.removeTextChangedListener(tw);
		etMail.setFocusable(true);
		this.isJSInput = checkJSInput(data);
		
		String mandatory = "";
		if (data.mandatory == 1)
			mandatory = "*";
		
		tvLabel.setText(data.label + mandatory);
		tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
		if (fragment.formIsDisabled) 
			etMail.setFocusable(false);
		else {
			super.setEditTextType(etMail, data.type);
			if (fragment.responses.containsKey(data.identifiant)) {
				// The stored answer is cast to String, so this key must hold a String.
				String text = (String) fragment.responses.get(data.identifiant);
				etMail.setText(text);
			} else if (data.response.value_text != null)
				etMail.setText(data.response.value_text);
			else if (data.defaultValue != null && data.defaultValue.length() > 0) {
				etMail.setText(data.defaultValue);
				fragment.responses.put(data.identifiant, data.defaultValue);
			}
			else {
				etMail.setText("");
				super.setEditTextHint(etMail, data.placeholderMessage);
			}
			
			tw.setData(data);
			etMail.addTextChangedListener(tw);
			etMail.setOnEditorActionListener(_editorActionTextListener);
		}
	}

}
