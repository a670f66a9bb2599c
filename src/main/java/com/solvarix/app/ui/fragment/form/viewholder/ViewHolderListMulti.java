/*
 * Binds a multiple-choice list field whose answer is a comma separated string of list ids. On each
 * bind the bl array is rebuilt to mark the entries already chosen, taken from the fragment's
 * responses map or from the server answer, and the row shows their texts joined by commas. A click
 * opens a multi-choice dialog over bl. Every toggle rebuilds the ids and texts from bl, stores the
 * ids in responses and refreshes the row.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.services.object.SynListValueResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

import java.util.ArrayList;

public class ViewHolderListMulti extends ViewHolderMain {

	private final TextView tvLabel;
	private final TextView tvDescription;
	private final RelativeLayout rlList;
	/**
	 * One flag per entry of data.listValue, in list order, shared between the bind and the dialog
	 * that shows it.
	 */
	boolean[] bl;

	public ViewHolderListMulti(View itemView, FormRecyclerFragment fragment, Context context) {
		super(itemView);

		this._context = context;
		this.rootView = itemView;
		this.fragment = fragment;
		tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
		tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);
		rlList = (RelativeLayout) rootView.findViewById(R.id.rlList);

	}

	@Override
	public void bindItem(final SynFormInputsResponse data, int position) {
		rlList.setFocusable(true);
		final boolean isJSInput = checkJSInput(data);
		// Allocated fresh on every bind so checks from a previously bound item never carry over.
		bl = new boolean[data.listValue.size()];
		String mandatory = "";
		if (data.mandatory == 1)
			mandatory = "*";

		tvLabel.setText(data.label + mandatory);
		tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));

		if (fragment.formIsDisabled) {
			rlList.setOnClickListener(null);
			rlList.setFocusable(false);
		} else {
			
			if (fragment.responses.containsKey(data.identifiant)) {
				checkValuesAlreadySelected(String.valueOf(fragment.responses.get(Integer.valueOf(data.identifiant))),
						data.listValue);
				tvDescription.setText(stringValueFromId(
						String.valueOf(fragment.responses.get(Integer.valueOf(data.identifiant))), data.listValue));
			} else if (data.response.value_list_id != null) {
				// The server ids are copied into responses, so the next bind and the dialog read
				// them from there.
				fragment.responses.put(data.identifiant, data.response.value_list_id);
				checkValuesAlreadySelected(data.response.value_list_id, data.listValue);
				tvDescription.setText(stringValueFromId(data.response.value_list_id, data.listValue));
			}

			rlList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					final AlertDialog.Builder adb = new AlertDialog.Builder(
							new ContextThemeWrapper(fragment.getContext(), R.style.myDialog));
					final CharSequence[] items = fillItems(data.listValue);
					// The listener ignores which and b and reads bl, so it relies on the dialog
					// writing each toggle into the array it was given.
					adb.setMultiChoiceItems(items, bl, new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which, boolean b) {
							StringBuffer stringField = new StringBuffer();
							StringBuffer tempListMultiIds = new StringBuffer();
							// With indexes 0 and 2 checked over entries 7 Red, 5 Blue, 3 Green,
							// this builds "Red, Green, " and "7,3,"; the trailing separators are
							// cut below.
							for (int i = 0; i < bl.length; i++) {
								boolean checked = bl[i];
								if (checked) {
									stringField.append(items[i]);
									stringField.append(", ");

									tempListMultiIds.append(getIdFromStringListValue(items[i].toString(), data.listValue));
									tempListMultiIds.append(",");
								}
							}
							if (tempListMultiIds.length() > 0) {
								tempListMultiIds.setLength(tempListMultiIds.length() - 1);
							}
							if (stringField.length() > 0) {
								stringField.setLength(stringField.length() - 2);
							}

							FormRecyclerFragment._userHasBeginToFill = true;
							// The buffer itself is stored, and it is empty when nothing is
							// checked; the reads in this class go through String.valueOf.
							fragment.responses.put(data.identifiant, tempListMultiIds);
							tvDescription.setText(stringField.toString());
							if (isJSInput && !isJSOutput)
								fragment.scanJSScripts();
						}
					});
					// Both buttons only close the dialog, since every toggle has already been
					// stored by the listener.
					final AlertDialog dialog = adb.setNegativeButton("Annuler", null).setPositiveButton("OK", null).create();
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface arg0) {
							dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
									StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
									StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
						}
					});
					dialog.show();
				}
			});
		}
	}

	/**
	 * Sets bl[index] for each list value whose identifiant appears in the comma separated ids. An
	 * empty answer has no ids; a non-numeric entry throws NumberFormatException.
	 */
	private void checkValuesAlreadySelected(String multiId, ArrayList<SynListValueResponse> data) {
		// Splitting an empty string would give one empty id, which Integer.valueOf rejects, so an
		// empty answer maps to no ids.
		String ids[] = multiId.isEmpty() ? new String[0] : multiId.split(",");
		int index = 0;
		for (SynListValueResponse value : data) {
			for (int i = 0; i < ids.length; i++) {
				if (value.identifiant == Integer.valueOf(ids[i]).intValue())
					bl[index] = true;
			}
			index++;
		}
	}

	/**
	 * Returns the texts of the entries whose identifiant is in multiId, in list order rather than
	 * id order, joined by ", "; for "3,7" over 7 Red, 5 Blue, 3 Green it gives "Red, Green". Empty
	 * input gives an empty string, and a non-numeric id throws NumberFormatException.
	 */
	private String stringValueFromId(String multiId, ArrayList<SynListValueResponse> data) {
		String ids[] = multiId.isEmpty() ? new String[0] : multiId.split(",");
		String sValues = "";
		for (SynListValueResponse value : data) {
			for (int i = 0; i < ids.length; i++) {
				if (value.identifiant == Integer.valueOf(ids[i]).intValue()) {
					sValues += value.textValue + ", ";
				}
			}
		}
		return sValues.length() > 0 ? sValues.substring(0, sValues.length() - 2) : sValues;
	}

}
