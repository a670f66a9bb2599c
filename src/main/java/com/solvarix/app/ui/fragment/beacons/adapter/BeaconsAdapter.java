/*
 * Adapter that turns a list of beacon responses into rows built from the item_beacon layout, all
 * styled by one shared style response. The constructor stores the context, list and style, and
 * getView reads all three for each row. getView reuses or inflates a row, sets the row height from
 * the style, shows the title and a relative time, then applies the list-item theme.
 */
package com.solvarix.app.ui.fragment.beacons.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynBeaconResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.ViewStyleManager;

import java.util.ArrayList;

public class BeaconsAdapter extends BaseAdapter {

    private Context _context;
    private ArrayList<SynBeaconResponse> _beacons = null;
    private SynStyleResponse _style;

    /**
     * Constructor
     *
     * @param context
     * @param navItems
     */
    public BeaconsAdapter(Context context, ArrayList<SynBeaconResponse> navItems, SynStyleResponse style) {
        this._context = context;
        this._beacons = navItems;
        this._style = style;

        // A null list becomes an empty one, so getCount returns 0 and no row is shown.
        if (_beacons == null) {
            _beacons = new ArrayList<SynBeaconResponse>();
        }
    }

    @Override
    public int getCount() {
        return this._beacons.size();
    }

    @Override
    public Object getItem(int position) {
        return this._beacons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only the position tells rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Only a missing row is inflated; a recycled row keeps its old contents, so each field
        // below is set again on every call.
        if (v == null) {
            v = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_beacon, null);
        }
        SynBeaconResponse beacon = _beacons.get(position);

        LinearLayout llIndicesMain;
        TextView title, subTitle, dateTime;

        llIndicesMain = (LinearLayout) v.findViewById(R.id.llMain);
        title = (TextView) v.findViewById(R.id.item_beacon_title);
        subTitle = (TextView) v.findViewById(R.id.item_beacon_subtitle);
        dateTime = (TextView) v.findViewById(R.id.item_beacon_datetime);

        // cellHeight is in dp, and zero or below falls back to 65, e.g. cellHeight 0 gives
        // getPixelFromDp(context, 65).
        int height = Tools.getPixelFromDp(_context, _style.cellHeight > 0 ? _style.cellHeight : 65);

        RelativeLayout.LayoutParams paramsMain = (RelativeLayout.LayoutParams) llIndicesMain.getLayoutParams();

        paramsMain.height = height;

        llIndicesMain.setLayoutParams(paramsMain);

        // dateDisplay must be non-null; the time is shown relative to now, in abbreviated form.
        CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(_context, beacon.dateDisplay.getTime(), true);

        //---Set values----
        title.setText(beacon.title);
        subTitle.setText(timeAgo);
        // Cleared so a recycled row shows no earlier text here.
        dateTime.setText(null);

        //---------Config Style (Theme)
        ViewStyleManager.setViewStyle(v, _style, ViewStyleManager.ETypeView.LIST_ITEM);
        return v;
    }

}
