/*
 * Shows a content item's sub-items as pins on a Google map, opens an item when its callout is
 * tapped, and can offer a route from the user's position to the item. Control runs from
 * onCreateView through initMap to getMapAsync, then onMapReady and initMapReady. From there
 * addMarkers rebuilds every pin, asks for location permission through setCamera and fits the
 * camera to the pins. The map handle, the cached sub-item list and the marker-id-to-item map are
 * fields shared by these steps and by the click callbacks. The sub-item list is fetched from the
 * listener only while it is still null, so later redraws reuse it.
 */
package com.solvarix.app.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsButton;
import com.solvarix.R;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.StyleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapFragment  extends AbstractFragment implements OnMapReadyCallback, LocationListener {

    /**
     * Sub-items of the argument item; filled once from the listener and reused on every redraw.
     */
    protected ArrayList<SynContentResponse> _items;

    private static final long MIN_TIME = 400;            //The minimum time between updates in milliseconds
    private static final float MIN_DISTANCE = 1000;      //The minimum distance to change Updates in meters
    private LocationManager _locationManager;

    View _rootView;

    private LatLng _currentLatLng;
    private SupportMapFragment _mapFragment;
    private GoogleMap _map;
    /**
     * When true, the marker click listener returns false and the map's default click handling also
     * runs.
     */
    public boolean _hideAnnotationCallout;

    private boolean _setCameraOnUser = true;

    /**
     * Maps each marker id to the item it was built from, so an info-window tap can find the item
     * to open.
     */
    private HashMap<String, SynContentResponse> _markers;

    public MapFragment() {
    }

    /**
     * Builds the fragment with its item stored in the arguments bundle under the key "item".
     */
    public static MapFragment newInstance(SynContentResponse item)
    {
        MapFragment f = new MapFragment();

        // Supply item input as an argument
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Location updates requested for this view's map stop with it; a new view asks again.
        if (_locationManager != null) {
            _locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.updateActionBarTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in a field and reused when the view is recreated, so pins and
        // styling persist.
        if(_rootView == null) {
            _rootView = inflater.inflate(R.layout.fragment_maps, container, false);
        }

        // Any failure while styling or setting up the map is only logged; the root view is still
        // returned.
        try{
            super.setRootViewStyle(_rootView);
            initMap();

        }
        catch (Exception e){
            if(e!=null){
                Log.e(TAG, e.getMessage() + " || " + e.getCause());
            }
        }

        return _rootView;
    }

    /**
     * Puts a new SupportMapFragment into the fMap container through the activity's fragment
     * manager. Its onMapReady callback arrives asynchronously. If a map handle is already held
     * from an earlier view, onMapReady is also called at once so the pins are redrawn without
     * waiting.
     */
    public void initMap(){
        //map initializer
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        _mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.fMap);
        _mapFragment = SupportMapFragment.newInstance();
        fragmentManager.beginTransaction().replace(R.id.fMap, _mapFragment).commit();
        _mapFragment.getMapAsync(this);

        if(_map != null){
            onMapReady(_map);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;
        _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        _map.setIndoorEnabled(false);
        _map.setTrafficEnabled(false);
        _map.setBuildingsEnabled(false);

        initMapReady();
    }

    /**
     * Runs after the map is ready and draws the item's sub-items. When a redraw follows
     * refreshOnDetach, the cached list is kept.
     */
    public void initMapReady(){
        if(item != null){
            title = item.title;

            //If onMapReady is called by refreshOnDetach then this value is already loaded else if is null is loaded
            if(_items==null && _listener != null){
                _items = _listener.getSubItems(item);
            }

            addMarkers(_items);
        }
    }

    /**
     * Clears the map and the id map, then adds one pin per item with usable coordinates. When
     * there is exactly one item, its marker becomes the camera target at zoom 10. Afterward the
     * callout and click listeners are installed, and the camera is fitted to all pins.
     */
    public void addMarkers(ArrayList<SynContentResponse> items){
        if(_map != null){
            _map.clear();

            if(_markers == null){
                _markers = new HashMap<>();
            }
            else{
                _markers.clear();
            }

            _setCameraOnUser = true;

            Marker marker, markerAlone=null;

            if(items != null){

                SynStyleResponse _stylePin = AbstractActivity.getStyleManager().getStyleByType("pin");

                for(SynContentResponse item: items){
                    marker = null;

                    // Unparsable coordinates are logged and left at 0.0.
                    double lat = 0.0d, lng = 0.0d;
                    try{
                        lat = Double.parseDouble(item.addressLat);
                        lng = Double.parseDouble(item.addressLng);
                    }
                    catch (Exception e){
                        Log.d(TAG, "" + e.getLocalizedMessage());
                    }

                    // A coordinate of exactly (0, 0) counts as missing. For example, lat "45.1"
                    // and lng "0" still gets a pin, but "0" and "0" gets none.
                    if((lat != 0.0d) || (lng != 0d)){
                        LatLng latLng = new LatLng(lat, lng);

                        IconicsDrawable imageIcon = Tools.imageIconGenerator(AbstractActivity.getAppContext(),"gmi-pin",100, StyleManager.getInstance().colorFromColorId(_stylePin.iconColorId));

                        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(imageIcon.toBitmap())).title(item.title);
                        marker = _map.addMarker(markerOptions);

                        _markers.put(marker.getId(), item);
                    }

                    // With a single item, its marker is kept for centering. It stays null if that
                    // item had no usable coordinates.
                    if(items.size()==1){
                        markerAlone=marker;
                        _setCameraOnUser=false;
                    }
                }
            }

            setCamera(markerAlone, 10);

            // Returning null from getInfoWindow keeps the default window frame; getInfoContents
            // fills it with the popover layout, showing the marker title and a button tinted with
            // the pin style colour.
            _map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_map_popover, null);

                    TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                    IconicsButton ivAdd = (IconicsButton) v.findViewById(R.id.ivAdd);

                    tvTitle.setText(marker.getTitle());

                    SynStyleResponse screenStyle = StyleManager.getInstance().getStyleByType("pin");

                    if(screenStyle != null) {
                        int viewBackgroundColorIcon = StyleManager.getInstance().colorFromColorId(screenStyle.iconColorId);
                        ivAdd.setTextColor(viewBackgroundColorIcon);
                    }

                    return v;
                }
            });

            // Shows the callout and re-centres on the marker at the current zoom. That call also
            // re-runs the location permission check.
            _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    marker.showInfoWindow();
                    setCamera(marker, _map.getCameraPosition().zoom);

                    return !_hideAnnotationCallout;
                }
            });

            _map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Marker ids come from the current addMarkers run; a lookup that finds no item
                    // does nothing.
                    SynContentResponse item = _markers.get(marker.getId());
                    if(item != null && _listener != null){
                        _listener.openItem(item, false);
                    }
                }
            });

            zoomToFitMapAnnotations(_map, _markers);

        }
    }

    /**
     * Animates to the marker when one is given. In every case it then asks for coarse and fine
     * location permission.
     */
    private void setCamera(Marker marker, float zoom){
        //Animate camera to the marker item
        if(marker != null) {
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(marker.getPosition().latitude,
                    marker.getPosition().longitude), zoom);

            _map.animateCamera(center);
        }

        MultiplePermissionsListener dialogMultiplePermissionsListener =
                DialogOnAnyDeniedMultiplePermissionsListener.Builder.withContext(getActivity())
                .withTitle("Permission")
                .withMessage(R.string.permission_denied)
                .withButtonText(android.R.string.ok)
                .build();

        MultiplePermissionsListener callbackMultiplePermissionListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // The location step starts only when no permission was denied. The composite
                // listener also shows the denial dialog whenever any permission is denied.
                if(report.getDeniedPermissionResponses().size()==0) {
                    startGetCurrentLocation();
                } else {
                    Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        };

        // Both listeners receive the same report: the callback decides whether to start location
        // updates, and the dialog listener informs the user of a denial.
        MultiplePermissionsListener compositePermissionsListener = new CompositeMultiplePermissionsListener(callbackMultiplePermissionListener, dialogMultiplePermissionsListener);


        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(compositePermissionsListener)
                .check();
    }

    private void startGetCurrentLocation(){
        _locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Network-provider updates arrive at most every 400 ms and after 1000 m of movement. This
        // fragment's LocationListener methods receive them, and onDestroyView removes them.
        _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);

        try {
            // Turns on the map's own location layer. The exception is only logged, as it is when
            // the location permission is missing.
            _map.setMyLocationEnabled(true);
        }
        catch (Exception e){
            Log.d(TAG, "" + e.getLocalizedMessage());
        }
    }

    //----> Zoom to fit all markers in map
    public void zoomToFitMapAnnotations(GoogleMap googleMap, HashMap<String, SynContentResponse> markers) {

        // Fits the camera to the stored pins. It reads the coordinates from the items in the
        // marker map, so only items that received a pin take part.
        if (googleMap == null || markers == null) return;

        boolean itemsExist = false;
        // Zoom to fit all annotations
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (SynContentResponse item: markers.values()) {

            double lat = 0.0d, lng = 0.0d;
            try{
                lat = Double.parseDouble(item.addressLat);
                lng = Double.parseDouble(item.addressLng);
            }
            catch (Exception e){
                Log.d(TAG, "" + e.getLocalizedMessage());
            }

            // The same (0, 0) rule as in addMarkers; if no item passes, the camera is left
            // unchanged.
            if((lat != 0.0d) || (lng != 0.0d)){
                LatLng latLng = new LatLng(lat, lng);
                builder.include(latLng);
                itemsExist=true;
            }
        }

        if(itemsExist) {
            LatLngBounds bounds = builder.build();
            // Keeps 100 px between the bounds and the map edges.
            int padding = 100;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.moveCamera(cu);
        }
    }
    //----< Zoom to fit all markers in map

    //MARK: LocationListener
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
    //MARK: LocationListener

    //MARK: IBAction Methods.
    public void routeToLocation(){
        // After the user confirms, builds a route from the map's current location to the item's
        // coordinates. Nothing happens if the location layer has no fix yet.
        if(_map != null && item != null){
            Tools.showAlert(getActivity(), R.string.alert_route_title, R.string.alert_route_msg, R.string.button_yes, R.string.button_no, true, new Tools.IAlertCallback() {
                @Override
                public void response(boolean cancelClick, boolean okClick) {
                    if(okClick){
                        Location userLocation = _map.getMyLocation();
                        if(userLocation != null){
                            double lat = 0.0d, lng = 0.0d;
                            try{
                                lat = Double.parseDouble(item.addressLat);
                                lng = Double.parseDouble(item.addressLng);
                            }
                            catch (Exception e){
                                Log.d(TAG, "" + e.getLocalizedMessage());
                            }

                            LatLng departure = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
                            LatLng arrival = new LatLng(lat, lng);

                            Tools.openGoogleMapRoute(departure, arrival, getActivity());
                        }
                    }
                }
            });
        }
    }
    //MARK: IBAction Methods.

    @Override
    public void refreshOnDetach() {
        // Redraws from the held map handle. Because the list is already cached, the pins are
        // rebuilt from the same items.
        if(_map != null){
            onMapReady(_map);
        }
    }
}
