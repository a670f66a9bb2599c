/*
 * Fills grid tiles, each with a square picture and a title label. getView reuses or inflates a
 * tile and passes the adapter's categoryType to the square image view. It styles the label with
 * the "image_label" style, looked up on each call. It then picks the picture source by the item's
 * own categoryType: list_full_preview items prefer banner, media, preview, then icon, and all
 * others prefer preview, banner, media, then icon. A default picture is the final fallback.
 */
package com.solvarix.app.ui.fragment.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.SquareImageView;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.ViewStyleManager;

import java.util.ArrayList;

/**
 * Grid Adapter
 */
public class TileAdapter extends BaseAdapter
{
	private Context _context;
	private ArrayList<SynContentResponse> _items;
	/**
	 * Tint for generated icons; the constructor does not set it, so it stays 0 unless the caller
	 * assigns it.
	 */
	public int iconColor;
	public String categoryType = "grid_columns";

	public TileAdapter(Context context, ArrayList<SynContentResponse> items, String type)
	{
		this._context = context;
		this._items = items;
		// The constructor argument replaces the "grid_columns" default, even when the argument is
		// null.
		this.categoryType = type;

		// A null list becomes an empty one, so getCount returns 0.
		if (this._items == null)
			this._items = new ArrayList<SynContentResponse>();
	}

	@Override
	public int getCount()
	{
		return this._items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this._items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every tile reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_tile, null);
		}

		final SynContentResponse item = this._items.get(position);
		SquareImageView image = (SquareImageView) view.findViewById(R.id.tile_picture);
		TextView titleView = (TextView) view.findViewById(R.id.tile_text);

		// Set on every bind, so a recycled tile always carries this adapter's type.
		image.categoryType = this.categoryType;

		// Specific Styling
		SynStyleResponse styleImageLabel = AbstractActivity.getStyleManager().getStyleByType("image_label");

		// Style the UI Item Components
		ViewStyleManager.setViewStyle(titleView, styleImageLabel);

		// Apply data
		titleView.setText(item.title);

		// The check ignores case and uses the item's categoryType, not the adapter's, to choose
		// the source order.
		if (item.categoryType.equalsIgnoreCase("list_full_preview"))
		{
			if (Tools.stringNotEmpty(item.bannerUrl))
			{
				String bannerURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.bannerUrl);
				Tools.loadImageAsync(this._context, bannerURL, Tools.ImageState.CenterCrop, image, true, 0, null);
			}
			else if (Tools.stringNotEmpty(item.mediaUrl))
			{
				String bannerURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.mediaUrl);
				Tools.loadImageAsync(this._context, bannerURL, Tools.ImageState.CenterCrop, image, true, 0, null);
			}
			else if (Tools.stringNotEmpty(item.previewUrl))
			{
				String bannerURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.previewUrl);
				Tools.loadImageAsync(this._context, bannerURL, Tools.ImageState.CenterCrop, image, true, 0, null);
			}
			else if (Tools.stringNotEmpty(item.iconName))
			{
				// This icon overload takes the image view itself rather than a height.
				IconicsDrawable imageIcon = Tools.imageIconGenerator(this._context, item.iconName, image, this.iconColor);
				image.setImageDrawable(imageIcon);
			}
			else
			{
				// Used when the item has no image URL and no icon name.
				Tools.loadDefaultPicture(this._context, image);
			}
		}
		else
		{
			// Preview Picture
			if (Tools.stringNotEmpty(item.previewUrl))
			{
				String bannerURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.previewUrl);
				Tools.loadImageAsync(this._context, bannerURL, Tools.ImageState.CenterCrop, image, true, 0, null);
			}
			// Or Banner Picture
			else if (Tools.stringNotEmpty(item.bannerUrl))
			{
				String bannerURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.bannerUrl);
				Tools.loadImageAsync(this._context, bannerURL, Tools.ImageState.CenterCrop, image, true, 0, null);
			}
			// Or Media Picture
			else if (Tools.stringNotEmpty(item.mediaUrl))
			{
				String bannerURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.mediaUrl);
				Tools.loadImageAsync(this._context, bannerURL, Tools.ImageState.CenterCrop, image, true, 0, null);
			}
			// Or Icon
			else if (Tools.stringNotEmpty(item.iconName))
			{
				IconicsDrawable imageIcon = Tools.imageIconGenerator(this._context, item.iconName, image, this.iconColor);
				image.setImageDrawable(imageIcon);
			}
			// Or Nothing
			else
			{
				Tools.loadDefaultPicture(this._context, image);
			}
		}

		return view;
	}

}
