/*
 * Takes the link passed in the launching intent's "url" extra and offers two repost buttons, each
 * of which checks the link and then starts a DownloadStory task. While the task runs, the action
 * buttons are swapped for a loading layout. When setImageSaved is called, the caption goes to the
 * clipboard and the saved file is sent to the Instagram app. The activity then closes. Cancel
 * simply closes the activity.
 */
package com.lordeLio.instaZoomForInstagram.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordeLio.instaZoomForInstagram.Async.DownloadStory;
import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.Util;
import com.flurry.android.FlurryAgent;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ServiceCatchActivity extends Activity {

	Button mRepostNow;
	Button mRepost;
	Button mCancel;
	/**
	 * Read from the "url" extra and null when that extra is absent; each button checks it with
	 * Util.IsValidUrl before any download starts.
	 */
	String mUrl;
	LinearLayout mLoading;
	LinearLayout mActions;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its font handling applies to this activity's
		// views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_catch);

		mUrl = getIntent().getStringExtra("url");

		mRepost = (Button) findViewById(R.id.repost);
		mRepostNow = (Button) findViewById(R.id.repost_now);
		mCancel = (Button) findViewById(R.id.cancel);
		mLoading = (LinearLayout) findViewById(R.id.loading_layout);
		mActions = (LinearLayout) findViewById(R.id.actions_layout);

		// Starts in the actions state; setOnLoading is the only other place these two layouts
		// change.
		mLoading.setVisibility(View.GONE);
		mActions.setVisibility(View.VISIBLE);

		mRepostNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An invalid or missing link only shows a toast, and the buttons stay visible for
				// another try.
				if (Util.IsValidUrl(mUrl)) {
					// Hides the buttons before the task starts so they cannot be pressed again
					// while it runs.
					setOnLoading(true);
					// Differs from the repost button only in the third argument: 3 here, 2 there.
					new DownloadStory(ServiceCatchActivity.this, mUrl, 3, 0).execute();
				} else {
					Util.showToast(ServiceCatchActivity.this, getString(R.string.url_no_valid));
				}
			}
		});
		mRepost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.IsValidUrl(mUrl)) {
					setOnLoading(true);
					new DownloadStory(ServiceCatchActivity.this, mUrl, 2, 0).execute();
				} else {
					Util.showToast(ServiceCatchActivity.this, getString(R.string.url_no_valid));
				}
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Keeps the two layouts mutually exclusive: true shows loading and hides actions, and false
	 * does the reverse; a null argument would throw on unboxing.
	 */
	public void setOnLoading(Boolean state) {
		mLoading.setVisibility(state ? View.VISIBLE : View.GONE);
		mActions.setVisibility(state ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session is opened in onStart and closed in onStop, so it spans the visible
		// lifetime.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		View view = findViewById(R.id.root_view);
		// Releases drawables under the root view when the activity is destroyed.
		Util.unbindDrawables(view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_service_catch, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only caption and path are read here; the caption is copied to the clipboard before the share
	 * intent is fired.
	 */
	public void setImageSaved(boolean imageSaved, String path, boolean mSpyMode, boolean mRepost, String caption) {
		Util.copyToClipBoard(this, getString(R.string.caption), caption);
		startShareInstagremIntent(caption, path);
	}

	private void startShareInstagremIntent(String caption, String path) {

		if (Util.checkInstagramInstalled(this)) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/*");
			File media = new File(path);
			Uri uri = Uri.fromFile(media);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, caption);
			sharingIntent.setPackage("com.instagram.android");
			startActivity(sharingIntent);
		} else {
			Util.showToast(this, getString(R.string.error_install_instagram));
		}
		// Runs in both branches, so the activity closes whether or not Instagram is installed.
		finish();
	}

}
