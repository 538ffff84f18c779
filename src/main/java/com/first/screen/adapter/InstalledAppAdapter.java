/*
 * Feeds a list view with one row per PackageItem, showing its icon and its name. setData swaps in
 * a whole new list and asks the view to redraw, and getView reuses a recycled row when one is
 * handed in.
 */
package com.first.screen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.first.screen.entity.PackageItem;
import com.nortatec.screenlock.HotAirBalloonHD.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of installed apps, each its icon and its name.
 */
public class InstalledAppAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Starts as an empty list rather than null, so getCount returns 0 before setData is first
	 * called.
	 */
	private List<PackageItem> mData = new ArrayList<PackageItem>();

	public InstalledAppAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<PackageItem> data) {
		// The caller's list itself is stored, so changes the caller makes to it later appear on
		// the next redraw.
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public PackageItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an item only while the list is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent is passed so the row gets the list's layout params, and false keeps it
			// from being attached here.
			convertView = mInflater.inflate(R.layout.item_list_installed_app, parent, false);
		}
		PackageItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(item.getIcon());
		((TextView) convertView.findViewById(R.id.app_name)).setText(item.getName());
		return convertView;
	}
}
