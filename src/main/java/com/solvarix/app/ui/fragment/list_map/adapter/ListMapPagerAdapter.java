/*
 * Gives the list/map pager exactly two pages, both built from the same content item. Position 0 is
 * a category list created with the "list_distance" argument, and every other position is a map of
 * the item. The context is kept only to look up page titles, which follow the same page order.
 */
package com.solvarix.app.ui.fragment.list_map.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solvarix.R;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.ui.fragment.MapFragment;
import com.solvarix.app.ui.fragment.category.CategoryFragment;

public class ListMapPagerAdapter extends FragmentStatePagerAdapter {

	/** Properties **/
	final int PAGE_COUNT = 2;
	private SynContentResponse item;
	private Context context;

	/** Constructor **/
	public ListMapPagerAdapter(FragmentManager fm, Context context,
			SynContentResponse item) {
		super(fm);
		this.item = item;
		this.context = context;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 must stay the list page, because the hosting fragment's radio buttons map
		// rbList to page 0 and rbMap to page 1.
		if (position == 0) {
			return CategoryFragment.newInstance(item, "list_distance");
		} else {
			return MapFragment.newInstance(item);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return context.getString(R.string.list);
		} else {
			return context.getString(R.string.title_activity_maps);
		}
	}

	@Override
	public void destroyItem(ViewGroup viewPager, int position, Object object) {
		viewPager.removeView((View) object);
	}

}
