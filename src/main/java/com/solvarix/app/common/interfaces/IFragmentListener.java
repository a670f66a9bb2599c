package com.solvarix.app.common.interfaces;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mikepenz.iconics.view.IconicsButton;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.CustomLinkMovementMethod;
import com.solvarix.app.services.object.SynBeaconResponse;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.ui.fragment.QRCodeFragment;
import com.solvarix.app.ui.fragment.WebBrowserFragment;

import java.util.ArrayList;

/**
 * Contract between fragments and their host activity for navigation, progress, content lookup,
 * location and action-bar state.
 */
public interface IFragmentListener {
    public void openApp(String iOSAppStoreId);

    /**
     * Many methods here take two or more booleans by position, and swapping two of them still
     * compiles, so check the order at each call site.
     */
    public Fragment openSearch(SynContentResponse item, boolean animation, boolean animate);

    public Fragment openCategory(SynContentResponse parent, boolean addToBackStack, boolean animate);

    public Fragment openListMap(SynContentResponse parent, boolean addToBackStack, boolean animate);

    public Fragment openWebSite(String url, String title, boolean addToBackStack);

    public Fragment openWebSite(SynContentResponse parent, String url, boolean addToBackStack, WebBrowserFragment.IWebBrowserResponse callback);

    public Fragment openWebSite(SynContentResponse parent, String url, String baseUrl, boolean showHeader, boolean showFooter, boolean addToBackStack);

    public Fragment openBeaconCampaign(SynBeaconResponse parent, double distance, boolean animate);

    public Fragment openForm(SynFormResponse parent, String subMenuName, boolean displaySubMenu, boolean displayHeader, boolean animate);

    public Fragment openMap(SynContentResponse parent, boolean addHeader, boolean animate);

    public Fragment openPage(SynContentResponse parent, boolean addHeader, boolean animate);

    public Fragment openFavorite(SynContentResponse parent, boolean addHeader, boolean animate);

    public Fragment openBeacons(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    void openWebSite(SynContentResponse parent, boolean animate);

    void openYoutubeVideo(String url);

    void openVideo(SynContentResponse item);

    public void openPdf(SynContentResponse item, boolean animate);

    void openPhoto(SynContentResponse item, boolean animate);

    public void openGallery(ArrayList<SynContentResponse> list, int position);


    void openMailContact(String email);

    void openPhoneNumber(String number);

    Fragment openLocation(SynContentResponse parent, boolean addHeader, boolean animate);

    Fragment openQrCode(SynContentResponse parent, boolean addHeader, boolean animate);

    Fragment openItem(SynContentResponse item, boolean displayHeader);

    Fragment openItem(SynContentResponse item);

    /**
     * This overload takes animate before addToBackStack, the reverse of the order used by
     * openCategory and openListMap.
     */
    Fragment openItem(SynContentResponse item, boolean animate, boolean addToBackStack, boolean displayHeader);

    Fragment openQrCodeFromForm(boolean animate, boolean display, QRCodeFragment.IScanCallback callback);

    CustomLinkMovementMethod getTextViewClickListener();

    /**
     * Showing and dismissing progress are separate calls, so every path that shows progress,
     * failures included, needs its own progressDismiss.
     */
    public void progressShow();

    public void progressDismiss();

    ArrayList<SynContentResponse> getSubItems(SynContentResponse parent);

    ArrayList<SynContentResponse> getSubItems();

    SynContentResponse getContentById(int id);

    /**
     * items is a raw ArrayList, so the compiler does not check its element type.
     */
    SynContentResponse getContentById(int id, ArrayList items);

    void getAuth(String url, String clientId, String clientSecret, String urlAuthUser, AbstractActivity.IGetAuth callback);

    /**
     * Disabling and enabling are separate calls; every disable needs a matching enableMenuAction
     * on each exit path.
     */
    void disableMenuAction();

    void enableMenuAction();

    Location getCurrentLocation();

    void setCurrentLocation(Location location);

    ArrayList<SynContentResponse> searchItems(ArrayList<SynContentResponse> list, String keyword, boolean isNumber);

    void setListFavorite(final SynContentResponse item, final IconicsButton favoriteButton);

    void setActionBarTitle(String title);

    void displayPhoto(String url, String title);

    void setActionBarFavoriteState(SynContentResponse item);

    void loadDataFromConnector(SynContentResponse item, boolean refresh, boolean showProgress, AbstractActivity.ILoadDataFromConnector callback);

    void allowScreenRotation(boolean enable);

    public void updateCurrentFragment();

    public void setActionBarLogout(boolean logout);

    /**
     * Callers should use the returned list rather than assume the argument was reordered.
     */
    ArrayList<SynContentResponse> sortItemsByDistance(ArrayList<SynContentResponse> list, Location location);

    void displayPhotoGallery(ArrayList<SynContentResponse> list, int position);

    void setBackPressListener(AbstractActivity activity, AbstractActivity.OnBackPressedListener backPressedListener, View.OnClickListener onClickListener);
}
