/*
 * Base activity for screens driven by the app menu: it builds a custom toolbar and turns menu
 * positions into content, About or app-selection screens. initMenu binds, sets up and styles the
 * toolbar views, but only when SynApplication holds an application and content items, and it
 * reports success as a boolean. It looks up R.id.tbMain, so the layout must already be set.
 * Toolbar icons are chosen by writing icon-name tags onto buttons and calling styleViews, which
 * redraws every tagged button through ViewStyleManager.setActionBar. The favorite star reflects
 * whether the displayed item is found in local storage by SynContentResponse.find.
 */
package com.solvarix.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.ViewStyleManager;
import com.solvarix.app.ui.fragment.AboutFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu Activity, displays the menu items and the action bar
 */
public class MenuActivity extends AbstractActivity {

    // Style of the menu
    protected SynStyleResponse _styleMenu;
    /**
     * Reference to SynApplication.application taken when initMenu runs.
     */
    protected SynApplicationResponse _application;

    // Action bar views
    protected ViewGroup _menuHome;
    protected ImageButton _ibFavorite;
    protected TextView _ibLogout;
    public ImageButton _ibMenu;
    protected TextView _tvTitle;

    /**
     * Only the visible subset of the content items; onItemMenuClick positions index into this
     * list.
     */
    protected ArrayList<SynContentResponse> _items;

    /**
     * On create pass.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.setStatusBarColor(this, Color.TRANSPARENT);

        // The flag is cleared before the alert is shown, so the alert appears once per error. The
        // callback ignores the user's choice.
        if (SynApplication.purchaseError) {

            SynApplication.purchaseError = false;

            Tools.showAlert(this,
                    R.string.error_product_cancel_signup_title,
                    R.string.error_product_cancel_signup,
                    R.string.button_ok, // positive label
                    R.string.button_no, // negative label
                    false, // uses neutral
                    new Tools.IAlertCallback() {
                        @Override
                        public void response(boolean cancelClick, boolean okClick) {
                        }
                    });
        }

    }

    /**
     * Init menu pass.
     *
     * @return true, if successful
     */
    public boolean initMenu() {

        _styleMenu = getStyleManager().getStyleByType("menu");

        _application = SynApplication.application;

        // All three must be present. Otherwise the method returns false without binding any views,
        // and the toolbar fields stay unset.
        if (SynApplication.application != null
                && SynApplication.content != null
                && SynApplication.content.items != null) {

            //Find all visible items
            _items = super.filterVisibleItems(SynApplication.content.items);

            // Bind the views
            findViews();

            // Set the views as one chooses
            setViews();

            // Style the views as one chooses
            styleViews();

            // findViews must run before setViews and styleViews, because both use the fields it
            // binds.
            return true;

        }

        return false;
    }


    /**
     * Find views pass.
     */
    private void findViews() {

        // Init the action bar
        _tbMain = (Toolbar) findViewById(R.id.tbMain);

        // Inflate the menu home
        _menuHome = (ViewGroup) getLayoutInflater().inflate(R.layout.menu_home, null);

        // Get the action bar elements
        _ibMenu = (ImageButton) _menuHome.findViewById(R.id.ibMenu);
        // Looked up in the inflated menu_home, not in the activity layout.
        _tvTitle = (TextView) _menuHome.findViewById(R.id.tvTitle);
        _ibFavorite = (ImageButton) _menuHome.findViewById(R.id.ibFavorite);
        _ibLogout = (TextView) _menuHome.findViewById(R.id.ibLogout);

    }


    /**
     * Sets the views.
     */
    private void setViews() {

        // Initialisation de la barre d'action
        setSupportActionBar(_tbMain);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(_menuHome);

        // These tags name the icons that styleViews draws; an untagged button is not redrawn.
        _ibMenu.setTag("gmi-menu");

        _ibFavorite.setTag("fa-star-o");

        // On click listener
        _ibFavorite.setOnClickListener(_favoriteListener);
        _ibLogout.setOnClickListener(_logoutListener);

    }


    /**
     * Style views pass.
     */
    private void styleViews() {

        // Action Bar
        ViewStyleManager.setActionBar(_tbMain, _tvTitle, _ibMenu, _ibFavorite);
    }

    /**
     * On item menu click pass.
     *
     * @param i the i
     */
    public void onItemMenuClick(int i) {

        // On reset la backstack
        resetBackStack();
        // Every menu click clears the back stack and hides the logout button before the target
        // opens.
        setActionBarLogout(false);

        // With 5 visible items, positions 0 to 4 open items, position 5 opens About and position 6
        // or more opens app selection.
        if (i < _items.size()) {

            // Find content item
            final SynContentResponse item = _items.get(i);

            if (item != null) {

                // Protected content needs a logged-in user
                if ("protege".equalsIgnoreCase(item.accessibility)) {
                    // A logged-in user gets the protected-content alert. Otherwise a prompt offers
                    // a login button, and cancelClick opens login with this item's identifiant.
                    if (SynApplication.mobinaute != null) {
                        alertContentProtected();
                    } else
                        Tools.showAlert(this,
                                R.string.alert_protected_title,
                                R.string.alert_protected_connexion_message,
                                R.string.button_ok, // positive label
                                R.string.login_button, // negative label
                                true, // uses neutral
                                new Tools.IAlertCallback() {
                                    @Override
                                    public void response(boolean cancelClick, boolean okClick) {
                                        if (cancelClick) {
                                            showLogin(MenuActivity.this, item.identifiant);
                                        }
                                    }
                                });
                } else {
                    // For an identification item, a logged-in user opens it only when a profile
                    // form is loaded, and nothing happens otherwise. A user who is not logged in
                    // gets the login screen with id 0.
                    if (item.type.equalsIgnoreCase("identification")) {
                        if (SynApplication.mobinaute != null) {
                            if (SynApplication.profilForm != null)
                                openItem(item, true);
                        } else showLogin(MenuActivity.this, 0);
                    } else
                        openItem(item, true);
                }
            }

            // Si c'est la page A propos
        } else if (i == _items.size()) {

            // Pushed through displayFragment with true, like the items opened by openItem.
            AboutFragment fragment = AboutFragment.newInstance();
            displayFragment(fragment, true);
            // Si c'est le selecteur d'application
        } else if (i > _items.size()) {
            // Show the app selection activity
            showAppSelection(this);
        }

    }

    /**
     * Creates the options menu pass.
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Favorite visibility is set from the module flag each time the options menu is created.
        // It is the only place in this class that shows the button again after setActionBarLogout
        // hides it.
        if (SynApplication.hasModuleFavorite)
            _ibFavorite.setVisibility(View.VISIBLE);
        else _ibFavorite.setVisibility(View.GONE);

        toggleMenuButton();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the action bar title pass.
     *
     * @param title the new action bar title pass.
     */
    @Override
    public void setActionBarTitle(String title) {
        if (_tvTitle != null) {
            _tvTitle.setText(title);
            _tvTitle.clearComposingText();
        }
    }

    /**
     * Toggle menu button pass.
     */
    protected void toggleMenuButton() {

        // The root fragment gets the menu icon; any deeper fragment gets the back chevron.
        if (rootFragmentDisplayed())
            showMenuButton();
        else
            showBackButton();
    }

    @Override
    public void showMenuButton() {
        // Each show method only retags _ibMenu and restyles, and styleViews also redraws the
        // favorite icon with its current tag.
        _ibMenu.setTag("gmi-menu");
        styleViews();
    }

    @Override
    public void showBackButton() {
        _ibMenu.setTag("gmi-chevron-left");
        styleViews();
    }

    @Override
    public void showCloseButton() {
        _ibMenu.setTag("gmi-close");
        styleViews();
    }

    @Override
    public void disableMenuAction() {
        _ibMenu.setVisibility(View.GONE);
    }

    @Override
    public void enableMenuAction() {
        _ibMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Update action bar pass.
     */
    @Override
    public void updateActionBar() {

        toggleMenuButton();
    }

    /**
     * Sets the action bar favorite state pass.
     *
     * @param item the new action bar favorite state pass.
     */
    @Override
    public void setActionBarFavoriteState(SynContentResponse item) {

        // The favorite listener is attached only when the module is on, the button exists and the
        // item's type allows favorites.
        if (SynApplication.hasModuleFavorite && _ibFavorite != null && isFragmentCanBeFavorize(item)) {
            _ibFavorite.setOnClickListener(_favoriteListener);

            if (item.identifiant > 0) {
                // An appId below 1 is replaced with the current application's identifier before
                // the lookup.
                if (item.appId < 1)
                    item.appId = SynApplication.application.identifiant;

                try {
                    // Builds the where clause from two ints. For identifiant 12 and appId 3 it
                    // reads "identifiant = 12 and app_id = 3", and any match means the item is
                    // saved, so the filled star is shown.
                    List<SynContentResponse> items = SynContentResponse.find(
                            SynContentResponse.class,
                            "identifiant = "
                                    + item.identifiant
                                    + " and app_id = "
                                    + item.appId);

                    if (items == null || items.size() <= 0)
                        _ibFavorite.setTag("fa-star-o");
                    else _ibFavorite.setTag("fa-star"); // on affiche l'etoile pleine
                } catch (Exception e) {
                    // On a lookup failure the error is logged and an alert shown. The tag is left
                    // as it was, and styleViews still runs.
                    if (e != null)
                        Log.e(TAG, e.getMessage() + " || " + e.getCause());
                    Tools.showAlert(this, R.string.alert_favorite_title, R.string.alert_favorite_message);
                }
            } else {
                // Items with identifiant 0 or below always show the empty star, without a lookup.
                _ibFavorite.setTag("fa-star-o");
            }
            styleViews();
        } else if (_ibFavorite != null) {
            // Items that cannot be favorited lose the click listener and get an empty tag before
            // the redraw.
            _ibFavorite.setOnClickListener(null);
            _ibFavorite.setTag("");
            styleViews();
        }
    }

    @Override
    public void setActionBarLogout(boolean isVisible) {

        // Display logout button
        if (isVisible) {
            // Showing logout hides the favorite button; hiding logout leaves it hidden.
            _ibLogout.setVisibility(View.VISIBLE);
            _ibFavorite.setVisibility(View.GONE);
        } else _ibLogout.setVisibility(View.GONE);
    }

    /**
     * Returns false for a null item, a null type, or the types category, favorite and qrcode, and
     * true for every other type.
     */
    private boolean isFragmentCanBeFavorize(SynContentResponse item) {
        if (item == null) return false;
        String type = item.type;
        if (type == null || type.equals("category") || type.equals("favorite") || type.equals("qrcode"))
            return false;
        if (type.equals("location"))
            return true;
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
