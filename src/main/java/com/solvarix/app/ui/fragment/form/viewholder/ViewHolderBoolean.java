/*
 * Binds a form row holding an on/off switch to the answers map (`responses`) shared through the
 * form fragment. Binding first detaches the old listener, then sets the label and its colour. It
 * picks the switch state from the map, then from the server's `value_text`, then from the switch's
 * own current state, and writes an Integer back under the field's `identifiant`. When the form is
 * editable, a new listener keeps the map in step with each toggle and, for JS input rows, asks the
 * fragment to rerun its scripts.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.solvarix.R;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

public class ViewHolderBoolean extends ViewHolderMain {
    private final TextView tvLabel;
    private final SwitchButton sBoolean;

    public ViewHolderBoolean(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        this._context = context;
        this.rootView = itemView;
        this.fragment = fragment;

        this.tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        this.sBoolean = (SwitchButton) rootView.findViewById(R.id.sBoolean);
    }

    public void bindItem(final SynFormInputsResponse data, int position) {
        // The listener of the previously bound row is detached before the switch is set.
        this.sBoolean.setOnCheckedChangeListener(null);
        this.sBoolean.setFocusable(true);
        // Computed once per bind and captured by the listener below, so the listener always uses
        // the flag of the row this holder was last bound to.
        final boolean isJSInput = checkJSInput(data);

        String mandatory = "";
        // A mandatory field gets a trailing asterisk, so a label "Consent" shows as "Consent*".
        if (data.mandatory == 1) {
            mandatory = "*";
        }
        this.tvLabel.setText(data.label + mandatory);
        this.tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));

        if (this.fragment.responses.containsKey(data.identifiant)) {
            Integer intVal = 0;
            // The stored value may be a Double or an Integer; a Double such as 1.0 floors to 1,
            // while 0.7 floors to 0. Any other type leaves `intVal` at 0.
            if (this.fragment.responses.get(data.identifiant) instanceof Double) {
                intVal = (int) Math.floor((Double) this.fragment.responses.get(data.identifiant));
            } else if (this.fragment.responses.get(data.identifiant) instanceof Integer) {
                intVal = (Integer) this.fragment.responses.get(data.identifiant);
            }
            // Only exactly 1 turns the switch on; the value is rewritten as a plain Integer 1 or
            // 0, so later reads see one type.
            if (intVal == 1) {
                this.sBoolean.setChecked(true);
                this.fragment.responses.put(data.identifiant, 1);
            } else {
                this.sBoolean.setChecked(false);
                this.fragment.responses.put(data.identifiant, 0);
            }
        } else {
            if (data.response.value_text != null) {
                if (data.response.value_text.equals("1")) {
                    this.sBoolean.setChecked(true);
                } else {
                    this.sBoolean.setChecked(false);
                }
                // Text that is not a number makes `Integer.valueOf` throw NumberFormatException
                // out of the bind.
                this.fragment.responses.put(data.identifiant, Integer.valueOf(data.response.value_text));
            } else {
                // With neither a stored nor a server value, the switch's current state decides; a
                // recycled holder can still carry this state from the row it showed before.
                if (this.sBoolean.isChecked()) {
                    this.fragment.responses.put(data.identifiant, 1);
                } else {
                    this.fragment.responses.put(data.identifiant, 0);
                }
            }
        }

        this.sBoolean.setTintColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));

        // A disabled form still shows the state chosen above, but the switch gets no listener and
        // cannot take focus.
        if (this.fragment.formIsDisabled) {
            this.sBoolean.setOnCheckedChangeListener(null);
            this.sBoolean.setFocusable(false);
        } else {
            this.sBoolean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // A static flag on the fragment class records that the user has started
                    // filling in the form.
                    FormRecyclerFragment._userHasBeginToFill = true;
                    if (isChecked) {
                        fragment.responses.put(data.identifiant, 1);

                    } else {
                        fragment.responses.put(data.identifiant, 0);
                    }
                    // Scripts rerun only for a JS input row on a holder not flagged `isJSOutput`.
                    if (isJSInput && !isJSOutput) {
                        fragment.scanJSScripts();
                    }
                }
            });
        }
    }
}
