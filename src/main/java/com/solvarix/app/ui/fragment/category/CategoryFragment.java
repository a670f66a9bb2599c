/*
 * Shows the children of one content category in one of three layouts picked from the category
 * type: a tile GridView with one or two columns, a RecyclerView of cards, or a ParallaxListView
 * with an optional banner header. onCreateView binds the views and calls init, which picks the
 * layout, fetches the child items through the listener and may sort them by GPS distance. It then
 * calls initCategory, which applies styles, the search filter and favorite icons, and either
 * refreshes from a connector or calls loadData to build the adapter for the chosen layout. _items
 * is the shared list that the adapters and click handlers read and that refresh and search
 * replace. Taps send photos to the gallery, toggle sounds on a MediaPlayer, route protected and
 * identification items through login, and open every other item through the listener.
 */
package com.solvarix.app.ui.fragment.category;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.libraries.location.GPSTracker;
import com.solvarix.app.services.SynServiceFunctions;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.styles.ViewStyleManager;
import com.solvarix.app.ui.activity.LoginActivity;
import com.solvarix.app.ui.fragment.category.adapter.CardViewAdapter;
import com.solvarix.app.ui.fragment.category.adapter.CategoryAdapter;
import com.solvarix.app.ui.fragment.category.adapter.TileAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A fragment  to handle a list of category items.
 */
public class CategoryFragment extends AbstractFragment implements CardViewAdapter.OnCardClickListener {

    public static final String TAG = CategoryFragment.class.getSimpleName();

    /**
     * Argument key read in onCreate into forceListType; the only value this class tests for is
     * "list_distance", which turns on GPS sorting and distance display even when the category type
     * is different.
     */
    public static final String ARG_FORCE_STYLE = "force_style";

    /**
     * Set once in init and read by loadData to pick the adapter branch; when both flags stay false
     * the list view branch is used.
     */
    protected boolean _isGridView = false;
    protected boolean _isCardView = false;
    /**
     * True when a banner header was added to the list, so list click positions must be shifted
     * back by one to index into _items.
     */
    public boolean _isParallaxHeader;
    protected ImageView _ivBanner;
    protected RelativeLayout _rlSubTitleBanner;
    protected TextView _tvSubTitleBanner;
    /**
     * Null when the fragment was made with the one-argument factory or without arguments.
     */
    public String forceListType;

    /**
     * Replaced by init, refresh and search, then read by every adapter and click handler, so click
     * positions always index into the most recently loaded list.
     */
    protected ArrayList<SynContentResponse> _items; // category children items

    protected GridView _gridViewItems;

    protected RecyclerView _rvItems;

    protected ParallaxListView _listViewItems;
    protected FrameLayout _flMainContent;

    protected TextView _textViewNoData;

    protected EditText _textViewSearch;

    protected CategoryAdapter _adapter;

    protected TileAdapter _adapterGrid;
    protected CardViewAdapter _adapterCardView;

    /**
     * Player for the sound item playing now, or null; runningSound holds that item's identifiant,
     * and 0 means no sound is playing.
     */
    public MediaPlayer mediaPlayer;
    public int runningSound = 0;

    protected int _colorIcon;
    /**
     * Both star icons are built in initCategory at size 25 with the cell style's icon color.
     */
    public IconicsDrawable _iconFavoriteOff;
    public IconicsDrawable _iconFavoriteOn;

    //styles
    protected SynStyleResponse _styleList;
    protected SynStyleResponse _styleGrid;
    protected SynStyleResponse _styleCell;
    protected SynStyleResponse _styleSubTitle;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param item SynContent for main content category.
     * @return A new instance of fragment CategoryFragment.
     */
    public static CategoryFragment newInstance(SynContentResponse item) {
        // Stores the content under the "item" key with no force style, so forceListType stays
        // null.
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param item     SynContent for main content category.
     * @param forceListType If exists, it forces the list style.
     * @return A new instance of fragment CategoryFragment.
     */
    public static CategoryFragment newInstance(SynContentResponse item, String forceListType) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        // Same "item" key as the one-argument factory, plus the optional list type under
        // ARG_FORCE_STYLE.
        args.putParcelable("item", item);
        args.putString(ARG_FORCE_STYLE, forceListType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public CategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString returns null when the key is absent, leaving list style forcing off.
            forceListType = getArguments().getString(ARG_FORCE_STYLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.fragment_category, container, false);
        // Any exception while binding views or initializing is only printed, and the inflated root
        // view is still returned, so a partial setup shows whatever views were bound.
        try {
            super.setRootViewStyle(_rootView);

            // A detached ImageView that is never added to the layout; init and setParralaxHeader
            // only check that it is non-null or hide it.
            _ivBanner = new ImageView(getActivity());

            _gridViewItems = (GridView) _rootView.findViewById(R.id.gridViewItems);
            _rvItems = (RecyclerView) _rootView.findViewById(R.id.rvItems);
            _textViewNoData = (TextView) _rootView.findViewById(R.id.textViewNoData);
            _textViewSearch = (EditText) _rootView.findViewById(R.id.textViewSearch);
            _flMainContent = (FrameLayout) _rootView.findViewById(R.id.flMainContent);
            _listViewItems = (ParallaxListView) _rootView.findViewById(R.id.listViewItems);

            // Runs only after every view is bound, because init and the methods it calls use these
            // fields directly.
            init();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return _rootView;
    }

    public void init() {

        // The progress indicator wraps the whole setup, and on the connector path it is dismissed
        // before the asynchronous refresh answers.
        progressShow();

        //set empty text style
        SynStyleResponse styleLabel = AbstractActivity.getStyleManager().getStyleByType("label");
        ViewStyleManager.setViewStyle(_textViewNoData, styleLabel);

        if (_listener != null) {
            // Without a listener _items stays null, and the no-data message from initCategory is
            // shown.
            _items = _listener.getSubItems(item);
        }

        // Parentheses matter here: grid_columns always chooses the grid, while list_full_preview
        // chooses it only when the grid view was found in the layout.
        if (item != null && (item.categoryType.equalsIgnoreCase("grid_columns")
                || (item.categoryType.equalsIgnoreCase("list_full_preview") && _gridViewItems != null))) {
            _isGridView = true;
            _gridViewItems.setVisibility(View.VISIBLE);
        } else if (item != null && item.categoryType.equalsIgnoreCase("card_view") && _rvItems != null) {
            _isCardView = true;
            _rvItems.setVisibility(View.VISIBLE);
            _rvItems.setHasFixedSize(true);

        } else {
            _listViewItems.setVisibility(View.VISIBLE);

            //if list_distance type
            if (item.categoryType.equalsIgnoreCase("list_distance")
                    || ((forceListType != null) && (forceListType.equalsIgnoreCase("list_distance")))) {
                GPSTracker gps = new GPSTracker(getContext());
                if (gps.canGetLocation()) {
                    Location location = gps.getLocation();
                    if (_listener != null) {
                        _listener.setCurrentLocation(location);
                        _items = _listener.sortItemsByDistance(_items, location);
                    }
                }
            }

            if (item.bannerUrl != null && !item.bannerUrl.equalsIgnoreCase("")) {

                if (item.subtitle != null && !item.subtitle.equalsIgnoreCase("")) {
                }
            } else {
                // No banner URL means no header: the banner image is hidden and _bannerURL is
                // cleared.
                if (_ivBanner != null) {
                    _ivBanner.setVisibility(View.GONE);
                }
                _bannerURL = null;

            }
        }

        initCategory();
        progressDismiss();

    }

    /***
     * Refreshes the content of this fragment: reloads the item by id, or reloads its items from the connector.
     */
    public void refresh() {
        if (item != null) {
            final int identifiant = item.identifiant;
            if (item.connectorId == 0) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("id", identifiant);
                // Only reached by callers other than initCategory, which calls refresh only for
                // connector content; it reloads this category by its identifiant from the service.
                super.service().getContentById(params, new SynServiceFunctions.IGetContentById() {
                    @Override
                    public void callback(SynContentResponse response, Exception error) {
                        if (error == null) {
                            // A response without error but with success false changes nothing and
                            // shows no alert.
                            if (response.success) {
                                item = response;
                                if (_listener != null) {
                                    // Items are re-sorted only for list_distance, using the
                                    // location stored earlier by init; other types keep _items as
                                    // it was before the reload.
                                    if (item.categoryType.equalsIgnoreCase("list_distance")) {
                                        _items = _listener.sortItemsByDistance(_listener.getSubItems(item), _listener.getCurrentLocation());
                                    }

                                    // The value returned here is not used in this branch.
                                    _listener.getContentById(identifiant);
                                }
                                loadData(false);
                            }

                        } else {
                            Tools.showAlert(getActivity(), R.string.refresh, R.string.refresh_failed_no_network);
                        }
                    }
                });
            } else {

                if (_listener != null) {
                    // The two false flags are passed through unchanged; on success the response
                    // list becomes this item's children and is also set on the cached copy
                    // returned by getContentById, so both hold the same list.
                    _listener.loadDataFromConnector(item, false, false, new AbstractActivity.ILoadDataFromConnector() {
                        @Override
                        public void callback(ArrayList response, Exception error) {
                            if (error == null) {
                                item.items = response;
                                if (_listener != null) {
                                    _items = _listener.getSubItems(item);
                                    SynContentResponse oldItem = _listener.getContentById(identifiant);
                                    if (oldItem != null) {
                                        oldItem.items = response;
                                    }
                                }
                                loadData(false);
                            } else {
                                Tools.showAlert(getActivity(), R.string.refresh, R.string.refresh_failed_no_network);
                            }

                        }
                    });

                }
            }
        }
    }


    /**
     * Launches the fragment initialization.
     * <p>
     * Loads the styles of the views (SynStyle) and the search field if filtering is enabled.
     * <p>
     * Also, it sets its content view (items), either through refresh() for connector content or just loadData().
     */
    public void initCategory() {

        //Style list
        _styleList = AbstractActivity.getStyleManager().getStyleByType("listview");
        // Styles are looked up by type name and may be null; _styleCell being null is handled
        // below with a default icon color id of 0.
        _styleGrid = AbstractActivity.getStyleManager().getStyleByType("grid_columns");
        _styleCell = AbstractActivity.getStyleManager().getStyleByType("cell");
        _styleSubTitle = AbstractActivity.getStyleManager().getStyleByType("subtitle");

        //set filter if checked
        if (Tools.booleanFromInt(item.filterRubric)) {
            SynStyleResponse styleList = AbstractActivity.getStyleManager().getStyleByType("textfield");
            ViewStyleManager.setViewStyle(_textViewSearch, styleList);
            _textViewSearch.setVisibility(View.VISIBLE);
            _textViewSearch.addTextChangedListener(new TextWatcher() {
                                                       public void afterTextChanged(Editable e) {
                                                           search();
                                                       }

                                                       public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                       }

                                                       public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                       }
                                                   }
            );
        }

        int iconColorId = 0;
        if (_styleCell != null) {
            iconColorId = _styleCell.iconColorId;
        }

        // With no cell style this resolves color id 0, whatever color the style manager maps that
        // to.
        _colorIcon = AbstractActivity.getStyleManager().colorFromColorId(iconColorId);

        //set favorite icon
        int iconSize = 25;
        _iconFavoriteOff = Tools.imageIconGenerator(AbstractActivity.getAppContext(), "fa-star-o", iconSize, _colorIcon);
        _iconFavoriteOn = Tools.imageIconGenerator(AbstractActivity.getAppContext(), "fa-star", iconSize, _colorIcon);

        //set list style
        ViewStyleManager.setViewStyle(_listViewItems, _styleList);
        ViewStyleManager.setViewStyle(_gridViewItems, _styleGrid);

        this.title = item.title;
        if (Tools.stringNotEmpty(item.bannerUrl)) {
        }

        // Connector content is fetched again through refresh, which calls loadData from its
        // callback; local content is shown right away with loadData.
        if (item.connectorId > 0) {

            refresh();
        } else {

            loadData(false);
        }

        // show a message in listview area if no data to display
        if (_items == null || _items.size() == 0) {
            _textViewNoData.setVisibility(View.VISIBLE);
        } else {
            _textViewNoData.setVisibility(View.GONE);
        }
    }


    public void loadData(boolean isReload) {
        boolean showDistance = false;
        // Distance is shown when the item type, the category type or the forced list type is
        // "list_distance".
        if (item.type.equalsIgnoreCase("list_distance") || "list_distance".equalsIgnoreCase(item.categoryType) || ((forceListType != null) && (forceListType.equalsIgnoreCase("list_distance"))))
            showDistance = true;

        boolean showFavoriteActions = false;
        if (SynApplication.hasModuleFavorite) showFavoriteActions = true;

        boolean cellImgCircular = false;
        if (_styleCell != null && _styleCell.cellImgCircular) cellImgCircular = true;

        // Each call creates a new adapter from the current _items, so search and refresh swap the
        // adapter instead of updating the old one.
        if (_isGridView && _gridViewItems != null) {

            _adapterGrid = new TileAdapter(AbstractActivity.getAppContext(), _items, item.categoryType);
            _adapterGrid.iconColor = _colorIcon;

            // two columns for grid_columns, one otherwise
            if (item.categoryType.equalsIgnoreCase("grid_columns")) {
                // grid_columns gives two tile columns; the other grid type, list_full_preview,
                // gives one full-width column.
                _gridViewItems.setNumColumns(2);
            } else {
                _gridViewItems.setNumColumns(1);
            }
            _gridViewItems.setAdapter(_adapterGrid);

            _gridViewItems.setOnItemClickListener(_gridViewItemsListener);

        } else if (_isCardView && _rvItems != null) {

            _adapterCardView = new CardViewAdapter(AbstractActivity.getAppContext(), _items, _styleCell);
            _layoutManager = new GridLayoutManager(getActivity(), 2);

            // Cards with styleCard "double" take both spans and others take one, so items [double,
            // single, single] give one full-width row and then two half-width cards.
            _layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    SynContentResponse item = _items.get(position);
                    if (item.styleCard != null && item.styleCard.equalsIgnoreCase("double"))
                        return 2;
                    else
                        return 1;

                }
            });

            _rvItems.setLayoutManager(_layoutManager);
            _rvItems.setAdapter(_adapterCardView);
            _adapterCardView.notifyDataSetChanged();

            _adapterCardView.setOnCardClickListener(this);

        } else if (_listener != null) {

            Location currentLocation = _listener.getCurrentLocation();

            // This local re-fetches the cell style and shadows the field, so the list adapter gets
            // a freshly looked-up style.
            SynStyleResponse _styleCell = AbstractActivity.getStyleManager().getStyleByType("cell");

            _adapter = new CategoryAdapter(AbstractActivity.getAppContext(), this, _items, showDistance, showFavoriteActions, cellImgCircular, currentLocation, _styleCell);

            _adapter.iconColor = _colorIcon;

            // listview init
            if (Build.VERSION.SDK_INT < 19) {
                // compatible for API < 19
                if (!isReload) {
                    setParralaxHeader();
                }
                _listViewItems.setAdapter(_adapter);
                _listViewItems.setOnItemClickListener(_listViewItemsListener);
            } else {
                _listViewItems.setAdapter(_adapter);
                _listViewItems.setOnItemClickListener(_listViewItemsListener);

                if (!isReload) {
                    setParralaxHeader();
                }

            }
        }

        // show a message in listview area if no data to display
        if (_items != null && _items.size() == 0) {
            _textViewNoData.setVisibility(View.VISIBLE);
        } else {
            _textViewNoData.setVisibility(View.GONE);
        }

    }

    public void setParralaxHeader() {
        // The header is built whenever bannerUrl is non-null, even when it is empty; the flag
        // records the result for the click offset.
        if (_ivBanner != null && item.bannerUrl != null) {
            _listViewItems.setParallaxView(constructParallaxBannerView());

            _isParallaxHeader = true;
        } else {
            _isParallaxHeader = false;
        }
    }

    /**
     * Builds the parallax banner header view of the list when the content has a banner to display.
     */
    private View constructParallaxBannerView() {

        SynStyleResponse subtitleStyle = StyleManager.getInstance().getStyleByType("subtitle");

        RelativeLayout.LayoutParams lpRelative = null;
        RelativeLayout.LayoutParams lpLinear = null;

        // Sizes come from the display height: on a 1920 px tall screen the banner is 640 px
        // (height / 3) and the subtitle strip is 192 px (height / 10), pinned to the banner's
        // bottom.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        lpRelative = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height / 3);
        lpLinear = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height / 10);
        lpLinear.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        View mView = getActivity().getLayoutInflater().inflate(R.layout.banner_parallax, null);
        TextView tvBanner = (TextView) mView.findViewById(R.id.tvBanner);
        RelativeLayout rlBanner = (RelativeLayout) mView.findViewById(R.id.rlBanner);
        LinearLayout llBanner = (LinearLayout) mView.findViewById(R.id.llBanner);

        ImageView ivBanner = (ImageView) mView.findViewById(R.id.ivBanner);

        ivBanner.setVisibility(View.VISIBLE);
        // Tapping the banner image opens it full screen through the inherited
        // displayPhotoFullScreen.
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPhotoFullScreen();
            }
        });

        // Stored in the inherited _bannerURL field before the async load, so the full-screen view
        // and the loader use the same resolved URL.
        _bannerURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.bannerUrl);

        Tools.loadImageAsync(getActivity().getApplicationContext(), _bannerURL, Tools.ImageState.CenterCrop, ivBanner, true, 0, null);
        rlBanner.setLayoutParams(lpRelative);
        llBanner.setLayoutParams(lpLinear);

        // The subtitle strip is shown only for a non-empty subtitle, with its background color
        // from the subtitle style at alpha 90 and its text in the style's text color.
        if (item.subtitle != null && item.subtitle.length() > 0) {

            llBanner.setVisibility(View.VISIBLE);
            llBanner.setBackgroundColor(StyleManager.getInstance().colorFromColorIdWithAlpha(subtitleStyle.bgColorId, 90));
            tvBanner.setTextColor(StyleManager.getInstance().colorFromColorId(subtitleStyle.textColorId));
            tvBanner.setText(item.subtitle);
        } else {
            llBanner.setVisibility(View.GONE);
        }

        return mView;
    }


    protected AdapterView.OnItemClickListener _gridViewItemsListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position indexes _items directly because grid views have no header.
            SynContentResponse clickedItem = _items.get(position);

            // Photos open as a gallery starting at the tapped index only in grid_columns
            // categories; in list_full_preview they fall through to the sound check or
            // openItemAtPosition.
            if (item.categoryType != null && item.categoryType.equalsIgnoreCase("grid_columns") && clickedItem.type.equalsIgnoreCase("photo")) {
                openGallery(_items, position);
            } else if (clickedItem.type != null && clickedItem.type.equalsIgnoreCase("sound")) {

                // play sound
                if (clickedItem.mediaUrl != null) {

                    try {

                        // Toggle logic: any current player is stopped and released first, so
                        // tapping sound 7 plays it, tapping 7 again stops it and resets
                        // runningSound to 0, and tapping 9 while 7 plays stops 7 and starts 9.
                        boolean hasToPlaySound = false;

                        // if current media running : stop and release media player
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();

                        // if new sound : play it
                        if (runningSound != clickedItem.identifiant) {
                            hasToPlaySound = true;
                        } else {
                            // do nothing, and reset running sound
                            runningSound = 0; // init running sound
                        }

                        if (hasToPlaySound) {
                            runningSound = clickedItem.identifiant;
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // switch UI state
                                    runningSound = 0;
                                    // stop and release media player
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            });
                            mediaPlayer.setDataSource(clickedItem.mediaUrl);
                            // prepare is synchronous, so loading the media URL blocks the UI
                            // thread until it is ready or throws; exceptions below are only
                            // printed.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } else {
                            // stop and release media player
                            mediaPlayer = null;
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            } else {
                openItemAtPosition(position);
            }
        }
    };

    protected AdapterView.OnItemClickListener _listViewItemsListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            int positionClick;
            // The parallax header takes list position 0, so with a header a tap at position 3
            // opens _items index 2.
            if (_isParallaxHeader) {
                positionClick = position - 1;
            } else {
                positionClick = position;
            }
            String clickedItemCategory = _items.get(positionClick).type;
            if (item.categoryType != null && item.categoryType.equalsIgnoreCase("grid_columns") && clickedItemCategory.equalsIgnoreCase("photo")) {
                openGallery(_items, positionClick);
            } else {
                openItemAtPosition(positionClick);
            }
        }
    };

    GridLayoutManager _layoutManager;

    GridLayoutManager.SpanSizeLookup onSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;

        }
    };

    /**
     * Does nothing without a listener; protected and identification items go through the login
     * checks, and every other item opens directly.
     */
    private void openItemAtPosition(int position) {
        final SynContentResponse item = _items.get(position);

        if (_listener != null) {

            // protected content
            if (item.accessibility != null && item.accessibility.equalsIgnoreCase("protege")) {
                if (SynApplication.mobinaute != null) {
                    alertContentProtected();
                } else {

                    Tools.showAlert(getActivity(), R.string.alert_protected_title, R.string.alert_protected_connexion_message, R.string.button_ok, R.string.login_button, true, new Tools.IAlertCallback() {
                        @Override
                        public void response(boolean hasCancelled, boolean hasClickedOk) {
                            if (hasCancelled) {
                                showLogin(getActivity(), item.identifiant);
                            }
                        }
                    }

                    );
                }

            } else if (item.type.equalsIgnoreCase("identification")) {
                // A logged-in identification item opens only when a profile form is loaded;
                // anonymous users are sent to login with no item to reopen (0).
                if (SynApplication.mobinaute != null) {
                    if (SynApplication.profilForm != null) {
                        _listener.openItem(item);
                    }
                } else {
                    showLogin(getActivity(), 0);
                }

            } else {
                _listener.openItem(item);

            }
        }
    }

    protected void alertContentProtected() {

        // The callback is empty, so this dialog only informs and triggers no action.
        Tools.showAlert(getActivity(), R.string.alert_protected_title, R.string.alert_protected_message, R.string.button_ok, R.string.login_button, false, new Tools.IAlertCallback() {

            @Override
            public void response(boolean hasCancelled, boolean hasClickedOk) {
            }
        });
    }

    /**
     * The item id is stored in the global SynApplication.itemToLoad before LoginActivity starts,
     * so it must be set first for that activity to find it; the activity argument is only the
     * Intent's context.
     */
    protected void showLogin(Activity activity, int idItemToLoad) {
        Intent intentLogin = new Intent(activity, LoginActivity.class);
        SynApplication.itemToLoad = idItemToLoad;
        startActivity(intentLogin);
    }

    @Override
    public void refreshOnDetach() {
    }

    @Override
    public void OnCardClicked(View view, int position) {
        SynContentResponse item = _items.get(position);

        // Photo cards open a gallery of only the photo items, so the gallery index must be
        // remapped from the card position into that shorter list.
        if (item.type.equalsIgnoreCase("photo")) {
            int finalPosition;
            ArrayList<SynContentResponse> items = getGalleryItems(position);
            if (items != null && items.size() > 1) {

                // The tapped photo's own index in the photo list, wherever the other items are.
                finalPosition = items.indexOf(item);
            } else {
                // With one or no photos, the gallery opens at index 0.
                finalPosition = 0;
            }

            openGallery(items, finalPosition);

        } else {
            openItemAtPosition(position);
        }
    }

    /**
     * Both helpers do nothing when no listener is attached.
     */
    private void openGallery(ArrayList<SynContentResponse> items, int currentGalleryIndex) {
        if (_listener != null) {
            _listener.openGallery(items, currentGalleryIndex);
        }
    }

    private void openPhoto(SynContentResponse item) {
        if (_listener != null) {
            _listener.openPhoto(item, false);
        }
    }

    // filters the category items with the search text
    private void search() {
        // Without the global content or a listener, typing in the field does nothing.
        if (SynApplication.content != null) {
            if (_listener != null) {
                progressShow();

                ArrayList<?> items = SynApplication.content.items;
                _items = null;
                String searchText = _textViewSearch.getText().toString();

                // Empty text or a single space restores the category's own children list (or a new
                // empty list), instead of running the search.
                if (searchText.equalsIgnoreCase("") || searchText.equalsIgnoreCase(" ")) {
                    if (item.items.size() > 0) _items = item.items;
                    else _items = new ArrayList<SynContentResponse>();

                } else {

                    ArrayList<SynContentResponse> items1 = _listener.getSubItems(this.item);
                    // The true flag is passed through unchanged to the listener's search, over the
                    // sub items of this category.
                    _items = _listener.searchItems(items1, _textViewSearch.getText().toString(), true);

                }


                // Reload mode rebuilds the adapter but keeps the parallax header from the first
                // load.
                loadData(true);
                progressDismiss();
            }
        }
    }


    /**
     * Collects only the items of type "photo", keeping their order in _items; OnCardClicked then
     * finds the tapped photo's index in this list.
     */
    private ArrayList<SynContentResponse> getGalleryItems(int position) {
        ArrayList<SynContentResponse> items = new ArrayList<SynContentResponse>();
        int runPosition = position;

        for (int i = 0; i < _items.size(); i++) {
            SynContentResponse item = _items.get(i);
            if (item.type.equalsIgnoreCase("photo")) {
                items.add(item);
                if (i == runPosition) {
                    runPosition = items.size();
                }

            }
        }
        return items;
    }
}
