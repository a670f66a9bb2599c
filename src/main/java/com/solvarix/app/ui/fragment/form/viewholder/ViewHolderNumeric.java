/*
 * Binds a numeric form field: a label, with "*" appended when mandatory, and an EditText. Its text
 * comes, by priority, from the fragment's stored response, then the server's numeric value, then
 * the default value, and otherwise stays empty with the placeholder as hint. When the form is
 * disabled the field is made unfocusable and none of these steps run.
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

public class ViewHolderNumeric extends ViewHolderMain {

    private final TextView tvLabel;
    private final EditText etNumeric;

    public ViewHolderNumeric(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        _context = context;
        rootView = itemView;
        tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        etNumeric = (EditText) rootView.findViewById(R.id.etNumeric);

        tw = new CustomTextWatcher();

        this.fragment = fragment;
    }



    public void bindItem(SynFormInputsResponse data, int position) {
        // The watcher is detached before any setText so that filling the view does not count as a
        // user edit or rewrite fragment.responses.
        etNumeric.removeTextChangedListener(tw);
        // Restores focusability that an earlier bind of this recycled view may have removed.
        etNumeric.setFocusable(true);

        isJSInput = checkJSInput(data);



        String mandatory ="";
        if(data.mandatory == 1) {
            mandatory = "*";
        }
        tvLabel.setText(data.label + mandatory);
        tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));

        // A disabled form gets no type, text, watcher or editor listener.
        if(fragment.formIsDisabled){
            etNumeric.setFocusable(false);
        }else{
            super.setEditTextType(etNumeric,data.type);
            if(fragment.responses.containsKey(data.identifiant)){
                String text = (String) fragment.responses.get(data.identifiant);
                etNumeric.setText(text);
            }else{
                // A stored value of 0 is treated as no value and falls through to the default; a
                // non-zero server value is shown but not written to responses.
                if(data.response.value_num != 0){
                    etNumeric.setText(String.valueOf(data.response.value_num));
                }else{
                    if(data.defaultValue != null && data.defaultValue.length() > 0){
                        etNumeric.setText(data.defaultValue);
                        // The default is stored so it is submitted even if the user never edits
                        // the field.
                        fragment.responses.put(data.identifiant, data.defaultValue);
                    }else{
                        etNumeric.setText("");
                        super.setEditTextHint(etNumeric, data.placeholderMessage);
                    }
                }
            }

            // Data must be set first so the reattached watcher writes under this field's id.
            tw.setData(data);
            etNumeric.addTextChangedListener(tw);

            etNumeric.setOnEditorActionListener(_editorActionTextListener);
        }

    }

}
