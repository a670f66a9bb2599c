/*
 * Builds the detail screen for one content item: an HTML body in a WebView, a parallax header
 * image with an optional subtitle banner, a row of action tabs and, for limited content, a login
 * button or a notice. onCreateView inflates the layout and calls initPage, which styles the views,
 * loads the body, picks the header image and then runs initTabView and initConnectButton. Links
 * tapped in the body and taps on tabs are passed to the fragment's listener, which opens PDFs, web
 * pages, mail, phone, location or other items. The view fields are looked up once in initPage so
 * that the click handlers can reach them later.
 */
package com.solvarix.app.ui.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.parallax.ParallaxView;
import com.mikepenz.iconics.IconicsDrawable;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.SynTagHandler;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.Font;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.styles.ViewStyleManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Uses item, _listener, TAG and the header URL fields, which are not declared here and so come
 * from AbstractFragment. When item is null, initPage only styles the layout and leaves it empty.
 */
public class PageFragment extends AbstractFragment {

    private Button _contentLimitedLabel;
    private Button _connectButton;
    private ParallaxView _pvHeader;
    private LinearLayout _llBanner;
    private LinearLayout _llContent;
    private ImageView _imageView;
    private WebView _webViewContent;
    private TextView _textViewHeader;
    private TabLayout _tabLayout;
    /**
     * Sub-items returned by the listener's getSubItems. launchAction reads a tab tag as a position
     * in this list whenever the tag is smaller than the list's size.
     */
    private ArrayList<SynContentResponse> _tabItems;
    /**
     * Tags that addTab stores on the contact tabs and that launchAction checks again. These values
     * lie outside the small Integer cache, so the == checks in launchAction hold only because the
     * same Integer objects pass through setTag and getTag.
     */
    public static Integer TAB_INDEX_CALL = 1001,
            TAB_INDEX_MAIL = 1002,
            TAB_INDEX_WEB = 1003,
            TAB_INDEX_LOCATION = 1004,
            TAB_INDEX_SHARE = 1005;


    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment PageFragment.
     */
    public static PageFragment newInstance(SynContentResponse item) {
        // The item is stored under the "item" key of the arguments bundle, so it is kept when the
        // system recreates the fragment.
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, because the fragment manager
        // adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        // Any exception thrown while styling or filling the page is printed, and the partly set-up
        // view is still returned, so the screen opens instead of crashing.
        try {
            super.setRootViewStyle(rootView);
            initPage(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void initPage(View rootView) {
        //Récupération des divers constituants de la page
        _pvHeader = (ParallaxView) rootView.findViewById(R.id.pvHeader);
        _llBanner = (LinearLayout) rootView.findViewById(R.id.llBanner);
        _llContent = (LinearLayout) rootView.findViewById(R.id.llContent);
        _imageView = (ImageView) rootView.findViewById(R.id.imageViewParallaxHeader);
        _webViewContent = (WebView) rootView.findViewById(R.id.vwContent);
        _connectButton = (Button) rootView.findViewById(R.id.connectButton);
        _contentLimitedLabel = (Button) rootView.findViewById(R.id.contentLimitedLabel);
        _textViewHeader = (TextView) rootView.findViewById(R.id.textViewParallaxHeader);
        _tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        /** Do not delete , used for style instruction **/
        SynStyleResponse _styleRootView = AbstractActivity.getStyleManager().getStyleByType("screen");
        SynStyleResponse styleText = AbstractActivity.getStyleManager().getStyleByType("textview");
        SynStyleResponse styleSubTitle = AbstractActivity.getStyleManager().getStyleByType("subtitle");
        SynStyleResponse styleSegmentedBar = AbstractActivity.getStyleManager().getStyleByType("segmentedbar");

        // The segmented-bar style goes to the tabs, and the text style goes to both the WebView
        // and its container.
        ViewStyleManager.setViewStyle(_tabLayout, styleSegmentedBar);
        ViewStyleManager.setViewStyle(_webViewContent, styleText);
        ViewStyleManager.setViewStyle(_llContent, styleText);

        // The WebView is made visible even when there is no item or no content, and in that case
        // it stays empty.
        _webViewContent.setVisibility(View.VISIBLE);
        if (item != null) {
            StyleManager.fontFromStyle(styleText);

            //Formate la page HTML si la page WEB standard en est une
            if (item.content != null && _listener != null) {
                // The client is installed only together with content and a listener, because every
                // link it handles is passed on to _listener.
                _webViewContent.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (Tools.isUrlString(url)) {
                            // Si c'est un PDF, le télécharge dans l'applicaiton
                            if (url.substring(url.length() - 3).equalsIgnoreCase("pdf")) {
                                // A URL whose last three characters are pdf in any case, such as
                                // .../guide.PDF, becomes a bare response that holds only mediaUrl
                                // and is handed to openPdf. Any other web URL goes to openWebSite
                                // with no title.
                                SynContentResponse pdfItem = new SynContentResponse();
                                pdfItem.mediaUrl = url;
                                _listener.openPdf(pdfItem, false);
                            } else {
                                _listener.openWebSite(url, null, false);
                            }
                        } else if (Tools.isUrlMail(url)) {
                            //replacer pour n'avoir que l'adresse mail.
                            String contactMail = url.replace("mailto:", "");
                            _listener.openMailContact(contactMail);
                        } else if (url.startsWith("nativebrowser://")) {
                            try {
                                String finalUrl = url.replace("nativebrowser://", "http://");
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                startActivity(browserIntent);
                            } catch (Exception e) {
                                if (e != null)
                                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
                            }
                        } else if (url.startsWith("item://")) {
                            try {
                                // The id is the part after "://" as returned by
                                // splitAndReturnAtIndex, parsed as an int. A non-numeric id, or an
                                // exception from the listener calls, is caught and logged instead
                                // of escaping the WebView callback.
                                int itemId = Integer.parseInt(Tools.splitAndReturnAtIndex(url, "://", 1));
                                SynContentResponse item = _listener.getContentById(itemId);
                                _listener.openItem(item);
                            } catch (Exception e) {
                                if (e != null)
                                    Log.e(TAG, e.getMessage() + " || " + e.getCause());
                            }
                        }
                        return true;
                    }
                });

                // When a navbar style exists, a style rule for links is prepended to the body.
                // Without one, the content is loaded unchanged.
                SynStyleResponse mainStyle = StyleManager.getInstance().getStyleByType("navbar");
                if (mainStyle != null) {
                    // Keeps only the RGB bits of the navbar colour. For example, 0xFF3366CC
                    // becomes "#3366CC", and the prepended style rule gives links that colour.
                    // The page is loaded as a document, not a data URL, so a "#" does not end it.
                    String hexColor = String.format("#%06X", 0xFFFFFF & StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
                    // With a null base URL, relative links and images in the content have no
                    // server address to resolve against.
                    _webViewContent.loadDataWithBaseURL(null, "<style>a{color:" + hexColor + ";}</style>" + item.content, "text/html", "UTF-8", null);
                } else {
                    _webViewContent.loadDataWithBaseURL(null, item.content, "text/html", "UTF-8", null);
                }
            }

            // The header image comes from the first non-empty field among mediaUrl, bannerUrl and
            // previewUrl. The three branches differ only in which URL they load and which field
            // keeps the built path. When none is set, the default picture is shown.
            if (Tools.stringNotEmpty(item.mediaUrl)) {
                _pvHeader.setVisibility(View.VISIBLE);
                _imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayPhotoFullScreen();
                    }
                });

                // The banner appears only when there is a subtitle. Its background is the subtitle
                // style's background colour, built with an alpha argument of 90, and the header
                // text takes the subtitle text colour.
                if (Tools.stringNotEmpty(item.subtitle)) {
                    SynStyleResponse subtitleStyle = StyleManager.getInstance().getStyleByType("subtitle");
                    _textViewHeader.setVisibility(View.VISIBLE);
                    _textViewHeader.setText(item.subtitle);
                    _llBanner.setVisibility(View.VISIBLE);
                    _llBanner.setBackgroundColor(StyleManager.getInstance().colorFromColorIdWithAlpha(subtitleStyle.bgColorId, 90));
                    _textViewHeader.setTextColor(StyleManager.getInstance().colorFromColorId(subtitleStyle.textColorId));
                } else {
                    _llBanner.setVisibility(View.GONE);
                }
                ViewStyleManager.setViewStyle(_textViewHeader, styleSubTitle);
                // _mediaUrl is also the file that the share tab downloads later in launchAction.
                _mediaUrl = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.mediaUrl);
                // The image is loaded asynchronously with center-crop scaling into the header
                // view, using the application context.
                Tools.loadImageAsync(getActivity().getApplicationContext(), _mediaUrl, Tools.ImageState.CenterCrop, _imageView, true, 0, null);
            } else if (Tools.stringNotEmpty(item.bannerUrl)) {
                _pvHeader.setVisibility(View.VISIBLE);
                _imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayPhotoFullScreen();
                    }
                });

                if (Tools.stringNotEmpty(item.subtitle)) {
                    SynStyleResponse subtitleStyle = StyleManager.getInstance().getStyleByType("subtitle");
                    _textViewHeader.setVisibility(View.VISIBLE);
                    _textViewHeader.setText(item.subtitle);
                    _llBanner.setVisibility(View.VISIBLE);
                    _llBanner.setBackgroundColor(StyleManager.getInstance().colorFromColorIdWithAlpha(subtitleStyle.bgColorId, 90));
                    _textViewHeader.setTextColor(StyleManager.getInstance().colorFromColorId(subtitleStyle.textColorId));
                } else {
                    _llBanner.setVisibility(View.GONE);
                }
                ViewStyleManager.setViewStyle(_textViewHeader, styleSubTitle);
                _bannerURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.bannerUrl);
                Tools.loadImageAsync(getActivity().getApplicationContext(), _bannerURL, Tools.ImageState.CenterCrop, _imageView, true, 0, null);

            } else if (Tools.stringNotEmpty(item.previewUrl)) {
                //permet la mise en place de l'image de perview si il n'y a pas d'autre url de média défini
                _pvHeader.setVisibility(View.VISIBLE);
                _imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayPhotoFullScreen();
                    }
                });

                if (Tools.stringNotEmpty(item.subtitle)) {
                    SynStyleResponse subtitleStyle = StyleManager.getInstance().getStyleByType("subtitle");
                    _textViewHeader.setVisibility(View.VISIBLE);
                    _textViewHeader.setText(item.subtitle);
                    _llBanner.setVisibility(View.VISIBLE);
                    _llBanner.setBackgroundColor(StyleManager.getInstance().colorFromColorIdWithAlpha(subtitleStyle.bgColorId, 90));
                    _textViewHeader.setTextColor(StyleManager.getInstance().colorFromColorId(subtitleStyle.textColorId));
                } else {
                    _llBanner.setVisibility(View.GONE);
                }
                ViewStyleManager.setViewStyle(_textViewHeader, styleSubTitle);
                _previewURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.previewUrl);
                Tools.loadImageAsync(getActivity().getApplicationContext(), _previewURL, Tools.ImageState.CenterCrop, _imageView, true, 0, null);

            } else {
                // With no header URL the image view gets the default picture, and _pvHeader keeps
                // the visibility that the layout gives it.
                Tools.loadDefaultPicture(getActivity().getApplicationContext(), _imageView);
            }

            // Both calls run only when an item exists, and initConnectButton relies on this
            // because it reads item fields directly.
            initTabView();
            initConnectButton();
        }
    }

    /**
     * Adds one tab for each available contact action, in the fixed order call, mail, web,
     * location, share, and hides the tab bar when no tab was added.
     */
    private void initTabView() {
        boolean hasItem = false;
        if (item != null) {
            int iconColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.white);
            int bgColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimary);
            int textColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.white);
            Font font = new Font();
            // Each default colour is replaced by the segmented-bar style's colour only when the
            // style has one, through the default argument of colorFromColorId. Of these values,
            // only iconColor is passed to addTab.
            SynStyleResponse _styleSegmentedBar = AbstractActivity.getStyleManager().getStyleByType("segmentedbar");
            if (_styleSegmentedBar != null) {
                bgColor = AbstractActivity.getStyleManager().colorFromColorId(_styleSegmentedBar.bgColorId, bgColor);
                iconColor = AbstractActivity.getStyleManager().colorFromColorId(_styleSegmentedBar.iconColorId, iconColor);
                textColor = AbstractActivity.getStyleManager().colorFromColorId(_styleSegmentedBar.textColorId, textColor);
                font = AbstractActivity.getStyleManager().fontFromFontId(_styleSegmentedBar.textFontId, 10);
            }
            //tabs will display SEGMENTEDBAR information

            if (_listener != null)
                _tabItems = _listener.getSubItems(item);

            if (Tools.stringNotEmpty(item.contactPhone)) {
                addTab(getString(R.string.tab_name_call), "fa-phone", iconColor, TAB_INDEX_CALL);
                hasItem = true;
            }
            if (Tools.stringNotEmpty(item.contactMail)) {
                addTab(getString(R.string.tab_name_mail), "fa-envelope-o", iconColor, TAB_INDEX_MAIL);
                hasItem = true;
            }
            if (Tools.stringNotEmpty(item.webUrl)) {
                addTab(getString(R.string.tab_name_web), "fa-globe", iconColor, TAB_INDEX_WEB);
                hasItem = true;
            }
            // The location tab needs both coordinates to parse and both to be non-zero. A null or
            // unparsable value is caught by the inner try and leaves that coordinate at 0. For
            // example, lat "43.1" with lng "abc" gives lat 43.1 and lng 0, so no tab is added.
            double lat = 0;
            double lng = 0;
            try {
                try {
                    lat = Double.parseDouble(item.addressLat);
                    lng = Double.parseDouble(item.addressLng);
                } catch (Exception ex) {
                    Log.d(TAG, ex.getLocalizedMessage() + "");
                }
                if (item.addressLat != null && item.addressLng != null && lat != 0 && lng != 0) {
                    addTab(getString(R.string.tab_name_location), "fa-location-arrow", iconColor, TAB_INDEX_LOCATION);
                    hasItem = true;
                }
            } catch (Exception ex) {

            }

            // shareEnable is an int flag, converted by booleanFromInt. The share tab shares the
            // file at _mediaUrl.
            if (Tools.booleanFromInt(item.shareEnable)) {
                addTab(getString(R.string.tab_name_share), "fa-share", iconColor, TAB_INDEX_SHARE);
                hasItem = true;

            }

        }

        // The bar is shown only when at least one of the five tabs was added.
        if (hasItem) {
            _tabLayout.setVisibility(View.VISIBLE);
        } else {
            _tabLayout.setVisibility(View.GONE);
        }

        // The tabs are added before this listener is attached, so when TabLayout automatically
        // selects the first added tab, no action is launched. A later tap on that tab therefore
        // arrives as a reselection, which is why both callbacks launch the action.
        _tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag set by addTab is read back as the action key.
                Integer index = (Integer) tab.getTag();
                launchAction(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Integer index = (Integer) tab.getTag();
                launchAction(index);
            }
        });
    }

    /**
     * A tag smaller than the size of _tabItems opens that sub-item; any other tag is matched
     * against the TAB_INDEX_ constants. Every action except share needs a listener and does
     * nothing without one.
     */
    private void launchAction(Integer index) {
        if (_tabItems != null && index < _tabItems.size() && _listener != null) {
            SynContentResponse item = _tabItems.get(index);
            _listener.openItem(item);
        } else if (index == TAB_INDEX_CALL && _listener != null) {
            _listener.openPhoneNumber(item.contactPhone);

        } else if (index == TAB_INDEX_MAIL && _listener != null) {
            _listener.openMailContact(item.contactMail);

        } else if (index == TAB_INDEX_WEB && _listener != null) {
            _listener.openWebSite(item.webUrl, item.title, false);
        } else if (index == TAB_INDEX_LOCATION && _listener != null) {
            _listener.openLocation(this.item, false, true);
        } else if (index == TAB_INDEX_SHARE) {
            // Sharing first downloads the file at _mediaUrl and then offers it through a chooser.
            // The callback runs once the download finishes or fails.
            Tools.downloadFile(getContext(), _mediaUrl, true, new Tools.IDownloadFile() {
                @Override
                public void response(String filePath, String errorMessage) {
                    // The screen may have been left while the file was downloading.
                    if (getActivity() == null) return;
                    if (errorMessage == null && filePath != null) {
                        if (Tools.fileExists(filePath)) {
                            // The file is exposed as a content URI through FileProvider. The
                            // authority string must match a provider declared by the app, or
                            // getUriForFile throws.
                            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.solvarix.argens.fileprovider", new File(filePath));
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            // These grant flags let the chosen app open the content URI without a
                            // file permission of its own.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_TITLE, item.title);
                            // The HTML body, if any, is converted to plain text for the share text.
                            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(item.content != null ? item.content : "", null, new SynTagHandler()).toString());
                            startActivity(Intent.createChooser(intent, getString(R.string.tab_name_share)));
                        } else {
                            // The download reported a path, but no file exists there.
                            Tools.showAlert(getActivity(), R.string.alert_photo_title, R.string.alert_photo_msg_no_file);
                        }
                    } else {
                        // The download returned an error or no path.
                        Tools.showAlert(getActivity(), R.string.alert_photo_title, R.string.alert_photo_msg);
                    }
                    // The progress indicator is dismissed in both the success case and the error
                    // case.
                    progressDismiss();
                }
            });
        }
    }

    /**
     * The icon is drawn at 20 dp converted to pixels. When imageIconGenerator returns null, the
     * tab is still added, only without an icon. The tag is the value that launchAction reads back
     * on selection.
     */
    private TabLayout.Tab addTab(String title, String iconName, int iconColor, Integer itemIndex) {
        int iconTabSize = Tools.getPixelFromDp(getContext(), 20);
        TabLayout.Tab tab = _tabLayout.newTab();
        tab.setTag(itemIndex);
        tab.setText(title);
        IconicsDrawable imageIcon = Tools.imageIconGenerator(AbstractActivity.getAppContext(), iconName, iconTabSize, iconColor);
        if (imageIcon != null) {
            tab.setIcon(imageIcon);
        }
        _tabLayout.addTab(tab);
        return tab;
    }

    /**
     * Applies only to items whose accessibility is "limit", in any case. With no logged-in
     * mobinaute, a styled login button is shown; with one, the limited-content label is shown.
     * Other items leave both views as the layout sets them.
     */
    private void initConnectButton() {
        //Button connection / déconnexion
        if (item.accessibility.equalsIgnoreCase("limit") && SynApplication.mobinaute == null) {
            SynStyleResponse buttonStyle = StyleManager.getInstance().getStyleByType("button");
            _connectButton.setBackgroundColor(StyleManager.getInstance().colorFromColorId(buttonStyle.bgColorId));
            _connectButton.setTextColor(StyleManager.getInstance().colorFromColorId(buttonStyle.textColorId));
            // The button colour is applied both as the background colour and as a multiply filter
            // on the background drawable.
            _connectButton.getBackground().setColorFilter(StyleManager.getInstance().colorFromColorId(buttonStyle.bgColorId), PorterDuff.Mode.MULTIPLY);
            _connectButton.setVisibility(View.VISIBLE);
            _connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbstractActivity currentActivity = (AbstractActivity) getActivity();
                    // The item's identifiant is passed to the login screen. The hosting activity
                    // must be an AbstractActivity for this cast to succeed.
                    currentActivity.showLogin(getActivity(), item.identifiant);
                }
            });

        } else if (item.accessibility.equalsIgnoreCase("limit") && SynApplication.mobinaute != null) {
            _contentLimitedLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshOnDetach() {
    }
}
