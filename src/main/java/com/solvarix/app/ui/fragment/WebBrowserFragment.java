/*
 * Shows a web page in a WebView, either as a GET of a URL with an optional toolbar or as a POST of
 * form data, and reports the result of a payment-style flow through a serializable callback before
 * popping itself off the back stack. The arguments that newInstance stores are read back in
 * onCreate, which runs before onCreateView uses url and postData to choose GET or POST. The
 * WebViewClient keeps two flags, loadingFinished and redirect, so the progress indicator is
 * dismissed only when a load ends with no newer navigation pending. onPageFinished keeps the last
 * path segment of each finished URL in _backToApplication and reacts to marker segments. Some
 * markers call the callback with "OK" or null and close the fragment. One marker pulls the page
 * HTML into LoadListener. manageBackAction reads the same segment for back presses and toolbar
 * clicks.
 */
package com.solvarix.app.ui.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsButton;
import com.solvarix.R;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynContentResponse;

import java.io.Serializable;

import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WebBrowserFragment extends AbstractFragment {
    /** INSTANCE FRAGMENT **/
    public WebBrowserFragment fragment;

    /** VIEW **/
    protected WebView _webView;
    /**
     * Toolbar row; it is hidden for POST loads, and for GET loads only when hideToolbar is set.
     */
    protected LinearLayout _llToolBar;
    protected IconicsButton _buttonActions;
    protected IconicsButton _buttonRefresh;
    protected IconicsButton _buttonBack;
    protected IconicsButton _buttonNext;

    /** INTERFACE **/
    public interface IWebBrowserResponse extends Serializable {
        /**
         * Receives the page's result: "OK" on a success marker, null on failure, cancel or
         * back-out, or the value of the page's response input.
         */
        void callback(String response);
    }

    /** VARIABLE **/
    public String url;
    /**
     * When non-null, onCreateView sends this as a UTF-8 POST body instead of doing a GET, and
     * hides the toolbar.
     */
    public String postData;
    /**
     * Restored from the arguments Bundle as a Serializable, which is why IWebBrowserResponse
     * extends Serializable.
     */
    public IWebBrowserResponse callback;
    /**
     * True while no load is in progress; shouldOverrideUrlLoading and onPageStarted clear it, and
     * onPageFinished sets it again unless a redirect is pending.
     */
    private boolean loadingFinished = true;
    /**
     * Set when a navigation starts before the previous one finished, or when the fragment is
     * closing. The next onPageFinished then skips progressDismiss once and resets it to false.
     */
    private boolean redirect = false;
    /**
     * Set directly on the instance by newInstance rather than through the arguments Bundle.
     */
    private boolean hideToolbar;
    String _backToApplication;


    /** CONSTRUCTOR **/
    public static WebBrowserFragment newInstance(SynContentResponse item, String url, String title, boolean hideToolbar) {
        // Create object instance
        WebBrowserFragment fragment = new WebBrowserFragment();

        // Set toolbar visibility
        fragment.hideToolbar = hideToolbar;

        // Set arguments
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        // Only a URL and a title are stored, so postData and callback stay null and onCreateView
        // does a plain GET.
        args.putString("_mainUrl", url);
        args.putString("title", title);
        fragment.setArguments(args);

        // Return instance of object
        return fragment;
    }

    /**
     * The URL and title come from the item's webUrl and title. The post data and callback are what
     * make onCreateView POST and report a result.
     */
    public static WebBrowserFragment newInstance(SynContentResponse item, String postData, boolean hideToolbar, IWebBrowserResponse callback) {
        // Create object instance
        WebBrowserFragment fragment = new WebBrowserFragment();

        // Set toolbar visibility
        fragment.hideToolbar = hideToolbar;

        // Set arguments
        Bundle args = new Bundle();
        args.putString("_mainUrl", item.webUrl);
        args.putString("title", item.title);
        args.putString("argPostData", postData);
        args.putSerializable("callback", callback);
        fragment.setArguments(args);

        // Return instance of object
        return fragment;
    }


    /** LIFE CYCLE **/
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get args
        if (getArguments() != null) {
            // Read here rather than in newInstance so the values are available again whenever the
            // fragment is created from its arguments.
            url = getArguments().getString("_mainUrl");
            title = getArguments().getString("title");
            postData = getArguments().getString("argPostData");
            callback = (IWebBrowserResponse)getArguments().getSerializable("callback");
        }

        // Update action bar title
        updateActionBarTitle();
    }

    @Override public void onResume() {
        super.onResume();
        // onStop clears the back action, so it is set again when the page comes back.
        _listener.setBackPressListener((AbstractActivity) getActivity(), _onBackPressedListener, _onClickListener);
        setActionBarLogout(false);
        enableMenuAction();
    }

    @Override public void onStop() {
        super.onStop();
        _listener.setBackPressListener((AbstractActivity) getActivity(), null, null);
        enableMenuAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_web_browser, container, false);

        // Set back action
        AbstractActivity activity = (AbstractActivity) getActivity();
        // Registered as soon as the view exists, so back presses reach manageBackAction before
        // onResume registers them again.
        _listener.setBackPressListener(activity, _onBackPressedListener, _onClickListener);

        try {
            // Set style
            super.setRootViewStyle(rootView);

            // Load the default URL in the web view
            _webView = (WebView) rootView.findViewById(R.id.webView);
            // JavaScript must be on, because onPageFinished runs a javascript: URL that calls the
            // HTMLOUT bridge.
            _webView.getSettings().setJavaScriptEnabled(true);
            _webView.getSettings().setAppCacheEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Serves cached copies even when stale and goes to the network only when nothing
                // is cached; this applies only on KitKat and later.
                _webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            // Exposes LoadListener to page scripts under the global name HTMLOUT; only its
            // @JavascriptInterface method processHTML can be called from the page.
            _webView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
            _webView.setWebViewClient(new WebViewClient() {
                @Override
                @TargetApi(24)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // API 24+ overload; it follows the same steps as the String overload below.
                    String urlNewString = request.getUrl().toString();
                    // A navigation that starts before the last load finished is treated as a
                    // redirect, so the coming onPageFinished leaves the progress indicator up.
                    if (!loadingFinished) {
                        redirect = true;
                    }
                    loadingFinished = false;

                    if (Tools.isUrlString(urlNewString)) {
                        _webView.loadUrl(urlNewString);
                    } else if (urlNewString.startsWith("item://")) {
                        try {
                            int itemId = Integer.parseInt(Tools.splitAndReturnAtIndex(urlNewString, "://", 1));
                            SynContentResponse item = _listener.getContentById(itemId);
                            _listener.openItem(item);
                        } catch (Exception ex) {
                            if(ex != null) {
                                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
                            }
                        }
                    } else if (urlNewString.startsWith("item://")) {
                        try {
                            int itemId = Integer.parseInt(Tools.splitAndReturnAtIndex(urlNewString, "://", 1));
                            SynContentResponse item = _listener.getContentById(itemId);
                            _listener.openItem(item);
                        } catch (Exception ex) {
                            if(ex != null) {
                                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
                            }
                        }
                    }
                    // Returning true stops the WebView from navigating on its own; any load
                    // happens through the explicit loadUrl above.
                    return true;
                }

                // Pre-API-24 overload with the same redirect bookkeeping and routing as the
                // request-based version.
                @Override public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                    if (!loadingFinished) {
                        redirect = true;
                    }
                    loadingFinished = false;

                    if (Tools.isUrlString(urlNewString)) {
                        _webView.loadUrl(urlNewString);
                    } else if (urlNewString.startsWith("item://")) {
                        try {
                            int itemId = Integer.parseInt(Tools.splitAndReturnAtIndex(urlNewString, "://", 1));
                            SynContentResponse item = _listener.getContentById(itemId);
                            _listener.openItem(item);
                        } catch (Exception ex) {
                            if(ex != null) {
                                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
                            }
                        }
                    } else if (urlNewString.startsWith("item://")) {
                        try {
                            int itemId = Integer.parseInt(Tools.splitAndReturnAtIndex(urlNewString, "://", 1));
                            SynContentResponse item = _listener.getContentById(itemId);
                            _listener.openItem(item);
                        } catch (Exception ex) {
                            if(ex != null) {
                                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
                            }
                        }
                    }
                    return true;
                }

                @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Clearing the flag here also covers loads that never passed through
                    // shouldOverrideUrlLoading, such as the first loadUrl or postUrl.
                    loadingFinished = false;
                    progressShow();
                }

                @Override public void onPageFinished(WebView view, String url) {
                    // Only the final path segment is compared, so the markers match whatever host
                    // and path come before them.
                    String[] getLastPath = url.split("/");
                    _backToApplication = getLastPath[getLastPath.length - 1];
                    // The injected script wraps the html element's innerHTML in html tags and
                    // hands it to LoadListener.processHTML, which delivers the result and closes
                    // the fragment.
                    if(_backToApplication.equals("returnResponse#")){
                        view.loadUrl("javascript:HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    } else if (_backToApplication.contains("successPurchase?") && _backToApplication.substring(_backToApplication.length()-1).equalsIgnoreCase("#")) {
                        if(callback != null){
                            callback.callback("OK");
                        }
                        getFragmentManager().popBackStack();
                        // With redirect true, the tail of this method skips progressDismiss and
                        // resets redirect to false.
                        redirect = true;
                    } else if (_backToApplication.contains("failedPurchase?") && _backToApplication.substring(_backToApplication.length() - 1).equalsIgnoreCase("#")) {
                        if(callback != null){
                            callback.callback(null);
                        }
                        redirect = true;
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                    }
                    else if(_backToApplication.equals("purchase#") || _backToApplication.equals("cancelPaiement#")){
                        if(callback != null){
                            callback.callback(null);
                        }
                        getFragmentManager().popBackStack();
                        redirect = true;
                    }
                    // Trace with no redirect: loadingFinished becomes true and progressDismiss
                    // runs. With redirect true: loadingFinished is unchanged, the else branch
                    // clears redirect, and the indicator stays up.
                    if(!redirect){
                        loadingFinished = true;
                    }
                    if(loadingFinished && !redirect){
                        progressDismiss();
                    } else{
                        redirect = false;
                    }
                }
            });

            _llToolBar = (LinearLayout) rootView.findViewById(R.id.webBrowserToolBar);
            // A GET happens only when a URL exists and there is no post data. Every other case,
            // including a null URL, goes to the POST branch.
            if (url != null && postData == null) {
                // Check to hide or not the tool bar
                if (hideToolbar)
                    _llToolBar.setVisibility(View.GONE);
                else _llToolBar.setVisibility(View.VISIBLE);

                // Load page
                _webView.loadUrl(url);

            } else {
                _llToolBar.setVisibility(View.GONE);
                // The post data is encoded as UTF-8 bytes and sent to the same url from the
                // arguments.
                _webView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
            }
        } catch (Exception ex) {

        }
        return rootView;
    }

    @Override public void refreshOnDetach() {

    }


    /** EVENT **/
    /**
     * Manage the back action that can either be 'Back action' when going
     * through the web view history
     * or to switch to the previous fragment
     */
    protected void manageBackAction() {
        // Both the bare and the '#'-suffixed forms of "purchase" and "cancelPaiement" count as a
        // cancel here, while onPageFinished reacts only to the '#' forms.
        if (_backToApplication != null && (_backToApplication.equals("purchase") || _backToApplication.equals("purchase#") ||
                _backToApplication.equals("cancelPaiement#") || _backToApplication.equals("cancelPaiement"))) {
            if (callback != null) {
                callback.callback(null);
            }
            redirect = true;
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } else if (_backToApplication != null && _backToApplication.contains("failedPurchase?") && _backToApplication.substring(_backToApplication.length() - 1).equalsIgnoreCase("#")) {
            if (callback != null) {
                callback.callback(null);
            }
            redirect = true;
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } else if (_backToApplication != null && _backToApplication.contains("successPurchase?") && _backToApplication.substring(_backToApplication.length() - 1).equalsIgnoreCase("#")) {
            if (callback != null) {
                callback.callback("OK");
            }
            redirect = true;
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } else if (_webView.canGoBack()) {
            _webView.goBack();
        } else {
            if (callback != null) {
                callback.callback(null);
            }
            redirect = true;
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }


    /** EVENT **/
    protected AbstractActivity.OnBackPressedListener _onBackPressedListener = new AbstractActivity.OnBackPressedListener() {
        @Override
        public void doBack() {
            manageBackAction();
        }
    };

    protected View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            manageBackAction();
        }
    };

    /** ANDROID EVENT **/
    class LoadListener {
        /**
         * Called by page JavaScript through the HTMLOUT bridge; per the Android WebView docs, such
         * calls run on a WebView background thread, not the UI thread.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            Document doc = Jsoup.parse(html);
            // Takes the value attribute of the first input element whose id is "response" and
            // passes it to the callback as the result.
            Element element = doc.select("input[id=response]").first();
            String valueName = element.attr("value");

            if (callback != null) {
                callback.callback(valueName);
            }
            // Closes the browser once the result has been delivered; the null check covers a
            // fragment that is no longer attached.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }
}
