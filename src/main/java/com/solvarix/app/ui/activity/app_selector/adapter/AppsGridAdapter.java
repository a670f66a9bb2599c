/*
 * Binds each stored application to a card in the selector grid. Each card gets the main color as
 * its background, the title, the Android version and the logo, plus a delete button on every
 * position except the first. Card and delete taps go to the OnCardClickListener registered through
 * setOnCardClickListener, with the tapped view and the adapter position. The listener resolves
 * that position against its own copy of the list.
 */
package com.solvarix.app.ui.activity.app_selector.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynApplicationResponse;

import java.util.List;

public class AppsGridAdapter  extends RecyclerView.Adapter<AppsGridAdapter.AppGripHolder>
{
    private Context _context;
    List<SynApplicationResponse> _apps;
    int _mainColor;
    OnCardClickListener onCardClickListener;

    public AppsGridAdapter(Context context, List<SynApplicationResponse> apps, int mainColor)
    {
        this._context = context;

        // A null list leaves _apps null, and getItemCount then returns 0, so onBindViewHolder is
        // never reached.
        if (apps != null)
            this._apps = apps;

        this._mainColor = mainColor;
    }

    @Override
    public AppGripHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_selector, parent, false);

        return new AppGripHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppGripHolder holder, final int position)
    {
        final SynApplicationResponse app =  this._apps.get(position);

        holder.rlAppInfos.setBackgroundColor(this._mainColor);

        if(app.title != null)
            holder.title.setText(app.title);

        if(app.versionAndroid != null)
            holder.version.setText(app.versionAndroid);

        // The logo URL is built from the application and its themeLogo; without a logo, the
        // default picture is loaded.
        if(app.themeLogo != null) {
            String logoURL = Tools.buildSolvarixPathImageUrl(app, app.themeLogo);
            Tools.loadImageAsync(this._context, logoURL, Tools.ImageState.FitCenter, holder.logo, true, 0, null);
        }
        else
            Tools.loadDefaultPicture(this._context, holder.logo);

        // The listener captures this bind's position and reads onCardClickListener only at tap
        // time, so the listener must be registered before the first tap.
        holder.appItem.setOnClickListener (new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCardClickListener.OnCardClicked(v, position);

            }
        });

        // The first application cannot be deleted
        if(position > 0) {
            // Visibility is set on both branches because holders are recycled; a holder that last
            // showed position 0 would otherwise keep the button hidden.
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener (new OnClickListener()
            {
                @Override
                public void onClick (View v)
                {
                    onCardClickListener.OnButtonDeleteClicked (v, position);

                }
            });
        }
        else
            holder.deleteButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return _apps == null ? 0 : _apps.size();
    }

    /**
     * Looks up each card's views once, when the holder is created, so binding only sets their
     * content.
     */
    public class AppGripHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout rlAppInfos;
        public TextView title;
        public TextView version;
        public ImageView logo;
        public CardView appItem;
        public ImageView deleteButton;

        public AppGripHolder (View view)
        {
            super(view);

            this.appItem = (CardView) view.findViewById(R.id.appItem);
            this.rlAppInfos = (RelativeLayout) view.findViewById(R.id.rlAppInfos);
            this.title = (TextView) view.findViewById(R.id.appTitle);
            this.version = (TextView) view.findViewById(R.id.appVersion);
            this.logo = (ImageView) view.findViewById(R.id.appLogo);
            this.deleteButton = (ImageView) view.findViewById(R.id.appSelectorDeleteButton);
        }
    }

    public void setOnCardClickListener (OnCardClickListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    public interface OnCardClickListener {

        void OnCardClicked(View view, int position);
        void OnButtonDeleteClicked(View view, int position);
    }
}
