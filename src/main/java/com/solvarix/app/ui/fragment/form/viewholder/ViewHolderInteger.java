/*
 * Binds one integer form field: a label starred when mandatory, and an EditText filled from the
 * fragment's responses map, else the server's numeric answer, else a non-empty default, else
 * cleared with the placeholder hint. A single CustomTextWatcher per holder is re-pointed at each
 * bound field, and a disabled form only makes the field unfocusable.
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

public class ViewHolderInteger extends ViewHolderMain {

	private final TextView tvLabel;
	private final EditText etInteger;

	public ViewHolderInteger(View itemView, FormRecyclerFragment fragment, Context context) {
		super(itemView);

		this._context = context;
		this.rootView = itemView;
		this.tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
		this.etInteger = (EditText) rootView.findViewById(R.id.etInteger);
		this.tw = new CustomTextWatcher();
		this.fragment = fragment;
	}

	@Override
	public void bindItem(SynFormInputsResponse data, int position) {
		// Removed first so the setText calls below are not seen by the watcher, which at this
		// point still holds the previously bound field's data.
		etInteger.removeTextChangedListener(tw);
		etInteger.setFocusable(true);
		this.isJSInput = checkJSInput(data);

		String mandatory = "";
		if (data.mandatory == 1)
			mandatory = "*";

		tvLabel.setText(data.label + mandatory);
		tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
		if (fragment.formIsDisabled)
			etInteger.setFocusable(false);
		else {
			super.setEditTextType(etInteger, data.type);
			// Responses come first; after that, a server value_num of 0 counts as no answer, and
			// any other value is rounded half up for display, so 3.5 shows 4 and -2.5 shows -2.
			if (fragment.responses.containsKey(data.identifiant)) {
				String text = (String) fragment.responses.get(data.identifiant);
				etInteger.setText(text);
			} else if (data.response.value_num != 0)
				etInteger.setText(String.valueOf((int) Math.round(data.response.value_num)));
			else if (data.defaultValue != null && data.defaultValue.length() > 0) {
				etInteger.setText(data.defaultValue);
				// Only the default is copied into responses, so it is there even if the user never
				// edits the field; a server value is only displayed.
				fragment.responses.put(data.identifiant, data.defaultValue);
			}
			else {
				etInteger.setText("");
				super.setEditTextHint(etInteger, data.placeholderMessage);
			}

			tw.setData(data);
			etInteger.addTextChangedListener(tw);
			etInteger.setOnEditorActionListener(_editorActionTextListener);
		}
	}

}
