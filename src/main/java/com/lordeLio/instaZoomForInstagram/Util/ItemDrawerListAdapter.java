/*
 * Holds a drawer entry's title together with its icon resource id.
 */
package com.lordeLio.instaZoomForInstagram.Util;

public class ItemDrawerListAdapter {
    public String mTitle;
    public int mIcon;

    public ItemDrawerListAdapter(String title, int icon) {
        mTitle = title;
        mIcon = icon;
    }
}
