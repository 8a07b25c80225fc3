/*
 * Writes a bitmap to app storage as a JPEG at quality 100 and tells the media scanner about the
 * file. It then reports the outcome to the activity chosen by mOrigin. The save and the report run
 * in doInBackground, and onPostExecute may then show a "saved" message. The file path is always
 * Util.getAppDataPath() + mName + ".jpg", so the written, scanned and reported paths are identical
 * strings.
 */
package com.lordeLio.instaZoomForInstagram.Async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;

import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Activity.RepostActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ServiceCatchActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ZoomActivity;
import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.Util;

import java.io.File;
import java.io.FileOutputStream;

public class SampleSaver extends AsyncTask<Integer, Integer, Boolean>  {

    Activity mActivity;
    Bitmap mBitmap;
    String mName;
    /**
     * Set in doInBackground and read by onPostExecute, which ignores the task's Boolean result.
     */
    boolean imageSaved = false;

    boolean mSpyMode = false;
    boolean mRepost = false;
    String mCaption = "";
    String mUsername = "";

    /**
     * Origin mapping: 1 is RepostActivity, 2 is MainActivity, 3 is ServiceCatchActivity and 200 is
     * ZoomActivity; any other value reports to no activity.
     */
    int mOrigin = 1;


    public SampleSaver(Activity activity, Bitmap bitmap, String name, Boolean spyMode, Boolean repost, String caption, int origin, String username) {


        mName = name;
        mActivity = activity;
        mSpyMode = spyMode;
        mRepost = repost;
        mBitmap = bitmap;
        mCaption = caption;
        mOrigin = origin;
        mUsername = username;
    }

    @Override
    protected Boolean doInBackground(Integer... origin) {

        File samplesDir = new File(Util.getAppDataPath());
        // Creates the storage directory on first use so the FileOutputStream below can open its
        // file.
        if (!samplesDir.exists()) {
            Log.d("CAMERA", "Creating samples dir");
            samplesDir.mkdirs();
        } else {
            Log.d("CAMERA", Util.getAppDataPath());
        }

        try {
            // A null or recycled bitmap cannot be compressed, so it counts as not saved and no
            // file is written.
            if (mBitmap != null && !mBitmap.isRecycled()) {

                FileOutputStream out = new FileOutputStream(Util.getAppDataPath() + mName + ".jpg");
                try {
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
                // Without the scan, the new file would not appear in gallery apps until the system
                // indexes it later.
                MediaScannerConnection.scanFile(mActivity.getApplicationContext(), new String[]{Util.getAppDataPath() + mName + ".jpg"}, null, null);

                imageSaved = true;
            } else imageSaved = false;

        } catch (Exception e) {
            e.printStackTrace();
            imageSaved = false;
        }
        finally {
            // Runs whether or not the save succeeded, so the chosen activity always hears the
            // outcome together with the built caption.
            if(mOrigin==1) {
                ((RepostActivity) mActivity).setImageSaved(imageSaved, Util.getAppDataPath() + mName + ".jpg", mSpyMode, mRepost, getCaption());
            }
            else if(mOrigin==2) {
                ((MainActivity) mActivity).setImageSaved(imageSaved, Util.getAppDataPath() + mName + ".jpg", mSpyMode, mRepost, getCaption());
            }
            else if(mOrigin==3) {
                ((ServiceCatchActivity) mActivity).setImageSaved(imageSaved, Util.getAppDataPath() + mName + ".jpg", mSpyMode, mRepost, getCaption());
            }
            else if(mOrigin==200) {
                ((ZoomActivity) mActivity).setImageSaved(imageSaved, Util.getAppDataPath() + mName + ".jpg", mSpyMode, mRepost,getCaption());
            }

        }

        return null;
    }

    private String getCaption()
    {
        // Builds the repost caption as a line of the form "#EzRepost @<username> <with>
        // @instazoomapp", then a blank line, then the original caption.
        return "#EzRepost @"+mUsername + " "+mActivity.getString(R.string.with) +" @instazoomapp\n\n"+mCaption;
    }


    @Override
    protected void onPostExecute(Boolean bool) {

        super.onPostExecute(bool);

        // The saved message appears only for a successful save outside spy mode, and only for
        // origins 1 and 2.
        if (!mSpyMode&&imageSaved) {
            if(mOrigin==1) {
                ((RepostActivity) mActivity).ShowMessageSaved(mActivity.getString(R.string.media_saved) + " " + Util.getAppDataPath() + mName + ".jpg");
            }
            else if(mOrigin==2) {
                ((MainActivity) mActivity).ShowMessageSaved(mActivity.getString(R.string.media_saved) + " " + Util.getAppDataPath() + mName + ".jpg");

           }
        }
    }

}
