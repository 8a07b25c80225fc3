/*
 * Sets up one shared Universal Image Loader the first time it is needed, with five worker threads
 * and default options: a loading drawable while an image loads or when the URI is empty, an error
 * drawable on failure, and caching in memory but not on disc. loadImage moves onto the Activity's
 * UI thread, gets that loader and displays the URL in the view, passing the shared first-display
 * listener.
 */
package com.lordeLio.instaZoomForInstagram.Util;

import android.app.Activity;
import android.widget.ImageView;

import com.lordeLio.instaZoomForInstagram.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageUtil {
	static ImageLoaderConfiguration mConfig;
	static ImageLoader mImageLoader = null;
	public static DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_loading)
			.showImageForEmptyUri(R.drawable.ic_loading)
			.showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(true)
            .cacheOnDisc(false)
            .considerExifParams(true)
			.build();

	public static Util.AnimateFirstDisplayListener mAnimate = new Util.AnimateFirstDisplayListener();
	
	public static ImageLoader getImageLoader(Activity act) {
		if (mImageLoader == null) {
			mConfig = new ImageLoaderConfiguration.Builder(act.getApplicationContext())
            .threadPoolSize(5)
                    .defaultDisplayImageOptions(mDisplayOptions)
                    .build();
		// The config is built from the application context, so the shared loader keeps no
		// reference to the Activity passed in.
		ImageLoader.getInstance().init(mConfig);
		mImageLoader = ImageLoader.getInstance();
		}
		return mImageLoader;
	}
	
	public static void loadImage(final Activity act, final ImageView iv, final String url, final boolean listner) {
	act.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			ImageLoader imageLoader = getImageLoader(act);
			imageLoader.displayImage(url, iv, mAnimate);
		}
	});
	
}
}
