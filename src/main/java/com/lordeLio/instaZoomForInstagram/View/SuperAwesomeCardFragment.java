/*
 * Builds one page of a pager hosted by MainActivity. The page index, stored in the argument bundle
 * by newInstance, decides whether the page shows the vertical list of story cards or the list of
 * other apps. The fragment keeps none of its views or adapters. It stores the RecyclerView, layout
 * manager, adapters and list view in public fields of the host, so the host must be a MainActivity
 * and must be attached before onCreateView runs. It can also post a notification that reopens
 * MainActivity.
 */
package com.lordeLio.instaZoomForInstagram.View;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Adapter.InstagramAdapter;
import com.lordeLio.instaZoomForInstagram.Adapter.MoreListAdapter;
import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.Debug;
import com.lordeLio.instaZoomForInstagram.Util.ItemMoreListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SuperAwesomeCardFragment extends Fragment {
    /**
     * Bundle key for the page index; fragment arguments are kept when the system re-creates the
     * fragment, unlike constructor parameters.
     */
    private static final String ARG_POSITION = "position";
    /**
     * The activity that this instance is attached to.
     */
    private Activity mActivity;
    /**
     * Page index read from the arguments in onCreate; 0 selects the story cards.
     */
    private int position;
    private EditText mEdUrlInstagram;
    private Button mOpenInstagram, mPasteInstagram;

    /**
     * Stores the page index in the argument bundle. For example, newInstance(0) gives the story
     * page and newInstance(1) gives the app list.
     */
    public static SuperAwesomeCardFragment newInstance(int position) {
        SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;

    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Kept so that onCreateView and showNotification can reach the host, which they cast to
        // MainActivity.
        mActivity = act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on creation through newInstance, since getArguments returns null when no
        // arguments were set.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Page 0 shows the story cards, any other page the list of other apps.
        View layout = null;
        // Any position other than 0 goes to the app list, so pages 1, 2 and so on look the same.
        if (position == 0) {
            // setHasFixedSize below tells the RecyclerView that changes to its items do not change
            // its own size, so it can skip some layout passes.
            layout = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.repost, container, false);
            if (mActivity == null)
                Debug.e("SACF", "mActivity null");
            ((MainActivity) mActivity).mRecyclerView = (RecyclerView) layout.findViewById(R.id.cardList);
            ((MainActivity) mActivity).mRecyclerView.setHasFixedSize(true);
            ((MainActivity) mActivity).mLlm = new LinearLayoutManager(mActivity);
            ((MainActivity) mActivity).mLlm.setOrientation(LinearLayoutManager.VERTICAL);
            ((MainActivity) mActivity).mRecyclerView.setLayoutManager(((MainActivity) mActivity).mLlm);
            ((MainActivity) mActivity).mRVAdapter = new InstagramAdapter(mActivity, ((MainActivity) mActivity).getStories());
            ((MainActivity) mActivity).mRecyclerView.setAdapter(((MainActivity) mActivity).mRVAdapter);
            ((MainActivity) mActivity).mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    // Only InstagramAdapter's own holders get recycleView with the host; any other
                    // holder type is left alone.
                    if (holder instanceof InstagramAdapter.InstagramViewHolder) {
                        ((InstagramAdapter.InstagramViewHolder) holder).recycleView(mActivity);
                    }
                }
            });
        } else {
            layout = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.more, container, false);
            ((MainActivity) mActivity).listview_more = (ListView) layout.findViewById(R.id.listview_more);
            // Six fixed entries in display order. Each title is a literal, but the description,
            // package and activity name come from string resources; the package is what
            // ItemMoreListAdapter uses to check whether the app is installed.
            List<ItemMoreListAdapter> lst = new ArrayList<>();
            lst.add(new ItemMoreListAdapter("Saver For 500px", mActivity.getString(R.string.saverfor500px_content), R.drawable.saver_for_500px
                    , mActivity.getString(R.string.saverfor500px_package), mActivity.getString(R.string.saverfor500px_activity_name)));

            lst.add(new ItemMoreListAdapter("Ez InstSave", mActivity.getString(R.string.ezinsave_content), R.drawable.ez_insave
                    , mActivity.getString(R.string.ezinsave_package), mActivity.getString(R.string.ezinsave_activity_name)));

            lst.add(new ItemMoreListAdapter("FVD - Facebook video downloader", mActivity.getString(R.string.fvd_content), R.drawable.fvd
                    , mActivity.getString(R.string.fvd_package), mActivity.getString(R.string.fvd_activity_name)));

            lst.add(new ItemMoreListAdapter("VT Loader", mActivity.getString(R.string.vineloader_content), R.drawable.vineloader
                    , mActivity.getString(R.string.vineloader_package), mActivity.getString(R.string.vineloader_activity_name)));

            lst.add(new ItemMoreListAdapter("HashTags Pro", mActivity.getString(R.string.hashtagspro_content), R.drawable.hashtags_pro
                    , mActivity.getString(R.string.hashtagspro_package), mActivity.getString(R.string.hashtagspro_activity_name)));

            lst.add(new ItemMoreListAdapter("ZSelfie", mActivity.getString(R.string.z_selfie_content), R.drawable.z_selfie, mActivity.getString(R.string.z_selfie_package), mActivity.getString(R.string.z_selfie_activity_name)));

            ((MainActivity) mActivity).mMoreAdapter = new MoreListAdapter(mActivity, R.layout.item_more_row, lst);
            ((MainActivity) mActivity).listview_more.setAdapter(((MainActivity) mActivity).mMoreAdapter);
        }
        return layout;
    }

    private void SetListener(int pos) {
        switch (pos) {
            case 0:
                break;
            case 2:
                break;
        }
    }

    /**
     * Posts a notification that opens MainActivity when tapped and is removed once tapped.
     */
    public void showNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mActivity)
                        .setSmallIcon(R.mipmap.ic_icon)
                        .setContentTitle(getString(R.string.resume_ezinstsave))
                        .setContentText(getString(R.string.paste_instagram_share_url));
        // Vibration pattern: wait 500 ms, then vibrate for 1000 ms.
        mBuilder.setVibrate(new long[]{500, 1000});
        mBuilder.setAutoCancel(true);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(mActivity, MainActivity.class);

        // With request code 0 and flags 0, a later call with an equal intent gets back the
        // existing PendingIntent instead of a new one.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mActivity.getApplicationContext(),
                        0,
                        resultIntent,
                        0
                );

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) mActivity.getSystemService(mActivity.getApplicationContext().NOTIFICATION_SERVICE);

        // Clearing defaults after the build means no system default sound, light or vibration is
        // added; the custom vibration pattern set above stays.
        Notification mNotification = mBuilder.build();
        mNotification.defaults = 0;
        // Sets auto-cancel again on the built object. The fixed id 42 makes each call replace the
        // previous notification instead of adding another.
        mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;
        // Build the notification and issues it with notification manager.
        mNotificationManager.notify(42, mNotification);
    }
}
