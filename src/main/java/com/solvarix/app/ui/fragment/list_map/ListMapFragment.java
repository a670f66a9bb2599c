/*
 * Shows one content item as two swipeable pages, a list and a map, with a two-button segmented bar
 * that is kept in step with the pager. The view is inflated once and then kept, but the pager
 * adapter, bar colours and both listeners are set up again on each onCreateView call. Pressing a
 * button moves the pager, and a page change checks the matching button, so either control can
 * drive the other. Colours come from the style manager's "screen" and "button" styles.
 */
package com.solvarix.app.ui.fragment.list_map;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solvarix.R;
import com.solvarix.app.common.activity.AbstractActivity;
import com.solvarix.app.common.fragment.AbstractFragment;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.styles.ViewStyleManager;
import com.solvarix.app.ui.fragment.list_map.adapter.ListMapPagerAdapter;

import info.hoang8f.android.segmented.SegmentedGroup;

public class ListMapFragment extends AbstractFragment {
	private ListMapPagerAdapter _adapter;
	private ViewPager _viewPager;
	private TabLayout _tabLayout;
	/**
	 * Properties
	 */
	View _rootView;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 *
	 * @param item
	 *            item
	 * @return The new list/map fragment
	 */
	public static ListMapFragment newInstance(SynContentResponse item) {
		ListMapFragment fragment = new ListMapFragment();
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Constructor.
	 */
	public ListMapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateActionBarTitle();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation happens only on the first call. Later calls reuse the same view tree, but the
		// setup below still runs and replaces the adapter and listeners.
		if (_rootView == null) {
			_rootView = inflater.inflate(R.layout.fragment_list_map, container,
					false);
		}
		// Any exception during setup is caught and dropped, and the root view is still returned,
		// possibly without an adapter or listeners attached.
		try {
			super.setRootViewStyle(_rootView);
			// The adapter uses this fragment's child fragment manager, as its pages are nested in
			// it, and gets the same item for both pages.
			_adapter = new ListMapPagerAdapter(getChildFragmentManager(), getActivity(), item);
			_viewPager = (ViewPager) _rootView.findViewById(R.id.pager);
			_viewPager.setAdapter(_adapter);

			SynStyleResponse styleSegmentedBar = AbstractActivity
					.getStyleManager().getStyleByType("segmentedbar");
			ViewStyleManager.setViewStyle(_tabLayout, styleSegmentedBar);
			SynStyleResponse mainStyle = StyleManager.getInstance()
					.getStyleByType("screen");
			SynStyleResponse buttonStyle = StyleManager.getInstance()
					.getStyleByType("button");

			SegmentedGroup segmented = (SegmentedGroup) _rootView.findViewById(R.id.sgTabbar);

			final RadioButton rbList = (RadioButton) _rootView.findViewById(R.id.rbList);
			final RadioButton rbMap = (RadioButton) _rootView.findViewById(R.id.rbMap);

			// Both tint colours come from the style manager: the screen style's icon colour and
			// the button style's text colour. The bar background uses the button style's
			// background colour.
			segmented.setTintColor(StyleManager.getInstance().colorFromColorId(mainStyle.iconColorId), StyleManager.getInstance().colorFromColorId(buttonStyle.textColorId));
			segmented.setBackgroundColor(StyleManager.getInstance().colorFromColorId(buttonStyle.bgColorId));

			rbList.setTextColor(StyleManager.getInstance().colorFromColorId(buttonStyle.textColorId));
			rbMap.setTextColor(StyleManager.getInstance().colorFromColorId(buttonStyle.textColorId));

			segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
					// The button ids map to fixed pages, rbList to page 0 and rbMap to page 1,
					// which matches the adapter's page order. Other ids are ignored, and the true
					// flag animates the scroll.
					if(checkedId == R.id.rbList) {
						_viewPager.setCurrentItem(0, true);
					} else if(checkedId == R.id.rbMap) {
						_viewPager.setCurrentItem(1, true);
					}
				}
			});

			_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Page 0 checks the list button and any other position checks the map button.
					// Both buttons are set each time, so exactly one stays checked.
					if (position == 0) {
						rbList.setChecked(true);
						rbMap.setChecked(false);
					} else {
						rbList.setChecked(false);
						rbMap.setChecked(true);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

		} catch (Exception ignored) {
		}
		return _rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null if view setup has not run or failed before the adapter was created.
		if (_adapter != null){
			_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refreshOnDetach() {
	}
}
