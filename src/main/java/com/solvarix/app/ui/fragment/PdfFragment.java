/*
 * Displays a PDF file stored on the device, whose path arrives in the arguments, with a floating
 * button that shares the file. onCreate reads the path, and onCreateView builds the viewer through
 * initView. onResume and onPause turn screen rotation on and off through the listener, so rotation
 * is allowed only while this screen is in front. A missing file or a failed load shows an alert,
 * and answering it leaves the screen.
 */
package com.solvarix.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.solvarix.R;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;

import java.io.File;

public class PdfFragment extends AbstractFragment {
    /**
     * Argument key for the file path that onCreate reads into pathPdf.
     */
    public static final String  ARG_PATH_PDF = "path_pdf";
    public String pathPdf;
    private FloatingActionButton _fabShare;
    private PDFView _pdfview;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PdfFragment.
     */
    public static PdfFragment newInstance(SynContentResponse item, String pathPdf) {
        // The item goes under the "item" key and the path under ARG_PATH_PDF. Without arguments,
        // pathPdf stays null.
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putString(ARG_PATH_PDF, pathPdf);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pathPdf = getArguments().getString(ARG_PATH_PDF);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which turns rotation back off.
        if(_listener!=null){
            _listener.allowScreenRotation(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pdf, container, false);
        // Errors during setup are swallowed, and whatever part of the view was built is returned.
        try {
            super.setRootViewStyle(rootView);
            initView(rootView);
        } catch (Exception e) {
        }
        return rootView;
    }

    public void initView(View rootView) {
        _pdfview = (PDFView) rootView.findViewById(R.id.pdfview);
        _fabShare = (FloatingActionButton) rootView.findViewById(R.id.fab_share);

        // progressShow runs before the load starts. Both onLoad and onError dismiss it, so each
        // load that finishes or fails ends with the indicator gone.
        if (Tools.fileExists(pathPdf)) {
            progressShow();

            final File filePdf = new File(pathPdf);
            _pdfview.fromFile(filePdf)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            progressDismiss();
                            Activity act = getActivity();
                            // Any answer to the alert, OK or cancel, leaves the screen, because
                            // the callback ignores both flags.
                            Tools.showAlert(getActivity(), act.getResources().getString(R.string.alert_pdf_title), act.getResources().getString(R.string.alert_pdf_msg), new Tools.IAlertCallback() {
                                @Override
                                public void response(boolean cancelClick, boolean okClick) {
                                    getActivity().onBackPressed();
                                }
                            });
                        }
                    })
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            progressDismiss();
                        }
                    })
                    .onPageChange(new OnPageChangeListener() {
                        // The page-change and page-scroll callbacks do nothing.
                        @Override
                        public void onPageChanged(int page, int pageCount) {

                        }
                    })
                    .onPageScroll(new OnPageScrollListener() {
                        @Override
                        public void onPageScrolled(int page, float positionOffset) {

                        }
                    })
                    .load();

            int viewBackgroundColorIcon = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorAccent);
            int iconColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.white);
            // The FAB colours come from the "button" style and fall back to the accent colour and
            // white through the default argument of colorFromColorId.
            SynStyleResponse styleScreen = AbstractActivity.getStyleManager().getStyleByType("button");
            viewBackgroundColorIcon = AbstractActivity.getStyleManager().colorFromColorId(styleScreen.bgColorId, viewBackgroundColorIcon);
            iconColor = AbstractActivity.getStyleManager().colorFromColorId(styleScreen.iconColorId, iconColor);

            _fabShare.setImageDrawable(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_share).color(iconColor).sizeDp(24));
            _fabShare.setBackgroundTintList(ColorStateList.valueOf(viewBackgroundColorIcon));
            _fabShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is shared as a file URI with an e-mail directory MIME type, so the
                    // chooser lists the apps that accept ACTION_SEND for that type. The chooser
                    // title is fixed text.
                    Uri path = Uri.fromFile(filePdf);
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("vnd.android.cursor.dir/email");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                    startActivity(Intent.createChooser(emailIntent, "Partager avec :"));
                }
            });
        } else {
            // When the file is missing, no viewer is loaded, and any answer to the alert goes
            // back.
            Activity act = getActivity();
            Tools.showAlert(getActivity(), act.getResources().getString(R.string.alert_pdf_title), act.getResources().getString(R.string.alert_pdf_msg), new Tools.IAlertCallback() {
                @Override
                public void response(boolean cancelClick, boolean okClick) {
                    getActivity().onBackPressed();
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Rotation is disallowed again as soon as this screen is paused.
        if(_listener!=null){
            _listener.allowScreenRotation(false);
        }
    }

    @Override
    public void refreshOnDetach() {

    }

}
