/*
 * Runs as a foreground service that watches the system clipboard for Instagram links. onCreate
 * registers a ClipboardListener and onDestroy removes the same instance, so both fields must be
 * set before destruction. Each clip change reads the first clip item as text, falling back to its
 * URI. A post link opens ZoomActivity with a "url" extra, and any other Instagram link opens it
 * with a "urlprofile" extra. onStartCommand promotes the service to the foreground and asks to be
 * restarted after being killed.
 */
package com.lordeLio.instaZoomForInstagram.Service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lordeLio.instaZoomForInstagram.Activity.ZoomActivity;
import com.lordeLio.instaZoomForInstagram.Util.Debug;
import com.lordeLio.instaZoomForInstagram.Util.Util;

@SuppressLint("NewApi")
public class ClipboardMonitor extends Service {

    final String TAG = "ClipboardMonitor";
    private ClipboardManager mCM;
    private ClipboardListener mClipListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        mCM = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        mClipListener = new ClipboardListener();

        // The listener stays registered for the whole life of the service.
        mCM.addPrimaryClipChangedListener(mClipListener);
    }

    @Override
    public void onDestroy() {
        mCM.removePrimaryClipChangedListener(mClipListener);
    }

    @Override
    public void onStart(Intent intent, int id)
    {


    }

public int onStartCommand(Intent intent, int flags, int startId) {

    Intent i = new Intent(this, ZoomActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent.getActivity(this,0,i,0);


    // The service runs in the foreground with a persistent notification from
    // Util.getServiceNotification, which makes the system less likely to kill it.
    startForeground(1337, Util.getServiceNotification(getApplicationContext()));

    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY;
};

    class ClipboardListener
            implements ClipboardManager.OnPrimaryClipChangedListener{
        @SuppressLint("NewApi")
        @Override
        public void onPrimaryClipChanged() {


            ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            if(clipBoard==null)
                return;

            if(clipBoard.getPrimaryClip()==null)
                return;

            // Only the first item of a clip is inspected.
            if(clipBoard.getPrimaryClip().getItemAt(0)==null)
                return;

            ClipData.Item item = clipBoard.getPrimaryClip().getItemAt(0);

            // getText is null for non-text clips, which is why the URI fallback below exists.
            CharSequence pasteData = item.getText();

            Debug.e("ClipboardMonitor",pasteData+"");

            String txt = null;
            if (pasteData != null) {
                txt = pasteData.toString();
            } else {

                // Check for Uri
                Uri pasteUri = item.getUri();
                if (pasteUri == null) {
                    Debug.e("ClipboardManager" ,"Clipboard contains an invalid data type");
                    return;
                } else {
                    txt = pasteUri.toString();
                }
            }

            int index = -1;

            // keep only the link from shared text of the form "... See it at <url>"

            if((index=txt.indexOf("See it at "))!=-1&&txt.contains("instagram"))
            {

                txt = txt.substring(index);
                txt = txt.replace("See it at ","");

            }

            // Post prefixes must be tested first, because every post link also starts with one of
            // the profile prefixes below.
            if(txt.startsWith("https://instagram.com/p/")||
                    txt.startsWith("http://instagram.com/p/")||
                    txt.startsWith("https://www.instagram.com/p/")||
                    txt.startsWith("http://www.instagram.com/p/")) {


                Intent intent = new Intent(getApplicationContext(), ZoomActivity.class);
                // NEW_TASK is required when an activity is started from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url",txt);
                getApplicationContext().startActivity(intent);

            }
            else if(txt.startsWith("https://instagram.com/")||
                    txt.startsWith("http://instagram.com/")||
                    txt.startsWith("https://www.instagram.com/")||
                    txt.startsWith("http://www.instagram.com/")) {


                Intent intent = new Intent(getApplicationContext(), ZoomActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("urlprofile",txt);
                getApplicationContext().startActivity(intent);

            }
        }
    }
}
