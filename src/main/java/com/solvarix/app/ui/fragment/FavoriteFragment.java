/*
 * Reuses CategoryFragment's list screen and fills its _items with the SynContentResponse rows
 * whose app_id equals the current application's identifiant, with no further filter in this query.
 * newInstance stores the given item under the "item" argument key, and refresh loads only when
 * item is non-null, otherwise it just shows the no-data text. refresh runs on view creation and
 * again from refreshOnDetach.
 */
package com.solvarix.app.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvarix.R;
import com.solvarix.app.SynApplication;
import com.solvarix.app.services.object.SynContentResponse;
import com.solvarix.app.ui.fragment.category.CategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends CategoryFragment {

	public static final String TAG = FavoriteFragment.class.getSimpleName();

	/**
	 * Factory method to generate a new instance of the fragment for the given
	 * item.
	 *
	 * @param item
	 *            The content item passed as argument
	 * @return A new instance of FavoriteFragment
	 */
	public static FavoriteFragment newInstance(SynContentResponse item) {
		FavoriteFragment fragment = new FavoriteFragment();
		Bundle args = new Bundle();
		// Stored under the "item" key so it travels with the fragment's arguments.
		args.putParcelable("item", item);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = this.getString(R.string.menu_item_favorite);
		this.updateActionBarTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=super.onCreateView(inflater, container,
				savedInstanceState);
		try{
			super.setRootViewStyle(rootView);
			refresh();
		}catch(Exception e){}
		return rootView;
	}

	@Override
	public void refresh() {
		if (item != null) {
			progressShow();
			// The list object is reused and cleared instead of replaced, so each refresh starts
			// empty.
			if (this._items == null) {
				this._items = new ArrayList<SynContentResponse>();
			} else {
				this._items.clear();
			}

			try {
				// The query string joins the application identifiant directly into the app_id
				// condition.
				List<SynContentResponse> items = SynContentResponse.find(
						SynContentResponse.class, "app_id = "
								+ SynApplication.application.identifiant);
				if (items != null) {
					for (SynContentResponse content : items) {
						this._items.add(content);
					}
				}
			} catch (Exception e) {
				// A failed query is only logged; the list stays empty and the no-data text is
				// shown.
				if (e != null)
					Log.e(TAG, e.getMessage() + " || " + e.getCause());

			}

			if (this._items.size() <= 0) {
				this._textViewNoData.setVisibility(View.VISIBLE);
			} else {
				this._textViewNoData.setVisibility(View.GONE);
			}
			progressDismiss();
			// Passes the rebuilt _items to the inherited loader after the progress indicator is
			// dismissed.
			super.loadData(true);
		} else {
			this._textViewNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshOnDetach() {
		this.refresh();
	}

}
