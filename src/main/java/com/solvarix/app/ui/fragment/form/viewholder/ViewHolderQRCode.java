/*
 * Binds a scanned-code form field made of a label, a read-only text field, a trash icon and a
 * barcode icon that launches the camera scanner. On bind, the value comes from the fragment's
 * responses map first, then the saved response, then the default value; otherwise the field is
 * emptied and shows its hint. Scanning first asks for the camera permission through Dexter, then
 * opens the scanner through the hosting AbstractActivity after a one-second delay behind a
 * progress overlay, and the scanner's callback writes the code into the field. The inherited
 * watcher tw is detached while bind sets the text and reattached afterwards with the current
 * field's data.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.solvarix.R;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.SVProgressHUD;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.QRCodeFragment;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

public class ViewHolderQRCode extends ViewHolderMain {
	private final TextView tvLabel;
	private final EditText etQRCode;
	private final ImageView ivScan;
	private final ImageView ivDelete; 
	
	public ViewHolderQRCode(View rowView, FormRecyclerFragment fragment, Context context) {
		super(rowView);
		
		_context = context;
		rootView = rowView;
		
		tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
		etQRCode = (EditText) rootView.findViewById(R.id.etQRCode);
		ivScan = (ImageView) rootView.findViewById(R.id.ivScan);
		ivDelete = (ImageView) rootView.findViewById(R.id.ivDelete);
		
		// One CustomTextWatcher is created per holder and reused across binds; each bind hands it
		// the new field's data before attaching it.
		tw = new CustomTextWatcher();
		
		this.fragment = fragment;
	}
	
	@Override
	public void bindItem(final SynFormInputsResponse data, int i){
		
		// Detaching tw first keeps the values set during bind from reaching the watcher; it is
		// attached again at the end, only when the form is enabled.
		etQRCode.removeTextChangedListener(tw);
		
		// The text field is made unfocusable, so its value changes through scanning, the delete
		// icon or bind.
		etQRCode.setFocusable(false);
		ivScan.setFocusable(true);
		ivDelete.setFocusable(true);
		isJSInput = checkJSInput(data);
		int viewBackgroundColorIcon = StyleManager.getInstance().colorFromColorId(screenStyle.iconColorId);

		String mandatory = "";
		if(data.mandatory == 1) mandatory = "*";
		
		tvLabel.setText(data.label + mandatory);
		tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
		
		ivDelete.setImageDrawable(
			    new IconicsDrawable(fragment.getActivity())
			        .icon(FontAwesome.Icon.faw_trash_o)
			        .color(viewBackgroundColorIcon)
			        .sizeDp(22));
		
		ivScan.setImageDrawable(
			    new IconicsDrawable(fragment.getActivity())
			        .icon(FontAwesome.Icon.faw_barcode)
			        .color(viewBackgroundColorIcon)
			        .sizeDp(22));

		// A disabled form removes the icon click listeners, clearing any left by an earlier bind
		// of this holder.
		if(fragment.formIsDisabled) {
			etQRCode.setFocusable(false);
			ivDelete.setFocusable(false);
			ivDelete.setOnClickListener(null);
			ivScan.setFocusable(false);
			ivScan.setOnClickListener(null);
		}
		else {
			super.setEditTextType(etQRCode, data.type);
			
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivDelete.setVisibility(View.GONE);
					etQRCode.setText("");
					// Deleting hides the trash icon, empties the field and removes the answer
					// stored under the boxed field id.
					fragment.responses.remove(Integer.valueOf(data.identifiant));
				}
			});
			
			ivScan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openScan();
				}
			});
			
			// Of the three value sources, only the default value is also written into responses
			// here, because tw is detached while bind sets the text.
			if (fragment.responses.containsKey(data.identifiant)) {
				String text = (String) fragment.responses.get(data.identifiant);
				etQRCode.setText(text);
				ivDelete.setVisibility(View.VISIBLE);
			}
			else if(data.response.value_text != null) {
				etQRCode.setText(data.response.value_text);
				ivDelete.setVisibility(View.VISIBLE);
			}else if (data.defaultValue != null && data.defaultValue.length() > 0){
				etQRCode.setText(data.defaultValue);
				fragment.responses.put(data.identifiant, data.defaultValue);
				ivDelete.setVisibility(View.VISIBLE);
			}
			else{
				etQRCode.setText("");
				super.setEditTextHint(etQRCode, data.placeholderMessage);
			}
			tw.setData(data);
			etQRCode.addTextChangedListener(tw);
		}
		
	}
	
	private void openScan() {
		
		// Shown by Dexter when the camera permission is denied; the composite listener below
		// passes the result to both this and the callback listener.
		PermissionListener dialogPermissionsListener =
    			DialogOnDeniedPermissionListener.Builder
    				.withContext(fragment.getActivity())
    				.withTitle("Permission")
    				.withMessage(R.string.permission_denied)
    				.withButtonText(android.R.string.ok)
    				.build();
    	
    	PermissionListener callbackSinglePermissionListener =
    			new PermissionListener() {
    				@Override
    				public void onPermissionGranted(PermissionGrantedResponse response) {
    					
    					SVProgressHUD.showInView(fragment.getContext(), false);
    					
    					// After a 1000 ms delay the scanner is opened through the activity and the
    					// progress overlay is dismissed.
    					Handler handler = new Handler();
        	    		handler.postDelayed(new Runnable() {
        					@Override
        					public void run() {
        						
        						((AbstractActivity)fragment.getActivity()).openQrCodeFromForm(false, true, new QRCodeFragment.IScanCallback(){

        			           	 	@Override
        			           	 	public void scanCallback(String codeValue) {
        			           	 		// On a result the activity's fragment back stack is
        			           	 		// popped, then the code fills the field, which tw receives
        			           	 		// because it stays attached in an enabled form, and the
        			           	 		// trash icon is shown.
        			           	 		fragment.getActivity().getFragmentManager().popBackStack();
        			           	 		etQRCode.setText(codeValue);
        			           	 		fragment._userHasBeginToFill = false;
        			           	 		ivDelete.setVisibility(View.VISIBLE);
        			           	 	}

        			        	});
        						SVProgressHUD.dismiss(fragment.getContext());
        					}
        	    		}, 1000L);
    				}

    				@Override
    				public void onPermissionDenied(PermissionDeniedResponse response) {  
    					// A denial also shows a long toast, in addition to the composite's denial
    					// dialog.
    					Toast.makeText(fragment.getActivity(), R.string.permission_denied, Toast.LENGTH_LONG).show();
    				}

    				@Override
    				public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
    				}
    	    		
    	    	};
    	    	
    	PermissionListener compositePermissionsListener =
    			new CompositePermissionListener(callbackSinglePermissionListener, dialogPermissionsListener);
    	
		Dexter.withActivity(fragment.getActivity())
			.withPermission(Manifest.permission.CAMERA)
			.withListener(compositePermissionsListener)
			.check();
	}
}
