/*
 * Declares the callbacks a fragment uses to reach its host: opening content screens, web pages,
 * media, forms and QR scanning, looking up, searching and sorting content items, and driving the
 * progress indicator, action bar, menu and current location. Most open methods return the Fragment
 * they produce, so the caller can keep a reference to it. The presentHasRoot and presentFragment
 * flags recur across the open methods and loadDataFromConnector and are passed through unchanged
 * to the implementation.
 */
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

public interface IFragmentListener {
    public void openApp(String urlApp);

    public Fragment openSearch(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    public Fragment openCategory(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    public Fragment openListMap(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    /**
     * One of four openWebSite overloads; the three returning a Fragment differ in whether they
     * take a raw URL and title or a content item, and in their toolbar, POST data and callback
     * options.
     */
    public Fragment openWebSite(String url, String title, boolean presentHasRoot);

    /**
     * The only overload that accepts POST data and an IWebBrowserResponse callback, both handed on
     * to the browser fragment.
     */
    public Fragment openWebSite(SynContentResponse item, String postData, boolean hideToolbar, WebBrowserFragment.IWebBrowserResponse callback);

    public Fragment openWebSite(SynContentResponse item, String url, String title, boolean hideToolbar, boolean presentHasRoot, boolean presentFragment);

    public Fragment openBeaconCampaign(SynBeaconResponse beacon, double distance, boolean presentHasRoot);

    public Fragment openForm(SynFormResponse form, String formTitle, boolean presentHasRoot, boolean presentFragment, boolean isProfilForm);

    public Fragment openMap(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    public Fragment openPage(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    public Fragment openFavorite(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    public Fragment openBeacons(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    /**
     * Unlike the other openWebSite overloads this returns nothing, so the caller cannot hold on to
     * the screen it opens.
     */
    void openWebSite(SynContentResponse item, boolean presentHasRoot);

    void openYoutubeVideo(String url);

    void openVideo(SynContentResponse item);

    public void openPdf(SynContentResponse item, boolean presentHasRoot);

    void openPhoto(SynContentResponse item, boolean presentHasRoot);

    public void openGallery(ArrayList<SynContentResponse> list, int position);


    void openMailContact(String email);

    void openPhoneNumber(String number);

    Fragment openLocation(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    Fragment openQrCode(SynContentResponse item, boolean presentHasRoot, boolean presentFragment);

    /**
     * openItem has three overloads; the shortest takes only the item, and the longest adds
     * presentFragment and fromRoot.
     */
    Fragment openItem(SynContentResponse item, boolean presentHasRoot);

    Fragment openItem(SynContentResponse item);

    Fragment openItem(SynContentResponse item, boolean presentHasRoot, boolean presentFragment, boolean fromRoot);

    /**
     * Not tied to a content item; the scan result comes back through the IScanCallback rather than
     * through the returned Fragment.
     */
    Fragment openQrCodeFromForm(boolean presentHasRoot, boolean presentFragment, QRCodeFragment.IScanCallback callback);

    CustomLinkMovementMethod getTextViewClickListener();

    /**
     * progressShow and progressDismiss form a pair, so each show needs a matching dismiss.
     */
    public void progressShow();

    public void progressDismiss();

    ArrayList<SynContentResponse> getSubItems(SynContentResponse parent);

    ArrayList<SynContentResponse> getSubItems();

    SynContentResponse getContentById(int id);

    /**
     * Takes a raw ArrayList, so the element type of the searched list is not checked at compile
     * time.
     */
    SynContentResponse getContentById(int id, ArrayList items);

    /**
     * The outcome is delivered through the IGetAuth callback instead of being returned.
     */
    void getAuth(String appId, String login, String password, String deviceId, AbstractActivity.IGetAuth callback);

    void disableMenuAction();

    void enableMenuAction();

    Location getCurrentLocation();

    void setCurrentLocation(Location location);

    ArrayList<SynContentResponse> searchItems(ArrayList<SynContentResponse> items, String keywords, boolean isRecursive);

    void setListFavorite(final SynContentResponse item, final IconicsButton favoriteButton);

    void setActionBarTitle(String title);

    void displayPhoto(String url, String title);

    void setActionBarFavoriteState(SynContentResponse item);

    /**
     * Reports through ILoadDataFromConnector; the two present flags have the same meaning as in
     * the open methods.
     */
    void loadDataFromConnector(SynContentResponse item, boolean presentHasRoot, boolean presentFragment, AbstractActivity.ILoadDataFromConnector callback);

    void allowScreenRotation(boolean enable);

    public void updateCurrentFragment();

    public void setActionBarLogout(boolean isVisible);

    /**
     * Takes the reference location as an argument rather than reading getCurrentLocation.
     */
    ArrayList<SynContentResponse> sortItemsByDistance(ArrayList<SynContentResponse> list, Location location);

    void displayPhotoGallery(ArrayList<SynContentResponse> list, int position);

    /**
     * Takes both a back-press handler and a click listener for the given activity.
     */
    void setBackPressListener(AbstractActivity activity, AbstractActivity.OnBackPressedListener backPressedListener, View.OnClickListener onClickListener);
}
