/*
 * Binds a time field that stores full date-time strings in the fragment's responses map but shows
 * only hours and minutes. Stored and server values are parsed as "yyyy-MM-dd HH:mm:ss" and
 * reformatted to "HH:mm". Focusing the field opens a 24-hour time picker instead of a keyboard. A
 * picked time is written back as a date-time string with a fixed date prefix, and may trigger the
 * fragment's script scan.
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
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewHolderTime extends ViewHolderMain {
    private final TextView tvLabel;
    private final EditText etTime;

    public ViewHolderTime(View itemView, FormRecyclerFragment formRecyclerFragment, Context context) {
        super(itemView);
        this._context = context;
        this.rootView = itemView;
        this.tvLabel = (TextView) this.rootView.findViewById(R.id.tvLabel);
        this.etTime = (EditText) this.rootView.findViewById(R.id.etTime);
        this.fragment = formRecyclerFragment;
    }

    /**
     * A ParseException propagates to the caller when a stored or server value does not match
     * "yyyy-MM-dd HH:mm:ss".
     */
    public void bindItem(final SynFormInputsResponse data, int position) throws ParseException {
        this.etTime.setFocusable(true);
        final boolean isJSInput = checkJSInput(data);
        String mandatory = "";
        if (data.mandatory == 1) {
            mandatory = "*";
        }
        this.tvLabel.setText(data.label + mandatory);
        this.tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        if (this.fragment.formIsDisabled) {
            this.etTime.setFocusable(false);
        } else {
            SimpleDateFormat toFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String p;
            Date bDate;
            // Unlike the text holders, this one copies the server value into responses as well.
            // The field therefore counts as answered on the first bind.
            if (this.fragment.responses.containsKey(data.identifiant)) {
                p = (String) this.fragment.responses.get(data.identifiant);
                bDate = myFormat.parse(p);
                this.etTime.setText(toFormat.format(bDate));
            } else if (data.response.value_datetime != null) {
                this.fragment.responses.put(data.identifiant, data.response.value_datetime);
                bDate = myFormat.parse(data.response.value_datetime);
                this.etTime.setText(toFormat.format(bDate));
            } else if (data.defaultValue == null || !(data.defaultValue.length() > 0)) {
                this.etTime.setText("");
                if (data.placeholderMessage != null && data.placeholderMessage.length() > 0) {
                    super.setEditTextHint(this.etTime, data.placeholderMessage);
                }
            } else {
                // A default value is shown and stored exactly as given, without being parsed or
                // reformatted.
                this.etTime.setText(data.defaultValue);
                this.fragment.responses.put(data.identifiant, data.defaultValue);
            }
            // Focus is cleared right after the dialog opens. The next tap then gains focus again
            // and reopens the picker, instead of leaving the field focused.
            this.etTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ViewHolderTime.this.showTimeDialog(data, isJSInput);
                        ViewHolderTime.this.etTime.clearFocus();
                    }
                }
            });
        }
    }

    private void showTimeDialog(final SynFormInputsResponse data, final boolean isJSInput) {
        // The picker starts at 00:00 in 24-hour mode, whatever value the field currently shows.
        TimePickerDialog dpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                // Each part is zero-padded to two digits. For example hour 9, minute 5, second 0
                // give "09:05:00".
                String formatTimeString = String.format("%02d", new Object[]{Integer.valueOf(hourOfDay)}) + ":" + String.format("%02d", new Object[]{Integer.valueOf(minute)}) + ":" + String.format("%02d", new Object[]{Integer.valueOf(second)});
                FormRecyclerFragment._userHasBeginToFill = true;
                // The stored value is the fixed date prefix plus the padded time, which matches
                // the "yyyy-MM-dd HH:mm:ss" pattern parsed on the next bind. The field shows only
                // "09:05".
                ViewHolderTime.this.fragment.responses.put(data.identifiant, "1970-01-01 " + formatTimeString);
                ViewHolderTime.this.etTime.setText(String.format("%02d", new Object[]{Integer.valueOf(hourOfDay)}) + ":" + String.format("%02d", new Object[]{Integer.valueOf(minute)}));
                // Scripts are rescanned only when this field feeds a script and is not itself a
                // script output.
                if (isJSInput && !ViewHolderTime.this.isJSOutput) {
                    ViewHolderTime.this.fragment.scanJSScripts();
                }
                view.dismiss();
            }
        }, 0, 0, true);
        // The OK, cancel and accent colours all use the main style's background colour, matching
        // the label.
        dpd.setOkColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        dpd.setCancelColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        dpd.setAccentColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        dpd.show(this.fragment.getActivity().getFragmentManager(), "Timepickerdialog");
    }
}
