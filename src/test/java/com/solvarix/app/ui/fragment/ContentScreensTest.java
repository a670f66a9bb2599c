/*
 * Opens the content screens of a loaded application in NavigationDrawerActivity and checks what
 * each shows with the stub's data. setUp grants location permissions and gives the GPS provider a
 * last known position before loading, so screens sorted by distance have a fixed origin; it then
 * builds and shows the drawer from the intent that Backend.load returns. The open helper asks the
 * drawer for a content by id, runs the main looper for about a second so the new fragment's
 * requests and images can settle, and returns whatever fragment is in the main content frame.
 * Several tests change a content or the static application in place, and the next screen built
 * then reads the changed values.
 */
package com.solvarix.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.testing.Backend;
import com.solvarix.app.ui.activity.navigation_drawer.NavigationDrawerActivity;
import com.solvarix.app.ui.fragment.category.CategoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The content screens the drawer opens, with the stub's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContentScreensTest {
    /**
     * Built again in setUp for every test.
     */
    private NavigationDrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        // Granted before the position is set and the drawer is built, so location can be read from
        // the first screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER); // by the lake
        here.setLatitude(43.49);
        here.setLongitude(6.38);
        // Stamped with the current time, as a fresh fix would be.
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // visible() attaches the window, so list views lay out child rows that later tests reach
        // with getChildAt.
        drawer = Robolectric.buildActivity(NavigationDrawerActivity.class, Backend.load("argens-7f3a9c")).setup().visible().get();
    }

    /**
     * The one-second deadline, not a condition on the screen, sets the wait: until keeps idling
     * the looper in 20 ms steps and sleeping until that time has passed, so delayed tasks posted
     * by the new fragment run as well.
     */
    private Fragment open(int contentId) throws Exception {
        drawer.openItem(drawer.getContentById(contentId), true, true, false);
        long settle = System.currentTimeMillis() + 1000;
        Backend.until(() -> System.currentTimeMillis() > settle);
        return drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent);
    }

    /**
     * Adapter items are content responses; callers add the header count to the position, because
     * header rows come first.
     */
    private static String titleOf(ListAdapter adapter, int position) {
        return ((SynContentResponse) adapter.getItem(position)).title;
    }

    @Test
    public void drawerListsTheContentsThenAboutAndOpensARow() throws Exception {
        ListView menu = (ListView) drawer.findViewById(R.id.lvMenuDrawer);
        assertEquals(16 + 1, menu.getAdapter().getCount()); // visible top-level contents, then About
        drawer.getContentById(2).accessibility = null; // a content sent without its accessibility is public
        // Position 1 is the second row, the first top-level content after the one before it.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Backend.until(() -> true);
        assertEquals("Découvrir", AbstractFragmentAccess.shownItemTitle(drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent)));
    }

    @Test
    public void categoriesShowEachLayout() throws Exception {
        // Content 2 is laid out as a grid of seven items, content 26 as a card list of four, and
        // content 3 as a list sorted by distance.
        View grid = open(2).getView();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.gridViewItems).getVisibility());
        assertEquals(7, ((GridView) grid.findViewById(R.id.gridViewItems)).getAdapter().getCount());
        View cards = open(26).getView();
        assertEquals(4, ((RecyclerView) cards.findViewById(R.id.rvItems)).getAdapter().getItemCount());
        ListView nearby = (ListView) open(3).getView().findViewById(R.id.listViewItems);
        ListAdapter rows = nearby.getAdapter();
        // Header rows come before the data, so positions are shifted by the header count.
        int first = nearby.getHeaderViewsCount();
        assertEquals("Lac", titleOf(rows, first)); // sorted by distance from here
        // Église is the third row, two places after the nearest one.
        assertEquals("Église", titleOf(rows, first + 2));
        View lakeRow = rows.getView(first, null, nearby);
        // The distance label is shown because the app has a position to measure from.
        assertEquals(View.VISIBLE, lakeRow.findViewById(R.id.tvItemCategoryDistance).getVisibility());
    }

    /** A photo tapped in a grid opens the viewer on it, with the photos' thumbnails decoded, and the list's next photo is one page on. */
    @Test
    public void photoTappedInAGridOpensTheViewer() throws Exception {
        GridView grid = (GridView) open(2).getView().findViewById(R.id.gridViewItems);
        // Tapping the first cell only records the viewer's intent, because Robolectric does not
        // start activities, so the intent is replayed into a PhotoViewerActivity built here.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent viewer = shadowOf(drawer).getNextStartedActivity();
        com.solvarix.app.ui.activity.PhotoViewerActivity photos = Robolectric.buildActivity(com.solvarix.app.ui.activity.PhotoViewerActivity.class, viewer).setup().get();
        TextView title = (TextView) photos.findViewById(R.id.textview_photo_title);
        assertEquals("Photo du village", title.getText().toString());
        // The thumbnails are waited for before paging, so the title change below happens on a
        // pager that has settled.
        thumbnailsShown(photos);
        ((android.support.v4.view.ViewPager) photos.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 holds the next photo in the list, so its title replaces the first one.
        assertEquals("Photo du lac", title.getText().toString());
    }

    /** A photo among cards opens the viewer on it; a card bound again for another content shows that one's picture and text only. */
    @Test
    public void cardsOpenTheirPhotoAndShowEachOwnPictureAndText() throws Exception {
        RecyclerView cards = (RecyclerView) open(26).getView().findViewById(R.id.rvItems); // photo, page, photo, page without picture
        // The click goes to the card's cvRubric view, not to the item root.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvRubric).performClick();
        Intent viewer = shadowOf(drawer).getNextStartedActivity();
        com.solvarix.app.ui.activity.PhotoViewerActivity photos = Robolectric.buildActivity(com.solvarix.app.ui.activity.PhotoViewerActivity.class, viewer).setup().get();
        assertEquals("Photo de la fête", ((TextView) photos.findViewById(R.id.textview_photo_title)).getText().toString());
        // shared from each page, the photo of that page goes
        thumbnailsShown(photos);
        photos.findViewById(R.id.btShare).performClick();
        // The share starts a chooser that wraps the real share intent in EXTRA_INTENT; its stream
        // is the file being shared.
        Intent first = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ((android.support.v4.view.ViewPager) photos.findViewById(R.id.pager)).setCurrentItem(1);
        photos.findViewById(R.id.btShare).performClick();
        Intent second = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The two pages must hand different files to the share.
        assertTrue(!first.getParcelableExtra(Intent.EXTRA_STREAM).equals(second.getParcelableExtra(Intent.EXTRA_STREAM)));

        RecyclerView.Adapter adapter = cards.getAdapter();
        // A holder made for position 1's view type is bound to positions 3, 1 and then 3 again;
        // the checks show that each binding sets visibility itself rather than keeping what the
        // previous content left.
        RecyclerView.ViewHolder card = adapter.createViewHolder(cards, adapter.getItemViewType(1));
        adapter.bindViewHolder(card, 3);
        adapter.bindViewHolder(card, 1);
        // Position 1 is a page with a picture, so the picture shows even though the holder last
        // showed position 3.
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.ivRubricPicture).getVisibility());
        adapter.bindViewHolder(card, 3);
        // Position 3 is the page without a picture: its subtitle is hidden again after position 1
        // was shown.
        assertEquals(View.GONE, card.itemView.findViewById(R.id.tvRubricSubtitle).getVisibility());
    }

    /** Waits until the viewer's first two thumbnails have their pictures. */
    private static void thumbnailsShown(android.app.Activity photos) throws Exception {
        // Both of the first two ImageViews are polled; with fewer than two thumbnails getChildAt
        // returns null and the call in the condition throws.
        android.view.ViewGroup thumbnails = (android.view.ViewGroup) photos.findViewById(R.id.thumbnails);
        Backend.until(() -> ((android.widget.ImageView) thumbnails.getChildAt(0)).getDrawable() != null
                && ((android.widget.ImageView) thumbnails.getChildAt(1)).getDrawable() != null);
    }

    /** A content with a connector gets its rows from the connector's feed. */
    @Test
    public void connectorFeedFillsItsCategory() throws Exception {
        // Opening content 16 starts the connector's feed; the first wait is on the model and the
        // second on the adapter, because rows reach the list only after the items are filled.
        open(16);
        Backend.until(() -> drawer.getContentById(16).items.size() == 2);
        ListView rows = (ListView) drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent).getView().findViewById(R.id.listViewItems);
        Backend.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 2);
        assertEquals("Concert", titleOf(rows.getAdapter(), rows.getHeaderViewsCount()));
        // the mapped date and share flag come along, and a row without a share flag keeps the others
        SynContentResponse concert = (SynContentResponse) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals("2026-07-14 21:00:00", concert.eventStart);
        // shareEnable is 1 for this row, taken from the feed's mapping.
        assertEquals(1, concert.shareEnable);
    }

    /** A colour id the application lacks gives white; a colour's alpha percentage scales its opacity. */
    @Test
    public void coloursFallBackToWhiteAndKeepTheirOpacity() throws Exception {
        com.solvarix.app.styles.StyleManager styles = com.solvarix.app.styles.StyleManager.getInstance();
        // 9999 is an id that has no colour in the application, so white comes back.
        assertEquals(android.graphics.Color.WHITE, styles.colorFromColorId(9999));
        // A 50 percent alpha of 255 is 127.5, which this yields as 128; the RGB bits stay white.
        int halfWhite = com.solvarix.app.styles.StyleManager.stringToColor("#FFFFFF", android.graphics.Color.BLACK, 50F);
        assertEquals(128, android.graphics.Color.alpha(halfWhite));
        assertEquals(0xFFFFFF, halfWhite & 0xFFFFFF);
    }

    @Test
    public void aboutShowsTheApplication() throws Exception {
        ListView menu = (ListView) drawer.findViewById(R.id.lvMenuDrawer);
        // About is the last row of the menu.
        int about = menu.getAdapter().getCount() - 1;
        // The row view is made from the adapter because the last row may lie outside the laid-out
        // children.
        menu.performItemClick(menu.getAdapter().getView(about, null, menu), about, about);
        Backend.until(() -> true);
        View screen = drawer.getSupportFragmentManager().findFragmentById(R.id.flMainContent).getView();
        assertEquals("Argens", ((TextView) screen.findViewById(R.id.textViewAppName)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.textViewAboutContent)).getText().toString().contains("contact@engine.example"));
    }

    /** After a long time in the background, coming back reloads the application. */
    @Test
    public void comingBackAfterTheBreakReloads() throws Exception {
        // Setting isBreakTimePassed before building a second drawer makes that drawer start the
        // loader again; the reload intent carries the same key as the load in setUp.
        com.solvarix.app.SynApplication.getApplication().isBreakTimePassed = true;
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("argens-7f3a9c", reload.getStringExtra("applicationresponse"));
    }

    @Test
    public void photoOpensInTheViewer() throws Exception {
        // Content 21 is a photo, so opening it starts the viewer activity, whose intent is
        // replayed here.
        open(21);
        Intent photo = shadowOf(drawer).getNextStartedActivity();
        com.solvarix.app.ui.activity.PhotoViewerActivity viewer = Robolectric.buildActivity(com.solvarix.app.ui.activity.PhotoViewerActivity.class, photo).setup().visible().get();
        Backend.until(() -> true);
        assertEquals("Photo du village", ((TextView) viewer.findViewById(R.id.textview_photo_title)).getText().toString());
    }

    /** A demo application offers the admin row, which opens the application selector. */
    @Test
    public void demoApplicationHasTheAdminRow() throws Exception {
        // Set on the static application before a second drawer is built, which reads it as it
        // starts; the admin row is then the last row in the menu.
        com.solvarix.app.SynApplication.application.modeDemo = true;
        NavigationDrawerActivity demo = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().visible().get();
        ListView menu = (ListView) demo.findViewById(R.id.lvMenuDrawer);
        int admin = menu.getAdapter().getCount() - 1;
        menu.performItemClick(menu.getAdapter().getView(admin, null, menu), admin, admin);
        Backend.until(() -> true);
        assertEquals(com.solvarix.app.ui.activity.app_selector.AppSelectorActivity.class.getName(),
                shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        com.solvarix.app.SynApplication.application.modeDemo = false;
    }

    @Test
    public void filterFieldFiltersTheRowsAndWebPageLoads() throws Exception {
        View news = open(4).getView();
        EditText filter = (EditText) news.findViewById(R.id.textViewSearch);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // Typing into the filter narrows the list with no search action, leaving a single row.
        filter.setText("route");
        Backend.until(() -> true);
        ListView rows = (ListView) news.findViewById(R.id.listViewItems);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        assertEquals("Travaux", titleOf(rows.getAdapter(), rows.getHeaderViewsCount()));

        // Content 23's web view loads its web URL.
        android.webkit.WebView web = (android.webkit.WebView) open(23).getView().findViewById(R.id.webView);
        assertEquals("https://engine.example/media/logo.png", shadowOf(web).getLastLoadedUrl());
        // a site given by its media URL alone opens it
        SynContentResponse site = drawer.getContentById(23);
        // With the URL moved to mediaUrl and webUrl cleared, the web view must load the same page.
        site.mediaUrl = site.webUrl;
        site.webUrl = null;
        web = (android.webkit.WebView) open(23).getView().findViewById(R.id.webView);
        assertEquals("https://engine.example/media/logo.png", shadowOf(web).getLastLoadedUrl());
    }

    /** The call action asks first, then calls the number; Back at the root asks before leaving. */
    @Test
    public void callAsksThenCallsAndBackAtTheRootAsksToLeave() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // openPhoneNumber shows a confirming dialog first; the call intent starts only after its
        // positive button is pressed.
        drawer.openPhoneNumber("+33 4 00 00 00 00");
        Backend.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.until(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        Intent call = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI carries the number with its spaces removed.
        assertEquals("tel:+33400000000", call.getDataString());

        // Back at the root screen opens the exit question instead of finishing the activity.
        drawer.onBackPressed();
        Backend.until(() -> true);
        TextView question = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(drawer.getString(R.string.exit_message), question.getText().toString());
        assertTrue(!drawer.isFinishing());
    }

    /** The page's text goes whole to its web view, after the navbar's link colour; its photo is shared also with no text, or left behind. */
    @Test
    public void pageShowsItsActions() throws Exception {
        SynContentResponse home = drawer.getContentById(1);
        View page = open(1).getView();
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount()); // call, mail, web, location, share
        // getLastLoadDataWithBaseURL gives the HTML handed to the view: it starts with a style
        // that sets the link colour and ends with the content text, unchanged.
        String loaded = shadowOf((android.webkit.WebView) page.findViewById(R.id.vwContent)).getLastLoadDataWithBaseURL().data;
        assertTrue(loaded.startsWith("<style>a{color:#") && loaded.endsWith(home.content));

        // With a media URL and no text, the share tab at index 4 must still share the photo.
        home.mediaUrl = "media/photo.png";
        home.content = null;
        ((TabLayout) open(1).getView().findViewById(R.id.tabs)).getTabAt(4).select();
        // The page is replaced by content 4 at once, before the photo can arrive, and the share
        // started there is left behind; a new page of content 1 then shares again, and that share
        // is awaited until a chooser intent appears.
        drawer.openItem(drawer.getContentById(4), true, true, false); // left before the photo came
        drawer.getSupportFragmentManager().executePendingTransactions();
        long settle = System.currentTimeMillis() + 1000;
        Backend.until(() -> System.currentTimeMillis() > settle);
        ((TabLayout) open(1).getView().findViewById(R.id.tabs)).getTabAt(4).select();
        Backend.until(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(drawer).getNextStartedActivity().getAction());
    }

    @Test
    public void searchFindsTheTypedWordsOnly() throws Exception {
        View search = open(10).getView();
        EditText words = (EditText) search.findViewById(R.id.textViewSearch);
        words.setText("marché");
        // Setting the text alone does not search; the editor's search action starts the query.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.until(() -> true);
        ListView results = (ListView) search.findViewById(R.id.listViewItems);
        int found = results.getAdapter().getCount() - results.getHeaderViewsCount();
        assertEquals(3, found); // "Marché", "Nouveau marché", and the home page that mentions the market
    }

    @Test
    public void favouriteIsListedThenRemoved() throws Exception {
        SynContentResponse news = drawer.getContentById(41);
        // The first toggle adds the content to the favourites and the second removes it again.
        drawer.toggleItemFavorite(news, null);
        ListView favourites = (ListView) open(12).getView().findViewById(R.id.listViewItems);
        assertEquals("Nouveau marché", titleOf(favourites.getAdapter(), favourites.getHeaderViewsCount()));
        drawer.toggleItemFavorite(news, null);
        // Removal is checked in the local store: no row with identifiant 41 remains.
        assertTrue(SynContentResponse.find(SynContentResponse.class, "identifiant = ?", "41").isEmpty());
    }

    @Test
    public void videoPdfAndMailOpenTheirScreens() throws Exception {
        open(24);
        Intent video = shadowOf(drawer).getNextStartedActivity();
        // Content 24 is a video, so opening it starts an activity with the video id in its extras.
        assertEquals("abcdefghijk", video.getStringExtra("video_id"));

        Fragment pdf = open(22);
        // Once the document is read, the PDF view shows the page and the page count: page 1 of 2.
        Backend.until(() -> ((TextView) pdf.getView().findViewById(R.id.pdfview)).getText().length() > 0);
        assertEquals("1 / 2", ((TextView) pdf.getView().findViewById(R.id.pdfview)).getText().toString());

        drawer.openMailContact("ot@engine.example");
        Intent mail = shadowOf(drawer).getNextStartedActivity();
        // The mail action sends a SENDTO intent whose data is a mailto: URI for the given address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ot@engine.example", mail.getDataString());
    }
}
