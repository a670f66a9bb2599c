/*
 * Binds a date-and-time form field driven by two chained pickers. The shared answers map stores
 * values as "yyyy-MM-dd HH:mm:ss" strings. Binding shows a map value as stored, or else formats
 * the server's `value_datetime` to "dd MMM yyyy HH:mm:ss" and copies it into the map. Otherwise it
 * shows and stores `defaultValue` unchanged, or clears the text and sets the placeholder hint.
 * Focusing the field opens a date picker seeded from the map, then the server value, then the
 * default. The chosen date then opens a 24-hour time picker; their combination is stored, shown as
 * "dd MMM yyyy HH:mm", and may trigger the fragment's JS scripts.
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewHolderDateTime extends ViewHolderMain {
    private final TextView tvLabel;
    private final EditText etDateTime;

    public ViewHolderDateTime(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        _context = context;
        rootView = itemView;

        this.tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        this.etDateTime = (EditText) rootView.findViewById(R.id.etDateTime);

        this.fragment = fragment;
    }

    /**
     * A server value that does not match "yyyy-MM-dd HH:mm:ss" makes `parse` throw ParseException
     * out of the bind.
     */
    public void bindItem(final SynFormInputsResponse data, int position) throws ParseException {
        etDateTime.setFocusable(true);

        String mandatory = "";
        if (data.mandatory == 1) {
            mandatory = "*";
        }
        tvLabel.setText(data.label + mandatory);
        tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));

        if (this.fragment.formIsDisabled) {
            etDateTime.setFocusable(false);
        } else {
            if (fragment.responses.containsKey(data.identifiant)) {
                // A map value is shown in its stored pattern, not reformatted like the server
                // value below, so a rebind after picking shows "yyyy-MM-dd HH:mm:ss".
                String date = (String) fragment.responses.get(data.identifiant);
                etDateTime.setText(date);
            } else {
                if (data.response.value_datetime != null){
                    fragment.responses.put(data.identifiant, data.response.value_datetime);
                    SimpleDateFormat toFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date bDate = myFormat.parse(data.response.value_datetime);
                    etDateTime.setText(toFormat.format(bDate));
                }else if (data.defaultValue != null && data.defaultValue.length() > 0) {
                    etDateTime.setText(data.defaultValue);
                    fragment.responses.put(data.identifiant, data.defaultValue);
                } else {
                    // The text is cleared so a recycled holder does not keep the previous row's
                    // value.
                    etDateTime.setText("");
                    if (data.placeholderMessage != null && data.placeholderMessage.length() > 0) {
                        super.setEditTextHint(etDateTime, data.placeholderMessage);
                    }
                }

            }
        }

        // The focus listener is attached even when the form is disabled, but the field was made
        // non-focusable in that case, so the listener cannot fire.
        etDateTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showDateTimeDialog(data);
                    etDateTime.clearFocus();
                }
            }
        });
    }

    /**
     * Opens the date picker seeded as in bind; on a parse failure the error is printed and the
     * picker starts on today.
     */
    private void showDateTimeDialog(final SynFormInputsResponse data) {
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            if (fragment.responses.containsKey(data.identifiant)) {
                Date bDate = myFormat.parse(String.valueOf(fragment.responses.get(data.identifiant)));
                cal.setTime(bDate);
            } else if (data.response.value_datetime != null) {
                Date bDate = myFormat.parse(String.valueOf(data.response.value_datetime));
                cal.setTime(bDate);
            } else if (data.defaultValue != null && data.defaultValue.length() > 0) {
                Date bDate = myFormat.parse(String.valueOf(data.defaultValue));
                cal.setTime(bDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);

        // The date callback captures year, month and day as final values and opens the time picker
        // from inside itself; only the time callback writes to the map.
        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialogFragment, final int year, final int monthOfYear, final int dayOfMonth) {
                // The time picker always starts at 00:00 in 24-hour mode, whatever time is stored.
                TimePickerDialog dtd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // The month is shifted from zero-based and every part is padded to two
                        // digits, so hour 9, minute 5, second 0 give "09:05:00".
                        String formatDateString = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
                        String formatTimeString = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
                        FormRecyclerFragment._userHasBeginToFill = true;
                        // Any confirmed pick marks the form as started and stores the combined
                        // string in the map's pattern.
                        fragment.responses.put(data.identifiant, formatDateString + " " + formatTimeString);

                        SimpleDateFormat toFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
                        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                            // The combined string is parsed back only so it can be reformatted for
                            // display; unlike the bind display, this one drops the seconds.
                            date = myFormat.parse(formatDateString +" "+formatTimeString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        etDateTime.setText(toFormat.format(date));

                        // This check reads the holder's `isJSInput` and `isJSOutput` fields; this
                        // class's bind does not assign either one.
                        if (isJSInput && !isJSOutput) {
                            fragment.scanJSScripts();
                        }

                        view.dismiss();
                    }
                }, 0, 0, true);

                // Both dialogs use the main style's background colour for OK, cancel and accent.
                dtd.setOkColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
                dtd.setCancelColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
                dtd.setAccentColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
                dtd.show(fragment.getActivity().getFragmentManager(), "Timepickerdialog");
            }
        }, currentYear, currentMonth, currentDay);
        dpd.setOkColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        dpd.setCancelColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        dpd.setAccentColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        dpd.show(fragment.getActivity().getFragmentManager(), "Datepickerdialog");
    }
}
