/*
 * Renders the form's submit button, styled from the inherited button style. Its click forwards to
 * the fragment's send callback unless the form is disabled.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.solvarix.R;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

public class ViewHolderSend extends ViewHolderMain {
    private final Button btSend;

    public ViewHolderSend(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        this._context = context;
        this.rootView = itemView;
        this.btSend = (Button) this.rootView.findViewById(R.id.btSend);
        this.fragment = fragment;
    }

    public void bindItem(final SynFormResponse form, int position) {
        // Background and text colours are resolved through StyleManager from the colour ids held
        // in the inherited buttonStyle.
        this.btSend.setBackgroundColor(StyleManager.getInstance().colorFromColorId(this.buttonStyle.bgColorId));
        this.btSend.setTextColor(StyleManager.getInstance().colorFromColorId(this.buttonStyle.textColorId));
        // A null or empty custom label falls back to the localized "send" string, so the button
        // never shows blank text.
        if (form.labelValidationButton == null || form.labelValidationButton.length() <= 0) {
            this.btSend.setText(this.fragment.getResources().getString(R.string.send));
        } else {
            this.btSend.setText(form.labelValidationButton);
        }
        // A disabled form gets a null listener, so a recycled holder does not keep the click
        // handler it had before.
        if (this.fragment.formIsDisabled) {
            this.btSend.setOnClickListener(null);
        } else {
            this.btSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewHolderSend.this.fragment.callbackSendResponse();
                }
            });
        }
    }
}
