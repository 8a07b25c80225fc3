/*
 * Shows one picture in a zoomable TouchImageView and offers save, share, repost, bookmark and open
 * actions for it. The picture comes from a StoryInfo extra if present, else from a DownloadStory
 * task for the "url" or "urlprofile" extra. setImage is the entry point that stores a StoryInfo
 * and loads its photoHQ. Save, share and repost read the bitmap from the view and hand it to a
 * SampleSaver. setImageSaved then picks the follow-up from the spyMode and repost flags. The
 * toolbar hides while the picture is zoomed and toggles on double tap.
 */
package com.lordeLio.instaZoomForInstagram.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lordeLio.instaZoomForInstagram.Async.DownloadStory;
import com.lordeLio.instaZoomForInstagram.Async.SampleSaver;
import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.ImageUtil;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;
import com.lordeLio.instaZoomForInstagram.View.TouchImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZoomActivity extends AppCompatActivity{

	MenuItem mActionSave;
	MenuItem mActionRepost;
	MenuItem mActionShare;
	MenuItem mActionBeforeRepost;
	MenuItem mActionOpenInInstagram;
	MenuItem mActionShareUrl;
	MenuItem mActionOpenInBrowser;
	MenuItem mActionBookmarks;
	MenuItem mActionRemoveBookmarks;
	/**
	 * The story currently shown; null until set from the intent or setImage. Every menu action
	 * needs it.
	 */
	StoryInfo mSi;

	private Toolbar mToolbar;
	private TouchImageView image;
	private DecimalFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom);

		mToolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setTitle(null);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Up navigation starts MainActivity and finishes this one, with a left slide animation.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZoomActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		image = (TouchImageView) findViewById(R.id.img);
		image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

			@Override
			public void onMove() {
				image.getScrollPosition();
				image.getZoomedRect();
				float currentZoom = image.getCurrentZoom();
				boolean isZoomed = image.isZoomed();

	            Log.d("zoomblk", ""+isZoomed);
				Log.d("zoomblk", ""+currentZoom);
				// The toolbar follows the zoom state: hidden while zoomed in, shown again at
				// normal scale.
				if (isZoomed) {
					mToolbar.setVisibility(View.GONE);
				} else {
					mToolbar.setVisibility(View.VISIBLE);
				}
			}
		});
		image.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap flips toolbar visibility; returning false reports the tap as not
				// handled.
				if (mToolbar.getVisibility() == View.GONE) {
					mToolbar.setVisibility(View.VISIBLE);
				} else {
					mToolbar.setVisibility(View.GONE);
				}
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});
		// The same routine runs from onNewIntent, so a reused activity reloads its content.
		processExtraData();

	}


	private void processExtraData() {
		Intent intent = getIntent();
		//check that data is exist
		String mUrl = intent.getStringExtra("url");
		String mUrlProfile = intent.getStringExtra("urlprofile");
		mSi = intent.getExtras().getParcelable("StoryInfo");
		// The sources are tried in order: StoryInfo, then url, then urlprofile. An intent carrying
		// both a StoryInfo and a url loads the StoryInfo and starts no download.
		if (mSi != null) {
			ImageUtil.loadImage(this, image, mSi.photoHQ, true);
		}else if (mUrl != null && Util.IsValidUrl(mUrl)) {
			new DownloadStory(this, mUrl, 200, 0).execute();
		}else if (mUrlProfile != null && Util.IsValidUrl(mUrlProfile)) {
			// Same mode 200 as the url branch; the last argument is 1 here and 0 there.
			new DownloadStory(this, mUrlProfile, 200, 1).execute();
		} else {
			Util.showToast(this, getString(R.string.url_no_valid));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, processExtraData would still read the intent the activity was first
		// started with.
		setIntent(intent);
		processExtraData();
	}

	public void setImage(StoryInfo si) {
		// Stores a fresh StoryInfo filled by Util.copyStory, not the caller's object.
		mSi = new StoryInfo();
		Util.copyStory(si, mSi);
		ImageUtil.loadImage(this, image, mSi.photoHQ, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_zoom, menu);
		// Items are kept in fields so the bookmark handlers can swap their visibility later.
		mActionBookmarks = menu.findItem(R.id.action_bookmarks);
		mActionRemoveBookmarks = menu.findItem(R.id.action_remove_bookmarks);
		mActionSave = menu.findItem(R.id.action_save);
		mActionRepost = menu.findItem(R.id.action_repost);
		mActionShare = menu.findItem(R.id.action_share);
		mActionOpenInInstagram = menu.findItem(R.id.action_open_in_instagram);
		mActionOpenInBrowser = menu.findItem(R.id.action_open_in_browser);
		mActionShareUrl = menu.findItem(R.id.action_share_url);
		mActionBeforeRepost = menu.findItem(R.id.action_before_repost);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		// With no story loaded, every item only shows an error toast; the method returns true in
		// all cases.
		if (mSi != null) {
			switch (id) {
				case R.id.action_bookmarks: {
					Util.AddAndSaveStory(mSi);
					Util.showToast(this, getString(R.string.added_to_bookmarks));
					// Swaps add and remove so that only the action that applies next stays
					// visible.
					mActionBookmarks.setVisible(false);
					mActionRemoveBookmarks.setVisible(true);
					break;
				}
				case R.id.action_remove_bookmarks: {
					Util.RemoveAndSaveStory(mSi);
					Util.showToast(this, getString(R.string.removed_from_bookmarks));
					mActionRemoveBookmarks.setVisible(false);
					mActionBookmarks.setVisible(true);
					break;
				}
				case R.id.action_save: {
					// The flag pairs are: save (false, false), share (true, false), repost (true,
					// true).
					saveImage(false, false, mSi.caption, mSi.username);
					break;
				}
				case R.id.action_repost: {
					saveImage(true, true, mSi.caption, mSi.username);
					break;
				}
				case R.id.action_before_repost: {
					// Hands RepostActivity a copy of the story and OriginalCall 1.
					Intent intent = new Intent(this, RepostActivity.class);
					StoryInfo si = new StoryInfo();
					Util.copyStory(mSi, si);
					intent.putExtra("StoryInfo", (Parcelable) si);
					intent.putExtra("OriginalCall", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				}
				case R.id.action_share: {
					saveImage(true, false, mSi.caption, mSi.username);
					break;
				}
				case R.id.action_open_in_instagram: {
					Util.showPhotoInInstagram(this, mSi.link);
					break;
				}
				case R.id.action_open_in_browser: {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mSi.link)));
					break;
				}
				case R.id.action_share_url: {
					Util.startShareIntentForUrl(this, mSi.link, Util.getCaption(this, mSi.username, mSi.caption));
					break;
				}
				default:
					break;
			}
		} else {
			Util.showToast(this, getString(R.string.error));
		}
		return true;
	}

	private void saveImage(boolean spyMode, boolean repost, String caption, String username) {
		Bitmap bitmapInsta = getBitmap(image);
		// A null bitmap means no image is loaded yet, so the user is asked to wait.
		if (bitmapInsta != null) {
			image.buildDrawingCache();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			// The file name is the yyyyMMdd_HHmmss time followed by "_InstaZoom".
			timeStamp = timeStamp + "_InstaZoom";
			SampleSaver sm = new SampleSaver(this, bitmapInsta, timeStamp, spyMode, repost, caption, 200, username);
			sm.execute(0);
		} else {
			Util.showToast(this, getString(R.string.wait_media));
		}
	}

	public void setImageSaved(boolean imageSaved, String path, boolean spyMode, boolean repost, String caption) {
		// Routes by flags: false/false reports the saved path or an error, true/true shares to
		// Instagram, and true/false opens a general share. false/true does nothing.
		if (!spyMode && !repost) {
			if (imageSaved) {
				Util.showToast(this, getString(R.string.media_saved) +path);
			} else {
				Util.showToast(this, getString(R.string.error));
			}
		} else if (spyMode && repost) {
			Util.startShareInstagremIntent(this, caption, path);
			// The clipboard caption is rebuilt from mSi's username and caption, not from the
			// caption parameter.
			Util.copyToClipBoard(this, getString(R.string.caption), Util.getCaption(this, mSi.username, mSi.caption));
		} else if (spyMode && !repost) {
			Util.startShareIntent(this, path, caption);
		}
	}

	/**
	 * Assumes any drawable is a BitmapDrawable; another drawable type would throw
	 * ClassCastException on the cast.
	 */
	private Bitmap getBitmap(ImageView im){
		if (im.getDrawable() != null) {
			if (((BitmapDrawable) im.getDrawable()).getBitmap() != null) {
				return ((BitmapDrawable) im.getDrawable()).getBitmap();
			}
		}
		return null;
	}


}
