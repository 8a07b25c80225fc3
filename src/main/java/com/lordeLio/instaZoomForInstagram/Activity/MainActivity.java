/*
 * Hosts the launcher screen and keeps mStories, the in-memory list of saved stories, in step with
 * the file Util persists. Every change goes to Util first (AddAndSaveStory, RemoveAndSaveStory),
 * then refreshStories reloads the whole list and notifies mRVAdapter once a fragment has set it.
 * The open button passes a valid URL to DownloadStory; other classes call setOnLoading,
 * setImageSaved and ShowMessageSaved to report back. ClipboardMonitor is started on every create.
 */
package com.lordeLio.instaZoomForInstagram.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lordeLio.instaZoomForInstagram.Adapter.DrawerListAdapter;
import com.lordeLio.instaZoomForInstagram.Adapter.InstagramAdapter;
import com.lordeLio.instaZoomForInstagram.Adapter.MoreListAdapter;
import com.lordeLio.instaZoomForInstagram.Async.DownloadStory;
import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Service.ClipboardMonitor;
import com.lordeLio.instaZoomForInstagram.Util.ItemDrawerListAdapter;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;
import com.lordeLio.instaZoomForInstagram.View.SuperAwesomeCardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a drawer, a post-URL field, and a pager whose page 0 holds the saved stories and
 * page 1 the other apps. SuperAwesomeCardFragment fills the public fields below.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Left null until SuperAwesomeCardFragment fills them, which is why the methods below check
	 * mRVAdapter and mRecyclerView before use.
	 */
	public RecyclerView mRecyclerView;
	public LinearLayoutManager mLlm;
	public InstagramAdapter mRVAdapter;
	public ListView listview_more;
	public MoreListAdapter mMoreAdapter;

	/**
	 * The same list object for the activity's life: refreshStories clears and refills it instead
	 * of replacing it, so an adapter holding the reference from getStories stays valid.
	 */
	List<StoryInfo> mStories = new ArrayList<>();
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	ViewPager mPager;
	EditText mUrl;
	View mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mStories.addAll(Util.loadStories());

		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open, R.string.cancel);
		mDrawerLayout.setDrawerListener(toggle);
		// Draws the toggle icon to match the drawer's current open or closed state.
		toggle.syncState();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return SuperAwesomeCardFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				// Two pages, matching the first two drawer rows, which select them by position.
				return 2;
			}
		});

		List<ItemDrawerListAdapter> items = new ArrayList<>();
		items.add(new ItemDrawerListAdapter(getString(R.string.stories), R.drawable.ic_stories));
		items.add(new ItemDrawerListAdapter(getString(R.string.more_apps), R.drawable.ic_more));
		items.add(new ItemDrawerListAdapter(getString(R.string.subscription), R.drawable.ic_subscription));
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new DrawerListAdapter(this, R.layout.item_row, items));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two rows are the pager's pages, the last one the subscription screen.
				if (position < 2) {
					mPager.setCurrentItem(position);
				} else {
					startActivity(new Intent(MainActivity.this, SubscriptionOfferActivity.class));
				}
				mDrawerLayout.closeDrawers();
			}
		});

		mLoading = findViewById(R.id.loading_layout);
		mUrl = (EditText) findViewById(R.id.ed_url);
		((Button) findViewById(R.id.bt_open)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so a pasted URL with surrounding spaces still passes IsValidUrl.
				String url = mUrl.getText().toString().trim();
				if (Util.IsValidUrl(url)) {
					new DownloadStory(MainActivity.this, url, 1, 0).execute();
				} else {
					Util.showToast(MainActivity.this, getString(R.string.url_no_valid));
				}
			}
		});

		// Runs on every create; startService on a running service delivers another start command
		// rather than a second instance.
		startService(new Intent(this, ClipboardMonitor.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Other screens may have saved or removed stories meanwhile.
		refreshStories();
	}

	public List<StoryInfo> getStories() {
		return mStories;
	}

	/**
	 * Reloads from the file instead of editing in place, so the list shows exactly what was saved,
	 * including the copy AddAndSaveStory stores.
	 */
	private void refreshStories() {
		mStories.clear();
		mStories.addAll(Util.loadStories());
		if (mRVAdapter != null) {
			mRVAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * mLoading is set in onCreate, so this may only be called after it.
	 */
	public void setOnLoading(boolean state) {
		mLoading.setVisibility(state ? View.VISIBLE : View.GONE);
	}

	/**
	 * Saving puts the story at index 0 and drops any older entry with the same id, so scrolling to
	 * 0 shows it.
	 */
	public void AddStoryInBeginning(StoryInfo si) {
		Util.AddAndSaveStory(si);
		refreshStories();
		if (mRecyclerView != null) {
			mRecyclerView.scrollToPosition(0);
		}
	}

	/**
	 * position indexes mStories, so it must match the adapter's current positions; an out-of-range
	 * position throws IndexOutOfBoundsException.
	 */
	public void RemoveStory(int position) {
		Util.RemoveAndSaveStory(mStories.get(position));
		refreshStories();
	}

	/**
	 * Result callback from SampleSaver; a plain save is reported by ShowMessageSaved.
	 */
	public void setImageSaved(boolean imageSaved, String path, boolean spyMode, boolean repost, String caption) {
		// With spy mode and repost the Instagram share starts before the caption is copied; spy
		// mode alone opens a chooser; a save without spy mode needs nothing here.
		if (!imageSaved) {
			Util.showToast(this, getString(R.string.error));
		} else if (spyMode && repost) {
			Util.startShareInstagremIntent(this, caption, path);
			Util.copyToClipBoard(this, getString(R.string.caption), caption);
		} else if (spyMode) {
			Util.startShareIntent(this, path, caption);
		}
	}

	public void ShowMessageSaved(String message) {
		Util.showToast(this, message);
	}
}
