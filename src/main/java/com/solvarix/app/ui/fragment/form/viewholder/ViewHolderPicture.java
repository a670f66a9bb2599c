/*
 * Binds one picture-type form input: a label, two action buttons that ask for camera and storage
 * permissions before handing off to the fragment to capture or import a photo, and a gallery of
 * the input's pictures. The picture lists live in the fragment's _multiPicture map, keyed by input
 * identifier, so they survive reuse of this holder. bindItem seeds that map from the server
 * response text once, then calls displayGallery or deleteGallery. displayGallery creates empty
 * thumbnail views first, then a pager adapter whose instantiateItem fills each page and its
 * thumbnail through formatImage, which uses a local file or downloads the picture first.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.estimote.sdk.repackaged.gson_v2_3_1.com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.activity.PhotoViewerActivity;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderPicture extends ViewHolderMain {
    private final TextView tvLabel;
    private final TextView tvLeft;
    private final TextView tvRight;
    private final LinearLayout llLeft;
    private final LinearLayout llRight;
    private final ImageView ivLeft;
    private final ImageView ivRight;
    private final ProgressBar pbLoad;
    private final LinearLayout _llPreviewGallery;
    private final HorizontalScrollView _previewGallery;
    /**
     * Holds one ImageView per picture, in list order; the pager adapter looks thumbnails up by
     * page index, so the child count must match the picture list.
     */
    private final LinearLayout _thumbnails;
    /**
     * Shows one zoomable page per picture; every page is kept alive (see displayGallery) so that
     * every thumbnail gets filled.
     */
    ViewPager _pager;
    private GalleryPagerAdapter _adapter;
    /**
     * Set when the user removes a photo through the filled-view buttons; from then on bindItem no
     * longer seeds pictures from the server response for this holder, and nothing in this class
     * resets it.
     */
    private boolean photoServerIsRemoved = false;

    public ViewHolderPicture(final View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);

        this._context = context;

        rootView = itemView;

        tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        tvLeft = (TextView) rootView.findViewById(R.id.tvLeft);
        tvRight = (TextView) rootView.findViewById(R.id.tvRight);
        llLeft = (LinearLayout) rootView.findViewById(R.id.llLeft);
        llRight = (LinearLayout) rootView.findViewById(R.id.llRight);
        ivLeft = (ImageView) rootView.findViewById(R.id.ivLeft);
        ivRight = (ImageView) rootView.findViewById(R.id.ivRight);
        pbLoad = (ProgressBar) rootView.findViewById(R.id.pbLoad);

        // Tints the loading spinner with the main style's background color, the same color
        // bindItem gives the label.
        this.pbLoad.getIndeterminateDrawable().setColorFilter(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId), android.graphics.PorterDuff.Mode.MULTIPLY);

        _llPreviewGallery = (LinearLayout) rootView.findViewById(R.id.llPreviewGallery);
        _previewGallery = (HorizontalScrollView) rootView.findViewById(R.id.previewGallery);
        _thumbnails = (LinearLayout) rootView.findViewById(R.id.thumbnails);

        _pager = (ViewPager) rootView.findViewById(R.id.pager);

        this.fragment = fragment;
    }

    /**
     * A disabled form only loses the button listeners; texts, icons and gallery keep whatever the
     * previous bind left. Otherwise the buttons are greyed and detached once the picture count
     * reaches a positive maxValue, and the gallery is shown or cleared.
     */
    public void bindItem(final SynFormInputsResponse data, int position) {

        // Only a mandatory value of exactly 1 adds the asterisk, e.g. label "Photo" becomes
        // "Photo*".
        String mandatory = "";
        if (data.mandatory == 1) {
            mandatory = "*";
        }

        tvLabel.setText(data.label + mandatory);
        tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));

        if (this.fragment.formIsDisabled) {
            llLeft.setOnClickListener(null);
            llRight.setOnClickListener(null);
        } else {
            int viewBackgroundColorIcon = StyleManager.getInstance().colorFromColorId(screenStyle.iconColorId);
            boolean allowPictureAction = true;
            boolean hasPicture = false;
            // Limit check: with maxValue 3, two stored pictures keep the actions enabled and three
            // disable them; a maxValue of 0 or below means no limit. Only pictures already in the
            // map count here, so server pictures seeded further down in this same call are not yet
            // included.
            if (this.fragment._multiPicture.get(data.identifiant) != null && this.fragment._multiPicture.get(data.identifiant).size() > 0) {
                hasPicture = true;
                if (this.fragment._multiPicture.get(data.identifiant).size() < data.maxValue || data.maxValue <= 0) {
                } else {
                    allowPictureAction = false;
                    // Grey replaces the style icon color, and the texts and icons below take it to
                    // show the disabled state.
                    viewBackgroundColorIcon = fragment.getResources().getColor(R.color.greyFieldLabel);
                }
            }

            tvLeft.setText(fragment.getResources().getString(R.string.take_photo));
            tvLeft.setTextColor(viewBackgroundColorIcon);
            tvRight.setText(fragment.getResources().getString(R.string.import_photo));
            tvRight.setTextColor(viewBackgroundColorIcon);

            ivLeft.setImageDrawable(new IconicsDrawable(fragment.getActivity())
                    .icon(FontAwesome.Icon.faw_camera)
                    .color(viewBackgroundColorIcon)
                    .sizeDp(25));
            ivRight.setImageDrawable(
                    new IconicsDrawable(fragment.getActivity())
                            .icon(FontAwesome.Icon.faw_picture_o)
                            .color(viewBackgroundColorIcon)
                            .sizeDp(25));
            // Listeners are always set or cleared explicitly because a recycled holder would
            // otherwise keep the listeners of the row it showed before.
            if (allowPictureAction) {
                setActionClickOnImageViews(llLeft, llRight, data.identifiant);
            } else {
                llLeft.setOnClickListener(null);
                llRight.setOnClickListener(null);
            }

            /** get pictures linked to the object */
            if (data.response.value_text != null && !this.photoServerIsRemoved && !fragment._multiPicture.containsKey(data.identifiant)) {
                // Runs only while the map has no entry for this input and no photo was removed, so
                // server pictures are seeded once and later changes to the map's list are not
                // overwritten. The text is ';'-separated, e.g. "a.jpg;b.jpg" gives two URLs built
                // by Tools.buildSolvarixPathImageUrl.
                ArrayList arrayPictures = new ArrayList<>();
                String[] picturesStr = data.response.value_text.split(";");
                for (String pictureStr : picturesStr) {
                    String pictureURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, pictureStr);
                    arrayPictures.add(pictureURL);
                }
                // An empty result, e.g. from the text ";", is not stored, so the key stays absent
                // and seeding is tried again on the next bind.
                if (arrayPictures.size() > 0) {
                    hasPicture = true;
                    fragment._multiPicture.put(data.identifiant, arrayPictures);
                }
            }

            if (hasPicture) {
                this.displayGallery(data.identifiant);
            } else {
                this.deleteGallery();
            }
        }
    }

    /**
     * Hides both gallery containers and drops the thumbnails; the pager keeps its last adapter.
     */
    public void deleteGallery() {
        this._llPreviewGallery.setVisibility(View.GONE);
        this._previewGallery.setVisibility(View.GONE);
        this._thumbnails.removeAllViews();
    }

    /**
     * Rebuilds the thumbnails and pager for the list stored under inputId; callers must have put a
     * list there, as a missing one fails at size().
     */
    public void displayGallery(final int inputId) {
        final ArrayList pictures = this.fragment._multiPicture.get(inputId);

        this._llPreviewGallery.setVisibility(View.VISIBLE);
        this._previewGallery.setVisibility(View.VISIBLE);
        this._thumbnails.removeAllViews();
        // Each thumbnail gets the strip's top padding as its right margin, so the gaps match the
        // border; thumbnails are 200 by 200 pixels, the same bound formatImage scales bitmaps to.
        int borderSize = this._thumbnails.getPaddingTop();
        int thumbnailSize = 200;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
        params.setMargins(0, 0, borderSize, 0);

        // Placeholders are added before the adapter is set, because instantiateItem fetches the
        // thumbnail at its own page index from _thumbnails.
        for (int i = 0; i < pictures.size(); i++) {
            ImageView thumbView = new ImageView(this._context);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbView.setLayoutParams(params);
            this._thumbnails.addView(thumbView);
        }

        // The adapter gets the map's list object itself, not a copy.
        _adapter = new GalleryPagerAdapter(this._context, pictures, inputId);
        _pager.setAdapter(_adapter);

        // An offscreen limit equal to the picture count keeps every page instantiated, and
        // instantiating a page is what loads its thumbnail; with the default limit of one,
        // thumbnails far from the current page would stay empty until the user swipes near them.
        _pager.setOffscreenPageLimit(pictures.size());
        _pager.setCurrentItem(0);
        // All three callbacks are empty, so page changes trigger nothing.
        _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Both buttons run the same permission flow for the camera and both external storage
     * permissions. Only when none is denied does the left button call fragment.callbackTakePhoto
     * and the right fragment.callbackImportPhoto, each with idItem. The composite passes each
     * report to both listeners, so a denial shows a toast from the callback and a dialog from the
     * dialog listener.
     */
    public void setActionClickOnImageViews(LinearLayout llLeft, LinearLayout llRight, final int idItem) {
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // We define the listener dedicate to a permission denied
                MultiplePermissionsListener dialogMultiplePermissionsListener =
                        DialogOnAnyDeniedMultiplePermissionsListener.Builder
                                .withContext(fragment.getActivity())
                                .withTitle("Permission")
                                .withMessage(R.string.permission_denied)
                                .withButtonText(android.R.string.ok)
                                .build();

                // We define the listener called once the permissions are checked
                MultiplePermissionsListener callbackMultiplePermissionListener = new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.getDeniedPermissionResponses().size() == 0) {
                            fragment.callbackTakePhoto(idItem);
                        } else {
                            Toast.makeText(fragment.getActivity(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                        }
                    }

                    // No rationale is shown and the token is left untouched.
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    }
                };

                // We merge listeners and build the listener
                MultiplePermissionsListener compositePermissionsListener = new CompositeMultiplePermissionsListener(callbackMultiplePermissionListener, dialogMultiplePermissionsListener);

                Dexter.withActivity(fragment.getActivity())
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(compositePermissionsListener).check();
            }
        });

        llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // We define the listener dedicate to a permission denied
                MultiplePermissionsListener dialogMultiplePermissionsListener =
                        DialogOnAnyDeniedMultiplePermissionsListener.Builder
                                .withContext(fragment.getActivity())
                                .withTitle("Permission")
                                .withMessage(R.string.permission_denied)
                                .withButtonText(android.R.string.ok)
                                .build();

                // We define the listener called once the permissions are checked
                MultiplePermissionsListener callbackMultiplePermissionListener = new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.getDeniedPermissionResponses().size() == 0) {
                            fragment.callbackImportPhoto(idItem);
                        } else {
                            Toast.makeText(fragment.getActivity(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    }
                };

                // We merge listeners and build the listener
                MultiplePermissionsListener compositePermissionsListener = new CompositeMultiplePermissionsListener(callbackMultiplePermissionListener, dialogMultiplePermissionsListener);

                Dexter.withActivity(fragment.getActivity())
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(compositePermissionsListener).check();
            }
        });
    }

    /**
     * Alternative bindings for a view that already holds a photo: the left button opens it through
     * fragment.openPhoto with the given title; the right clears ivLeft, raises
     * photoServerIsRemoved and asks the fragment to remove the photo.
     */
    public void setActionClickOnFilledImageViews(LinearLayout llLeft, LinearLayout llRight, final int idItem, final String title) {
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openPhoto(idItem, title);
            }
        });

        llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivLeft.setImageBitmap(null);
                // Without this flag, a later bind that finds no map entry for the input would
                // reseed the server pictures.
                photoServerIsRemoved = true;
                fragment.removePhoto(idItem);
            }
        });
    }

    /**
     * Shows photoURL in the zoomable page view and, when thumbView is given, a thumbnail whose
     * longer side is 200 pixels. A path that exists as a file is used at once; anything else goes
     * to Tools.downloadFile, whose callback repeats the same steps with the returned path.
     */
    public void formatImage(String photoURL, final SubsamplingScaleImageView imageView, final ImageView thumbView) {
        if (Tools.fileExists(photoURL)) {
            Bitmap bitmap = null;
            // The zoomable view loads the image from the path itself; the full bitmap is decoded
            // only to build the thumbnail.
            ImageSource imageSource = ImageSource.uri(photoURL);
            imageView.setImage(imageSource);
            if (thumbView != null) {
                bitmap = BitmapFactory.decodeFile(photoURL);
            }
            if (bitmap != null) {
                int desiredWidth = 200;
                int desiredHeight = 200;
                float factor;

                // Keeps the aspect ratio inside 200 by 200: a 4000x3000 landscape gives factor
                // 1.333 and height round(200 / 1.333) = 150, so 200x150; a 3000x4000 portrait
                // gives width 150, so 150x200; a square stays 200x200.
                if (bitmap.getHeight() <= bitmap.getWidth()) {
                    factor = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                    desiredHeight = Math.round(desiredWidth / factor);
                } else {
                    factor = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                    desiredWidth = Math.round(desiredHeight / factor);
                }

                bitmap = Tools.getResizedBitmap(bitmap, desiredWidth, desiredHeight);

                thumbView.setImageBitmap(bitmap);
            } else {
                Tools.showAlert(_context, R.string.alert_photo_title, R.string.alert_photo_msg_no_file);
            }
        } else {
            // The callback runs when the download finishes; this method has already returned, so
            // the views stay empty until then.
            Tools.downloadFile(this.fragment.getActivity().getApplicationContext(), photoURL, true, new Tools.IDownloadFile() {
                @Override
                public void response(String filePath, String errorMessage) {
                    // An error message, a null path or a missing file skips every update and shows
                    // no alert, leaving the page and thumbnail blank.
                    if (errorMessage == null && filePath != null && Tools.fileExists(filePath)) {
                        ImageSource imageSource = ImageSource.uri(filePath);
                        imageView.setImage(imageSource);
                        if (thumbView != null) {
                            Bitmap bitmap = null;
                            bitmap = BitmapFactory.decodeFile(filePath);
                            if (bitmap != null) {
                                int desiredWidth = 200;
                                int desiredHeight = 200;
                                float factor;
                                if (bitmap.getHeight() <= bitmap.getWidth()) {
                                    factor = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                                    desiredHeight = Math.round(desiredWidth / factor);
                                } else {
                                    factor = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                                    desiredWidth = Math.round(desiredHeight / factor);
                                }

                                bitmap = Tools.getResizedBitmap(bitmap, desiredWidth, desiredHeight);

                                thumbView.setImageBitmap(bitmap);
                            } else {
                                Tools.showAlert(_context, R.string.alert_photo_title, R.string.alert_photo_msg_no_file);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * One page per picture URL; each page is tied to the thumbnail at the same index in
     * _thumbnails, and _inputId travels to the photo viewer.
     */
    class GalleryPagerAdapter extends PagerAdapter {

        Context _context;
        ArrayList _pictures;
        int _inputId;
        LayoutInflater _inflater;

        public GalleryPagerAdapter(Context context, ArrayList pictures, int inputId) {
            this._context = context;
            this._inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this._pictures = pictures;
            this._inputId = inputId;
        }

        @Override
        public int getCount() {
            return this._pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the root view instantiateItem returns; the cast
            // requires that root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching, then added by hand, so the same root view can be
            // returned as the page key.
            View itemView = this._inflater.inflate(R.layout.pager_gallery_item, container, false);
            container.addView(itemView);
            // Relies on displayGallery having added one thumbnail per picture before this adapter
            // was set; a shorter strip would give null here and fail at setOnClickListener.
            final ImageView thumbView = (ImageView) _thumbnails.getChildAt(position);
            final String pictureUrl = (String) _pictures.get(position);

            // Open the photo viewer at this thumbnail's position
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress indicator is shown before the viewer starts. The full list
                    // travels as JSON, and the result returns to the fragment under
                    // REQUEST_GALLERY.
                    fragment.progressShow();
                    Intent photoActivity = new Intent(fragment.getActivity(), PhotoViewerActivity.class);
                    Gson gson = new Gson();
                    photoActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    photoActivity.putExtra("pictures", gson.toJson(_pictures));
                    photoActivity.putExtra("inputId", _inputId);
                    photoActivity.putExtra("from_form", true);
                    photoActivity.putExtra("currentGalleryIndex", position);
                    fragment.startActivityForResult(photoActivity, FormRecyclerFragment.REQUEST_GALLERY);
                }
            });

            final SubsamplingScaleImageView photoView = (SubsamplingScaleImageView) itemView.findViewById(R.id.image);

            // An empty URL leaves both the page and its thumbnail blank instead of going to
            // formatImage.
            if (Tools.stringNotEmpty(pictureUrl)) {
                formatImage(pictureUrl, photoView, thumbView);
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the page is removed; the thumbnail keeps its bitmap and click listener.
            container.removeView((LinearLayout) object);
        }

    }
}
