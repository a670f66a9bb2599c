/*
 * Binds a date-only form field that opens a picker instead of taking typed input. The shared
 * answers map stores dates as "yyyy-MM-dd HH:mm:ss" strings, while the field displays "dd MMM
 * yyy". Binding fills the text from the map first, then from the server's `value_datetime` (copied
 * into the map), then from `defaultValue` (shown and stored unchanged), and otherwise shows the
 * placeholder as a hint. Focusing the field opens a DatePickerDialog seeded from the same sources
 * in the same order. Picking a date stores it at midnight, updates the text and may rerun the
 * fragment's JS scripts.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewHolderDate extends ViewHolderMain {

    private final TextView tvLabel;
    private final EditText etDate;

    public ViewHolderDate(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        _context = context;
        rootView = itemView;

        this.tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        this.etDate = (EditText) rootView.findViewById(R.id.etDate);

        this.fragment = fragment;
    }

    /**
     * A stored or server string that does not match "yyyy-MM-dd HH:mm:ss" makes `parse` throw
     * ParseException out of the bind, whereas the dialog method catches it.
     */
    public void bindItem(final SynFormInputsResponse data, int position) throws ParseException {
        etDate.setFocusable(true);
        final boolean isJSInput = checkJSInput(data);

        String mandatory = "";
        if (data.mandatory == 1) {
            mandatory = "*";
        }
        tvLabel.setText(data.label + mandatory);
        tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));

        // A disabled form skips both filling the text and attaching the focus listener.
        if (this.fragment.formIsDisabled) {
            etDate.setFocusable(false);
        } else {
            // A three-letter year pattern prints the full year in SimpleDateFormat, just as four
            // letters would.
            SimpleDateFormat toFormat = new SimpleDateFormat("dd MMM yyy");
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            if (fragment.responses.containsKey(data.identifiant)) {
                // The cast expects a String; any other value stored under this identifier throws
                // ClassCastException.
                String date = (String) fragment.responses.get(data.identifiant);
                Date bDate = myFormat.parse(date);
                etDate.setText(toFormat.format(bDate));
            } else if (data.response.value_datetime != null) {
                fragment.responses.put(data.identifiant, data.response.value_datetime);
                Date bDate = myFormat.parse(data.response.value_datetime);
                etDate.setText(toFormat.format(bDate));
            } else if (data.defaultValue != null && data.defaultValue.length() > 0) {
                // A default value is shown and stored as given, without reformatting; the dialog
                // later parses it with the full pattern and falls back to today if that parse
                // fails.
                etDate.setText(data.defaultValue);
                fragment.responses.put(data.identifiant, data.defaultValue);
            } else {
                if (data.placeholderMessage != null && data.placeholderMessage.length() > 0) {
                    super.setEditTextHint(etDate, data.placeholderMessage);
                }
            }

            // Focus is used as a tap: the dialog opens, then focus is cleared, so the next tap
            // focuses the field again and reopens it.
            etDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (hasFocus) {
                        showDateDialog(data, isJSInput);
                        etDate.clearFocus();
                    }
                }
            });
        }

    }

    /**
     * Seeds a calendar from the map, then the server value, then the default value. If the chosen
     * string fails to parse, the error is printed and the calendar keeps the current date.
     */
    private void showDateDialog(final SynFormInputsResponse data, final boolean isJSInput) {
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            if (fragment.responses.containsKey(data.identifiant)) {
                Date bDate = myFormat.parse(String.valueOf(fragment.responses.get(data.identifiant)));
                cal.setTime(bDate);
            } else if (data.response.value_datetime != null) {
                Date bDate = myFormat.parse(String.valueOf(data.response.value_datetime));
                cal.setTime(bDate);
            } else if (data.defaultValue != null && data.defaultValue.length() > 0){
                Date bDate = myFormat.parse(String.valueOf(data.defaultValue));
                cal.setTime(bDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // `Calendar.MONTH` is zero-based, which is the same convention the picker uses for
        // `monthOfYear`.
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog dialogFragment, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatString = new SimpleDateFormat("dd MMM yyy");
                // The picker's month is zero-based, so `monthOfYear` 0 and `dayOfMonth` 7 become
                // "-01-07" after the year.
                String formatDateString = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
                FormRecyclerFragment._userHasBeginToFill = true;
                // The time is fixed at midnight, so the stored string matches the pattern that
                // bind and the seeding code parse.
                fragment.responses.put(data.identifiant, formatDateString + " 00:00:00");

                try {
                    // The string just built is parsed back so it can be reformatted into the
                    // display pattern.
                    etDate.setText(formatString.format(formatDate.parse(formatDateString)));
                } catch (ParseException e) {
                   e.printStackTrace();
                }

                if (isJSInput && !isJSOutput) {
                    fragment.scanJSScripts();
                }

                dialogFragment.dismiss();
            }
        }, currentYear, currentMonth, currentDay);
        // The OK, cancel and accent colours all use the main style's background colour.
        dpd.setOkColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        dpd.setCancelColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        dpd.setAccentColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        dpd.show(fragment.getActivity().getFragmentManager(), "Datepickerdialog");
    }



}
