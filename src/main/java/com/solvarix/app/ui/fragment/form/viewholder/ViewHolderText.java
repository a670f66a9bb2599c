/*
 * Binds a free-text form field to the owning fragment's shared responses map. The watcher is
 * detached while the row is refilled and reattached afterwards, so only user edits are recorded
 * for this row's identifiant. The shown text is picked in a fixed order: the in-progress response,
 * then the server value, then the default, then an empty field with a placeholder hint.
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

public class ViewHolderText extends ViewHolderMain {
    private final TextView tvLabel;
    private final EditText etText;

    public ViewHolderText(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        this._context = context;
        this.rootView = itemView;
        this.tvLabel = (TextView) this.rootView.findViewById(R.id.tvLabel);
        this.etText = (EditText) this.rootView.findViewById(R.id.etText);
        this.tw = new CustomTextWatcher();
        this.fragment = fragment;
    }

    public void bindItem(final SynFormInputsResponse data, int position) {
        // The watcher must be removed before any setText. Otherwise filling a recycled row would
        // write the new text under the previous row's identifiant.
        this.etText.removeTextChangedListener(this.tw);
        this.etText.setFocusable(true);
        // Both JavaScript flags are recomputed on every bind, because a recycled holder may have
        // served another field.
        this.isJSInput = checkJSInput(data);
        this.isJSOutput = checkJSOutput(data, position);
        String mandatory = "";
        if (data.mandatory == 1) {
            mandatory = "*";
        }
        this.tvLabel.setText(data.label + mandatory);
        this.tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        if (this.fragment.formIsDisabled) {
            this.etText.setFocusable(false);
        } else {
            super.setEditTextType(this.etText, data.type);
            String t;
            // A stored response wins over the server value. A default is also written into
            // responses, so it counts as an answer even if the user never edits it.
            if (this.fragment.responses.containsKey(data.identifiant)) {
                t = (String) this.fragment.responses.get(data.identifiant);
                this.etText.setText(t);
            } else if (data.response.value_text != null) {
                this.etText.setText(data.response.value_text);
            } else if (data.defaultValue == null || data.defaultValue.length() <= 0) {
                this.etText.setText("");
                super.setEditTextHint(this.etText, data.placeholderMessage);
            } else {
                this.etText.setText(data.defaultValue);
                this.fragment.responses.put(data.identifiant, data.defaultValue);
            }
            // A field that receives script output is made non-focusable, so the user cannot edit a
            // computed value.
            if (this.isJSOutput) {
                this.etText.setFocusable(false);
            }
            // The watcher gets this row's data before it is attached again. Text set earlier in
            // this bind therefore never reached it.
            this.tw.setData(data);
            this.etText.addTextChangedListener(this.tw);
            this.etText.setOnEditorActionListener(this._editorActionTextListener);
        }
    }
}
