/*
 * Binds a position input that shows no controls: each bind requests coarse and fine location
 * permission and, once both are granted, stores the current coordinates as the input's answer in
 * the fragment's responses map.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.solvarix.R;
import com.solvarix.app.libraries.location.GPSTracker;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

import java.util.List;

public class ViewHolderPosition extends ViewHolderMain {

    public ViewHolderPosition(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        this._context = context;
        this.fragment = fragment;
    }

    /**
     * Runs on every bind, so each time the row is bound the permission check repeats and a new
     * location fix overwrites the stored answer. A denial shows a toast plus the library dialog
     * and stores nothing.
     */
    public void bindItem(final SynFormInputsResponse data, int position) {
        // We define the listener dedicate to a permission denied
        MultiplePermissionsListener dialogMultiplePermissionsListener =
                DialogOnAnyDeniedMultiplePermissionsListener.Builder
                        .withContext(this.fragment.getActivity())
                        .withTitle("Permission")
                        .withMessage(R.string.permission_denied)
                        .withButtonText(android.R.string.ok)
                        .build();

        // We define the listener called once the permissions are checked
        MultiplePermissionsListener callbackMultiplePermissionListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.getDeniedPermissionResponses().size() == 0) {
                    GPSTracker gps = new GPSTracker(fragment.getContext());
                    // Stored only when the tracker reports a usable location, as the text
                    // "latitude;longitude", e.g. 48.85 and 2.35 give "48.85;2.35"; otherwise any
                    // earlier answer stays.
                    if (gps.canGetLocation()) {
                        fragment.responses.put(data.identifiant, gps.getLatitude() + ";" + gps.getLongitude());
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
            }

            // No rationale is shown and the token is left untouched.
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        };

        // We merge listeners and build the listener
        MultiplePermissionsListener compositePermissionsListener = new CompositeMultiplePermissionsListener(callbackMultiplePermissionListener, dialogMultiplePermissionsListener);

        Dexter.withActivity(fragment.getActivity())
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).withListener(compositePermissionsListener).check();
    }
}
