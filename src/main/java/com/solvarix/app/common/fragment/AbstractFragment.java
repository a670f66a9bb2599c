/*
 * Base for content screens hosted by an activity that implements IFragmentListener. On attach it
 * keeps that activity as listener and context; on create it reads an item, form and title from the
 * arguments and asks the host to show the title. Title and favourite state are pushed again when
 * the fragment resumes or becomes the visible ViewPager page. Helper methods forward progress,
 * menu, logout and photo requests to the listener and do nothing once detached. Subclasses supply
 * refreshOnDetach and use service() for a lazily created back-end client.
 */
package com.solvarix.app.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mikepenz.iconics.view.IconicsButton;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.interfaces.IFragmentListener;
import com.solvarix.app.services.SynService;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynFormResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.ViewStyleManager;

public abstract class AbstractFragment extends Fragment {
    public static final String TAG = AbstractFragment.class.getSimpleName();


    // -----------------------------------------------------------------------------------------------------------------
    //    Constants
    // -----------------------------------------------------------------------------------------------------------------
    public static final String CALLBACK = "callback", ARG_FORM = "form", ARG_ITEM = "item", ARG_TITLE = "title", ARG_URL = "_mainUrl", ARG_POST_DATA = "argPostData";


    // -----------------------------------------------------------------------------------------------------------------
    //    Public Instances & Variables
    // -----------------------------------------------------------------------------------------------------------------
    public View _rootView;
    /**
     * Shown when no item is set; an item's own title takes precedence.
     */
    public String title;
    /**
     * Read from ARG_ITEM in onCreate; it also drives the favourite state in the action bar.
     */
    public SynContentResponse item;
    public SynFormResponse form;


    // -----------------------------------------------------------------------------------------------------------------
    //    Protected Instances & Variables
    // -----------------------------------------------------------------------------------------------------------------
    protected Context _context;
    /**
     * The hosting activity; null before onAttach and after onDetach, so each forwarding method
     * checks it.
     */
    protected IFragmentListener _listener;
    /**
     * Image URLs set by subclasses; displayPhotoFullScreen prefers the banner, then the preview,
     * then the media URL.
     */
    protected String _previewURL, _bannerURL, _mediaUrl;


    // -----------------------------------------------------------------------------------------------------------------
    //    Private Instances & Variables
    // -----------------------------------------------------------------------------------------------------------------
    private SynService _service;


    // -----------------------------------------------------------------------------------------------------------------
    //    Accesseurs
    // -----------------------------------------------------------------------------------------------------------------
    public IFragmentListener getFragmentListener() { return _listener; }


    // -----------------------------------------------------------------------------------------------------------------
    //    Life Cycle
    // -----------------------------------------------------------------------------------------------------------------
    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // The cast fails for a host that does not implement IFragmentListener, and the rethrown
        // exception names the context; _context is set only when the cast succeeds.
        try { _listener = (IFragmentListener) context; _context = context; }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + TAG + IFragmentListener.class.getSimpleName());
        }
    }

    @Override public void onResume() {
        super.onResume();

        // The title is reapplied on every resume, so returning to this fragment restores it in the
        // action bar; a hidden ViewPager page, resumed beside the shown one, leaves it.
        if (getUserVisibleHint()) updateActionBarTitle();
    }

    @Override public void onDetach() {
        super.onDetach();

        // Dropping the view and listener means later forwarding calls become no-ops instead of
        // reaching a view or activity that is gone.
        _rootView = null;
        _listener = null;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each argument is copied only when present, so a field set before onCreate keeps its
        // value when its key is missing.
        if (getArguments() != null) {
            if (getArguments().getParcelable(ARG_ITEM) != null) {
                item = getArguments().getParcelable(ARG_ITEM);
            }

            if (getArguments().getParcelable(ARG_FORM) != null) {
                form = getArguments().getParcelable(ARG_FORM);
            }

            if (getArguments().getString(ARG_TITLE) != null) {
                title = getArguments().getString(ARG_TITLE);
            }
        }

        // Lets the fragment add items to the options menu.
        setHasOptionsMenu(true);

        // The listener is already set here, since onAttach runs before onCreate; onResume and
        // setUserVisibleHint push the title again later.
        updateActionBarTitle();
    }

    /**
     * Subclasses decide what to reload; nothing in this class calls it.
     */
    abstract public void refreshOnDetach();


    // -----------------------------------------------------------------------------------------------------------------
    //    Style
    // -----------------------------------------------------------------------------------------------------------------
    public void setRootViewStyle(View rootView) throws Exception {
        // Applies the style of type "screen" from the activity's style manager; with no root view
        // or no such style the view is left unchanged, and errors from the style code reach the
        // caller.
        if (rootView != null) {
            SynStyleResponse style = AbstractActivity.getStyleManager().getStyleByType("screen");

            if (style != null) {
                ViewStyleManager.setViewStyle(rootView, style);
            }
        }
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    ViewPager methods
    // -----------------------------------------------------------------------------------------------------------------
    @Override public void setUserVisibleHint(boolean visible) {
        // ViewPager reports visibility through this hint; the title is pushed only when the page
        // is also resumed, since otherwise onResume will do it.
        super.setUserVisibleHint(visible);

        if (visible && isResumed()) { // Si la fenêtre est affichée et résumée
            updateActionBarTitle();
        }
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Actions Bar BAR methods
    // -----------------------------------------------------------------------------------------------------------------
    public void updateActionBarTitle() {
        // An item wins: its title and favourite state are shown. With only a title, the favourite
        // state is sent as null; with neither, the action bar is left unchanged.
        if (item != null) {
            setActionBarTitle(item.title);
            setActionBarFavoriteState(item);
        }
        else if (title != null){
            setActionBarTitle(title);
            setActionBarFavoriteState(null);
        }
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Service main methods
    // -----------------------------------------------------------------------------------------------------------------
    protected SynService service() {
        // Created on first use with the activity's application context and reused for the
        // fragment's life.
        if (_service == null) {
            _service = new SynService(AbstractActivity.getAppContext());
        }

        return _service;
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Progress Dialog methods
    // -----------------------------------------------------------------------------------------------------------------
    public void progressShow() {
        // Does nothing once detached; progressDismiss behaves the same way.
        if (_listener != null) {
            _listener.progressShow();
        }
    }

    public void progressDismiss() {
        if (_listener != null) {
            _listener.progressDismiss();
        }
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Favorite methods
    // -----------------------------------------------------------------------------------------------------------------
    public void actionFavorite(SynContentResponse item, IconicsButton favorite) {
        // Requires the fragment to be attached to an AbstractActivity, since the host is cast
        // without a check.
        AbstractActivity act = (AbstractActivity) getActivity();
        act.toggleItemFavorite(item, favorite);
    }


    // -----------------------------------------------------------------------------------------------------------------
    //    Listener methods
    // -----------------------------------------------------------------------------------------------------------------
    protected void setActionBarTitle(String title) {
        // Null titles are ignored, leaving the current action bar title in place.
        if (_listener != null && title != null) {
            _listener.setActionBarTitle(title);
        }
    }

    /**
     * Unlike the title, null is forwarded; updateActionBarTitle passes null when only a plain
     * title is set.
     */
    protected void setActionBarFavoriteState(SynContentResponse item) {
        if (_listener != null) {
            _listener.setActionBarFavoriteState(item);
        }
    }

    protected void setActionBarLogout(boolean isVisible) {
        if (_listener != null) {
            _listener.setActionBarLogout(isVisible);
        }
    }

    protected void disableMenuAction() {
        if (_listener != null) {
            _listener.disableMenuAction();
        }
    }

    protected void enableMenuAction() {
        if (_listener != null) {
            _listener.enableMenuAction();
        }
    }

    /**
     * Shows the first URL that is set, in the order banner, preview, media, with the item's title;
     * for example, a null banner and a set preview shows the preview. Without an item nothing
     * happens.
     */
    protected void displayPhotoFullScreen() {
        if (item != null && _bannerURL != null && _listener != null) {
            _listener.displayPhoto(_bannerURL, item.title);
        }
        else if (item != null && _previewURL != null && _listener != null) {
            _listener.displayPhoto(_previewURL, item.title);
        }
        else if (item != null && _mediaUrl != null && _listener != null) {
            _listener.displayPhoto(_mediaUrl, item.title);
        }
    }
}
