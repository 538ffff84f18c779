/*
 * Shows the recommended apps in a grid. Once the view exists, it fills the adapter from
 * MyApplication's current list and registers for updates, and it unregisters when the view is
 * destroyed. Each update is copied into the adapter, which then redraws. The grid's empty view
 * appears whenever the adapter holds no items. Names are set directly, and icons load through the
 * shared ImageLoader from their URLs.
 */
package com.first.screen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.first.screen.application.MyApplication;
import com.first.screen.entity.RecommendApp;
import com.nortatec.screenlock.HotAirBalloonHD.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend page: a grid of MyApplication's recommended apps, kept current through its
 * listener, with EmptyViewOfRecommendApp shown while there are none.
 */
public class MoreAppFragment extends Fragment implements MyApplication.OnRecommendAppListener {

	private RecommendAppAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.grid_recommened_app, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GridView grid = (GridView) view.findViewById(R.id.recommend_app_grid);
		// The grid shows this view in its own place whenever the adapter's count is 0.
		grid.setEmptyView(view.findViewById(R.id.recommend_app_empty_view));
		mAdapter = new RecommendAppAdapter(LayoutInflater.from(view.getContext()));
		grid.setAdapter(mAdapter);
		// The current list is loaded before registering, so the page is filled at once instead of
		// waiting for the next change.
		onNewData(MyApplication.getRecommendApps());
		MyApplication.registerOnRecommendAppListener(this);
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the view goes, because onNewData writes to mAdapter, which only
		// exists while the view does.
		MyApplication.unregisterOnRecommendAppListener(this);
		super.onDestroyView();
	}

	@Override
	public void onNewData(List<RecommendApp> appList) {
		mAdapter.setData(appList);
	}

	/**
	 * Static, so it holds no reference to the fragment.
	 */
	private static class RecommendAppAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final List<RecommendApp> mApps = new ArrayList<RecommendApp>();

		RecommendAppAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		/**
		 * A copy is kept, since the list handed in is the shared one.
		 */
		void setData(List<RecommendApp> apps) {
			mApps.clear();
			// Items are kept in the order and with the duplicates the list had.
			mApps.addAll(apps);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public RecommendApp getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_recommend_app, parent, false);
			}
			RecommendApp app = getItem(position);
			((TextView) convertView.findViewById(R.id.recommend_app_name)).setText(app.getName());
			// The icon is not set here directly; the shared ImageLoader loads it from the URL into
			// this row's ImageView.
			ImageLoader.getInstance().displayImage(app.getIconUrl(),
					(ImageView) convertView.findViewById(R.id.recommend_app_icon));
			return convertView;
		}
	}
}
