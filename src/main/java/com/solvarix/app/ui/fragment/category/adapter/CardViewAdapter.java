/*
 * Turns a list of content items into cards in a RecyclerView. getItemViewType reads each item's
 * styleCard to choose a double or simple layout, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder then fills the shared holder with a picture, a title and a subtitle,
 * and wires the click. The icon tint is resolved once in the constructor from the cell style. Taps
 * are forwarded to the listener registered through setOnCardClickListener, along with the bound
 * position.
 */
package com.solvarix.app.ui.fragment.category.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.libraries.HtmlUtils;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;

import java.util.ArrayList;

/**
 * Template Adapter
 */
public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.CardViewHolder>
{
	/**
	 * One holder type serves both layouts, so each field is found by the same id whichever layout
	 * was inflated.
	 */
	public class CardViewHolder extends RecyclerView.ViewHolder
	{
		public CardView _cv;
		public LinearLayout _llRubricText;
		public ImageView _ivRubricPicture;
		public TextView _tvRubricTitle;
		public TextView _tvRubricSubtitle;

		public CardViewHolder(View view)
		{
			super(view);
			this._cv = (CardView) view.findViewById(R.id.cvRubric);
			this._llRubricText = (LinearLayout) view.findViewById(R.id.llRubricText);
			this._ivRubricPicture = (ImageView) view.findViewById(R.id.ivRubricPicture);
			this._tvRubricTitle = (TextView) view.findViewById(R.id.tvRubricTitle);
			this._tvRubricSubtitle = (TextView) view.findViewById(R.id.tvRubricSubtitle);
		}
	}

	// Const
	private final static String TAG = CardViewAdapter.class.getName();
	/**
	 * View type codes that getItemViewType returns and onCreateViewHolder matches.
	 */
	private static int CARD_VIEW_DOUBLE = 0;
	private static int CARD_VIEW_SIMPLE_TITLE = 1;
	private static int CARD_VIEW_SIMPLE_SUBTITLE = 2;

	// Graphical
	private Context _context;
	/**
	 * The list is held by reference and never copied here, so getItemCount reflects the caller's
	 * list as it is at each call.
	 */
	private ArrayList<SynContentResponse> _items;
	protected SynStyleResponse _styleCell;
	protected int _colorIcon;

	public interface OnCardClickListener
	{
		void OnCardClicked(View view, int position);
	}

	OnCardClickListener onCardClickListener;

	/**
	 * Constructor
	 *
	 * @param context
	 * @param items
	 */
	public CardViewAdapter(Context context, ArrayList<SynContentResponse> items, SynStyleResponse styleCell)
	{
		this._context = context;
		this._items = items;
		this._styleCell = styleCell;
		// With no cell style, color id 0 is what gets passed to the style manager.
		int iconColorId = 0;
		if (this._styleCell != null)
		{
			iconColorId = this._styleCell.iconColorId;
		}
		// Resolved once here, so every icon bound by this adapter gets this same tint.
		this._colorIcon = AbstractActivity.getStyleManager().colorFromColorId(iconColorId);
	}

	@Override
	public int getItemCount()
	{
		return this._items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		int viewType;
		SynContentResponse item = this._items.get(position);
		// The match ignores case, so "Double" or "DOUBLE" selects the double card, while null or
		// any other text falls back to the simple title card.
		if (item.styleCard != null && item.styleCard.equalsIgnoreCase("double"))
		{
			viewType = CARD_VIEW_DOUBLE;
		}
		else
		{
			viewType = CARD_VIEW_SIMPLE_TITLE;
		}
		return viewType;
	}

	@Override
	public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView;
		// Only CARD_VIEW_SIMPLE_TITLE gets the simple layout; every other type, CARD_VIEW_DOUBLE
		// included, gets the double layout.
		if (viewType == CARD_VIEW_SIMPLE_TITLE)
		{
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_view_rubric_simple, parent, false);
		}
		else
		{
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_view_rubric_double, parent, false);
		}

		CardViewHolder svh = new CardViewHolder(itemView);
		return svh;
	}

	@Override
	public void onBindViewHolder(CardViewHolder holder, int position)
	{
		SynContentResponse item = this._items.get(position);

		// Picture, then title, then subtitle; the title and subtitle steps can each make the text
		// container visible.
		setViewHolderPicture(holder, item);
		setViewHolderTitle(holder, item);
		setViewHolderSubtitle(holder, item);
		setViewHolderOnClickListener(holder, position);
	}

	/**
	 * Uses the first non-empty source in the order preview, banner, media, icon, and hides the
	 * picture when none is present.
	 */
	private void setViewHolderPicture(final CardViewHolder holder, SynContentResponse item)
	{
		// A recycled card may have hidden its picture for an earlier item.
		holder._ivRubricPicture.setVisibility(View.VISIBLE);
		// Preview Picture
		if (Tools.stringNotEmpty(item.previewUrl))
		{
			String logoURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.previewUrl);
			Tools.loadImageAsync(this._context, logoURL, Tools.ImageState.CenterCrop, holder._ivRubricPicture, true, 0, null);
		}
		// Or Banner Picture
		else if (Tools.stringNotEmpty(item.bannerUrl))
		{
			String logoURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.bannerUrl);
			Tools.loadImageAsync(this._context, logoURL, Tools.ImageState.CenterCrop, holder._ivRubricPicture, true, 0, null);
		}
		// Or Media Picture
		else if (Tools.stringNotEmpty(item.mediaUrl))
		{
			String logoURL = Tools.buildSolvarixPathImageUrl(SynApplication.application, item.mediaUrl);
			Tools.loadImageAsync(this._context, logoURL, Tools.ImageState.CenterCrop, holder._ivRubricPicture, true, 0, null);
		}
		// Or Icon
		else if (Tools.stringNotEmpty(item.iconName))
		{
			// The icon is drawn at the image view's current height, using the tint resolved in the
			// constructor.
			IconicsDrawable imageIcon = Tools.imageIconGenerator(this._context, item.iconName, holder._ivRubricPicture.getHeight(), this._colorIcon);
			holder._ivRubricPicture.setImageDrawable(imageIcon);
		}
		// Or Nothing
		else
		{
			// GONE rather than INVISIBLE, so the card's layout gives the picture no space.
			holder._ivRubricPicture.setVisibility(View.GONE);
		}
	}

	private void setViewHolderTitle(CardViewHolder holder, SynContentResponse item)
	{
		// Title
		if (item.title != null && !item.title.equalsIgnoreCase("") && !item.title.equalsIgnoreCase(" "))
		{
			holder._tvRubricTitle.setText(item.title);

			holder._tvRubricTitle.setVisibility(View.VISIBLE);
			holder._llRubricText.setVisibility(View.VISIBLE);
		}
	}

	private void setViewHolderSubtitle(final CardViewHolder holder, SynContentResponse item)
	{
		// Subtitle
		boolean isSubtitle = false;
		// The subtitle wins over the content; content is used only when the subtitle is blank by
		// the same test as the title.
		if (item.subtitle != null && !item.subtitle.equalsIgnoreCase("") && !item.subtitle.equalsIgnoreCase(" "))
		{
			holder._tvRubricSubtitle.setText(item.subtitle);
			isSubtitle = true;
		}
		// Or Content
		else if (item.content != null && !item.content.equalsIgnoreCase("") && !item.content.equalsIgnoreCase(" "))
		{
			// On API 24 and above the flagged fromHtml overload is used, and the one-argument form
			// below that. In both cases tags are stripped first, fromHtml decodes what is left,
			// and toString reduces it to plain text with no spans.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				holder._tvRubricSubtitle.setText(Html.fromHtml(HtmlUtils.stringByRemonvingHtmlTags(item.content), Html.FROM_HTML_MODE_LEGACY).toString());
			}
			else
			{
				holder._tvRubricSubtitle.setText(Html.fromHtml(HtmlUtils.stringByRemonvingHtmlTags(item.content)).toString());
			}
			isSubtitle = true;
		}

		if (isSubtitle)
		{
			holder._tvRubricSubtitle.setVisibility(View.VISIBLE);
			if (item.styleCard != null && item.styleCard.equalsIgnoreCase("double"))
			{
				// Adding on post run, the possibility of automatize the number of max lines
				// depending on the container height and the text line height.
				holder._tvRubricSubtitle.post(new Runnable()
				{
					@Override
					public void run()
					{
						int noOfLinesVisible = holder._tvRubricSubtitle.getHeight() / holder._tvRubricSubtitle.getLineHeight();
						holder._tvRubricSubtitle.setMaxLines(noOfLinesVisible);
						holder._tvRubricSubtitle.setEllipsize(TextUtils.TruncateAt.END);
					}
				});
			}

			// Any subtitle text makes the text container visible, even when there is no title.
			holder._llRubricText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder._tvRubricSubtitle.setVisibility(View.GONE);
		}
	}

	private void setViewHolderOnClickListener(final CardViewHolder holder, final int position)
	{
		// The listener is reset on every bind, so the captured position is always the one this
		// holder was last bound to.
		holder._cv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCardClickListener.OnCardClicked(v, position);
			}
		});
	}

	/**
	 * Replaces any earlier listener; cards that are already bound read this field at click time,
	 * so they pick up the new listener.
	 */
	public void setOnCardClickListener(OnCardClickListener onCardClickListener)
	{
		this.onCardClickListener = onCardClickListener;
	}
}
