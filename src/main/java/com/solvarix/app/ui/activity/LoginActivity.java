/*
 * Runs the login screen and hands the login result on to the rest of the app. onCreate sets the
 * layout, builds a custom toolbar from the inflated menu_home view, makes the status bar
 * transparent and then calls openLogin. response() stores the returned content and the found
 * profile form and user in static SynApplication fields, then starts NavigationDrawerActivity or
 * LoadingActivity, or stays here for a protected item. The hardware back key and the toolbar back
 * button first give a registered onBackPressedListener the chance to handle back, and otherwise
 * fall through to closeLogin.
 */
package com.solvarix.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.SynArrayResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.styles.ViewStyleManager;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;
import com.solvarix.app.ui.fragment.LoginFragment;

/**
 * Login activity
 */
public class LoginActivity extends AbstractActivity implements LoginFragment.IGetLogin {

    // Debugger tag
    public static final String TAG = LoginActivity.class.getSimpleName();

    // Action bar views
    protected ViewGroup _menuHome;
    /**
     * The tag on _ibMenu names the icon that ViewStyleManager.setActionBar draws, so
     * setActionBarCloseButton and setActionBarBackButton switch the icon by changing only the tag
     * and the listener.
     */
    protected ImageButton _ibMenu, _ibFavorite;
    protected TextView _ibLogout;
    protected TextView _tvTitle;

    protected RelativeLayout _idSigninForm;

    protected FrameLayout _frameLayout;

    protected View.OnClickListener _closeLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeLogin();
        }
    };
    /**
     * Lets the current onBackPressedListener handle the press first, so back can unwind inside the
     * login flow before the screen closes.
     */
    protected View.OnClickListener _closeSignup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onBackPressedListener != null)
                onBackPressedListener.doBack();
            else closeLogin();
        }
    };

    // On create method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initActionBar, because findViewById(R.id.tbMain) searches the layout
        // set here.
        setContentView(R.layout.activity_login);

        initActionBar();

        Tools.setStatusBarColor(this, Color.TRANSPARENT);

        openLogin();
    }

    public void initActionBar() {
        // Init the action bar
        _tbMain = (Toolbar) findViewById(R.id.tbMain);

        // Inflate the menu home
        _menuHome = (ViewGroup) getLayoutInflater().inflate(R.layout.menu_home, null);

        // Get the action bar elements
        _ibMenu = (ImageButton) _menuHome.findViewById(R.id.ibMenu);
        // These views are looked up in the inflated menu_home, because it is not attached to the
        // window until setCustomView runs.
        _tvTitle = (TextView) _menuHome.findViewById(R.id.tvTitle);
        _ibFavorite = (ImageButton) _menuHome.findViewById(R.id.ibFavorite);
        _ibLogout = (TextView) _menuHome.findViewById(R.id.ibLogout);
        // On click listeners of the favorite and logout buttons
        _ibFavorite.setOnClickListener(_favoriteListener);
        _ibLogout.setOnClickListener(_logoutListener);

        // Initialisation de la barre d'action
        setSupportActionBar(_tbMain);

        // Hides the default title so that only _tvTitle inside the custom view shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(_menuHome);
    }

    public void setActionBarCloseButton() {
        // The tag must be set before setActionBar, because that method redraws only buttons whose
        // tag is non-null and builds the icon from it.
        _ibMenu.setTag("gmi-close");
        _ibMenu.setOnClickListener(_closeLogin);
        ViewStyleManager.setActionBar(_tbMain, _tvTitle, _ibMenu);
    }

    public void setActionBarBackButton() {
        _ibMenu.setTag("gmi-chevron-left");
        _ibMenu.setOnClickListener(_closeSignup);
        ViewStyleManager.setActionBar(_tbMain, _tvTitle, _ibMenu);
    }


    // On login response: stores the content and starts the next activity
    @Override
    public void response(SynArrayResponse content) {
        // Store the received content
        SynApplication.content = content;

        // Walks every item, so a later item overwrites an earlier one: if items 0 and 2 both carry
        // a profilForm, item 2's is kept. Absent fields leave the previous static values in place.
        if (content.items != null) {
            // Keep the profile form and the logged-in user
            for (int i = 0; i < content.items.size(); i++) {
                SynContentResponse item = (SynContentResponse) content.items.get(i);
                if (item.profilForm != null)
                    SynApplication.profilForm = item.profilForm;
                if (item.mobinaute != null)
                    SynApplication.mobinaute = item.mobinaute;
            }
        }

        if (SynApplication.itemToLoad > 0) {
            SynContentResponse item = getContentById(SynApplication.itemToLoad);
            // A protected item starts no activity: the alert shows only when a user is logged in,
            // and itemToLoad is cleared either way. A missing or unprotected item opens
            // NavigationDrawerActivity instead.
            if (item != null && item.accessibility != null && item.accessibility.equalsIgnoreCase("protege")) {
                if (SynApplication.mobinaute != null) {
                    alertContentProtected();
                }
                SynApplication.itemToLoad = 0;
            } else {
                Intent intentNavigationDrawerActivity = new Intent(this, NavigationDrawerActivity.class);
                startActivity(intentNavigationDrawerActivity);
            }
        } else {
            // Starts the loading activity
            Intent intentLoadingActivity = new Intent(this, LoadingActivity.class);
            // Add the initialized authentification response for the main activity
            intentLoadingActivity.putExtra("authentificationResponse", "");

            // Without a pending item id, LoadingActivity starts with an empty
            // authentificationResponse extra.
            startActivity(intentLoadingActivity);
        }
    }

    public void closeLogin() {
        // When the application's identificationStart flag is set, closing the login closes the app
        // through closeApplication(this, true). Otherwise only this activity finishes.
        if (SynApplication.application != null && SynApplication.application.identificationStart)
            closeApplication(this, true);
        else {
            if (SynApplication.application != null && SynApplication.application.identificationStart) {
            }
            finish();
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        // Calls made before initActionBar binds _tvTitle are ignored.
        if (_tvTitle != null)
            _tvTitle.setText(title);
    }

    // HW Back key
    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null)
            onBackPressedListener.doBack();
        else closeLogin();
    }

    /**
     * No-ops here; this activity changes the menu icon only through setActionBarCloseButton and
     * setActionBarBackButton.
     */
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

    @Override
    public void setActionBarFavoriteState(SynContentResponse item) {
    }

    @Override
    public void setActionBarLogout(boolean isVisible) {
        // The favorite button is always hidden on this screen, whatever isVisible is.
        _ibFavorite.setVisibility(View.GONE);

        // Display logout button
        if (isVisible)
            _ibLogout.setVisibility(View.VISIBLE);
        else _ibLogout.setVisibility(View.GONE);
    }

    @Override
    public void disableMenuAction() {
        // Hides the button entirely instead of only disabling clicks, and enableMenuAction shows
        // it again.
        _ibMenu.setVisibility(View.GONE);
    }

    @Override
    public void enableMenuAction() {
        _ibMenu.setVisibility(View.VISIBLE);
    }

}
