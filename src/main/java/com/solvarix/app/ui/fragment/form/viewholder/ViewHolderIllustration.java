/*
 * Binds a read-only illustration row made of an optional label and an image. The image is loaded
 * asynchronously from a URL built from the field's `defaultValue`. Tapping the image asks the
 * fragment's listener to display the photo with the label; any exception raised there is logged
 * rather than passed on.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

public class ViewHolderIllustration extends ViewHolderMain {
    private final TextView tvLabel;
    private final ImageView ivIllustration;

    public ViewHolderIllustration(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);
        _context = context;
        rootView = itemView;

        this.tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        this.ivIllustration = (ImageView) rootView.findViewById(R.id.ivIllustration);

        this.fragment = fragment;
    }

    public void bindItem(final SynFormInputsResponse data, int position) {

        // A null label hides the label view; an empty label still shows it.
        if (data.label != null) {
            this.tvLabel.setText(data.label);
            this.tvLabel.setTextColor(StyleManager.getInstance().colorFromColorId(mainStyle.bgColorId));
        } else {
            this.tvLabel.setVisibility(View.GONE);
        }

        // With no `defaultValue`, nothing is loaded and no click listener is attached during this
        // bind.
        if (data.defaultValue != null) {
            final String imgURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, data.defaultValue);
            int animationId = android.R.anim.fade_in;
            // The image is scaled to fit centred and fades in using the platform's `fade_in`
            // animation.
            Tools.loadImageAsync(_context, imgURL, Tools.ImageState.FitCenter, this.ivIllustration, false, animationId, null);

            this.ivIllustration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception from getting the listener or displaying the photo is caught
                    // here and logged under this class's tag.
                    try {
                        fragment.getFragmentListener().displayPhoto(imgURL, data.label);
                    } catch (Exception e) {
                        Log.e("ViewHolderIllustration", e.getLocalizedMessage());
                    }
                }
            });
        }

    }
}
