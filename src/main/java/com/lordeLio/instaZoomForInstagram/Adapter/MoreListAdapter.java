/*
 * Lists other apps as rows showing each one's icon, title and description, plus one button per
 * row. The button depends on whether the app is installed on the device: it opens the app if
 * present, and otherwise sends the user to its Play Store page. The stored Context is used for
 * resources, the install check and both actions.
 */
package com.lordeLio.instaZoomForInstagram.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.ItemMoreListAdapter;
import com.lordeLio.instaZoomForInstagram.Util.Util;

import java.util.List;

public class MoreListAdapter extends ArrayAdapter<ItemMoreListAdapter> {

	Context mContext;

	public MoreListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = context;
	}

	public MoreListAdapter(Context context, int resource,
			List<ItemMoreListAdapter> items) {
		super(context, resource, items);
		mContext = context;
	}

	/**
	 * NewApi is suppressed because setBackground is only reached on API 16 and above, behind the
	 * SDK check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused, so the button's background, text and listener are all set
		// again on every call to match the current item.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.item_more_row, null);
		}

		final ItemMoreListAdapter p = getItem(position);
		if (p != null) {
			ImageView app_icon = (ImageView) v.findViewById(R.id.app_icon);
			TextView app_title = (TextView) v.findViewById(R.id.app_title);
			TextView app_content = (TextView) v.findViewById(R.id.app_content);
			Button bt_app_install = (Button) v
					.findViewById(R.id.bt_app_install);

			app_icon.setImageResource(p.mIcon);
			app_title.setText(p.mTitle);
			app_content.setText(p.mContent);

			// If the app is installed show an open button, otherwise an
			// install button
			if (p.isInstalled(mContext)) {
				int sdk = android.os.Build.VERSION.SDK_INT;
				// setBackground exists only from Jelly Bean (API 16); older devices take the older
				// setBackgroundDrawable call with the same drawable.
				if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
					bt_app_install.setBackgroundDrawable(mContext
							.getResources().getDrawable(
									R.drawable.btn_background));
				else
					bt_app_install.setBackground(mContext.getResources()
							.getDrawable(R.drawable.btn_background));

				bt_app_install.setText(mContext.getString(R.string.open));
				bt_app_install.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts the given activity of the installed package through Util.openApp.
						Util.openApp(mContext, p.mPackage, p.mActivityName);
					}
				});
			} else {
				int sdk = android.os.Build.VERSION.SDK_INT;
				if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
					bt_app_install.setBackgroundDrawable(mContext
							.getResources().getDrawable(
									R.drawable.btn_install));
				else
					bt_app_install.setBackground(mContext.getResources()
							.getDrawable(R.drawable.btn_install));

				// Uninstalled apps get the install background and the free label; the click opens
				// the package's Play Store page.
				bt_app_install.setText(mContext.getString(R.string.free));
				bt_app_install.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.openPlayStoreApp(mContext, p.mPackage);
					}
				});
			}
		}
		return v;
	}

}
