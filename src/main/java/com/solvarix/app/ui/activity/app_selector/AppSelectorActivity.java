/*
 * Shows the locally stored applications as a two-column grid of cards and lets the user open one,
 * delete one, or add one by scanning a QR code. onCreate resolves the primary color and binds and
 * configures the views. loadApps then reads every stored SynApplicationResponse and hands the list
 * and color to AppsGridAdapter, which calls back into this activity for card and delete taps. The
 * add button asks for the camera permission; once it is granted, the grid is swapped for the scan
 * view after a one-second delay, and the chevron button or a back press swaps it back. Whether the
 * grid is visible is the state that decides what back does.
 */
package com.solvarix.app.ui.activity.app_selector;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynMobinauteResponse;
import com.solvarix.app.styles.ViewStyleManager;
import com.solvarix.app.ui.activity.LoadingActivity;
import com.solvarix.app.ui.activity.app_selector.adapter.AppsGridAdapter;

import java.util.List;

public class AppSelectorActivity extends AbstractActivity implements AppsGridAdapter.OnCardClickListener
{
    public static final String TAG = AppSelectorActivity.class.getSimpleName();

    protected ViewGroup _menuHome;
    protected TextView _tvTitle;
    protected ImageButton _ibMenu;
    protected RecyclerView _appsGrid;
    protected FloatingActionButton _addAppButton;

    List<SynApplicationResponse> _apps;
    protected AppsGridAdapter.OnCardClickListener onCardClickListener;

    int _mainColor;

    /**
     * Asks for CAMERA through Dexter on every tap of the add button. A grant leads to
     * enableAppScanView. A refusal runs both listeners in turn, so the user sees a toast from the
     * callback listener and a dialog from the dialog listener.
     */
    protected OnClickListener _addAppButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(final View v) {

            // Shows an OK-only dialog with the permission_denied text when the camera permission
            // is refused.
            PermissionListener dialogPermissionsListener = DialogOnDeniedPermissionListener.Builder
                    .withContext(AppSelectorActivity.this)
                    .withTitle("Permission")
                    .withMessage(R.string.permission_denied)
                    .withButtonText(android.R.string.ok)
                    .build();

            PermissionListener callbackSinglePermissionListener = new PermissionListener() {

                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    enableAppScanView();
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response)
                {
                    Toast.makeText(AppSelectorActivity.this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                }
            };


            // CompositePermissionListener creates a listener that calls the given ones sequentially
            PermissionListener compositePermissionsListener =
                    new CompositePermissionListener(callbackSinglePermissionListener, dialogPermissionsListener);


            // Dexter reports the result to the composite listener; if the permission is already
            // held, the granted path runs without a prompt.
            Dexter.withActivity(AppSelectorActivity.this)
                    .withPermission("android.permission.CAMERA")
                    .withListener(compositePermissionsListener)
                    .check();
        }
    };

    /**
     * The chevron in the custom action bar is visible only while the scan view is open, and
     * tapping it returns to the grid.
     */
    protected OnClickListener _ibMenuListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            disableAppScanView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_selection);

        // getColor(int, Theme) exists only from API 23, so older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The color is used for the status bar and as the card background in the adapter.
            _mainColor = getResources().getColor(R.color.colorPrimary, getTheme());
        }
        else {
            _mainColor = getResources().getColor(R.color.colorPrimary);
        }
        Tools.setStatusBarColor(this, _mainColor);
        // findViews must run first, because setViews and loadApps dereference the fields it fills.
        this.findViews();
        this.setViews();
        this.loadApps();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void findViews()
    {
        // _tbMain is declared in the parent activity; this screen only assigns it.
        this._tbMain = (Toolbar) this.findViewById(R.id.tbMain);

        // The custom bar is inflated with no parent, so it stays detached until setViews installs
        // it as the action bar's custom view.
        this._menuHome = (ViewGroup)this.getLayoutInflater().inflate(R.layout.menu_home, null);
        this._tvTitle = (TextView) this._menuHome.findViewById(R.id.tvTitle);
        this._ibMenu = (ImageButton) this._menuHome.findViewById(R.id.ibMenu);

        this._appsGrid = (RecyclerView) this.findViewById(R.id.recyclerView);
        this._addAppButton = (FloatingActionButton) this.findViewById(R.id.fab);
    }

    private void setViews()
    {
        this.setSupportActionBar(this._tbMain);

        // The default title is hidden and the custom view is shown instead, so the inflated title
        // and chevron act as the bar.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setCustomView(this._menuHome);

        this._ibMenu.setTag("gmi-chevron-left");
        this._ibMenu.setOnClickListener(this._ibMenuListener);
        // Starts hidden because the screen opens on the grid; enableMenuAction reveals it when the
        // scan view opens.
        this._ibMenu.setVisibility(View.GONE);

        this._tvTitle.setText(this.getResources().getString(R.string.app_name));
        this._tvTitle.clearComposingText();

        ViewStyleManager.setActionBar(this._tbMain, this._tvTitle, this._ibMenu);

        int titleColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleColor = getResources().getColor(R.color.defaultWhite, getTheme());
        }
        else {
            titleColor = getResources().getColor(R.color.defaultWhite);
        }
        this._tbMain.setTitleTextColor(titleColor);
        this._tvTitle.setTextColor(titleColor);

        this._addAppButton.setOnClickListener(this._addAppButtonListener);

        // Lays the application cards out in two columns.
        this._appsGrid.setLayoutManager(new GridLayoutManager(this, 2));

        this._tbMain.setBackgroundResource(R.drawable.action_bar);
    }

    /**
     * If listAll throws, _apps keeps its previous value, which is null on the first load; the
     * adapter then reports zero items. A new adapter is built on each call, so after a deletion
     * the grid shows the store as it was re-read.
     */
    private void loadApps()
    {
        try {
            this._apps = SynApplicationResponse.listAll(SynApplicationResponse.class);
        }
        catch (Exception e) {
            if(e != null) {
                Log.e(TAG, e.getMessage() + " || " + e.getCause());
                e.printStackTrace();
            }
        }

        AppsGridAdapter gridAdapter = new AppsGridAdapter(this, this._apps, this._mainColor);
        this._appsGrid.setAdapter(gridAdapter);
        gridAdapter.setOnCardClickListener(this);
    }

    /**
     * Shows progress and waits 1000 ms on a Handler bound to the calling thread's looper. It then
     * opens the QR code view, shows the chevron in place of the add button, hides the grid and
     * dismisses the progress.
     */
    protected void enableAppScanView()
    {
        this.progressShow();

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                openQrCode(null, false, true);
                enableMenuAction();
                disableAppSelector();
                progressDismiss();
            }
        }, 1000);
    }

    /**
     * Undoes enableAppScanView: popFragment, then the add button comes back in place of the
     * chevron, then the grid is shown again.
     */
    protected void disableAppScanView()
    {
        this.popFragment();
        this.disableMenuAction();
        this.enableAppSelector();
    }


    @Override
    public void disableMenuAction()
    {
        this._ibMenu.setVisibility(View.GONE);
        this._addAppButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void enableMenuAction()
    {
        this._ibMenu.setVisibility(View.VISIBLE);
        this._addAppButton.setVisibility(View.GONE);
    }

    protected void disableAppSelector()
    {
        this._appsGrid.setVisibility(View.GONE);
    }

    protected void enableAppSelector()
    {
        this._appsGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
        // A visible grid means the selector is on screen, so back closes the application;
        // otherwise the scan view is open and back returns to the grid.
        if(this._appsGrid.getVisibility() == View.VISIBLE) {

            this.closeApplication(this, true);
        }
        else {
            this.disableAppScanView();
        }
    }

    @Override
    public void OnCardClicked(View view, final int position)
    {
        // position indexes the same list that was given to the adapter, so both must come from the
        // same loadApps call.
        SynApplicationResponse app = this._apps.get(position);

        if (app != null)
        {
            // Only applications whose navTypeAndroid is exactly "navigationdrawer" are opened; any
            // other value shows an alert whose callback does nothing.
            if(!app.navTypeAndroid.equals("navigationdrawer"))
            {
                Tools.showAlert (this,
                        getResources().getString(R.string.error_app_incompatible_android_title),
                        getResources().getString(R.string.error_app_incompatible_android_label),
                        getResources().getString(R.string.button_ok),
                        getResources().getString(R.string.button_cancel),
                        false,
                        new Tools.IAlertCallback()
                        {
                            @Override
                            public void response(boolean cancelClick, boolean okClick) {
                            }
                        }
                        );
            }
            else {

                Intent intentLoadingActivity = new Intent(this, LoadingActivity.class);
                // LoadingActivity receives only the application's secret key, under the extra
                // "applicationresponse", not the object itself.
                intentLoadingActivity.putExtra ("applicationresponse", app.appSecretKey);

                startActivity(intentLoadingActivity);
            }
        }

    }


    /**
     * The delete alert is built with the application's title. On OK, it removes the stored
     * mobinaute data tied to the application's key and then the application itself. loadApps
     * rebuilds the grid even if either deletion threw.
     */
    @Override
    public void OnButtonDeleteClicked(View view, final int position)
    {
        final SynApplicationResponse app = this._apps.get(position);

        if (app != null)
        {
            Tools.showAlert(
                    this,
                    getResources().getString(R.string.alert_app_delete_title),
                    getResources().getString(R.string.alert_app_delete_message, app.title),
                    getResources().getString(R.string.button_ok),
                    getResources().getString(R.string.button_cancel),
                    true,
                    new Tools.IAlertCallback() {
                        @Override
                        public void response(boolean cancelClick, boolean okClick) {
                            if(okClick) {
                                try {
                                    // If no mobinaute is held, a new one is created just to run
                                    // the delete by key; the shared field is set back to null
                                    // after the delete.
                                    if (SynApplication.mobinaute == null)
                                        SynApplication.mobinaute = new SynMobinauteResponse();

                                    SynApplication.mobinaute.deleteMobinauteByApplication(app.appSecretKey);
                                    SynApplication.mobinaute = null;

                                    // Delete application
                                    app.delete();
                                }
                                catch (Exception e) {
                                    if(e != null) {
                                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                                        e.printStackTrace();
                                    }
                                }

                                loadApps();
                            }
                        }
                    }
            );
        }
    }

    /**
     * This hook and the other action bar hooks below are empty overrides; this screen drives its
     * bar through setViews and the enable/disable menu methods instead.
     */
    @Override
    public void setActionBarTitle(String title) {

    }

    @Override
    public void setActionBarFavoriteState(SynContentResponse item) {

    }

    @Override
    public void setActionBarLogout (boolean isVisible) {

    }

    @Override
    public void updateActionBar() {

    }

    @Override
    public void showMenuButton() {

    }

    @Override
    public void showBackButton() {

    }

    @Override
    public void showCloseButton() {

    }
}
