/*
 * Describes one app in the list of other apps by title, description, icon resource, package and
 * activity name, and asks Util whether that package is installed.
 */
package com.lordeLio.instaZoomForInstagram.Util;

import android.content.Context;

public class ItemMoreListAdapter {
    public String mTitle = "";
    public String mContent = "";
    public String mPackage = "";
    /**
     * Unlike the empty-string defaults above, this stays null after the no-argument constructor.
     */
    public String mActivityName;

    public int mIcon;

    public ItemMoreListAdapter() {

    }

    public ItemMoreListAdapter(String title, String content, int icon, String _package, String _activity) {
        mTitle = title;
        mContent = content;
        mIcon = icon;
        mPackage = _package;
        mActivityName = _activity;
    }

    public boolean isInstalled(Context ctx) {
        return Util.checkAppInstalled(ctx, mPackage);
    }
}
