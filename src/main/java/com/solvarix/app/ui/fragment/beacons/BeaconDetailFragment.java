/*
 * Shows one beacon campaign: its description, its detection distance, a background color, a photo
 * and a title chosen by campaign type. Tapping the description opens the campaign's share link.
 * newInstance puts the beacon and distance into the arguments, onCreate reads them back, and
 * onCreateView calls initView to bind them to the views. That order means initView relies on
 * beacon having been set already; with a null beacon the views are only looked up and stay empty.
 */
package com.solvarix.app.ui.fragment.beacons;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynBeaconResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.styles.StyleManager;

public class BeaconDetailFragment extends AbstractFragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    public static final String ARG_BEACON = "beacon";
    public static final String ARG_DISTANCE = "distance";


    /*
       VIEW
    */

    private ImageView _imageViewBeacon;
    private TextView _textViewBeaconDescription;
    private TextView _textViewBeaconDistance;
    private LinearLayout _linearLayout;

    /*
       VARIABLES
    */

    public SynBeaconResponse beacon;
    /**
     * Shown only when above zero, so a distance of 0.0 leaves the distance text unset.
     */
    public double distanceDetection;

    /**
     * instance
     */

    public static BeaconDetailFragment newInstance(SynBeaconResponse item, double distanceDetection) {
        BeaconDetailFragment fragment = new BeaconDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BEACON, item);
        args.putDouble(ARG_DISTANCE, distanceDetection);
        fragment.setArguments(args);
        return fragment;
    }


    /*
       LIFE CYCLE
    */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            beacon = getArguments().getParcelable(ARG_BEACON);
            distanceDetection = getArguments().getDouble(ARG_DISTANCE);
        }

        // A generic notification title is shown first; initView replaces it once the campaign type
        // is known.
        title = getString(R.string.beacon_notification);
        updateActionBarTitle();
    }


    /*
       VIEW IMPLEMENTATION
    */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_beacon_detail, container, false);
        try {

            // Style
            super.setRootViewStyle(rootView);

            // Init view
            initView(rootView);
        } catch (Exception e) {
        }

        return rootView;
    }

    public void initView(View rootView) {
        this._linearLayout = (LinearLayout) rootView.findViewById(R.id.layoutParent);
        this._imageViewBeacon = (ImageView) rootView.findViewById(R.id.imageViewBeacon);
        this._textViewBeaconDescription = (TextView) rootView.findViewById(R.id.textViewBeaconDescription);
        this._textViewBeaconDistance = (TextView) rootView.findViewById(R.id.textViewBeaconDistance);

        if (beacon != null) {

            // The description is the tap target that opens the campaign link through
            // openBeaconLink.
            this._textViewBeaconDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeaconDetailFragment.this.openBeaconLink();
                }
            });

            // Manage type info
            if (beacon.campaignType.equalsIgnoreCase("info")) {
                title = getString(R.string.beacon_information);
            } else if (beacon.campaignType.equalsIgnoreCase("offre")) {
                title = getString(R.string.beacon_offer);
            } else if (beacon.campaignType.equalsIgnoreCase("bonus")) {
                title = getString(R.string.beacon_bonus);
            } else {
                title = beacon.title;
            }
            updateActionBarTitle();

            // Text description
            _textViewBeaconDescription.setText(beacon.descriptionText);

            // Distance
            if (distanceDetection > 0) {
                // Fills the format string with the beacon name and the detection distance.
                String distance = String.format(getString(R.string.beacon_distance), beacon.name, distanceDetection);
                _textViewBeaconDistance.setText(distance);
            }

            // Background color
            if (Tools.stringNotEmpty(beacon.backgroundColor)) {
                // Color.BLACK is passed as the default color for the conversion.
                int beaconColor = StyleManager.stringToColor(beacon.backgroundColor, Color.BLACK);
                _linearLayout.setBackgroundColor(beaconColor);
            }

            // Load PHOTO
            if (Tools.stringNotEmpty(beacon.photoUrl)) {
                // Get photo
                String url = Tools.buildSolvarixPathImageUrl(SynApplication.application, beacon.photoUrl);

                // Create manage bitmap
                Tools.loadImageAsync(AbstractActivity.getAppContext(), url, Tools.ImageState.CenterCrop,
                        _imageViewBeacon, true, 0, null);

            } else {
                // With no photo path, a default picture fills the image view instead.
                Tools.loadDefaultPicture(AbstractActivity.getAppContext(), _imageViewBeacon);
            }
        }
    }


    /*
       LIFE CYCLE
    */

    @Override
    public void refreshOnDetach() {

    }

    private void openBeaconLink() {
        // A campaign without a share URL has no link to open.
        if (beacon != null && _listener != null && Tools.stringNotEmpty(beacon.shareUrl)) {
            // want internal page
            String link = beacon.shareUrl;
            if (link.startsWith("item://")) {
                String itemIdString = link.replace("item://", "");
                int itemId = Integer.parseInt(itemIdString);
                SynContentResponse item = _listener.getContentById(itemId);

                _listener.openItem(item, false);
            } else {
                _listener.openWebSite(link, beacon.title, false);
            }
        }
    }
}
