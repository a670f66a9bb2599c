/*
 * Shows a camera barcode scanner and routes each decoded text in one of two modes chosen by the
 * factory used. The ZBar view is built in onCreateView, started in onResume and stopped in
 * onPause, and every result reaches openItemForCode through handleResult. In navigation mode a
 * numeric c= parameter opens the matching content item, an app= key fetches that application from
 * the service, and any other text is opened as a web site. In form mode the raw text is handed to
 * the caller's callback and the fragment goes back.
 */
package com.solvarix.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.SynArrayResponse;
import com.solvarix.app.services.SynServiceFunctions;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.ui.activity.LoadingActivity;
import com.solvarix.app.ui.activity.app_selector.AppSelectorActivity;
import com.solvarix.app.ui.customview.qrCodeScanner.CustomViewFinderCamera;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class QRCodeFragment extends AbstractFragment implements ZBarScannerView.ResultHandler{
    private RelativeLayout _relativeLayoutRootScanner;
    private ZBarScannerView mScannerView;
    /**
     * Set only by the callback factory; openItemForCode uses it to pick form mode over navigation
     * mode.
     */
    public boolean isFromForm = false;
    public IScanCallback callback;

    public QRCodeFragment() {
        super();
    }

    /**
     * Navigation-mode factory: the item travels in the arguments bundle under "item", and
     * isFromForm stays false.
     */
    public static QRCodeFragment newInstance(final SynContentResponse item) {
        final QRCodeFragment fragment = new QRCodeFragment();

        final Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);

        return (fragment);
    }

    /**
     * Form-mode factory: no arguments bundle is set; the mode flag and callback are written
     * straight onto the instance.
     */
    public static QRCodeFragment newInstance(final IScanCallback callback) {
        final QRCodeFragment fragment = new QRCodeFragment();
        fragment.isFromForm = true;
        fragment.callback = callback;
        return (fragment);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.updateActionBarTitle();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_qrcode, container, false);

        try {
            super.setRootViewStyle(rootView);
            _relativeLayoutRootScanner = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutRootScanner);

            // The anonymous subclass replaces the default viewfinder overlay with
            // CustomViewFinderCamera.
            mScannerView = new ZBarScannerView(getActivity()) {
                @Override
                protected IViewFinder createViewFinderView(Context context) {
                    return new CustomViewFinderCamera(context);
                }
            };
            // Loosens how closely the chosen camera preview size must match the view's aspect
            // ratio.
            mScannerView.setAspectTolerance(0.5f);
            _relativeLayoutRootScanner.addView(mScannerView);  // Set the scanner view as the content view

        } catch (Exception e) {
            if (e != null) {
                Log.e(TAG, String.format("%s || %s", e.getMessage(), e.getCause()));
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so any result from the new preview
        // reaches handleResult.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: the camera is held only while the fragment is in the foreground.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    /**
     * Parses the scanned text, then acts on the first matching case: a positive content code, a
     * non-empty app key, or otherwise the whole text as a web address; any exception from parsing
     * or routing is logged, shown in an alert, and followed by going back.
     */
    private void openItemForCode(String codeValue) {
        // 0 and "" are the "nothing found" values that send control to the later branches.
        Integer code = 0;
        String stringCode = "";
        String stringKey = "";
        try {
            if (codeValue != null) {
                // "c=" wins over "app=", and the text after the last marker is used. For example
                // "x?c=42" gives ["x", "42"], so the code is 42. split drops trailing empty
                // strings, so "x?c=" gives length 1 and no code. Only a parameter named c counts,
                // so "x?topic=1" is no content code.
                final String[] listItems = codeValue.split("(^|[?&])c=");
                // The key is whatever follows the last "app=", e.g. "x?app=K1" gives "K1"; it is
                // only used when no c= value was found.
                final String[] listAppSecretKey = codeValue.split("app=");
                if(listItems.length > 1){
                    stringCode =  listItems[listItems.length - 1];
                    // A value with trailing text fails here, e.g. "x?c=42&y=1" leaves "42&y=1",
                    // parseInt throws, and the outer catch alerts and goes back.
                    code = Integer.parseInt(stringCode);
                }else if(listAppSecretKey.length > 1){
                    stringKey =  listAppSecretKey[listAppSecretKey.length - 1];
                }
            }

            if (!isFromForm) {
                // A zero or negative code such as "c=0" leaves the key empty as well, so the text
                // falls through to openWebSite.
                if (code > 0) {
                    final SynArrayResponse content = SynApplication.content;
                    // If content is not loaded yet or no listener is attached, the scan is
                    // silently ignored.
                    if (content != null && content.items != null && _listener != null) {
                        final SynContentResponse item =  _listener.getContentById(code, content.items);
                        if (item != null) {
                            _listener.openItem(item);
                        } else {
                            Tools.showAlert(getContext(), R.string.qr_code_title, R.string.qr_code_error);
                        }
                    }
                }else if(!stringKey.equals("")) {
                    // The scanned key is sent to the application lookup under the parameter name
                    // "appSecretKey".
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("appSecretKey", stringKey);
                    super.service().getApplication(params, new SynServiceFunctions.IGetApplication() {
                        @Override
                        public void callback(final SynApplicationResponse response, final Exception exception) {
                            // The scanner may have been left before the answer came.
                            if (getActivity() == null) return;
                            if (exception == null && response.success) {
                                // Only an application whose key is not yet stored locally is saved
                                // and leads to the selector screen.
                                if (!appExists(response)) {
                                    try {
                                        response.save();

                                        final Intent intent = new Intent(getContext(), AppSelectorActivity.class);
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                        if (ex != null) {
                                            Log.e(TAG, String.format("%s || %s", ex.getMessage(), ex.getCause()));
                                            ex.printStackTrace();
                                        }
                                        // If saving or opening the selector fails, the application
                                        // is loaded directly instead.
                                        loadApplication(response.appSecretKey);
                                    }
                                } else {
                                    // A known application is opened through LoadingActivity, and
                                    // the scanner screen is left.
                                    loadApplication(response.appSecretKey);
                                    getActivity().onBackPressed();

                                }
                            } else {
                                // A service error or an unsuccessful response is shown by Tools,
                                // and the screen goes back once the alert is answered.
                                Tools.displayErrorWSMessage(getActivity(), service(), exception, response, new Tools.IAlertCallback() {
                                    @Override
                                    public void response(boolean cancelClick, boolean okClick) {
                                        getActivity().onBackPressed();
                                    }
                                });

                            }
                        }
                    });
                }else if (_listener != null) {
                    _listener.openWebSite(codeValue, null, false);
                }
            } else {
                // Form mode passes the text unparsed; with no callback or no text, nothing happens
                // and the scanner stays open.
                if(callback != null && codeValue != null) {
                    callback.scanCallback(codeValue);
                    getActivity().onBackPressed();
                }
            }
        } catch (Exception ex) {
            if(ex != null){
                Log.e(TAG, String.format("%s || %s", ex.getMessage(), ex.getCause()));
                Tools.showAlert(getContext(),getString(R.string.qr_code_title), ex.getMessage() + " || " + ex.getCause());
            }
            getActivity().onBackPressed();
        }
    }

    /**
     * Linear scan over every stored application, returning true on the first matching
     * appSecretKey; no match, or any exception while listing or comparing, yields false.
     */
    protected boolean appExists(final SynApplicationResponse app) {
        try {

            final List<SynApplicationResponse> apps = SynApplicationResponse.listAll(SynApplicationResponse.class);

            final Iterator<SynApplicationResponse> iterator = apps.iterator();
            while (iterator.hasNext()) {
                final SynApplicationResponse a = iterator.next();
                if (a.appSecretKey.equals(app.appSecretKey)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, String.format("%s || %s", ex.getMessage(), ex.getCause()));
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * LoadingActivity receives the key, not a response object, under the extra name
     * "applicationresponse".
     */
    public void loadApplication(String appSecretKey) {
        final Intent intentLoadingActivity = new Intent(getContext(), LoadingActivity.class);
        intentLoadingActivity.putExtra("applicationresponse", appSecretKey);
        startActivity(intentLoadingActivity);
    }

    @Override
    public void refreshOnDetach() {

    }

    /**
     * Null results are ignored; otherwise the text and the barcode format name are logged before
     * routing.
     */
    @Override
    public void handleResult(Result rawResult) {
        if(rawResult != null){
            Log.v(TAG, rawResult.getContents()); // Prints scan results
            Log.v(TAG, rawResult.getBarcodeFormat().getName()); // Prints the scan format (qrcode, pdf417 etc.)

            openItemForCode(rawResult.getContents());
        }
    }

    /**
     * Implemented by the form-mode caller to receive the raw scanned text.
     */
    public interface IScanCallback {
        void scanCallback(String code);
    }
}
