/*
 * Shows a web page whose URL and optional title arrive through the arguments bundle. onCreate
 * reads the arguments, shows progress and sets an initial title. onCreateView then inflates the
 * view, wires the refresh, back and forward buttons, configures the web view and loads the main
 * URL. While pages load, the web view client records the last finished URL, updates the
 * back/forward buttons and hides progress. The chrome client replaces the action bar title with
 * each page's title, unless a title was passed in. Orientation is unlocked while the fragment runs
 * and reset to portrait when it stops.
 */
package com.solvarix.app.ui.fragment.webview;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mikepenz.iconics.view.IconicsButton;
import com.solvarix.R;
import com.solvarix.app.common.fragment.AbstractFragment;

/**
 * A fragment showing a web page.
 *
 */
public class WebviewFragment extends AbstractFragment {

    public String _mainUrl;
    public String _currentUrl;
    public boolean isItemTitle = false;

    public WebviewFragment fragment;

    /**
     * Properties
     */
    protected View _rootView;
    protected WebView _webView;
    protected IconicsButton _buttonRefresh;
    protected IconicsButton _buttonBack;
    protected IconicsButton _buttonForward;
    protected IconicsButton _buttonActions;

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param url   url address
     * @param title title of page
     * @return The new webview fragment
     */
    public static WebviewFragment newInstance(String url, String title) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString("_mainUrl", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constructor.
     */
    public WebviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Progress is shown before any page starts loading. It is dismissed when a page finishes
        // or when the fragment stops.
        progressShow();

        if (getArguments() != null) {
            _mainUrl = getArguments().getString("_mainUrl");
            String title = getArguments().getString("title");
            // With no usable title, the loading text stays until the page reports its own title.
            // For example, an empty string passes the null check but fails TextUtils.isEmpty, so
            // the loading text is shown.
            if (title != null && !TextUtils.isEmpty(title)) {
            // A given title is kept instead of the page's own title.
                this.isItemTitle = true;
                updateWebViewTitle(title);
            } else {
                String loadingTitle = getResources().getString(R.string.loading_webview);
                updateWebViewTitle(loadingTitle);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new view is inflated on every call, so the web view and its history are recreated and
        // the main URL loads again.
        _rootView = inflater.inflate(R.layout.fragment_webview, container,
                false);
        try {

            // Root view style
            super.setRootViewStyle(_rootView);
            initActionButtons();
            initWebview();
        } catch (Exception ignored) {
        }
        return _rootView;
    }

    /**
     * Stores the text in the title field, then calls updateActionBarTitle so the displayed title
     * follows it.
     */
    private void updateWebViewTitle(String webviewTitle) {
        title = webviewTitle;
        updateActionBarTitle();
    }

    private void initWebview() {
        _webView = (WebView) _rootView.findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            _webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Both clients are set before loadUrl, so the first page's start, finish and title events
        // reach them.
        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressShow();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Refresh reloads this URL. Button visibility is recomputed here because history
                // only changes once a page has loaded.
                _currentUrl = url;
                setActionButtonsVisibility();
                progressDismiss();
            }

        });
        _webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // When no title was passed in, each page title replaces the current one. A null or
                // empty page title falls back to _mainUrl.
                if (!isItemTitle) {
                    if (title != null && !TextUtils.isEmpty(title)) {
                        updateWebViewTitle(title);
                    } else {
                        updateWebViewTitle(_mainUrl);
                    }
                }
            }
        });
        // App cache is off, loads bypass the cache, and the existing cache is cleared including
        // disk files, so pages are fetched from the network. JavaScript is enabled for loaded
        // pages.
        _webView.getSettings().setAppCacheEnabled(false);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webView.clearCache(true);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.loadUrl(_mainUrl);
    }

    private void initActionButtons() {
        _buttonRefresh = (IconicsButton) _rootView.findViewById(R.id.buttonWebviewRefresh);
        _buttonBack = (IconicsButton) _rootView.findViewById(R.id.buttonWebviewBack);
        _buttonForward = (IconicsButton) _rootView.findViewById(R.id.buttonWebviewForward);

        _buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the last fully loaded URL, or the main URL if no page has finished yet.
                if (_currentUrl != null && !TextUtils.isEmpty(_currentUrl)) {
                    _webView.loadUrl(_currentUrl);
                } else {
                    _webView.loadUrl(_mainUrl);
                }
            }
        });
        _buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no history entry in that direction, and the forward
                // button works the same way.
                if (_webView.canGoBack()) {
                    _webView.goBack();
                }
            }
        });
        _buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_webView.canGoForward()) {
                    _webView.goForward();
                }
            }
        });
    }

    @SuppressLint("ResourceAsColor")
	private void setActionButtonsVisibility() {
        // INVISIBLE keeps each button's layout space, so the bar does not shift, and disabling
        // stops a hidden button from being pressed. This runs only after a page finishes, so until
        // then the buttons keep their state from the layout.
        if (_webView.canGoBack()) {
            _buttonBack.setVisibility(View.VISIBLE);
            _buttonBack.setEnabled(true);
        } else {
            _buttonBack.setVisibility(View.INVISIBLE);
            _buttonBack.setEnabled(false);
        }

        if (_webView.canGoForward()) {
            _buttonForward.setVisibility(View.VISIBLE);
            _buttonForward.setEnabled(true);
        } else {
            _buttonForward.setVisibility(View.INVISIBLE);
            _buttonForward.setEnabled(false);
        }
    }

    @Override
    public void refreshOnDetach() {
    }
}
