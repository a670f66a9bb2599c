/*
 * Builds ListView rows for content items, reusing convertView when the list offers one. getView
 * sizes the row and a square picture from the style's cellHeight. It can show a distance from
 * currentLocation, then picks an image from preview, icon, banner or media, falling back to a
 * default. For a few content types it shows a favorite star whose state comes from a stored-record
 * query, and it applies the list-item style last. The options come from the second constructor,
 * and because they are public fields they can be changed later; getView reads them on every call.
 */
package com.solvarix.app.ui.fragment.category.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsButton;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.libraries.SquareImageView;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.libraries.location.GPSTracker;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.ViewStyleManager;
import com.solvarix.app.ui.fragment.category.CategoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Category Default Adapter
 */
public class CategoryAdapter extends BaseAdapter
{
	// Graphical
	private Context _context;
	private CategoryFragment _fragment;
	private ArrayList<SynContentResponse> _items;
	private SynStyleResponse _style;
	/**
	 * Tint for generated icons. Neither constructor sets it, so it stays 0 unless the caller
	 * assigns it.
	 */
	public int iconColor;

	// Optional features
	public boolean hasFavorite;
	public boolean hasDistance;
	public boolean imageCircular;
	public Location currentLocation;
	/**
	 * Created once per adapter; getView uses it only to check whether a location can be obtained
	 * before showing distances.
	 */
	GPSTracker gps;

	public CategoryAdapter(Context context, CategoryFragment fragment, ArrayList<SynContentResponse> items,
			SynStyleResponse style)
	{
		// The short form turns off distance, favorites and circular images, and passes no
		// location.
		this(context, fragment, items, false, false, false, null, style);
	}

	public CategoryAdapter(Context context, CategoryFragment fragment, ArrayList<SynContentResponse> items,
			boolean hasDistance, boolean hasFavorite, boolean circular,
			Location currentLocation, SynStyleResponse style)
	{
		this._context = context;
		this._fragment = fragment;
		this._items = items;
		this._style = style;
		this.hasDistance = hasDistance;
		this.hasFavorite = hasFavorite;
		this.imageCircular = circular;
		this.currentLocation = currentLocation;
		this.gps = new GPSTracker(context);

		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		// Rows are inflated only when the ListView has no recycled view to hand back; otherwise
		// the old row is refilled below.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_category, null);
		}

		final SynContentResponse item = this._items.get(position);
		RelativeLayout rlMain = (RelativeLayout) view.findViewById(R.id.rlMain);
		final SquareImageView image = (SquareImageView) view.findViewById(R.id.sivItemCategoryIcon);
		TextView titleView = (TextView) view.findViewById(R.id.tvItemCategoryTitle);
		TextView subtitleView = (TextView) view.findViewById(R.id.tvItemCategorySubtitle);
		final IconicsButton favorite = (IconicsButton) view.findViewById(R.id.ibtFavorite);
		TextView distanceView = (TextView) view.findViewById(R.id.tvItemCategoryDistance);

		// Dynamicly change UI Layout in order to adapt to picture size
		int trueHeight = Tools.getPixelFromDp(this._context, (this._style.cellHeight > 0) ? this._style.cellHeight : 65.0F);
		// Row Height
		RelativeLayout.LayoutParams paramsRow = (RelativeLayout.LayoutParams) rlMain.getLayoutParams();
		// trueHeight is cellHeight in dp when that is positive, or 65 dp otherwise, converted to
		// pixels; the row takes exactly that height.
		paramsRow.height = trueHeight;
		rlMain.setLayoutParams(paramsRow);
		// Picture Height & Width
		RelativeLayout.LayoutParams paramsPicture = (RelativeLayout.LayoutParams) image.getLayoutParams();
		// Width is set to the same value as height, so the picture is a square as tall as the row.
		paramsPicture.height = trueHeight;
		paramsPicture.width = trueHeight;
		image.setLayoutParams(paramsPicture);

		// Distance
		if (this.hasDistance && gps.canGetLocation())
		{
			// Distance is shown only when enabled and the tracker reports that a location can be
			// obtained.
			distanceView.setVisibility(View.VISIBLE);

			// Only if we have a current location
			if (this.currentLocation != null)
			{

				// Both coordinates stay 0 if parsing throws, for example on a null or non-numeric
				// string, because the catch only logs.
				double latitude = 0;
				double longitude = 0;

				// Get Distance Data From Item (Don't forget that the field addressLat is stored as String)
				try
				{
					// Get Item Location data
					latitude = Double.parseDouble(item.addressLat);
					longitude = Double.parseDouble(item.addressLng);
				}
				catch (Exception e)
				{
					Log.d("CategoryAdapter", "" + e.getLocalizedMessage());
				}

				// Text Preparation
				String distanceFormated = "-- km";
				// If Item Location data
				if (latitude != 0 && longitude != 0)
				{
					// Computing the distance between the two locations
					Location newLocation = new Location("item_location");
					// Reached only when both coordinates are non-zero. A 0 in either one,
					// including after a failed parse, leaves the text at "-- km".
					newLocation.setLatitude(latitude);
					newLocation.setLongitude(longitude);
					float distanceFloat = Tools.distanceBetweenTwoLocations(this.currentLocation, newLocation);
					// The distance is truncated to an int before formatting, so 1234.9 becomes
					// 1234.
					distanceFormated = Tools.distanceFormat((int) distanceFloat);
				}
				// Display Text
				distanceView.setText(distanceFormated);
			}
		}
		else
		{
			// Hidden both when distances are turned off and when the tracker cannot get a
			// location.
			distanceView.setVisibility(View.GONE);
		}

		// Apply data
		titleView.setText(item.title);

		if (Tools.stringNotEmpty(item.subtitle))
		{
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(item.subtitle);
		}
		else
		{
			subtitleView.setVisibility(View.GONE);
			// Clearing the text keeps a recycled row from holding the previous item's subtitle.
			subtitleView.setText(null);
		}

		// Source order here is preview, icon, banner, media. The icon comes before banner and
		// media, unlike in the card and tile adapters.
		if (Tools.stringNotEmpty(item.previewUrl))
		{
			String bannerURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.previewUrl);

			if (this.imageCircular)
			{
				Tools.loadImageAsync(_context, bannerURL, Tools.ImageState.Circular, image, true, 0, null);
			}
			else
			{
				Tools.loadImageAsync(_context, bannerURL, Tools.ImageState.CenterCrop, image, true, 0, null);
			}
		}
		else if (Tools.stringNotEmpty(item.iconName))
		{
			// The icon is generated at trueHeight pixels, so it matches the square picture.
			IconicsDrawable imageIcon = Tools.imageIconGenerator(this._context, item.iconName, trueHeight, this.iconColor);
			if (this.imageCircular)
			{
				// Render the icon into a bitmap so it can be displayed as a circular drawable
				Bitmap bitmap = Bitmap.createBitmap(imageIcon.getIntrinsicWidth(), imageIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				// The icon is drawn into a bitmap of its intrinsic size, with bounds set to the
				// whole canvas, because RoundedBitmapDrawable needs a bitmap to clip to a circle.
				Canvas canvas = new Canvas(bitmap);
				imageIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				imageIcon.draw(canvas);

				// Get he drawable like circular
				RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(this._context.getResources(), bitmap);
				circularBitmapDrawable.setCircular(true);

				image.setImageDrawable(circularBitmapDrawable);
			}
			else
			{
				image.setImageDrawable(imageIcon);
			}
		}
		else if (Tools.stringNotEmpty(item.bannerUrl))
		{
			String mediaURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.bannerUrl);
			if (this.imageCircular)
			{
				Tools.loadImageAsync(this._context, mediaURL, Tools.ImageState.Circular, image, true, 0, null);
			}
			else
			{
				Tools.loadImageAsync(this._context, mediaURL, Tools.ImageState.CenterCrop, image, true, 0, null);
			}
		}
		else if (Tools.stringNotEmpty(item.mediaUrl))
		{
			String mediaURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.mediaUrl);
			if (this.imageCircular)
			{
				Tools.loadImageAsync(this._context, mediaURL, Tools.ImageState.Circular, image, true, 0, null);
			}
			else
			{
				Tools.loadImageAsync(this._context, mediaURL, Tools.ImageState.CenterCrop, image, true, 0, null);
			}
		}
		else
		{
			// Used when the item has no image URL and no icon name.
			Tools.loadDefaultPicture(this._context, image);
		}

		int numberSubItems = 0;
		if (item.items != null)
		{
			numberSubItems = item.items.size();
		}
		// The star appears only when favorites are on, distances are off, the item has no sub
		// items, and its type is photo, pdf, video or web, compared ignoring case.
		if (this.hasFavorite && !this.hasDistance && numberSubItems == 0 &&
				(item.type.equalsIgnoreCase("photo") ||
						item.type.equalsIgnoreCase("pdf") ||
						item.type.equalsIgnoreCase("video") ||
						item.type.equalsIgnoreCase("web")))
		{
			favorite.setVisibility(View.VISIBLE);

			if (item.appId < 1)
			{
				// An appId below 1 is overwritten on the item itself with the application's id, so
				// the query below and later uses see that value.
				item.appId = SynApplication.application.identifiant;
			}

			// Get All Favorite
			List<SynContentResponse> items;
			String where;

			// Checking if there is a favorite item
			where = "identifiant = " + item.identifiant + " and app_id = " + item.appId;
			// Any stored record with the same identifiant and app_id marks the item as a favorite,
			// and the filled star is shown; otherwise the outline star is shown.
			items = SynContentResponse.find(SynContentResponse.class, where);
			if (items != null && items.size() > 0)
			{
				favorite.setText("{faw_star}");
			}
			else
			{
				favorite.setText("{faw_star_o}");
			}

			favorite.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Toggling is left to the fragment, which gets the button so it can update the
					// star itself.
					_fragment.actionFavorite(item, favorite);
				}
			});
		}
		else
		{
			favorite.setVisibility(View.GONE);
		}

		// Styling runs after all content is set, treating the whole row as a list item.
		ViewStyleManager.setViewStyle(view, this._style, ViewStyleManager.ETypeView.LIST_ITEM);

		return view;
	}
}
