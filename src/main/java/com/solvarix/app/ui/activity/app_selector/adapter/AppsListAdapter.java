/*
 * A ListView adapter that shows each application as its title with the version in parentheses,
 * with the Android identifier underneath. Each row is styled as a list item via ViewStyleManager
 * using the given style. A null list is replaced by an empty one, so getCount returns 0.
 */
package com.solvarix.app.ui.activity.app_selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.services.object.SynApplicationResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.ViewStyleManager;

import java.util.ArrayList;

public class AppsListAdapter extends BaseAdapter
{
    private Context _context;
    private ArrayList<SynApplicationResponse> _applications;
    private SynStyleResponse _style;

    public AppsListAdapter (Context context, ArrayList<SynApplicationResponse> navItems, SynStyleResponse style) {

        this._context = context;
        this._applications = navItems;
        this._style = style;

        if (this._applications == null)
            this._applications = new ArrayList<SynApplicationResponse>();
    }

    @Override
    public int getCount() {
        return this._applications.size();
    }

    @Override
    public Object getItem (int position) {
        return this._applications.get(position);
    }

    @Override
    public long getItemId (int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent)
    {
        View mView = convertView;

        // A recycled row is reused; a new one is inflated without a parent only when none is
        // passed in.
        if (mView == null)
            mView = ((LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_app, null);

        SynApplicationResponse item = this._applications.get(position);

        TextView tvTitle = (TextView) mView.findViewById(R.id.tvItemAppTitle);
        TextView tvSubTitle = (TextView) mView.findViewById(R.id.tvItemAppSubtitle);

        // A title "Demo" with versionAndroid "1.2" reads "Demo (1.2)"; a null field is printed as
        // "null" by string concatenation.
        tvTitle.setText(item.title + " (" + item.versionAndroid + ")");
        tvSubTitle.setText(item.identifierAndroid);


        // Style
        ViewStyleManager.setViewStyle(mView, this._style, ViewStyleManager.ETypeView.LIST_ITEM);

        return mView;
    }
}
