/*
 * Renders NavDrawerItem rows for the navigation drawer, sizing each row from the menu style's cell
 * height and highlighting a single selected position. The item list is kept as passed, so it is
 * the same list object the caller built.
 */
package com.solvarix.app.ui.activity.navigation_drawer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvarix.R;
import com.solvarix.app.libraries.NavDrawerItem;
import com.solvarix.app.libraries.SquareImageView;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.ViewStyleManager;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter {

    Context _context;
    ArrayList<NavDrawerItem> _navItems;
    /**
     * Defaults to 0, so the first row is highlighted until setPositionSelected is called.
     */
    private int _position;
    private SynStyleResponse _style;

    public DrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems,
                             SynStyleResponse style) {
        this._context = context;
        this._navItems = navDrawerItems;
        this._style = style;
        // A null list is replaced with an empty one, so getCount returns 0 instead of failing.
        if (this._navItems == null) {
            this._navItems = new ArrayList<NavDrawerItem>();
        }
    }

    public void setPositionSelected(int position) {
        this._position = position;
        // The redraw moves the grey highlight to the new row.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this._navItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this._navItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so a reused view still carries the previous row's backgrounds. The
        // highlight code below therefore resets them in both branches.
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_drawer, null);
        }

        NavDrawerItem item = _navItems.get(position);

        RelativeLayout rlMain = (RelativeLayout) convertView.findViewById(R.id.rlMain);
        TextView titleView = (TextView) convertView.findViewById(R.id.tvDrawerItemTitle);
        RelativeLayout rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
        SquareImageView iconView = (SquareImageView) convertView.findViewById(R.id.sivDrawerItemIcon);

        // The row height in dp is cellHeight divided by 1.8, or 65 when cellHeight is not
        // positive. For example, a cellHeight of 90 gives 50 dp, which is then converted to
        // pixels. That height is used for the row and also as the icon's width and height, keeping
        // the icon square.
        int trueHeight =  Tools.getPixelFromDp(_context, _style.cellHeight > 0 ? (float)(_style.cellHeight / 1.8) :  65);
        RelativeLayout.LayoutParams paramsRLMain = (RelativeLayout.LayoutParams) rlMain.getLayoutParams();
        paramsRLMain.height = trueHeight;
        rlMain.setLayoutParams(paramsRLMain);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        params.height = trueHeight;
        params.width = trueHeight;
        iconView.setLayoutParams(params);

        // Draw cell data
        titleView.setText(item.title);
        // Icon precedence is a resource id, then a preview URL, then a drawable, and otherwise the
        // default picture.
        if (item.icon > 0) {
            iconView.setImageResource(item.icon);
        } else if (item.previewUrl != null) { // Load the img by URL
            // Icons loaded by URL are resized to cell_image_square_size, which overrides the
            // style-based square size set above.
            final int iconSizeDp = (int) _context.getResources().getDimension(R.dimen.cell_image_square_size);
            iconView.getLayoutParams().height = iconSizeDp;
            iconView.getLayoutParams().width = iconSizeDp;
            iconView.requestLayout();

            Tools.loadImageAsync(_context, item.previewUrl, Tools.ImageState.FitCenter, iconView, true, 0, null);
        } else if (item.image != null) {
            iconView.setImageDrawable(item.image);
        } else {
            Tools.loadDefaultPicture(_context, iconView);
        }

        // Generate style
        ViewStyleManager.setViewStyle(convertView, _style, ViewStyleManager.ETypeView.LIST_ITEM);

        if (position == _position) {
            rlMain.setBackgroundColor(Color.LTGRAY);
            rlContent.setBackgroundColor(Color.LTGRAY);

            titleView.setTextColor(Color.WHITE);
            titleView.setBackgroundColor(Color.LTGRAY);
            iconView.setBackgroundColor(Color.LTGRAY);
        } else {
            rlMain.setBackgroundColor(Color.TRANSPARENT);
            rlContent.setBackgroundColor(Color.TRANSPARENT);

            titleView.setBackgroundColor(Color.TRANSPARENT);
            iconView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

}
