/*
 * Shows a dialog where the user draws a signature, writes it to an image file and reports the
 * result through IOnSaveSignatureListener. newInstance puts a map from item id to signature file
 * path, plus the current item id, into the arguments, and onCreateDialog reads them back while
 * building the pad and its three buttons. Saving happens only when the pad has been touched: the
 * item's existing path is reused, or else a new timestamped PNG in Tools.getDir() is recorded in
 * the map. The file is then decoded and passed back with the updated map, so a listener set
 * through setOnSaveSignatureListener is needed for the caller to get anything.
 */
package com.solvarix.app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvarix.R;
import com.solvarix.app.libraries.SynSignature;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.StyleManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * | ------------------------------------------------------------------------------------
 * | Fragment pour signer un formulaire
 * |
 * | -----------------------------------------------------------------------------------
 */
public class SynSignatureFragment extends DialogFragment {

    // Etiquette utilisée pour le log.
    public static final String TAG = SynSignatureFragment.class.getSimpleName();

    // ----------------------------------
    // Variables et objets d'instance
    // ----------------------------------
    SynSignature mSignature;
    Button mClear, mGetSign, mCancel;
    /**
     * The target file, chosen anew on each save click.
     */
    File mypath;
    /**
     * Points at the same container as mContent; this is the view handed to SynSignature.save.
     */
    View mView;
    private LinearLayout mContent;
    /**
     * Item id to signature file path, read from the arguments; save adds or refreshes the current
     * item's entry before handing the map back.
     */
    private HashMap<Integer, String> signatureList;
    private int currentItemId;
    private IOnSaveSignatureListener _listener;
    /**
     * Previously shown signature image, hidden when the pad is cleared.
     */
    private ImageView signatureImageView;

    public interface IOnSaveSignatureListener {
        void onSaveSignature(Bitmap bitmap, HashMap<Integer, String> signatureList);
    }

    /**
     * HashMap is Serializable, which lets the map travel in the arguments bundle.
     */
    public static SynSignatureFragment newInstance(HashMap<Integer, String> signatureList, int itemId) {
        SynSignatureFragment signatureFragment = new SynSignatureFragment();

        final Bundle args = new Bundle();
        args.putInt("ITEM_ID", itemId);
        args.putSerializable("SIGNATURE_LIST", signatureList);
        signatureFragment.setArguments(args);

        return signatureFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme 0 lets DialogFragment choose its default theme for STYLE_NORMAL.
        setStyle(STYLE_NORMAL, 0);
    }

    public void setOnSaveSignatureListener(IOnSaveSignatureListener onSaveSignatureListener) {
        _listener = onSaveSignatureListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.dialog_signature, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(inflatedView);

        // Build the signature pad
        mContent = (LinearLayout) inflatedView.findViewById(R.id.linearLayout);
        mSignature = new SynSignature(inflatedView.getContext(), null);
        mSignature.setBackgroundColor(Color.WHITE);
        // The pad view is created in code and stretched over the whole layout.
        mContent.addView(mSignature, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mClear = (Button) inflatedView.findViewById(R.id.clear);
        mGetSign = (Button) inflatedView.findViewById(R.id.getsign);
        mCancel = (Button) inflatedView.findViewById(R.id.cancel);
        mView = mContent;

        // The navbar background colour becomes the save and cancel text colour; without a navbar
        // style both keep their layout colours.
        final SynStyleResponse mainStyle = StyleManager.getInstance().getStyleByType("navbar");
        if (mainStyle != null) {
            mGetSign.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
            mCancel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
        }

        signatureImageView = (ImageView) inflatedView.findViewById(R.id.iv_signature);

        signatureList = (HashMap<Integer, String>) getArguments().getSerializable("SIGNATURE_LIST");
        currentItemId = getArguments().getInt("ITEM_ID");
        // Read once when the dialog is built; a non-null name means this item already has a file,
        // which the next save writes to again.
        final String fileName = signatureList.get(currentItemId);

        // Set onClick listeners for the buttons
        mClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSignature.clear();
                signatureImageView.setVisibility(View.INVISIBLE);
            }
        });

        mGetSign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An untouched pad saves nothing, but the dialog still closes.
                if (mSignature.isTouch) {
                    if (fileName != null) {
                        mypath = new File("", fileName);
                        signatureList.put(currentItemId, fileName);
                    } else {
                        // Names follow yyyyMMdd_HHmmss.png, so two saves within the same second
                        // get the same name.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                        String imageFileName = timeStamp + ".png";
                        mypath = new File(Tools.getDir(), imageFileName);
                        signatureList.put(currentItemId, mypath.getAbsolutePath());
                    }
                    mView.setDrawingCacheEnabled(true);
                    mSignature.save(getActivity(), mView, mContent, mypath);
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // The written file is read back as ARGB_8888; if decoding yields null,
                        // getWidth throws, the catch logs it, and the listener is not called.
                        Bitmap bitmap = BitmapFactory.decodeFile(mypath.getPath(), options);
                        Bitmap immutableBpm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        // The listener gets the decoded bitmap together with the updated
                        // id-to-path map.
                        _listener.onSaveSignature(bitmap, signatureList);
                    } catch (Exception e) {
                        if (e != null) {
                            Log.e(SynSignatureFragment.TAG, String.format("%s || %s", e.getMessage(), e.getCause()));
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after every save click, whether or not anything was written.
                dismiss();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel closes without changing the map or writing a file.
                dismiss();
            }
        });

        return builder.create();
    }
}
