/*
 * Binds the product-purchase row of a dynamic form: a label, a product picker, a quantity field
 * and, when several payment modules exist, a payment-method chooser. Every selection lives on the
 * shared FormRecyclerFragment (productSelected, productSelectedId, productQteSelected,
 * _currentPaymentMethod), so the recycled view mirrors that state and rebuilds it on each
 * bindItem. Both pickers put a "---" placeholder at position 0, so a chosen position p maps to
 * list index p-1, and position 0 clears the selection. A quantity watcher keeps productQteSelected
 * within the product's maxQuantity, and the product dialog's actions refresh the whole list
 * through the fragment's adapter.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.services.object.SynPaymentMethodResponse;
import com.solvarix.app.services.object.SynProductResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderProduct extends ViewHolderMain {
	private final TextView tvLabel;
	private final TextView tvRestorePurchase;
	private final EditText etProduct;
	private final EditText etNumber;
	private final RelativeLayout rlPaymentMethods;
	private final TextView tvPaymentMethodsDescription;
	/**
	 * Holds the watcher attached by the latest enabled bind so a later bind can detach it; it
	 * stays null until such a bind has run.
	 */
	private TextWatcher quantityWatcher;
	
	
	/**
	 * Resolves the row's views once; the fragment and context go into fields inherited from
	 * ViewHolderMain, which later binds and listeners read.
	 */
	public ViewHolderProduct(View rowView, FormRecyclerFragment fragment, Context context) {
		super(rowView);
		
		_context = context;
		rootView = rowView;
		
		tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
		tvRestorePurchase = (TextView) rootView.findViewById(R.id.tvRestorePuchases);
		etProduct = (EditText) rootView.findViewById(R.id.etProduct);
		etNumber = (EditText) rootView.findViewById(R.id.etNumber);
		rlPaymentMethods = (RelativeLayout) rootView.findViewById(R.id.rlPaymentMethods);
		tvPaymentMethodsDescription = (TextView) rootView.findViewById(R.id.tvPaymentMethodsDescription);
		
		this.fragment = fragment;
	}
	
	@Override
	public void bindItem(final SynFormInputsResponse data, final int position) {
		
		// Focus is restored first because a disabled form turns it off further down, and the same
		// holder can be bound again for an enabled form.
		etProduct.setFocusable(true);
		etNumber.setFocusable(true);
		// The quantity watcher of an earlier bind is detached; each bind attaches its own.
		etNumber.removeTextChangedListener(quantityWatcher);
		// Marks the fragment's form as containing a product purchase; this is set on every bind of
		// this row.
		fragment.hasProductPurchase = true;
		
		String mandatory = "";
		// Mandatory fields get an asterisk after the label, e.g. "Product" becomes "Product*".
		if(data.mandatory == 1) mandatory = "*";
		
		tvLabel.setText(data.label + mandatory);
		tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
		
		// Only in-app forms show the restore link, and its click delegates to the fragment's
		// restoreInAppPurchases.
		if(fragment._isInApp) {
			tvRestorePurchase.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
			tvRestorePurchase.setVisibility(View.VISIBLE);
			tvRestorePurchase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.restoreInAppPurchases();
				}
			});
		}
		
		// With two or more payment modules the user picks one from a dialog; with exactly one it
		// is selected without a dialog; with none, no payment method is set here.
		if(SynApplication.paymentModules.items.size() > 1 ) {
			rlPaymentMethods.setVisibility(View.VISIBLE);
			final ArrayList<SynPaymentMethodResponse> paymentMethods = SynApplication.paymentModules.items;
			
			rlPaymentMethods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Preselects the dialog row of the current method, at its index in
					// paymentMethods plus one, e.g. the second method (index 1) becomes row 2; an
					// unset or unlisted method leaves row 0 checked.
					int currentPosition = 0;
					if(fragment._currentPaymentMethod != null && fragment._currentPaymentMethod.identifiant > 0 && fragment._currentPaymentMethod.title != null) {
						int index = paymentMethods.indexOf(fragment._currentPaymentMethod);
						// the first list entry is the "---" placeholder
						if(index + 1 > 0) {
							currentPosition = index + 1;
						}
					}
					
					CharSequence[] items = fillSynPaymentMethodResponseItems(paymentMethods);
					
					if(items != null) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext())
				         	.setSingleChoiceItems(items, currentPosition, null)
				         	.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				         		@Override
				        		public void onClick(DialogInterface dialog, int whichButton) {
				         			
				        			dialog.dismiss();
				        			// The single-choice listener is null, so a choice takes effect
				        			// only on OK: row 0 clears the method and shows the grey
				        			// prompt, and any other row p takes paymentMethods.get(p-1)
				        			// and shows its title in black.
				        			int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
				        			
				        			if(position==0){
				         				fragment._currentPaymentMethod = null;
				         				tvPaymentMethodsDescription.setText(R.string.choose_payment_methods);
				         				tvPaymentMethodsDescription.setTextColor(fragment.getResources().getColor(R.color.greyFieldLabel));
				         			}else{
				         				SynPaymentMethodResponse currentPaymentMethod = paymentMethods.get(position-1);
				         				fragment._currentPaymentMethod = currentPaymentMethod;
				         				tvPaymentMethodsDescription.setText(currentPaymentMethod.title);
				         				tvPaymentMethodsDescription.setTextColor(fragment.getResources().getColor(R.color.black));
				         			}
				         		}
				         	})
				         	.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				         		 @Override
				         		 public void onClick(DialogInterface dialog, int whichButton) {
				         			 dialog.dismiss();
				         		 }
				         	});

				         	final AlertDialog dialog = dialogBuilder.create(); //create dialog

				         	// Button colors are applied when the dialog is shown, once its buttons
				         	// exist, using the style's background color.
				         	dialog.setOnShowListener( new DialogInterface.OnShowListener() {
				                 
				         		@Override
				         		public void onShow(DialogInterface arg0) {
				         			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor( StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
				         			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId) );
				         		}
				         	});

				         	dialog.show();
						}
					}
				});
		}else if(SynApplication.paymentModules.items.size() == 1 ) {
			// A single module is chosen automatically without showing the chooser; a null entry
			// leaves the current method unchanged.
			SynPaymentMethodResponse currentPaymentMethod = (SynPaymentMethodResponse) SynApplication.paymentModules.items.get(0);
			if(currentPaymentMethod != null)
				fragment._currentPaymentMethod = currentPaymentMethod;
		}
		
		// A disabled form makes both fields unfocusable and attaches none of the picker, focus or
		// quantity listeners in this bind.
		if(fragment.formIsDisabled) {
			etProduct.setFocusable(false);
			etNumber.setFocusable(false);
		}
		else {
			// After the input type is set, the hint falls back to the choose_product string when
			// the field has no placeholder message.
			super.setEditTextType(etProduct, data.type);
			
			//MANAGE FILD NAME
			if(data.placeholderMessage != null && data.placeholderMessage.length() != 0)
				super.setEditTextHint(etProduct, data.placeholderMessage);
			else
				super.setEditTextHint(etProduct, fragment.getActivity().getResources().getString(R.string.choose_product));
			
			//MANAGE FILD PRODUCT SELECTED
			if(fragment.productSelected != null && fragment.productSelectedId > -1) {
				// Restores a stored selection; "inapp_period" products show their label plus
				// amountHt in euros, the same format the dialog list uses, e.g. "Gold (4.99 €)".
				if((fragment.productSelected.type != null) && (fragment.productSelected.type.equalsIgnoreCase("inapp_period")) && (fragment.productSelected.label != null))
					etProduct.setText(fragment.productSelected.label + " ("+fragment.productSelected.amountHt+" €)");
				else
					etProduct.setText(fragment.productSelected.label);
				etNumber.setText(String.valueOf(fragment.productQteSelected));
				etNumber.setTextColor(fragment.getResources().getColor(R.color.black));
			}
				
			etProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					// Theme 0 is treated as the light theme and selects the light dialog style.
					boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
			        Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			            @Override
			            public void onPositiveActionClicked(DialogFragment dFragment) {
			                super.onPositiveActionClicked(dFragment);
			                
			                fragment._userHasBeginToFill = true;
			                String response = getSelectedValue().toString();
			                int position = this.getSelectedIndex();
			                // Row 0 is the "---" entry and clears the product: id -1, no product,
			                // quantity 0, and the grey "Qté" prompt. productSelected is nulled
			                // before that text is written, so the quantity watcher ignores it.
			                if(position == 0){
				                fragment.productSelectedId = -1;
				        		fragment.productSelected = null;
				        		fragment.productQteSelected = 0;
				        		etProduct.setText("");
				        		
				        		//re-init etNumber
				        		etNumber.setText("Qté");
				        		etNumber.setTextColor(fragment.getResources().getColor(R.color.greyFieldLabel));
			                	
			                	if(data.placeholderMessage != null && data.placeholderMessage.length() != 0)
			                		setEditTextHint(etProduct, data.placeholderMessage);
				                else
				                	setEditTextHint(etProduct, fragment.getActivity().getResources().getString(R.string.choose_product));
				    			
				    		}else{
				    			// Row p maps to data.products index p-1; the product is stored
				    			// before "1" is written, so the quantity watcher sees a selected
				    			// product and records quantity 1.
				    			SynProductResponse prod = data.products.get(position-1);
				    			if(prod != null) {
				    				fragment.productSelected = prod;
					        		fragment.productSelectedId = prod.identifiant;
					        		fragment.productQteSelected = 1;
					        		
					        		etNumber.setText("1");
									etNumber.setTextColor(fragment.getResources().getColor(R.color.black));
									// The stored text is the displayed title, so in-app period
									// products keep their price suffix in the field.
									etProduct.setText(response);
								}
					    		else {
					    			fragment.productSelectedId = -1;
					        		fragment.productSelected = null;
					        		fragment.productQteSelected = 0;
					        		etProduct.setText("");
					        		//re-init etNumber
					        		etNumber.setText("Qté");
					        		etNumber.setTextColor(fragment.getResources().getColor(R.color.greyFieldLabel));
					        		if(data.placeholderMessage != null && data.placeholderMessage.length() != 0)
				                		setEditTextHint(etProduct, data.placeholderMessage);
					                else
					                	setEditTextHint(etProduct, fragment.getActivity().getResources().getString(R.string.choose_product));
				    			}
							}
			                
			                // All three dialog actions notify the adapter, so every row is rebound
			                // from the fragment's updated state.
			                fragment._adapter.notifyDataSetChanged();
			            }

			            @Override
			            public void onNegativeActionClicked(DialogFragment dFragment) {
			                super.onNegativeActionClicked(dFragment);
			                fragment._adapter.notifyDataSetChanged();
			            }

			            @Override
			            public void onNeutralActionClicked(DialogFragment dFragment) {
			                super.onNeutralActionClicked(dFragment);
			                fragment._adapter.notifyDataSetChanged();
			            }
			        };
					
			        int currentPosition = 0;
					if(fragment.productSelected != null)
					{
						// indexOf returns -1 for a product missing from this list, so the
						// preselected row falls back to 0, the placeholder.
						currentPosition = (data.products.indexOf(fragment.productSelected)+1);
					}
					String[] titles = getProductsValues(data.products);
			        // The choice list is attached only when the field type is exactly "product";
			        // otherwise the dialog shows only its title and buttons.
			        if(data.type.equals("product"))
			        	((SimpleDialog.Builder)builder).items(titles, currentPosition);
			        builder.title(data.label)
			               .positiveAction(_context.getResources().getString(R.string.form_confirm))
			               .negativeAction(_context.getResources().getString(R.string.form_cancel));

			        DialogFragment dialogFragment = DialogFragment.newInstance(builder);
			        dialogFragment.show(fragment.getFragmentManager(), null);
				}
			});
	
			etNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Entering the quantity field before choosing a product shows an alert crouton
					// and drops focus, so a quantity cannot be typed first.
					if(fragment.productSelected == null)
					{
						fragment._userHasBeginToFill = true;
						
						fragment.displaySimpleCrouton(fragment.getResources().getString(R.string.error_select_product), Style.ALERT, null);
						etNumber.clearFocus();
					}
				}
			}); 
			
			// The new watcher is also kept in quantityWatcher so the next bind can remove it.
			etNumber.addTextChangedListener(quantityWatcher = new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Text changes are ignored while no product is selected, which also covers the
					// "Qté" prompt written after a selection is cleared.
					if(fragment.productSelected != null)
					{
						fragment._userHasBeginToFill = true;

						String quantity = etNumber.getText().toString();

						if(quantity.length() > 0)
						{
							// Checks against maxQuantity: with a maximum of 5, typing 3 stores 3,
							// typing 0 clears the product, and typing 8 goes to the clamping
							// branch.
							if(fragment.productSelected.maxQuantity >= Integer.parseInt(s.toString()))
							{
								if(s.toString().equals("0"))
								{
									// A quantity of 0 deselects the product; productSelected is
									// nulled before "Qté" is written so this watcher skips the
									// nested change, and the product field shows the placeholder
									// as its text.
									fragment.productSelectedId = -1;
									fragment.productSelected = null;
									etNumber.setText("Qté");
									etNumber.setTextColor(fragment.getResources().getColor(R.color.greyFieldLabel));
									if(data.placeholderMessage != null && data.placeholderMessage.length() != 0)
										etProduct.setText(data.placeholderMessage);
									else
										etProduct.setText(fragment.getActivity().getResources().getString(R.string.choose_product));
									etNumber.clearFocus();
									Tools.hideKeyboard(fragment.getActivity());
								}
								else
								{
									fragment.productQteSelected = Integer.parseInt(quantity);
								}
							}
							else
							{
								// Above the limit the value is clamped: writing maxQuantity
								// re-enters this watcher, which then passes the check and stores
								// the same value, and a toast explains the limit.
								fragment.productQteSelected = fragment.productSelected.maxQuantity;
								etNumber.setText(String.valueOf(fragment.productSelected.maxQuantity));
								etNumber.setTextColor(fragment.getResources().getColor(R.color.black));

								Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.error_product_max_qte), Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							// Empty text records quantity 0 but keeps the product selected.
							fragment.productQteSelected = 0;
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * Builds the product dialog's titles: "---" at index 0, then one title per product in list
	 * order, with "inapp_period" products suffixed by amountHt in euros; two products give three
	 * titles.
	 */
	private String[] getProductsValues(ArrayList<SynProductResponse> listValues)
	{
		List<String> tempTitles = new ArrayList<String>();
		tempTitles.add("---");
		for (int i =0;i<listValues.size(); i++) {
			SynProductResponse listValue = listValues.get(i);
			 
			if((listValue.type != null) && (listValue.type.equalsIgnoreCase("inapp_period")))
				tempTitles.add(listValue.label + " ("+listValue.amountHt+" €)");
			else
				tempTitles.add(listValue.label);
        }
		
		String[] tempArrayTitles = new String[tempTitles.size()];
		String[] titles = tempTitles.toArray(tempArrayTitles);
		
		return titles;
	}
	
	
	
	/**
	 * Builds the payment dialog's rows: "---" at index 0 and each method at its index plus one. A
	 * null method or title leaves a null row but still takes its slot, so positions stay aligned
	 * with paymentMethods.
	 */
	private CharSequence[] fillSynPaymentMethodResponseItems(ArrayList<SynPaymentMethodResponse> data) {
		CharSequence[] items = new CharSequence[data.size()+1];
		items[0] = "---";
		int i = 1;
		for (SynPaymentMethodResponse iterable_element : data) {
			if(iterable_element != null && iterable_element.title != null)
				items[i] = iterable_element.title;
			i++;
		}
		return items;
	}
}
