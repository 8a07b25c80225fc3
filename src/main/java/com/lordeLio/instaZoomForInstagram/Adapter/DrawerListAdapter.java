/*
 * Shows the navigation drawer's rows, one per ItemDrawerListAdapter entry, by filling a row layout
 * with that entry's title and icon. Each row view is inflated once and then reused for later
 * positions.
 */
package com.lordeLio.instaZoomForInstagram.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.ItemDrawerListAdapter;

import java.util.List;

public class DrawerListAdapter extends ArrayAdapter<ItemDrawerListAdapter> {

	public DrawerListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public DrawerListAdapter(Context context, int resource,
			List<ItemDrawerListAdapter> items) {
		super(context, resource, items);
	}

	/**
	 * Reuses convertView when the list hands one back, so item_row is inflated only for new rows.
	 * When getItem returns null, the view is returned unchanged and keeps whatever an earlier
	 * position put in it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.item_row, null);
		}

		ItemDrawerListAdapter p = getItem(position);
		if (p != null) {
			TextView rowText = (TextView) v.findViewById(R.id.rowText);
			ImageView rowIcon = (ImageView) v.findViewById(R.id.rowIcon);

			rowText.setText(p.mTitle);
			rowIcon.setImageResource(p.mIcon);
		}
		return v;
	}

}
