/*
 * Shows a signature input row: a label, the signature image and a delete row, all wired to the
 * owning fragment's shared state. The image comes from one of two places. A local file path is
 * looked up in the fragment's _multiSignature map by identifiant, and a server-side value is
 * downloaded when no local entry exists. Tapping the image asks for storage permissions and then
 * opens a signature dialog. Saving in that dialog replaces the fragment's map and shows the new
 * image. Each delete handler clears the fragment's responses entry, the displayed bitmap and the
 * delete row.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solvarix.app.ui.fragment.SynSignatureFragment;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ViewHolderSignature extends ViewHolderMain {
    private final TextView tvLabel;
    private final ImageView ivSignature;
    private final LinearLayout llDeleteSignature;
    private final ImageView ivRemove;
    private final TextView tvRemove;

    public ViewHolderSignature(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        this._context = context;
        this.rootView = itemView;
        this.tvLabel = (TextView) this.rootView.findViewById(R.id.tvLabel);
        this.ivSignature = (ImageView) this.rootView.findViewById(R.id.ivSignature);
        this.llDeleteSignature = (LinearLayout) this.rootView.findViewById(R.id.llDeleteSignature);
        this.ivRemove = (ImageView) this.rootView.findViewById(R.id.ivRemove);
        this.tvRemove = (TextView) this.rootView.findViewById(R.id.tvRemove);
        this.fragment = fragment;
    }

    /**
     * A mandatory flag of 1 appends "*" to the label, so a label "Sign" becomes "Sign*". Any other
     * value leaves it unchanged.
     */
    public void bindItem(final SynFormInputsResponse data, int position) {
        String mandatory = "";
        if (data.mandatory == 1) {
            mandatory = "*";
        }
        this.tvLabel.setText(data.label + mandatory);
        this.tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(this.mainStyle.bgColorId));
        // For a disabled form both click listeners are cleared and no image is loaded or set at
        // all.
        if (this.fragment.formIsDisabled) {
            this.ivSignature.setOnClickListener(null);
            this.llDeleteSignature.setOnClickListener(null);
        } else {
            // The icon colour is resolved once per bind and captured by every listener below, so
            // the trash icon and remove text share one colour.
            final int viewBackgroundColorIcon = StyleManager.getInstance().colorFromColorId(this.screenStyle.iconColorId);
            // The local path is used when the server gave no text value or when a local signature
            // already exists for this identifiant. Otherwise the server file is downloaded, so a
            // fresh local signature takes precedence over the stored server one.
            if (data.response.value_text == null || this.fragment._multiSignature.containsKey(data.identifiant)) {
                if (!(this.fragment._multiSignature == null || !this.fragment._multiSignature.containsKey(data.identifiant))) {
                    String path = this.fragment._multiSignature.get(data.identifiant);
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // decodeFile returns null when the path cannot be read or decoded. The alert
                    // drawable then stands in, so the later getWidth/getHeight calls get a bitmap.
                    Bitmap im = BitmapFactory.decodeFile(path, bmOptions);
                    if (im == null) {
                        im = BitmapFactory.decodeResource(this.fragment.getResources(), R.drawable.image_alert);
                    }
                    Bitmap.createBitmap(im.getWidth(), im.getHeight(), Bitmap.Config.ARGB_8888);
                    this.llDeleteSignature.setVisibility(View.VISIBLE);
                    // The trash icon is drawn through Iconics as a FontAwesome glyph at 40dp,
                    // tinted with the captured icon colour.
                    this.ivRemove.setImageDrawable(new IconicsDrawable(this.fragment.getActivity()).icon(FontAwesome.Icon.faw_trash_o).color(viewBackgroundColorIcon).sizeDp(40));
                    this.tvRemove.setTextColor(viewBackgroundColorIcon);
                    // Deleting removes the answer from responses and the local signature, keyed by
                    // the boxed identifiant. It then clears the image and hides the delete row.
                    this.llDeleteSignature.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ViewHolderSignature.this.fragment.responses.remove(Integer.valueOf(data.identifiant));
                            ViewHolderSignature.this.fragment._multiSignature.remove(Integer.valueOf(data.identifiant));
                            ViewHolderSignature.this.ivSignature.setImageBitmap(null);
                            ViewHolderSignature.this.llDeleteSignature.setVisibility(View.GONE);
                        }
                    });
                    // The image is set after the delete listener is wired, so the delete row is
                    // active as soon as the image appears.
                    this.ivSignature.setImageBitmap(im);
                }
            } else {
                // The server value is turned into a full image URL and downloaded. The callback
                // receives a local path, or a non-null message on failure.
                Tools.downloadFile(this.fragment.getContext(), Tools.buildSolvarixPathImageUrl(SynApplication.application, data.response.value_text), true, new Tools.IDownloadFile() {
                    public void response(String url, String message) {
                        // The callback counts as a success only when there is no error message,
                        // the path is non-null and the file exists on disk. Otherwise the row is
                        // left untouched.
                        if (message == null && url != null && Tools.fileExists(url)) {
                            File imgFile = new File(url);
                            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), new BitmapFactory.Options());
                            // The decoded bitmap is passed with its file path to
                            // Tools.rotateImage, and the returned bitmap replaces it.
                            bitmap = Tools.rotateImage(bitmap, url);
                            try {
                                Display display = ViewHolderSignature.this.fragment.getActivity().getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                int width = size.x;
                                // The delete row is only shown when decoding produced a bitmap.
                                if (bitmap != null) {
                                    ViewHolderSignature.this.llDeleteSignature.setVisibility(View.VISIBLE);
                                    ViewHolderSignature.this.ivRemove.setImageDrawable(new IconicsDrawable(ViewHolderSignature.this.fragment.getActivity()).icon(FontAwesome.Icon.faw_trash_o).color(viewBackgroundColorIcon).sizeDp(40));
                                    ViewHolderSignature.this.tvRemove.setTextColor(viewBackgroundColorIcon);
                                    ViewHolderSignature.this.llDeleteSignature.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // This delete handler removes only the responses
                                            // entry. Unlike the other two handlers, it does not
                                            // touch _multiSignature.
                                            ViewHolderSignature.this.fragment.responses.remove(Integer.valueOf(data.identifiant));
                                            ViewHolderSignature.this.ivSignature.setImageBitmap(null);
                                            ViewHolderSignature.this.llDeleteSignature.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                            // This runs whether or not the try block threw, so the downloaded
                            // bitmap is displayed even if setting up the delete row failed.
                            ViewHolderSignature.this.ivSignature.setImageBitmap(bitmap);
                        }
                    }
                });
            }
            this.ivSignature.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This listener shows a dialog titled "Permission" with the permission_denied
                    // message whenever any requested permission is denied. It is combined below
                    // with the custom listener, so on denial both the dialog and the toast appear.
                    MultiplePermissionsListener feedbackViewMultiplePermissionListener = DialogOnAnyDeniedMultiplePermissionsListener.Builder.withContext(ViewHolderSignature.this.fragment.getActivity()).withTitle("Permission").withMessage(R.string.permission_denied).withButtonText(android.R.string.ok).build();
                    Dexter.withActivity(ViewHolderSignature.this.fragment.getActivity()).withPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").withListener(new CompositeMultiplePermissionsListener(new MultiplePermissionsListener() {
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The dialog opens only when no requested permission was denied. Any
                            // denial falls through to the toast.
                            if (report.getDeniedPermissionResponses().size() == 0) {
                                // Setting this static flag marks the form as touched before the
                                // signature dialog opens.
                                FormRecyclerFragment._userHasBeginToFill = true;
                                FragmentTransaction ft = ViewHolderSignature.this.fragment.getActivity().getFragmentManager().beginTransaction();
                                // The dialog receives the fragment's current signature map and
                                // this row's identifiant, so it can save the new signature into
                                // that map under this key.
                                SynSignatureFragment newSignature = SynSignatureFragment.newInstance(ViewHolderSignature.this.fragment._multiSignature, data.identifiant);
                                newSignature.setOnSaveSignatureListener(new SynSignatureFragment.IOnSaveSignatureListener() {
                                    public void onSaveSignature(Bitmap image, HashMap<Integer, String> multisignature) {
                                        // A null saved image is replaced by the alert drawable, so
                                        // the row still shows something and its delete row stays
                                        // usable.
                                        if (image == null) {
                                            image = BitmapFactory.decodeResource(ViewHolderSignature.this.fragment.getResources(), R.drawable.image_alert);
                                        }
                                        ViewHolderSignature.this.llDeleteSignature.setVisibility(View.VISIBLE);
                                        ViewHolderSignature.this.ivRemove.setImageDrawable(new IconicsDrawable(ViewHolderSignature.this.fragment.getActivity()).icon(FontAwesome.Icon.faw_trash_o).color(viewBackgroundColorIcon).sizeDp(40));
                                        ViewHolderSignature.this.tvRemove.setTextColor(viewBackgroundColorIcon);
                                        ViewHolderSignature.this.llDeleteSignature.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                ViewHolderSignature.this.fragment.responses.remove(Integer.valueOf(data.identifiant));
                                                ViewHolderSignature.this.fragment._multiSignature.remove(Integer.valueOf(data.identifiant));
                                                ViewHolderSignature.this.ivSignature.setImageBitmap(null);
                                                ViewHolderSignature.this.llDeleteSignature.setVisibility(View.GONE);
                                            }
                                        });
                                        // The map handed back by the dialog replaces the
                                        // fragment's map outright. Later binds of any signature
                                        // row then read their paths from it.
                                        ViewHolderSignature.this.fragment._multiSignature = multisignature;
                                        ViewHolderSignature.this.ivSignature.setImageBitmap(image);
                                    }
                                });
                                // The dialog is shown on the activity's framework FragmentManager
                                // with the tag "SIGNATURE".
                                newSignature.show(ft, "SIGNATURE");
                                return;
                            }
                            Toast.makeText(ViewHolderSignature.this.fragment.getActivity(), R.string.permission_denied, Toast.LENGTH_LONG).show();
                        }

                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        }
                    }, feedbackViewMultiplePermissionListener)).check();
                }
            });
        }
    }
}
