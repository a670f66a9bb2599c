/*
 * Builds the main screen around a side drawer whose rows come from the inherited content list
 * (_items), followed by an "about" row and, in demo mode, an admin row. onCreate first works out
 * which content id to open, if any, either from an OPEN_CONTENU intent extra or from the static
 * SynApplication.itemToLoad. If the inherited initMenu fails, that id is parked in the static and
 * the loading screen replaces this activity. Otherwise drawer rows go to onItemMenuClick, and both
 * the hardware back key and the toolbar menu button go through handleDrawerOrPop.
 */
package com.solvarix.app.ui.activity.navigation_drawer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mikepenz.iconics.IconicsDrawable;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.NavDrawerItem;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.ViewStyleManager;
import com.solvarix.app.ui.activity.LoadingActivity;
import com.solvarix.app.ui.activity.MenuActivity;
import com.solvarix.app.ui.activity.navigation_drawer.adapter.DrawerListAdapter;

import java.util.ArrayList;

public class NavigationDrawerActivity extends MenuActivity implements View.OnClickListener {

    private LinearLayout _llMenuDrawer;
    private ListView _lvMenuDrawer;
    private ArrayList<NavDrawerItem> _menuItems;
    private ImageView _ivMenuHeader;
    private DrawerListAdapter _adapterMenu;
    private DrawerLayout _dlMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation_drawer);

        // intent to check if a content has to be opened
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The id is read before initMenu because on failure it must be handed to LoadingActivity
        // through SynApplication.itemToLoad.
        int contenuId = this.checkItemToLoad(intent, bundle);
        if (super.initMenu()) {
            this.findViews();
            this.setViews();
            if (contenuId > 0) {
                SynContentResponse item = getContentById(contenuId);
                if (item != null) {
                    // A content with a positive parentId opens as a non-root fragment, so back
                    // navigation pops it instead of closing the application.
                    Boolean isRootFragment = true;
                    if (item.parentId > 0) {
                        isRootFragment = false;
                    }
                    // setViews has already opened row 0, so the requested content is opened over
                    // that first menu item.
                    openItem(item, isRootFragment, true, true);
                }
            }
        } else {
            // The next creation of this activity reads this value back in checkItemToLoad and
            // resets it.
            if (contenuId > 0) SynApplication.itemToLoad = contenuId;
            Intent i = new Intent(this, LoadingActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Returns 0 when nothing is pending. For example, an intent whose action is "open_contenu" in
     * any letter case with extra contenu_id "42" yields 42, and Integer.parseInt throws
     * NumberFormatException on a missing or non-numeric value. Without that action, a positive
     * SynApplication.itemToLoad is returned and cleared to 0, so it is consumed only once.
     */
    private int checkItemToLoad(Intent intent, Bundle bundle) {
        int contenuId = 0;
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("OPEN_CONTENU")) {
            if (bundle != null) {
                contenuId = Integer.parseInt(bundle.getString("contenu_id"));
            }
        } else if (SynApplication.itemToLoad > 0) {
            contenuId = SynApplication.itemToLoad;
            SynApplication.itemToLoad = 0;
        }
        return contenuId;
    }

    private void findViews() {
        _dlMain = (DrawerLayout) findViewById(R.id.dlMain);
        _llMenuDrawer = (LinearLayout) findViewById(R.id.llMenuDrawer);
        _lvMenuDrawer = (ListView) findViewById(R.id.lvMenuDrawer);
        _ivMenuHeader = (ImageView) findViewById(R.id.ivMenuHeader);
    }

    /**
     * Row positions follow _items order, so the about row sits at index _items.size() and the
     * admin row, when added, comes right after it.
     */
    private void setViews() {
        // Falls back to the default picture when there is no application or its themeLogo is
        // empty.
        if (_application != null && Tools.stringNotEmpty(_application.themeLogo)) {
            String logoURL = Tools.buildSolvarixPathImageUrl(_application, _application.themeLogo);
            Tools.loadImageAsync(getApplicationContext(), logoURL, Tools.ImageState.FitCenter, _ivMenuHeader, true, 0, null);
        } else {
            Tools.loadDefaultPicture(getApplicationContext(), _ivMenuHeader);
        }
        _ivMenuHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        _menuItems = new ArrayList<NavDrawerItem>();

        // With no menu style, color id 0 is passed to colorFromColorId.
        int iconColorId = 0;
        if (_styleMenu != null) {
            iconColorId = _styleMenu.iconColorId;
        }
        int colorIcon = MenuActivity.getStyleManager().colorFromColorId(iconColorId);
        // getDimension returns the size already converted to pixels, and the cast drops any
        // fraction.
        int iconSizeDp = (int) getResources().getDimension(R.dimen.cell_image_square_size);
        NavDrawerItem item;

        for (final SynContentResponse content : _items) {
            // Icon precedence is a named font icon first, then a preview image URL, and otherwise
            // the row has a title only.
            if (content.iconName != null && !content.iconName.equals("")) {
                IconicsDrawable imageIcon = super.imageIconGenerator(content.iconName,
                                                                     iconSizeDp, colorIcon);
                if (content.type.equalsIgnoreCase("identification") && SynApplication.mobinaute != null) {
                    // user connected then take his pseudo as title
                    item = new NavDrawerItem(content.subtitle, imageIcon);
                } else {
                    item = new NavDrawerItem(content.title, imageIcon);
                }
            } else if (content.previewUrl != null && !content.previewUrl.equals("")) {
                String iconURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, content.previewUrl);
                item = new NavDrawerItem(content.title, iconURL);
            } else {
                item = new NavDrawerItem(content.title);
            }

            _menuItems.add(item);
        }

        // add "about" item
        IconicsDrawable imageIconAbouts = super.imageIconGenerator("fa-question",
                                                                   iconSizeDp, colorIcon);
        NavDrawerItem itemAbout = new NavDrawerItem(
                getString(R.string.menu_item_about), imageIconAbouts);
        _menuItems.add(itemAbout);

        if (_application != null) {
            // a demo application offers the admin row (the application selector)
            SynApplication.modeAdmin = _application.modeDemo;
        }

        // SynApplication.modeAdmin is static, so when _application is null it keeps whatever value
        // it already had.
        if (SynApplication.modeAdmin) {
            IconicsDrawable imageIconAdmin = super.imageIconGenerator("fa-cogs",
                    iconSizeDp, colorIcon);
            NavDrawerItem itemAdmin = new NavDrawerItem(
                    getString(R.string.menu_item_admin), imageIconAdmin);
            _menuItems.add(itemAdmin);
        }

        // Generate menu style and define list view
        SynStyleResponse styleMenu = AbstractActivity.getStyleManager().getStyleByType("menu");
        ViewStyleManager.setViewStyle(_llMenuDrawer, styleMenu, ViewStyleManager.ETypeView.LIST_ITEM);

        _adapterMenu = new DrawerListAdapter(getApplicationContext(), _menuItems, styleMenu);
        _lvMenuDrawer.setAdapter(_adapterMenu);
        _lvMenuDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection is stored first so the adapter redraws the highlight on the tapped
                // row, and the drawer is closed after the click is handled.
                _adapterMenu.setPositionSelected(i);
                onItemMenuClick(i);
                _dlMain.closeDrawer(_llMenuDrawer);
            }
        });

        _dlMain.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // While the drawer is open over a root fragment, the toolbar shows a back button.
                // Closing the drawer restores the menu button, and non-root fragments keep their
                // own button.
                if (rootFragmentDisplayed()) {
                    showBackButton();
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                if (rootFragmentDisplayed()) {
                    showMenuButton();
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        // Opens the first row at startup, which matches the adapter's default selected position of
        // 0.
        this.onItemMenuClick(0);

        // Both toolbar buttons use this activity's onClick, which tells them apart by reference.
        _ibMenu.setOnClickListener(this);
        _ibFavorite.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // A registered onBackPressedListener takes over the back key completely, and the drawer
        // logic is then skipped.
        if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        } else {
            handleDrawerOrPop(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == _ibMenu) {
            handleDrawerOrPop(true);
        } else if (v == _ibFavorite) {
            this.actionFavorite();
        } else {
            // Any other view that uses this listener only dismisses the progress indicator.
            progressDismiss();
        }
    }

    /**
     * fromUIBackButton is true for the toolbar button and false for the hardware back key. An open
     * drawer is always closed first. On a root fragment, the toolbar button opens the drawer while
     * the back key closes the application. On a non-root fragment, either one pops the fragment.
     */
    public void handleDrawerOrPop(boolean fromUIBackButton) {
        // manage menu or back button
        if (_dlMain.isDrawerOpen(_llMenuDrawer)) {
            _dlMain.closeDrawer(_llMenuDrawer);
            toggleMenuButton();
        } else {
            if (this.rootFragmentDisplayed()) {
                if (fromUIBackButton) {
                    _dlMain.openDrawer(_llMenuDrawer);
                    showBackButton();
                } else {
                    this.closeApplication(this, true);
                }
            } else {
                popFragment();
                toggleMenuButton();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
