/*
 * Fetches one story's details in the background, then routes the result to a screen chosen by
 * mOriginalCall. doInBackground fills mSi through Util.GetStory, and onPostExecute reads it on the
 * UI thread. Because mActivity is cast according to mOriginalCall, the caller must pass an
 * activity of the matching type. A value of 1 adds the story to MainActivity, and 2 saves it and
 * opens RepostActivity. A value of 3 saves it, then either hands a video to DownloadProgress or
 * loads the photo and passes it to SampleSaver. A value of 200 gives the story to ZoomActivity.
 */
package com.lordeLio.instaZoomForInstagram.Async;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;

import com.lordeLio.instaZoomForInstagram.Activity.DownloadProgress;
import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Activity.RepostActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ServiceCatchActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ZoomActivity;
import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.Debug;
import com.lordeLio.instaZoomForInstagram.Util.ImageUtil;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

//AsyncTask<Params, Progress, Result>

    public class DownloadStory extends AsyncTask<URL, Integer, Long> {

        /**
         * Written only by doInBackground and read in onPostExecute; null after the task means the
         * fetch failed.
         */
        StoryInfo mSi = null;
        String mShortCode = "";
        Activity mActivity = null;
        /**
         * Decides which type mActivity is cast to: 1 is MainActivity, 2 or 3 is
         * ServiceCatchActivity, and 200 is ZoomActivity.
         */
        int mOriginalCall = 1;
        /**
         * Passed unchanged to Util.GetStory.
         */
        int mMode = 0;

        public DownloadStory(Activity act, String shortCode, int OriginalCall, int mode)
        {
            mActivity = act;
            mShortCode = shortCode;
            mOriginalCall = OriginalCall;
            mMode = mode;
        }

        @Override
        protected Long doInBackground(URL... urls) {
            // The URL arguments are ignored and the returned value is always 0; the useful output
            // is the mSi field.
            long result = 0;
            mSi = Util.GetStory(mActivity, mShortCode, mMode);

            return result;
        }

        protected void onCancelled() {
            Debug.e("DownloadStory","task canceled");
        }

        protected void onPreExecute()
        {
            // With 200 no loading flag is set, and any value other than 1 or 200 is treated as a
            // ServiceCatchActivity.
            if(mOriginalCall!=200) {
                if(mOriginalCall==1) {
                    ((MainActivity) mActivity).setOnLoading(true);
                }
                else
                {
                    ((ServiceCatchActivity) mActivity).setOnLoading(true);
                }
            }
        }

        protected void onPostExecute(Long result) {
            // A cancelled task returns here without clearing the loading flag set in onPreExecute.
            if(isCancelled())
            {
                Debug.e("DownloadStory","onPostExecute return");
                return;
            }

            if(mSi==null) {
                Util.showToast(mActivity, mActivity.getString(R.string.error));

                if(mOriginalCall==1)
                    ((MainActivity) mActivity).setOnLoading(false);
                if(mOriginalCall==2||mOriginalCall==3)
                    ((ServiceCatchActivity)mActivity).setOnLoading(false);
                return;
            }

            // ZoomActivity receives the story before the HQ link checks below, so it may get a
            // story with no usable media link.
            if(mOriginalCall==200)
            {
                ((ZoomActivity)mActivity).setImage(mSi);
                return;
            }


            // A photo needs a non-empty photoHQ and a video needs a non-empty videoHQ; otherwise
            // the content is reported as unavailable and loading is cleared.
            if((!mSi.isVideo && (mSi.photoHQ == null || mSi.photoHQ.equals("")))
            || (mSi.isVideo && (mSi.videoHQ == null || mSi.videoHQ.equals("")))) {
                Util.showToast(mActivity, mActivity.getString(R.string.unavailable_private_content));
                if(mOriginalCall==1)
                    ((MainActivity) mActivity).setOnLoading(false);
                if(mOriginalCall==2||mOriginalCall==3)
                    ((ServiceCatchActivity)mActivity).setOnLoading(false);
                return;
            }

            if (mOriginalCall == 1) {

                ((MainActivity) mActivity).AddStoryInBeginning(mSi);
                ((MainActivity) mActivity).setOnLoading(false);
            }
            else if(mOriginalCall==2)
            {
                Util.AddAndSaveStory(mSi);

                Intent intent = new Intent(mActivity, RepostActivity.class);

                // RepostActivity receives a fresh StoryInfo filled by Util.copyStory rather than
                // mSi itself.
                StoryInfo si = new StoryInfo();
                Util.copyStory(mSi, si);

                // The cast to Parcelable requires StoryInfo to implement it, or this line throws
                // ClassCastException.
                intent.putExtra("StoryInfo", (Parcelable) si);
                intent.putExtra("OriginalCall", 2);
                mActivity.startActivity(intent);

                // The transition is set right after startActivity, and finish removes this screen
                // so back navigation skips it.
                mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                mActivity.finish();
            }
            else
            {
                Util.AddAndSaveStory(mSi);

                // Videos go to DownloadProgress with the HQ video link and repost set to yes;
                // photos are saved locally through saveImage with spy mode and repost both true.
                if(mSi.isVideo)
                {
                    Intent i = new Intent(mActivity, DownloadProgress.class);
                    i.putExtra("path", mSi.videoHQ);
                    i.putExtra("repost", "yes");
                    i.putExtra("caption",mSi.caption);
                    mActivity.startActivity(i);
                    Util.showToast(mActivity, mActivity.getString(R.string.preparing_repost));
                    mActivity.finish();
                }
                else {
                    saveImage(true,true);
                }
            }
        }

        /**
         * Loads photoHQ asynchronously through the shared image loader, and SampleSaver does the
         * actual write once the bitmap arrives.
         */
        private void saveImage(final boolean spyMode, final boolean repost) {

            ImageUtil.getImageLoader(mActivity).loadImage(mSi.photoHQ, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A null bitmap only shows a wait message, and nothing is saved.
                    if (loadedImage != null) {

                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        // The file name is the current time in the yyyyMMdd_HHmmss pattern plus
                        // the _EZRepost suffix, so saves in different seconds never share a name.
                        timeStamp = timeStamp + "_EZRepost";

                        // mOriginalCall becomes SampleSaver's origin; this path runs only for 3,
                        // which SampleSaver maps back to ServiceCatchActivity.
                        SampleSaver sm = new SampleSaver(mActivity, loadedImage, timeStamp, spyMode, repost,mSi.caption, mOriginalCall,mSi.username);
                        sm.execute(0);

                    } else
                        Util.showToast(mActivity, mActivity.getString(R.string.wait_media));
                }
            });
        }

    }
