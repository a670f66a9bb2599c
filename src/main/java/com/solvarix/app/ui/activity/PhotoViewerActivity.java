/*
 * Shows either one photo or a swipeable gallery of photos full screen, depending on the intent
 * extras that onCreate reads through the get...Arg helpers. A photo URL or file path goes to
 * displayPhoto. Otherwise a JSON list of content items, or of picture paths, builds a ViewPager
 * with a strip of thumbnails, and GalleryPagerAdapter fills each page and its thumbnail through
 * formatImage. formatImage shows a local file directly or downloads a remote one, and stores a
 * content URI for each page so the share button sends the image of the page on screen.
 */
package com.solvarix.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson.reflect.TypeToken;
import com.github.ppamorim.dragger.DraggerActivity;
import com.mikepenz.iconics.view.IconicsButton;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.libraries.SVProgressHUD;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynContentResponse;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class PhotoViewerActivity extends DraggerActivity {
    public final static String TAG = PhotoViewerActivity.class.getSimpleName();

    /**
     * Intent extra keys. ARG_PICTURES and ARG_ITEMS carry JSON strings, and ARG_PICTURES is also
     * the key of the list returned to the caller after a delete.
     */
    public static final String ARG_PHOTO_URL = "photo_url";
    public static final String ARG_TITLE = "title";
    public static final String ARG_PHOTO_PATH = "photo_path";
    public static final String ARG_FROM_FORM = "from_form";
    public static final String ARG_PICTURES = "pictures";
    public static final String ARG_ITEMS = "items";
    public static final String ARG_GALLERY_CURRENT_INDEX = "currentGalleryIndex";
    public static final String ARG_FORM_INPUT_ID = "inputId";

    private String _photoTitle;
    private String _photoURL;
    private String _pathPhoto;

    private SubsamplingScaleImageView _imageView;
    private TextView _textViewTitle;
    private Button _buttonClose;
    private IconicsButton _btShare;
    // The image resolved for each page, by position (0 for a single photo).
    private final android.util.SparseArray<Uri> _shareUris = new android.util.SparseArray<>();
    private IconicsButton _btDelete;

    /**
     * Chooses which list drives the gallery: _pictures, holding plain path strings, when true, and
     * _items otherwise.
     */
    private boolean _fromForm = false;
    /**
     * Untyped list parsed from JSON; instantiateItem casts each entry to String.
     */
    private ArrayList _pictures;
    private ArrayList<SynContentResponse> _items;
    /**
     * Page shown first in the gallery; it stays 0 when the extra is missing.
     */
    private int _currentIndexGallery;
    private int _formInputId;

    /**
     * Set only by displayGallery, so _pager is null in single-photo mode, which the share listener
     * checks for.
     */
    private GalleryPagerAdapter _adapter;
    ViewPager _pager;
    HorizontalScrollView _previewGallery;
    LinearLayout _thumbnails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the not-touchable window flag that progressShow sets, so the window accepts
        // touches.
        progressDismiss();

        // getExtras can be null; each helper then catches the resulting exception and returns its
        // default of null, false or 0.
        Bundle args = getIntent().getExtras();
        _photoURL = getPhotoUrlArg(args);
        _photoTitle = getPhotoTitleArg(args);
        _pathPhoto = getPhotoPathArg(args);
        _fromForm = getFromFormArg(args);
        _pictures = getPicturesArg(args);
        _items = getItemsArg(args);
        _currentIndexGallery = getCurrentIndexArg(args);
        _formInputId = getFormInputId(args);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_photo_viewer);

        Tools.setStatusBarColor(this, Color.BLACK);
        setSlideEnabled(false);

        _imageView = (SubsamplingScaleImageView) findViewById(R.id.imageViewPhoto);
        _textViewTitle = (TextView) findViewById(R.id.textview_photo_title);
        _buttonClose = (Button) findViewById(R.id.button_close_photo_viewer);
        _btShare = (IconicsButton) findViewById(R.id.btShare);
        _btDelete = (IconicsButton) findViewById(R.id.btDelete);

        // The delete button appears only in form mode. It removes the picture on the current page
        // from _pictures, then returns the remaining list as JSON, together with _formInputId,
        // under RESULT_OK. For example, deleting page 1 of three pictures returns a two-entry
        // list.
        if (_fromForm) {
            _btDelete.setVisibility(View.VISIBLE);
            _btDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _pictures.remove(_pager.getCurrentItem());
                    Intent intent = new Intent();
                    Gson gson = new Gson();
                    intent.putExtra(ARG_PICTURES, gson.toJson(_pictures));
                    intent.putExtra(ARG_FORM_INPUT_ID, _formInputId);
                    setResult(RESULT_OK, intent);
                    closeActivity();
                }
            });
        }

        _buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // Precedence is URL, then path, then items, then pictures. The title is set here only for
        // single photos; in item mode, displayGallery takes it from the item.
        if (_photoURL != null) {
            if (_photoTitle != null) {
                _textViewTitle.setText(_photoTitle);
            }
            displayPhoto(_photoURL);
        } else if (_pathPhoto != null) {
            if (_photoTitle != null) {
                _textViewTitle.setText(_photoTitle);
            }
            displayPhoto(_pathPhoto);
        } else if (_items != null) {
            displayGallery();
        } else if (_pictures != null) {
            displayGallery();
        }
    }


    public void displayPhoto(String photoURL) {
        _imageView.setVisibility(View.VISIBLE);
        // The view is made visible even when the string is empty, in which case no image is
        // loaded.
        if (Tools.stringNotEmpty(photoURL)) {
            // A null thumbnail marks single-photo mode, so the share URI is stored for page 0.
            formatImage(photoURL, _imageView, null);
        }
    }

    public void displayGallery() {
        _adapter = new GalleryPagerAdapter(this, _fromForm);

        _thumbnails = (LinearLayout) findViewById(R.id.thumbnails);
        _pager = (ViewPager) findViewById(R.id.pager);
        _previewGallery = (HorizontalScrollView) findViewById(R.id.previewGallery);
        _previewGallery.setVisibility(View.VISIBLE);

        // Thumbnail side is the pager's bottom margin minus the strip's padding above and below.
        // For example, a 120 px margin with 10 px padding gives 100 px squares with a 10 px gap to
        // their right.
        int borderSize = _thumbnails.getPaddingTop();
        int thumbnailSize = ((FrameLayout.LayoutParams) _pager.getLayoutParams()).bottomMargin - (borderSize * 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
        params.setMargins(0, 0, borderSize, 0);

        // This relies on the list that matches _fromForm being non-null.
        int count = _fromForm ? _pictures.size() : _items.size();
        if (!_fromForm) {
            SynContentResponse item = _items.get(_currentIndexGallery);
            _textViewTitle.setText(item.title);
        }

        // display a number of thumbnails.
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(params);
            _thumbnails.addView(imageView);
        }

        _pager.setAdapter(_adapter);
        // A limit equal to the page count keeps every page instantiated, so every thumbnail gets
        // filled and every page's share URI gets stored.
        _pager.setOffscreenPageLimit(count);
        _pager.setCurrentItem(_currentIndexGallery);

        _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing
            }

            @Override
            public void onPageSelected(int position) {
                // The title follows the selected page only in item mode; form pictures have no
                // titles.
                if (!_fromForm) {
                    SynContentResponse item = _items.get(position);
                    _textViewTitle.setText(item.title);
                }
            }
        });
    }

    public void formatImage(String photoURL, final SubsamplingScaleImageView imageView, final ImageView thumbView) {
        // The page whose image this is: its thumbnail's index, or 0 for a single photo.
        final int page = thumbView == null ? 0 : _thumbnails.indexOfChild(thumbView);
        // A local file is shown at once. Any other string is treated as a remote URL and
        // downloaded first.
        if (Tools.fileExists(photoURL)) {
            Uri uriMedia = FileProvider.getUriForFile(PhotoViewerActivity.this, "com.solvarix.argens.fileprovider", new File(photoURL));
            setShareButtonListener(page, uriMedia);

            // Gallery page: the image is scaled so that its longer side equals the screen width.
            if (thumbView != null) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int widthIv = size.x;
                // Both sides start at the screen width, and the aspect ratio then shrinks the
                // shorter one.
                int heightIv = size.x;

                Bitmap bitmap = BitmapFactory.decodeFile(photoURL);
                if (bitmap.getHeight() <= bitmap.getWidth()) {
                    float aspectRatio = bitmap.getWidth() /
                            (float) bitmap.getHeight();
                    // Example: on a 1080 px wide screen, a 4000x3000 photo has ratio 1.333 and
                    // becomes 1080x810. A 3000x4000 photo becomes 810x1080.
                    heightIv = Math.round(widthIv / aspectRatio);
                } else {
                    float aspectRatio = bitmap.getHeight() /
                            (float) bitmap.getWidth();
                    widthIv = Math.round(heightIv / aspectRatio);
                }
                bitmap = Tools.getResizedBitmap(bitmap, widthIv, heightIv);
                imageView.setImage(ImageSource.bitmap(bitmap));

                // thumbnail fits within 200 pixels, keeping the aspect ratio
                Bitmap bitmapTn = BitmapFactory.decodeFile(photoURL);
                int widthTn = 200;
                int heightTn = 200;
                if (bitmapTn.getHeight() <= bitmapTn.getWidth()) {
                    float aspectRatio = bitmapTn.getWidth() /
                            (float) bitmapTn.getHeight();
                    // Example: a 4000x3000 photo gives a 200x150 thumbnail.
                    heightTn = Math.round(widthTn / aspectRatio);
                } else {
                    float aspectRatio = bitmapTn.getHeight() /
                            (float) bitmapTn.getWidth();
                    widthTn = Math.round(heightTn / aspectRatio);
                }
                bitmapTn = Tools.getResizedBitmap(bitmapTn, widthTn, heightTn);
                thumbView.setImageBitmap(bitmapTn);
            } else {
                // Single photo: the view loads the file from its path itself instead of taking a
                // pre-scaled bitmap.
                imageView.setImage(ImageSource.uri(photoURL));
            }
        } else {
            // The callback shows the downloaded file, stores its share URI, or shows an alert on
            // failure.
            Tools.downloadFile(getApplicationContext(), photoURL, true, new Tools.IDownloadFile() {
                @Override
                public void response(String filePath, final String errorMessage) {
                    // Success needs both no error message and a returned path; a path that no
                    // longer exists gets its own alert.
                    if (errorMessage == null && filePath != null) {
                        if (Tools.fileExists(filePath)) {
                            Uri uriMedia = FileProvider.getUriForFile(PhotoViewerActivity.this, "com.solvarix.argens.fileprovider", new File(filePath));
                            setShareButtonListener(page, uriMedia);

                            ImageSource source = ImageSource.uri(filePath);
                            imageView.setImage(source);

                            if (thumbView != null) {
                                // Unlike the local case, the thumbnail here is the full decoded
                                // bitmap without resizing.
                                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                thumbView.setImageBitmap(bitmap);
                            }
                        } else {
                            Tools.showAlert(PhotoViewerActivity.this, R.string.alert_photo_title, R.string.alert_photo_msg_no_file);
                        }
                    } else {
                        Tools.showAlert(PhotoViewerActivity.this, R.string.alert_photo_title, R.string.alert_photo_msg);
                    }

                    // Runs after every response, success or failure.
                    progressDismiss();
                }
            });
        }
    }

    /**
     * Builds one zoomable page per entry of whichever list _fromForm selects, and ties each page
     * to the thumbnail at the same index.
     */
    class GalleryPagerAdapter extends PagerAdapter {

        Context _context;
        LayoutInflater _inflater;
        /**
         * Carries the same value as the activity's own _fromForm, which it shadows inside this
         * class.
         */
        boolean _fromForm = false;

        public GalleryPagerAdapter(Context context, boolean fromForm) {
            this._context = context;
            this._inflater = (LayoutInflater) this._context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this._fromForm = fromForm;
        }

        @Override
        public int getCount() {
            return _fromForm ? _pictures.size() : _items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are compared by identity. The cast here and in destroyItem requires the root
            // view of pager_gallery_item to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View viewLayout = _inflater.inflate(R.layout.pager_gallery_item, container, false);
            container.addView(viewLayout);

            // The thumbnail created by displayGallery for this position.
            final ImageView thumbView = (ImageView) _thumbnails.getChildAt(position);
            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) viewLayout.findViewById(R.id.image);

            // Stays empty when the selected list is null; formatImage is then skipped and the page
            // stays blank.
            String mediaURL = "";
            if (_fromForm && _pictures != null) {
                mediaURL = (String) _pictures.get(position);
            } else {
                if (!_fromForm && _items != null) {
                    SynContentResponse item = _items.get(position);
                    // Item mode builds the full image URL from the item's mediaUrl.
                    mediaURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.mediaUrl);
                }
            }

            // A tap on a thumbnail jumps to its page and, in item mode, updates the title.
            // onPageSelected also updates the title when the page actually changes.
            thumbView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d(TAG, "Thumbnail clicked");
                    // set the item as current in the ViewPager when one of the thumbnails is clicked
                    _pager.setCurrentItem(position);
                    if (!_fromForm && _items != null) {
                        SynContentResponse item = _items.get(position);
                        String title = item.title;
                        _textViewTitle.setText(title);
                    }
                }
            });

            if (Tools.stringNotEmpty(mediaURL)) {
                formatImage(mediaURL, imageView, thumbView);
            }

            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((LinearLayout) object);
        }

    }

    /**
     * Each helper reads one extra. On any exception, such as a null Bundle, it logs the message
     * and cause and returns its default.
     */
    public String getPhotoUrlArg(Bundle args) {
        String photoURL = null;

        try {
            photoURL = args.getString(ARG_PHOTO_URL);
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
            }
        }

        return photoURL;
    }

    public String getPhotoTitleArg(Bundle args) {
        String photoTitle = null;

        try {
            photoTitle = args.getString(ARG_TITLE);
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
            }
        }

        return photoTitle;
    }

    public String getPhotoPathArg(Bundle args) {
        String photoPath = null;

        try {
            photoPath = args.getString(ARG_PHOTO_PATH);
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
            }
        }

        return photoPath;
    }

    public boolean getFromFormArg(Bundle args) {
        boolean result = false;

        try {
            // A missing key also yields false.
            result = args.getBoolean(ARG_FROM_FORM);
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
            }
        }

        return result;
    }

    /**
     * Returns null when the extra is absent. Otherwise Gson builds an untyped list, whose entries
     * are Strings when the JSON is an array of strings.
     */
    public ArrayList getPicturesArg(Bundle args) {
        ArrayList result;

        String json = null;
        try {
            json = args.getString(ARG_PICTURES);
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
            }
        }
        result = null;
        if (json != null) {
            Gson gson = new Gson();
            Type entityType = new TypeToken<ArrayList>() {}.getType();
            result = gson.fromJson(json, entityType);
        }

        return result;
    }

    public ArrayList getItemsArg(Bundle args) {
        ArrayList result;

        String json = null;
        try {
            json = args.getString(ARG_ITEMS);
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
            }
        }
        result = null;
        if (json != null) {
            // Only fields of SynContentResponse marked with the Expose annotation are filled from
            // the JSON; all others keep their defaults.
            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Type entityType = new TypeToken<ArrayList<SynContentResponse>>() {}.getType();
            result = gson.fromJson(json, entityType);
        }

        return result;
    }

    public int getCurrentIndexArg(Bundle args) {
        int currentIndex = 0;

        try {
            // A missing key returns null, and unboxing it throws NullPointerException. That
            // exception is caught, so the index stays 0.
            currentIndex = (Integer) args.get(ARG_GALLERY_CURRENT_INDEX);
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
            }
        }

        return currentIndex;
    }

    public int getFormInputId(Bundle args) {
        int formInputId = 0;

        try {
            // Same unboxing path as the gallery index: a missing extra leaves the id at 0.
            formInputId = (Integer) args.get(ARG_FORM_INPUT_ID);
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
            }
        }

        return formInputId;
    }

    /**
     * Keeps the image resolved for the page at this position; the share button sends the image
     * of the page shown when it is tapped.
     */
    private void setShareButtonListener(int position, final Uri uriPhoto) {
        // Each call replaces the listener, but every listener reads _shareUris when tapped, so the
        // latest one serves all pages. A page whose image is not yet resolved shares a null
        // stream.
        _shareUris.put(position, uriPhoto);
        _btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The wildcard type lets any receiving app be offered in the chooser.
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, _shareUris.get(_pager == null ? 0 : _pager.getCurrentItem()));
                // Grants the chosen app access to the FileProvider content URI, which it could not
                // open otherwise.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.tab_name_share)));
            }
        });
    }

    public void progressShow() {
        try {
            // Shows the progress overlay and blocks touches on the window; progressDismiss undoes
            // both.
            SVProgressHUD.showInView(this, false);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception ex) {
            if (ex != null) {
                Log.e(TAG, ex.getMessage() + " || " + ex.getCause());
            }
        }
    }

    public void progressDismiss() {
        SVProgressHUD.dismiss(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

}
