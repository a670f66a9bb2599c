/*
 * Binds a password form field: a label, with "*" appended when mandatory, and a masked EditText.
 * The text is only restored from the fragment's stored responses; otherwise the field starts empty
 * with the placeholder as hint. Edits are tracked through the shared watcher, and on a disabled
 * form the field is made unfocusable instead.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

public class ViewHolderPassword extends ViewHolderMain {

    private final TextView tvLabel;
    private final EditText etPassword;

    public ViewHolderPassword(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        _context = context;
        rootView = itemView;
        tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        etPassword = (EditText) rootView.findViewById(R.id.etPassword);

        tw = new CustomTextWatcher();

        this.fragment = fragment;
    }



    public void bindItem(SynFormInputsResponse data, int position) {
        // Detached first so that restoring text during bind is not taken as a user edit.
        etPassword.removeTextChangedListener(tw);
        etPassword.setFocusable(true);

        isJSInput = checkJSInput(data);



        String mandatory ="";
        if(data.mandatory == 1) {
            mandatory = "*";
        }
        tvLabel.setText(data.label + mandatory);
        tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));

        // Masking is applied on every bind, disabled forms included.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());

        if(fragment.formIsDisabled){
            etPassword.setFocusable(false);
        }else{
            super.setEditTextType(etPassword, data.type);
            if(fragment.responses.containsKey(data.identifiant)){
                String text = (String) fragment.responses.get(data.identifiant);
                etPassword.setText(text);
            }else{
                // No server value or default is used here, so the password is blank until the user
                // types one.
                etPassword.setText("");
                super.setEditTextHint(etPassword, data.placeholderMessage);
            }
            tw.setData(data);
            etPassword.addTextChangedListener(tw);
            etPassword.setOnEditorActionListener(_editorActionTextListener);
        }

    }

}
