/*
 * Binds a read-only text row: the field's default value, or an empty string when it is null, is
 * shown in black, with no mandatory star and no input handling.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

public class ViewHolderLabel extends ViewHolderMain {

    private final TextView tvLabel;

    public ViewHolderLabel(View itemView, FormRecyclerFragment fragment, Context context) {
        super(itemView);

        this._context = context;
        this.rootView = itemView;
        this.fragment = fragment;
        tvLabel = (TextView) rootView.findViewById(R.id.tvLabel);
    }


    @Override
    public void bindItem(SynFormInputsResponse data, int position) {

        String label = "";
        if(data.defaultValue != null)
            label= data.defaultValue;
        tvLabel.setText(label);
        // The color is read through the fragment's activity, so the fragment must be attached when
        // the row is bound.
        tvLabel.setTextColor(ContextCompat.getColor(fragment.getActivity().getApplicationContext(), R.color.black));
    }


}
