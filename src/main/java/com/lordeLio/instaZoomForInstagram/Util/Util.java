/*
 * Static helpers shared by the screens. Saved stories live as one Java-serialized ArrayList in
 * stories.dat under getAppDataPath. AddAndSaveStory and RemoveAndSaveStory each load the whole
 * file, edit it and write it back while holding the class lock. GetStory fetches a post or a
 * profile by adding "?__a=1" to the URL and maps the graphql JSON onto a StoryInfo. The share
 * helpers build ACTION_SEND intents for a saved file and aim them at Instagram's package when it
 * is installed.
 */
package com.lordeLio.instaZoomForInstagram.Util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.AppConfig;
import com.lordeLio.instaZoomForInstagram.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared helpers: the saved stories, fetching a post or profile, sharing, clipboard and toasts.
 */
public class Util {

    public static final boolean ENABLE_DEBUG = AppConfig.DEBUG;

    /**
     * Used both to test whether Instagram is installed and to aim intents at it.
     */
    static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    static final String STORIES_FILE = "stories.dat";

    public static boolean IsValidUrl(String url) {
        return url != null && url.matches("(?i)https?://[^/\\s]+(/\\S*)?");
    }

    /**
     * Callers may be on a worker thread (the SampleSaver callbacks), so the toast is posted to the
     * UI thread.
     */
    public static void showToast(final Activity act, final String msg) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            // Clearing the callback stops the background drawable from holding a reference to the
            // view.
            view.getBackground().setCallback(null);
        }
        // AdapterView children are skipped because AdapterView.removeAllViews throws
        // UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public static void copyToClipBoard(Context ctx, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static boolean checkInstagramInstalled(Context ctx) {
        return checkAppInstalled(ctx, INSTAGRAM_PACKAGE);
    }

    public static boolean checkAppInstalled(Context ctx, String packageName) {
        try {
            // Only whether the lookup throws matters; flag 0 asks for no extra package data.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Context ctx, String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, activityName);
        // NEW_TASK lets ctx be any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void openPlayStoreApp(Context ctx, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * A field-by-field copy that shares references; a field added to StoryInfo must be added here
     * too, or AddAndSaveStory will drop it.
     */
    public static void copyStory(StoryInfo from, StoryInfo to) {
        to.photo = from.photo;
        to.photoHQ = from.photoHQ;
        to.likesCount = from.likesCount;
        to.username = from.username;
        to.caption = from.caption;
        to.createdTime = from.createdTime;
        to.userPhoto = from.userPhoto;
        to.id = from.id;
        to.link = from.link;
        to.video = from.video;
        to.videoHQ = from.videoHQ;
        to.userId = from.userId;
        to.isStory = from.isStory;
        to.isVideo = from.isVideo;
        to.isSmall = from.isSmall;
        to.localUrl = from.localUrl;
        to.shortCode = from.shortCode;
    }

    /**
     * The saved stories, newest first, as kept in the app folder; empty when nothing is saved.
     */
    @SuppressWarnings("unchecked")
    public static List<StoryInfo> loadStories() {
        try {
            // A missing, unreadable or incompatible file lands in the catch and reads as an empty
            // list; an object that is not a List fails the cast and does the same, but element
            // types are not checked.
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(getAppDataPath() + STORIES_FILE));
            try {
                return (List<StoryInfo>) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    static void saveStories(List<StoryInfo> stories) {
        try {
            // FileOutputStream does not create parent folders.
            new File(getAppDataPath()).mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getAppDataPath() + STORIES_FILE));
            try {
                // Wrapped in an ArrayList so the serialized object is an ArrayList whatever list
                // type is passed; every StoryInfo must be Serializable, or writeObject throws and
                // the failure is only logged.
                out.writeObject(new ArrayList<>(stories));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Debug.e("Util", "stories not saved", e);
        }
    }

    /**
     * Screens hand copies around, so a story is matched by its id.
     */
    static void removeById(List<StoryInfo> stories, StoryInfo si) {
        // Walks backwards so removing at i does not shift entries still to be checked; every entry
        // with the id goes, not just the first.
        for (int i = stories.size() - 1; i >= 0; i--) {
            if (stories.get(i).id.equals(si.id)) {
                stories.remove(i);
            }
        }
    }

    /**
     * The lock on Util.class keeps two threads from both loading, editing and saving, which would
     * lose one of the edits.
     */
    public static synchronized void AddAndSaveStory(StoryInfo si) {
        List<StoryInfo> stories = loadStories();
        removeById(stories, si);
        StoryInfo copy = new StoryInfo();
        copyStory(si, copy);
        // Index 0 keeps the list newest first; with the removal above, a story saved again moves
        // to the top instead of appearing twice.
        stories.add(0, copy);
        saveStories(stories);
    }

    public static synchronized void RemoveAndSaveStory(StoryInfo si) {
        List<StoryInfo> stories = loadStories();
        removeById(stories, si);
        saveStories(stories);
    }

    /**
     * Reads a post (mode 0) or a profile (mode 1) from the public JSON of the URL given; null on
     * any failure.
     */
    public static StoryInfo GetStory(Activity act, String url, int mode) {
        try {
            // Drops the query and ensures a trailing slash before "?__a=1" is added; e.g.
            // "…/p/X?s=1" becomes "…/p/X/" and is fetched as "…/p/X/?__a=1".
            String address = url.split("\\?")[0];
            if (!address.endsWith("/")) {
                address += "/";
            }
            // A failed connection throws, and the catch turns it into null.
            InputStream in = new URL(address + "?__a=1").openStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The whole body is decoded as UTF-8 before parsing; a response without "graphql"
            // throws JSONException and the method returns null.
            JSONObject graphql = new JSONObject(body.toString("UTF-8")).getJSONObject("graphql");

            StoryInfo si = new StoryInfo();
            // link keeps the URL as given, query included, not the address fetched.
            si.link = url;
            si.isStory = true;
            // In profile mode the HD profile picture serves as photo, photoHQ and userPhoto, and
            // the user id doubles as the story id.
            if (mode == 1) {
                JSONObject user = graphql.getJSONObject("user");
                si.id = user.getString("id");
                si.userId = si.id;
                si.username = user.optString("username");
                si.photoHQ = user.optString("profile_pic_url_hd");
                si.photo = si.photoHQ;
                si.userPhoto = si.photoHQ;
                return si;
            }
            JSONObject media = graphql.getJSONObject("shortcode_media");
            JSONObject owner = media.getJSONObject("owner");
            // getString on "id" makes a post without one fail as a whole, while the opt calls give
            // "", false or null for missing fields.
            si.id = media.getString("id");
            si.shortCode = media.optString("shortcode");
            si.photoHQ = media.optString("display_url");
            si.photo = si.photoHQ;
            si.isVideo = media.optBoolean("is_video");
            if (si.isVideo) {
                si.videoHQ = media.optString("video_url");
                si.video = si.videoHQ;
            }
            // The timestamp is kept as text, and so is the like count below.
            si.createdTime = media.optString("taken_at_timestamp");
            JSONObject likes = media.optJSONObject("edge_media_preview_like");
            if (likes != null) {
                si.likesCount = likes.optString("count");
            }
            JSONObject captions = media.optJSONObject("edge_media_to_caption");
            JSONArray edges = captions == null ? null : captions.optJSONArray("edges");
            // Only the first caption edge is used; a post without one leaves caption unset.
            if (edges != null && edges.length() > 0) {
                si.caption = edges.getJSONObject(0).getJSONObject("node").optString("text");
            }
            si.userId = owner.optString("id");
            si.username = owner.optString("username");
            si.userPhoto = owner.optString("profile_pic_url");
            return si;
        } catch (Exception e) {
            Debug.e("Util", "GetStory " + url, e);
            return null;
        }
    }

    public static void showPhotoInInstagram(Activity act, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Without Instagram the intent goes to whatever app handles the link.
        if (checkInstagramInstalled(act)) {
            intent.setPackage(INSTAGRAM_PACKAGE);
        }
        act.startActivity(intent);
    }

    public static void startShareIntentForUrl(Activity act, String url, String caption) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, caption + "\n" + url);
        act.startActivity(Intent.createChooser(intent, act.getString(R.string.share)));
    }

    public static String getCaption(Context ctx, String username, String caption) {
        // e.g. username "someone" gives "#EzRepost @someone ", the localized R.string.with, "
        // @instazoomapp", a blank line, then the caption.
        return "#EzRepost @" + username + " " + ctx.getString(R.string.with) + " @instazoomapp\n\n" + caption;
    }

    static Intent getShareIntent(String path, String caption) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(path.endsWith(".mp4") ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_TEXT, caption);
        return intent;
    }

    /**
     * Sends the saved file straight to Instagram.
     */
    public static void startShareInstagremIntent(Activity act, String caption, String path) {
        // Checked first because an intent aimed at a missing package has no activity to start.
        if (checkInstagramInstalled(act)) {
            Intent intent = getShareIntent(path, caption);
            intent.setPackage(INSTAGRAM_PACKAGE);
            act.startActivity(intent);
        } else {
            showToast(act, act.getString(R.string.error_install_instagram));
        }
    }

    public static void startShareIntent(Activity act, String path, String caption) {
        // The chooser shows the app list every time instead of a remembered default.
        act.startActivity(Intent.createChooser(getShareIntent(path, caption), act.getString(R.string.share)));
    }

    public static void setLoadingBitmap(Activity act, ImageView iv) {
        iv.setImageBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_loading));
    }

    public static int getScreenWidth(Activity act) {
        return act.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The loaded cover of a video, scaled to the screen width.
     */
    public static Bitmap getThumbnail(Activity act, Bitmap cover) {
        int width = getScreenWidth(act);
        // The height keeps the aspect ratio with integer arithmetic: a 640x480 cover on a
        // 1080-pixel-wide screen becomes 1080x810, since 480 * 1080 / 640 = 810.
        return Bitmap.createScaledBitmap(cover, width, cover.getHeight() * width / cover.getWidth(), true);
    }

    /**
     * The app folder on external storage, ending with a separator.
     */
    public static String getAppDataPath() {
        // Every stored path is this string plus a file name, which relies on the trailing slash.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaZoom/";
    }

    public static boolean primaryClipChangedListenerIsAvaliable() {
        // Primary clip change listeners exist from Honeycomb (API 11) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static Notification getServiceNotification(Context ctx) {
        PendingIntent intent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), 0);
        // Ongoing, so the user cannot swipe it away; tapping it opens MainActivity through the
        // PendingIntent above.
        return new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.mipmap.ic_icon)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(ctx.getString(R.string.paste_instagram_share_url))
                .setOngoing(true)
                .setContentIntent(intent)
                .build();
    }

    /**
     * Fades an image in the first time its URL is shown.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Shared by all listener instances and never trimmed, so each URL fades in only on its
         * first display while the process lives.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null && !displayedImages.contains(imageUri)) {
                // A 500 ms fade.
                FadeInBitmapDisplayer.animate(view, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}
