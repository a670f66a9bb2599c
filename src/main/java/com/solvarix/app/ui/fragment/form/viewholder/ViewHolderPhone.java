/*
 * Binds a phone form field: a label, with "*" appended when mandatory, and an EditText. The text
 * comes, by priority, from the fragment's stored response, then the server's text value, then the
 * default value, and otherwise stays empty with the placeholder as hint. Server and default values
 * are also written into fragment.responses, so they are submitted without any edit. A disabled
 * form only makes the field unfocusable.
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

public class ViewHolderPhone extends ViewHolderMain {

    private final TextView tvLabel;
    private final EditText etPhone;

    public ViewHolderPhone(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        _context = context;
        rootView = itemView;
        tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        etPhone = (EditText) rootView.findViewById(R.id.etPhone);

        tw = new CustomTextWatcher();

        this.fragment = fragment;
    }



    public void bindItem(SynFormInputsResponse data, int position) {
        // The watcher is detached before any setText so that filling the view does not mark the
        // form as started or rewrite responses.
        etPhone.removeTextChangedListener(tw);
        // Undoes a disabled state left by an earlier bind of this recycled view.
        etPhone.setFocusable(true);

        isJSInput = checkJSInput(data);



        String mandatory ="";
        if(data.mandatory == 1) {
            mandatory = "*";
        }
        tvLabel.setText(data.label + mandatory);
        tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));

        if(fragment.formIsDisabled){
            etPhone.setFocusable(false);
        }else{
            super.setEditTextType(etPhone, data.type);
            if(fragment.responses.containsKey(data.identifiant)){
                String text = (String) fragment.responses.get(data.identifiant);
                etPhone.setText(text);
            }else{
                // Any non-null server text wins, even an empty string, which is then stored and
                // shown as is.
                if(data.response.value_text != null){
                    etPhone.setText(data.response.value_text);
                    fragment.responses.put(data.identifiant, data.response.value_text);
                }else{
                    if(data.defaultValue != null && data.defaultValue.length() > 0){
                        etPhone.setText(data.defaultValue);
                        fragment.responses.put(data.identifiant, data.defaultValue);
                    }else{
                        etPhone.setText("");
                        super.setEditTextHint(etPhone, data.placeholderMessage);
                    }
                }
            }
            // Data is set before attaching so edits are recorded under this field's id.
            tw.setData(data);
            etPhone.addTextChangedListener(tw);
            etPhone.setOnEditorActionListener(_editorActionTextListener);
        }

    }

}
