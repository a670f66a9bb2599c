/*
 * Binds a URL form field to the owning fragment's shared responses map, with a text watcher that
 * records user edits for the current row. The input type is set from the field's type on every
 * bind. A disabled form leaves the field non-focusable and skips filling it. Otherwise the text is
 * filled from the stored response, the server value, the default or a placeholder hint, in that
 * order.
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

public class ViewHolderUrl extends ViewHolderMain {
    private final TextView tvLabel;
    private final EditText etUrl;

    public ViewHolderUrl(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        this._context = context;
        this.rootView = itemView;
        this.fragment = fragment;
        this.tvLabel = (TextView) this.rootView.findViewById(R.id.tvLabel);
        this.etUrl = (EditText) this.rootView.findViewById(R.id.etUrl);
        this.tw = new CustomTextWatcher();
    }

    public void bindItem(SynFormInputsResponse data, int position) {
        // The watcher is detached first, so the text set here is not stored under the previous row.
        this.etUrl.removeTextChangedListener(this.tw);
        this.etUrl.setFocusable(true);
        this.isJSInput = checkJSInput(data);
        String mandatory = "";
        if (data.mandatory == 1) {
            mandatory = "*";
        }
        this.tvLabel.setText(data.label + mandatory);
        this.tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        // The input type is applied before the disabled check, so even a disabled field takes this
        // row's type.
        super.setEditTextType(this.etUrl, data.type);
        // Returning early leaves the text and watcher unset, and the watcher stays detached for a
        // disabled form.
        if (this.fragment.formIsDisabled) {
            this.etUrl.setFocusable(false);
            return;
        }
        String u;
        // A default is also stored in responses, so it is submitted without an edit. A server
        // value is only displayed.
        if (this.fragment.responses.containsKey(data.identifiant)) {
            u = (String) this.fragment.responses.get(data.identifiant);
            this.etUrl.setText(u);
        } else if (data.response.value_text != null) {
            this.etUrl.setText(data.response.value_text);
        } else if (data.defaultValue == null || data.defaultValue.length() <= 0) {
            this.etUrl.setText("");
            super.setEditTextHint(this.etUrl, data.placeholderMessage);
        } else {
            this.etUrl.setText(data.defaultValue);
            this.fragment.responses.put(data.identifiant, data.defaultValue);
        }
        // The watcher is reattached only after the text is set, so filling the field is never
        // recorded as an edit.
        this.tw.setData(data);
        this.etUrl.addTextChangedListener(this.tw);
        this.etUrl.setOnEditorActionListener(this._editorActionTextListener);
    }
}
