/*
 * Binds a single-choice list field. The row shows the chosen entry's text, taken from the
 * fragment's responses map, else from the server's list id, else the placeholder. A click opens a
 * themed single-choice dialog over the same list. Picking an entry updates the text, writes the
 * entry's id into responses, closes the dialog and may run the form's scripts.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

public class ViewHolderList extends ViewHolderMain {

	private final TextView tvLabel;
	private final TextView tvDescription;
	private final RelativeLayout rlList;

	public ViewHolderList(View itemView, FormRecyclerFragment fragment, Context context) {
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
		this.isJSInput = checkJSInput(data);

		String mandatory = "";
		if (data.mandatory == 1)
			mandatory = "*";

		tvLabel.setText(data.label + mandatory);
		tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));

		// The listener set by an earlier bind is removed, so a recycled row in a disabled form
		// cannot open the dialog.
		if (fragment.formIsDisabled) {
			rlList.setOnClickListener(null);
			rlList.setFocusable(false);
		} else {
			if (fragment.responses.containsKey(data.identifiant)) {
				// The stored answer may be a Double or an Integer; a Double is floored, so 4.9
				// looks up id 4, and any other type looks up id 0.
				Integer intVal = 0;
				if (fragment.responses.get(data.identifiant) instanceof Double)
					intVal = (int) Math.floor((Double) fragment.responses.get(data.identifiant));
				else if (fragment.responses.get(data.identifiant) instanceof Integer)
					intVal = (Integer) fragment.responses.get(data.identifiant);
				// A failed lookup is only logged, and the description keeps whatever text it
				// already had.
				try {
					tvDescription.setText(super.getStringFromId(
							Integer.valueOf(String.valueOf(intVal)), data.listValue));
				} catch (Exception ex) {
					Log.e(this.getClass().toString(), ex.getMessage() + " || " + ex.getCause());
				}
			} else if (data.response.value_list_id != null) {
				try {
					// The server's list id is copied into responses as a number, as a click stores
					// it, so the dialog preselection, a later bind and the submitted answer see it.
					fragment.responses.put(data.identifiant, Integer.valueOf(data.response.value_list_id));
					tvDescription
							.setText(super.getStringFromId(Integer.valueOf(data.response.value_list_id), data.listValue));
				} catch (Exception ex) {
					Log.e(this.getClass().toString(), ex.getMessage() + " || " + ex.getCause());
				}
			} else {
				tvDescription.setText(data.placeholderMessage);
			}

			rlList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final int defautIndexSelect;
					// The preselected index is worked out when the row is clicked, so it reflects
					// any choice made since the bind.
					if (fragment.responses.containsKey(data.identifiant)) {
						defautIndexSelect = getIndexFromId(
								String.valueOf(fragment.responses.get(Integer.valueOf(data.identifiant))), data.listValue);
					} else {
						defautIndexSelect = getIndexFromId(String.valueOf(data.response.value_list_id), data.listValue);
					}

					final AlertDialog.Builder adb = new AlertDialog.Builder(
							new ContextThemeWrapper(fragment.getContext(), R.style.myDialog));
					final CharSequence[] items = fillItems(data.listValue);
					adb.setSingleChoiceItems(items, defautIndexSelect, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							tvDescription.setText(items[which]);
							FormRecyclerFragment._userHasBeginToFill = true;

							// The id is looked up from the chosen entry's text in listValue and
							// replaces any earlier answer under this field's key.
							fragment.responses.put(data.identifiant,
									getIdFromStringListValue(items[which].toString(), data.listValue));


							dialog.cancel();
							// fragment.scanJSScripts runs only when checkJSInput flagged this
							// field and isJSOutput is false.
							if (isJSInput && !isJSOutput)
								fragment.scanJSScripts();
						}
					});
					final AlertDialog dialog = adb.setNegativeButton("Annuler", null).create();
					// The button can be fetched only once the dialog is showing, so its color is
					// set in the show listener.
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface arg0) {
							dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
									StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
						}
					});
					dialog.show();
				}
			});

		}

	}

}
