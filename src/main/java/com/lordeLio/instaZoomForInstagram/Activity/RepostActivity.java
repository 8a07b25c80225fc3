/*
 * Displays one post from the "StoryInfo" extra with repost and save buttons, each branching on
 * isVideo. A video goes by URL to DownloadProgress with its repost flag. A photo is saved from the
 * bitmap the ImageView already shows, through SampleSaver, which reports back through
 * setImageSaved and ShowMessageSaved.
 */
package com.lordeLio.instaZoomForInstagram.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordeLio.instaZoomForInstagram.Async.SampleSaver;
import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.ImageUtil;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the StoryInfo passed in ("OriginalCall" 1 from the app, 2 from the catch screen) and
 * reposts or saves it; a video goes to DownloadProgress.
 */
public class RepostActivity extends AppCompatActivity {

	StoryInfo mSi;
	ImageView mPicture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repost);

		// The extra must be present; without it mSi is null and the next lines throw.
		mSi = getIntent().getParcelableExtra("StoryInfo");
		mPicture = (ImageView) findViewById(R.id.inst_picture);
		((TextView) findViewById(R.id.caption)).setText(mSi.caption);
		ImageUtil.loadImage(this, mPicture, mSi.photoHQ, true);

		findViewById(R.id.repost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSi.isVideo) {
					downloadVideo("yes");
				} else {
					// Repost passes spyMode and repost both true, the one combination
					// setImageSaved shares to Instagram.
					saveImage(true, true);
				}
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSi.isVideo) {
					downloadVideo(null);
				} else {
					saveImage(false, false);
				}
			}
		});
	}

	/**
	 * Hands the video to DownloadProgress; "yes" shares it to Instagram, null only saves it.
	 */
	private void downloadVideo(String repost) {
		Intent i = new Intent(this, DownloadProgress.class);
		i.putExtra("path", mSi.videoHQ);
		i.putExtra("repost", repost);
		i.putExtra("caption", mSi.caption);
		startActivity(i);
	}

	private void saveImage(boolean spyMode, boolean repost) {
		// The photo is saved from what is displayed, so until loading has put a BitmapDrawable in
		// the view the user is asked to wait.
		if (mPicture.getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) mPicture.getDrawable()).getBitmap();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_EZRepost";
			new SampleSaver(this, bitmap, timeStamp, spyMode, repost, mSi.caption, 1, mSi.username).execute(0);
		} else {
			Util.showToast(this, getString(R.string.wait_media));
		}
	}

	/**
	 * Result callback from SampleSaver; a plain save is reported by ShowMessageSaved.
	 */
	public void setImageSaved(boolean imageSaved, String path, boolean spyMode, boolean repost, String caption) {
		// Spy mode without repost does nothing here, unlike MainActivity.setImageSaved, which
		// opens a chooser for it.
		if (!imageSaved) {
			Util.showToast(this, getString(R.string.error));
		} else if (spyMode && repost) {
			Util.copyToClipBoard(this, getString(R.string.caption), caption);
			Util.startShareInstagremIntent(this, caption, path);
		}
	}

	public void ShowMessageSaved(String message) {
		Util.showToast(this, message);
	}
}
