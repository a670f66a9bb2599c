/*
 * Lists the beacon campaigns already detected for the current application and opens one when it is
 * tapped. onCreate sets the title, and onCreateView finds the list and calls initHistory.
 * initHistory removes old notifications, loads the remaining beacons for the application id and
 * binds them to the list with the "cell" style. onResume asks the beacon manager to check
 * Bluetooth access each time the screen comes back.
 */
package com.solvarix.app.ui.fragment.beacons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.SVProgressHUD;
import com.solvarix.app.libraries.beacons.SynBeaconManager;
import com.solvarix.app.services.object.SynBeaconResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.ui.fragment.beacons.adapter.BeaconsAdapter;

import java.util.ArrayList;

/**
 * Show the historic of scan beacons
 */

public class BeaconsFragment extends AbstractFragment {

    /*
      INSTANCE OF FRAGMENT
    */

    public static BeaconsFragment newInstance(SynContentResponse item) {
        BeaconsFragment fragment = new BeaconsFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }


    /*
       VIEW
    */

    protected ListView _listviewBeacons;


    /*
       VARIABLES
    */

    protected BeaconsAdapter _adapter;
    /**
     * The same list object goes to the adapter, so a click position indexes straight into it.
     */
    protected ArrayList<SynBeaconResponse> _beacons;



    /*
       LIFE CYCLE
    */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update title
        title = getString(R.string.menu_item_history);
        updateActionBarTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.fragment_beacons, container, false);

        try {

            // Set style to fragment
            super.setRootViewStyle(_rootView);

            // Record view
            _listviewBeacons = (ListView) _rootView.findViewById(R.id.listViewBeacons);

            // Init history beacons
            initHistory();

        } catch (Exception e) {
        }

        return _rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Check bluetooth access
        SynBeaconManager beaconManager = SynApplication.getBeaconManager();
        if (beaconManager != null) {
            // Runs on every resume, not just on first display, so a Bluetooth change made while
            // away is checked again.
            beaconManager.checkBluetoothAccess();
        }
    }


    /*
       VIEW IMPLEMENTATION
    */

    protected void initHistory() {

        SynBeaconManager beaconManager = SynApplication.getBeaconManager();
        // With no application or no beacon manager, the list gets no adapter and no click handler.
        if(SynApplication.application != null && beaconManager != null)
        {
            // The progress indicator is dismissed both through the base fragment and directly
            // through SVProgressHUD.
            progressDismiss();

            // Clean some old notifications
            int appId = SynApplication.application.identifiant;
            // Pruning runs before the fetch, so the entries it removes do not appear in the list.
            beaconManager.cleanOldNotifications(appId);

            // Retrieved beacons
            _beacons = beaconManager.getBeacons(appId);
            SynStyleResponse _styleCell = AbstractActivity.getStyleManager().getStyleByType("cell");
            // Cells are styled with the style manager's "cell" entry and built with the
            // application context.
            _adapter = new BeaconsAdapter(getActivity().getApplicationContext(), _beacons, _styleCell);
            _listviewBeacons.setAdapter(_adapter);
            _listviewBeacons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps directly into _beacons, since the adapter was built from
                    // this list.
                    SynBeaconResponse beacon = _beacons.get(position);

                    if (_listener != null) {
                        // Opens the tapped campaign with a distance of 0.0, a value
                        // BeaconDetailFragment treats as no distance to show.
                        _listener.openBeaconCampaign(beacon, 0.0, false);
                    }
                }
            });
            SVProgressHUD.dismiss(getActivity());
        }

    }



    /*
       LIFE CYCLE
    */

    @Override
    public void refreshOnDetach() {

    }
}
