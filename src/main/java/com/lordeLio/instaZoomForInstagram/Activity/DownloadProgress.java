/*
 * Streams a video from the URL in the "path" extra to a timestamped .mp4 in the app folder on an
 * AsyncTask, then acts on the "repost" extra and closes the screen. onCreate builds the target
 * path and starts Download. doInBackground copies the bytes and publishes percentages, which
 * onProgressUpdate shows on the bar and the label on the UI thread. onPostExecute reads the extras
 * again, picks a share or a toast, and finishes.
 */
package com.lordeLio.instaZoomForInstagram.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.Debug;
import com.lordeLio.instaZoomForInstagram.Util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Downloads the video at the "path" URL into the app folder, then shares it to Instagram
 * ("repost" "yes"), to a chooser ("yess"), or reports it saved.
 */
public class DownloadProgress extends AppCompatActivity {

	ProgressBar mProgress;
	TextView mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_progress);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mText = (TextView) findViewById(R.id.progress_text);

		// The ".mp4" ending matters later: Util.getShareIntent picks the video MIME type from it.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_InstaZoom.mp4";
		new Download(getIntent().getStringExtra("path"), Util.getAppDataPath() + name).execute();
	}

	class Download extends AsyncTask<Void, Integer, Boolean> {
		String mUrl;
		String mPath;

		Download(String url, String path) {
			mUrl = url;
			mPath = path;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// FileOutputStream cannot create missing parent folders, so the folder is made
				// first; on an existing folder mkdirs just returns false.
				new File(Util.getAppDataPath()).mkdirs();
				URLConnection connection = new URL(mUrl).openConnection();
				// -1 when the server sends no length; then no progress is published and the bar
				// stays where it was.
				int length = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(mPath);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
						done += n;
						if (length > 0) {
							// done is a long so done * 100 cannot overflow int; e.g. 4,096,000 of
							// 8,192,000 bytes gives 409,600,000 / 8,192,000 = 50.
							publishProgress((int) (done * 100 / length));
						}
					}
				} finally {
					in.close();
					out.close();
				}
				return true;
			} catch (Exception e) {
				Debug.e("DownloadProgress", "download failed " + mUrl, e);
				// Removes the partial file so a failed download leaves no half-written video under
				// the name.
				new File(mPath).delete();
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgress.setProgress(values[0]);
			mText.setText(values[0] + "%");
		}

		@Override
		protected void onPostExecute(Boolean done) {
			// "yes" copies the caption and sends to Instagram, "yess" opens a chooser, and
			// anything else, including null, only reports the saved path.
			String repost = getIntent().getStringExtra("repost");
			String caption = getIntent().getStringExtra("caption");
			if (!done) {
				Util.showToast(DownloadProgress.this, getString(R.string.error));
			} else if ("yes".equals(repost)) {
				Util.copyToClipBoard(DownloadProgress.this, getString(R.string.caption), caption);
				Util.startShareInstagremIntent(DownloadProgress.this, caption, mPath);
			} else if ("yess".equals(repost)) {
				Util.startShareIntent(DownloadProgress.this, mPath, caption);
			} else {
				Util.showToast(DownloadProgress.this, getString(R.string.media_saved) + " " + mPath);
			}
			// Reached on every outcome, so the screen lives only as long as its download.
			finish();
		}
	}
}
