/*
 * Starts ClipboardMonitor when the device finishes booting, but only if
 * Util.primaryClipChangedListenerIsAvaliable() returns true. Any other action is only logged.
 */
package com.lordeLio.instaZoomForInstagram.Service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lordeLio.instaZoomForInstagram.Util.Util;

public class ClipboardMonitorStarter extends BroadcastReceiver {

    final String TAG = "ClipboardMonitorStarter";
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Util.primaryClipChangedListenerIsAvaliable() ){

        if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.e(TAG, "Recieved unexpected intent " +intent.toString());

        } else {
            ComponentName cn = context.startService(new Intent(context, ClipboardMonitor.class));
            // startService returns null when the service component cannot be found, so failure is
            // only logged.
            if(cn == null) {
                Log.e(TAG,"Can't start service " + ClipboardMonitor.class.getName());


            }
        }
        }
    }
}
