/*
 * Shows one content item's address and contact details as styled, tappable text and pins its
 * coordinates on an embedded Google map. onCreateView wires the route button and calls initMap,
 * which fills the text and attaches a new SupportMapFragment; its onMapReady callback leads to
 * initMapReady, addMarkers, setCamera and zoomToFitMapAnnotations in that order. Location
 * permission is checked through Dexter before the my-location layer is enabled, network location
 * updates are requested or a route is offered. Marker ids map back to items through _markers, and
 * _setCameraOnUser decides whether a location fix may move the camera.
 */
package com.solvarix.app.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.solvarix.R;
import com.solvarix.app.Constants;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.SynTagHandler;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.styles.ViewStyleManager;
import com.thin.downloadmanager.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationFragment extends AbstractFragment implements OnMapReadyCallback, LocationListener {

  /**
   * Minimum movement in metres between network location updates, passed to requestLocationUpdates.
   */
  private static final float MIN_DISTANCE = 1000;

  /**
   * Minimum time in milliseconds between location updates, passed to requestLocationUpdates.
   */
  private static final long MIN_TIME = 400;

  /**
   * When true, marker taps return false and the map's default marker handling runs; when false, a
   * tap opens the matching item and consumes the event. initMap always sets it to true.
   */
  public boolean _hideAnnotationCallout;
  protected TextView _textViewAddressAndContacts;
  protected Button _btRoad;
  /**
   * Items whose coordinates become pins; initMap sets it to a one-element list holding item.
   */
  protected ArrayList<SynContentResponse> _items;
  private SupportMapFragment _mapFragment;
  private GoogleMap _map;
  /**
   * Marker id to item, rebuilt by every addMarkers call so the click listener and
   * zoomToFitMapAnnotations see only the current pins.
   */
  private HashMap<String, SynContentResponse> _markers;
  private LocationManager _locationManager;
  private LatLng _currentLatLng;
  /**
   * True unless the last addMarkers call received exactly one item; only while true does
   * onLocationChanged move the camera to the user.
   */
  private boolean _setCameraOnUser = true;

  /**
   * The item travels in the arguments bundle under the key "item" as a Parcelable, so it is kept
   * when the system recreates the fragment.
   */
  public static LocationFragment newInstance(SynContentResponse item) {
    LocationFragment fragment = new LocationFragment();
    Bundle args = new Bundle();
    args.putParcelable("item", item);
    fragment.setArguments(args);
    return fragment;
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
    // The action bar title is updated as soon as the fragment is created, before any view exists.
    super.updateActionBarTitle();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // All view setup runs inside one try, so a failure anywhere is only logged and the partly
    // prepared root view is still returned.
    _rootView = inflater.inflate(R.layout.fragment_location, container, false);
    try {
      super.setRootViewStyle(_rootView);

      _textViewAddressAndContacts =
          (TextView) _rootView.findViewById(R.id.textViewAddressAndContacts);
      SynStyleResponse _styleButton = null;
      // A missing style manager leaves _styleButton null, and that null is what setViewStyle
      // receives.
      try {
        _styleButton = AbstractActivity.getStyleManager().getStyleByType("button");
      } catch (NullPointerException ignored) {
      }
      _btRoad = (Button) _rootView.findViewById(R.id.btRoad);
      _btRoad.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // The dialog listener shows a dialog when any permission is denied; the composite below
          // runs it alongside the callback that does the real work.
          MultiplePermissionsListener dialogMultiplePermissionsListener =
              DialogOnAnyDeniedMultiplePermissionsListener.Builder
                  .withContext(_context)
                  .withTitle("Permission")
                  .withMessage(R.string.permission_denied)
                  .withButtonText(android.R.string.ok)
                  .build();
          MultiplePermissionsListener callbackMultiplePermissionListener =
              new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {

                  // A route is offered only when neither location permission was denied;
                  // setMyLocationEnabled and routeToLocation run in the try, so a failure there is
                  // only logged.
                  if (report.getDeniedPermissionResponses().size() == 0) {
                    try {
                      _map.setMyLocationEnabled(true);
                      routeToLocation();
                    } catch (Exception e) {
                      if (e != null) {
                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                      }
                    }
                  } else {
                    Toast.makeText(_context, R.string.permission_denied, Toast.LENGTH_LONG).show();
                  }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(
                    List<PermissionRequest> permissions, PermissionToken token) {
                }
              };
          // The composite forwards each permission report to both listeners, so a denial produces
          // the toast and the dialog.
          MultiplePermissionsListener compositePermissionsListener =
              new CompositeMultiplePermissionsListener(callbackMultiplePermissionListener,
                  dialogMultiplePermissionsListener);
          Dexter.withActivity(getActivity())
              .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                  Manifest.permission.ACCESS_FINE_LOCATION)
              .withListener(compositePermissionsListener)
              .check();
        }
      });
      ViewStyleManager.setViewStyle(_btRoad, _styleButton);

      // The map is set up while the view is created, which is why initMap can reach
      // _textViewAddressAndContacts and the map container.
      initMap();
    } catch (Exception e) {
      Log.e(TAG, "RRA : " + e.getLocalizedMessage());
    }
    return _rootView;
  }

  public void initMap() {
    // Forcing true here means the marker click listener registered in addMarkers never opens items
    // from this screen.
    _hideAnnotationCallout = true;

    // With no item, the text stays empty and _items stays null, so no pins are drawn.
    if (item != null) {
      title = item.title;

      _items = new ArrayList<>();
      _items.add(item);

      SpannableStringBuilder sb = new SpannableStringBuilder();

      SynStyleResponse mainStyle;
      mainStyle = StyleManager.getInstance().getStyleByType("navbar");

      // Every line of the text ends in "\r\n" and starts with the address label.
      sb.append(getString(R.string.label_address) + "\r\n");

      if (Tools.stringNotEmpty(item.addressStreet1)) {
        sb.append(item.addressStreet1 + "\r\n");
      }
      if (Tools.stringNotEmpty(item.addressStreet2)) {
        sb.append(item.addressStreet2 + "\r\n");
      }

      // City and zip share one line when both exist, for example "Paris" and "75001" give "Paris,
      // 75001"; otherwise whichever one exists gets its own line.
      if (Tools.stringNotEmpty(item.addressCity) && Tools.stringNotEmpty(item.addressZip)) {
        sb.append(item.addressCity + ", " + item.addressZip + "\r\n");
      } else if (Tools.stringNotEmpty(item.addressCity)) {
        sb.append(item.addressCity + "\r\n");
      } else if (Tools.stringNotEmpty(item.addressZip)) {
        sb.append(item.addressZip + "\r\n");
      }

      if (Tools.stringNotEmpty(item.addressCountry)) {
        sb.append(item.addressCountry + "\r\n");
      }

      // The contact heading appears only when at least one of mail or phone is present.
      if (Tools.stringNotEmpty(item.contactMail) || Tools.stringNotEmpty(item.contactPhone)) {
        sb.append("\r\n" + getString(R.string.label_contact) + "\r\n");
        if (Tools.stringNotEmpty(item.contactMail)) {
          sb.append(getString(R.string.label_mail) + " " + item.contactMail);
          // Tapping the mail span asks the hosting AbstractActivity to open a mail contact, which
          // makes a cast to AbstractActivity necessary.
          ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
              ((AbstractActivity) getActivity()).openMailContact(item.contactMail);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
              super.updateDrawState(ds);
              ds.setUnderlineText(false);
            }
          };
          // The mail was just appended last, so its span runs from sb.length() minus the mail's
          // length to sb.length(); the label and space before it stay plain.
          sb.setSpan(clickableSpan, sb.length() - item.contactMail.length(), sb.length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          // The linked text takes the navbar style's background colour, and the span range must be
          // set before the newline below changes the length.
          sb.setSpan(
              new ForegroundColorSpan(
                  StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId)),
              sb.length() - item.contactMail.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          // The line break is added only after both spans are set, keeping it outside their range.
          sb.append("\r\n");
        }
        if (Tools.stringNotEmpty(item.contactPhone)) {
          sb.append(getString(R.string.label_phone) + " " + item.contactPhone);
          // Tapping the phone span asks the hosting activity to open the number.
          ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
              ((AbstractActivity) getActivity()).openPhoneNumber(item.contactPhone);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
              super.updateDrawState(ds);
              ds.setUnderlineText(false);
            }
          };
          // Same range rule as for the mail: a 5-character number at the end of a 40-character
          // builder gets a span from 35 to 40.
          sb.setSpan(clickableSpan, sb.length() - item.contactPhone.length(), sb.length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          sb.setSpan(
              new ForegroundColorSpan(
                  StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId)),
              sb.length() - item.contactPhone.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          // The phone line ends with a blank line, separating contacts from the content appended
          // below.
          sb.append("\r\n\r\n");
        }
      }

      // Item HTML content is added only for items of type "location", compared without regard to
      // case.
      if (item.type.equalsIgnoreCase("location") &&
          Tools.stringNotEmpty(item.content)) {
        sb.append("\r\n\r\n");
        // Html.fromHtml turns the markup into styled text with SynTagHandler handling extra tags,
        // but string concatenation keeps only its plain text.
        sb.append(Html.fromHtml(item.content, null, new SynTagHandler()) + "\r\n");
      }
      // LinkMovementMethod is what passes taps to the ClickableSpans; without it the mail and
      // phone spans would not respond.
      _textViewAddressAndContacts.setMovementMethod(LinkMovementMethod.getInstance());
      _textViewAddressAndContacts.setText(sb);
    }

    FragmentManager manager = getActivity().getSupportFragmentManager();
    // Whatever fragment sits in the container is replaced by a brand-new SupportMapFragment
    // committed through the activity's fragment manager.
    _mapFragment = (SupportMapFragment) manager.findFragmentById(R.id.fMapLocation);
    _mapFragment = SupportMapFragment.newInstance();
    manager.beginTransaction().replace(R.id.fMapLocation, _mapFragment).commit();

    // The map arrives asynchronously in onMapReady, which then draws the pins.
    _mapFragment.getMapAsync(this);

    // _map is set only if this fragment instance already received a map earlier, in which case
    // pins are redrawn on it at once.
    if (_map != null) {
      onMapReady(_map);
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    _map = googleMap;
    // Normal map with indoor maps, traffic and 3D buildings turned off.
    _map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    _map.setIndoorEnabled(false);
    _map.setTrafficEnabled(false);
    _map.setBuildingsEnabled(false);

    // Stores the map first because initMapReady and everything after it read _map.
    initMapReady();
  }

  public void initMapReady() {
    if (item != null) {
      title = item.title;

      if (_items == null && _listener != null) {
        _items = _listener.getSubItems(item);
      }

      // The pins are drawn from _items, which initMap filled with the single item.
      addMarkers(_items);
    }
  }

  public void addMarkers(ArrayList<SynContentResponse> items) {
    if (_map != null) {

      // Clearing the map and the marker table first keeps repeated calls from stacking duplicate
      // pins.
      _map.clear();
      if (_markers == null) {
        _markers = new HashMap<>();
      } else {
        _markers.clear();
      }

      Marker markerAlone = null;

      _setCameraOnUser = true;
      if (items != null) {

        // One pin style is used for every marker, read once before the loop.
        SynStyleResponse _stylePin =
            AbstractActivity.getStyleManager().getStyleByType("pin");

        for (SynContentResponse item : items) {

          // marker stays null for an item without usable coordinates, so markerAlone can end up
          // null.
          Marker marker = null;
          double lat = 0.0;
          double lng = 0.0;
          // A null or non-numeric latitude or longitude throws and leaves both at 0.0, which skips
          // the pin.
          try {
            lat = Double.parseDouble(item.addressLat);
            lng = Double.parseDouble(item.addressLng);
          } catch (Exception e) {
            Log.d(TAG, "" + e.getLocalizedMessage());
          }

          // A pin is skipped only when both values are zero, so lat 0 with lng 10 still gets one.
          if (lat != 0 || lng != 0) {

            LatLng location = new LatLng(lat, lng);

            // Each pin is a 100-unit "gmi-pin" icon in the pin style's icon colour, turned into a
            // bitmap for the marker.
            IconicsDrawable imageIcon =
                Tools.imageIconGenerator(AbstractActivity.getAppContext(), "gmi-pin", 100,
                    StyleManager.getInstance().colorFromColorId(_stylePin.iconColorId));

            MarkerOptions markerOptions =
                new MarkerOptions().position(location).icon(BitmapDescriptorFactory
                    .fromBitmap(imageIcon.toBitmap()));

            marker = _map.addMarker(markerOptions);
            // The marker id is the key that lets the click listener find the item.
            _markers.put(marker.getId(), item);
          }

          // With exactly one item, the camera centres on its pin and location fixes will not move
          // it; the same holds if that single item had no coordinates and markerAlone is null.
          if (items.size() == 1) {
            markerAlone = marker;
            _setCameraOnUser = false;
          }
        }
      }
      // setCamera runs on every call, with or without a marker, and it also starts the location
      // permission check.
      setCamera(markerAlone);

      // Set a marker click listener
      _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
          // With the callout hidden the listener returns false, leaving the default marker
          // handling in place.
          if (!_hideAnnotationCallout) {
            // open corresponding item
            SynContentResponse item = _markers.get(marker.getId());
            if (item != null && _listener != null) {
              _listener.openItem(item, false);
            }
            return true;
          }
          return false;
        }
      });

      // Call zoomToFitMapAnnotations once the map is loaded in the device.
      zoomToFitMapAnnotations(_map, _markers);
    }
  }

  private void setCamera(Marker marker) {
    if (marker != null) {
      // A single pin is shown at zoom level 10 with an instant camera move, no animation.
      CameraUpdate center_loc_and_zoom =
          CameraUpdateFactory
              .newLatLngZoom(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude)
                  , 10f);
      _map.moveCamera(center_loc_and_zoom);
    }
    // Location is requested even when no marker exists, so the user's own position can drive the
    // camera.
    startGetCurrentLocation();
  }

  private void startGetCurrentLocation() {
    MultiplePermissionsListener dialogMultiplePermissionsListener =
        DialogOnAnyDeniedMultiplePermissionsListener.Builder
            .withContext(_context)
            .withTitle("Permission")
            .withMessage(R.string.permission_denied)
            .withButtonText(android.R.string.ok)
            .build();
    MultiplePermissionsListener callbackMultiplePermissionListener =
        new MultiplePermissionsListener() {
          @Override
          public void onPermissionsChecked(MultiplePermissionsReport report) {
            // Updates are registered only when both permissions are granted and the fragment is
            // still attached to an activity.
            if (report.getDeniedPermissionResponses().size() == 0) {
              if (getActivity() != null) {
                 // Register the listener with the Location Manager to receive location updates
                _locationManager =
                    (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // Network-based updates arrive at most every MIN_TIME ms and after MIN_DISTANCE
                // metres of movement, delivered to this fragment's onLocationChanged.
                _locationManager
                    .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
                        LocationFragment.this);
              }
              try {
                // Enabling the my-location layer draws the user's dot and lets routeToLocation
                // read getMyLocation later.
                _map.setMyLocationEnabled(true);
              } catch (Exception e) {
                if (e != null) {
                  Log.e(TAG, e.getMessage() + " || " + e.getCause());
                }
              }
            } else {
              Toast.makeText(_context, R.string.permission_denied, Toast.LENGTH_LONG).show();
            }
          }

          @Override
          public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                         PermissionToken token) {
          }
        };

    MultiplePermissionsListener compositePermissionsListener =
        new CompositeMultiplePermissionsListener(callbackMultiplePermissionListener,
            dialogMultiplePermissionsListener);

    Dexter.withActivity(getActivity())
        .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)
        .withListener(compositePermissionsListener)
        .check();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only requests with Constants.PERMISSION_LOCATION are handled; if either of the two results
    // is not granted, a toast reports the denial.
    if (requestCode == Constants.PERMISSION_LOCATION) {
      if (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
          grantResults[1] != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(_context, getResources().getString(R.string.permission_denied),
            Toast.LENGTH_LONG).show();
      }
    }
  }

  public void zoomToFitMapAnnotations(GoogleMap map, HashMap<String, SynContentResponse> markers) {
    // Needs at least two pins; a single pin was already centred by setCamera.
    if (map != null && markers != null && markers.size() > 1) {
      boolean hasPoint = false;
      LatLngBounds.Builder builder = new LatLngBounds.Builder();

      // loop through all annotations and include them in the bounds
      for (SynContentResponse item : markers.values()) {

        double lat = 0.0;
        double lng = 0.0;
        try {
          lat = Double.parseDouble(item.addressLat);
          lng = Double.parseDouble(item.addressLng);
        } catch (Exception e) {
          Log.d(TAG, "" + e.getLocalizedMessage());
        }

        // Unlike addMarkers, both values must be non-zero here, so a pin at lat 0, lng 10 is drawn
        // but left out of the bounds.
        if (lat != 0 && lng != 0) {
          LatLng location = new LatLng(lat, lng);

          builder.include(location);
          hasPoint = true;
        }
      }

      // if it has at least one coordinate, zoom in the map.
      if (hasPoint) {
        LatLngBounds bounds = builder.build();
        int padding = 5; // pixels used to get all annotations within the visible map area with some spacing to the top, bottom, and sides of the map view
        // This overload takes a target width and height in pixels, 25 by 25 here, plus the
        // padding, and the camera animates to the result.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 25, 25, padding);
        map.animateCamera(cu);
      }
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    // The latest fix is kept whether or not the camera moves.
    _currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    // Camera follows the user only when more than one item was given; _setCameraOnUser stays true,
    // so fixes that arrive before the removal below also animate.
    if (_setCameraOnUser) {
      CameraUpdate center_loc_and_zoom =
          CameraUpdateFactory.newLatLngZoom(_currentLatLng, 10f);
      // _map is set here because updates are requested only from setCamera, which addMarkers calls
      // after a map exists.
      _map.animateCamera(center_loc_and_zoom);

      // Remove the listener you previously added
      try {
        MultiplePermissionsListener dialogMultiplePermissionsListener =
            DialogOnAnyDeniedMultiplePermissionsListener.Builder
                .withContext(_context)
                .withTitle("Permission")
                .withMessage(R.string.permission_denied)
                .withButtonText(android.R.string.ok)
                .build();

        MultiplePermissionsListener callbackMultiplePermissionListener =
            new MultiplePermissionsListener() {
              @Override
              public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.getDeniedPermissionResponses().size() == 0) {
                  // Updates stop after the first fix that moved the camera, once the permission
                  // check confirms they are still granted.
                  _locationManager.removeUpdates(LocationFragment.this);
                } else {
                  Toast.makeText(_context, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
              }

              @Override
              public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                             PermissionToken token) {
              }
            };

        MultiplePermissionsListener compositePermissionsListener =
            new CompositeMultiplePermissionsListener(callbackMultiplePermissionListener,
                dialogMultiplePermissionsListener);

        Dexter.withActivity(getActivity())
            .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(compositePermissionsListener)
            .check();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Required by LocationListener and left empty: status and provider changes are ignored.
   */
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onProviderDisabled(String provider) {

  }

  /**
   * Asks for confirmation before routing; with no map or no item nothing is shown.
   */
  public void routeToLocation() {

    if (_map != null && item != null) {

      Tools.showAlert(_context,
          R.string.alert_route_title,
          R.string.alert_route_msg,
          R.string.button_yes,
          R.string.button_no,
          true,
          new Tools.IAlertCallback() {
            @Override
            public void response(boolean cancelClick, boolean okClick) {
              if (okClick) {
                // getMyLocation returns null until the my-location layer has a fix, and then no
                // route is opened.
                Location userLocation = _map.getMyLocation();
                if (userLocation != null) {
                  double lat = 0.0;
                  double lng = 0.0;
                  try {
                    // Coordinates that fail to parse leave the arrival at 0.0, 0.0.
                    lat = Double.parseDouble(item.addressLat);
                    lng = Double.parseDouble(item.addressLng);
                  } catch (Exception e) {
                    Log.d(TAG, "" + e.getLocalizedMessage());
                  }
                  LatLng departure = new LatLng(userLocation.getLatitude(),
                      userLocation.getLongitude());
                  LatLng arrival = new LatLng(lat, lng);
                  // The user's position and the item's coordinates go to Tools.openGoogleMapRoute
                  // as departure and arrival.
                  Tools.openGoogleMapRoute(departure, arrival, _context);
                }
              }
            }
          });
    }
  }

  /**
   * Nothing needs refreshing when this fragment detaches.
   */
  @Override
  public void refreshOnDetach() {
  }

}
