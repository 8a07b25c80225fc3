/*
 * Binds a list of StoryInfo entries to card views in a RecyclerView and wires each card's buttons
 * to save, share, repost, delete, edit or zoom that entry. On every bind, the holder's card is
 * first reset, and the click listeners are attached. The entry's list index is then stored in the
 * tag of each button and of the picture. Listeners read that tag when clicked, so they always act
 * on the entry currently bound to the card and not on the one bound when they were created. Video
 * entries get a thumbnail plus a touch and click toggle that swaps the picture for a VideoView.
 * Pictures are saved through SampleSaver, and videos are passed to DownloadProgress by path.
 */
package com.lordeLio.instaZoomForInstagram.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lordeLio.instaZoomForInstagram.Activity.DownloadProgress;
import com.lordeLio.instaZoomForInstagram.Activity.MainActivity;
import com.lordeLio.instaZoomForInstagram.Activity.RepostActivity;
import com.lordeLio.instaZoomForInstagram.Activity.ZoomActivity;
import com.lordeLio.instaZoomForInstagram.Async.SampleSaver;
import com.lordeLio.instaZoomForInstagram.R;
import com.lordeLio.instaZoomForInstagram.Util.ImageUtil;
import com.lordeLio.instaZoomForInstagram.Util.StoryInfo;
import com.lordeLio.instaZoomForInstagram.Util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InstagramAdapter extends
		RecyclerView.Adapter<InstagramAdapter.InstagramViewHolder> {

	/**
	 * Holds a reference to the caller's list rather than a copy, so bind and click handlers see
	 * later changes to it; indices stored in tags refer to positions in this list.
	 */
	private List<StoryInfo> storyList;
	private int lastPosition = -1;
	Activity mActivity;

	public InstagramAdapter(Activity act, List<StoryInfo> storyList) {
		this.storyList = storyList;
		this.mActivity = act;
	}

	@Override
	public int getItemCount() {
		return storyList.size();
	}

	/**
	 * Cards are reused for different positions, so the reset runs first to clear any picture,
	 * video URI and listeners left from the previous entry before anything new is set.
	 */
	@Override
	public void onBindViewHolder(final InstagramViewHolder ivh, int i) {

		final StoryInfo si = storyList.get(i);

		ivh.cleanCard(mActivity);
		// Set before the video listeners, which replace the picture's click for a video.
		setActionListiner(ivh);

		// Shows a toast when the picture's current bitmap has already been recycled; this assumes
		// any drawable present is a BitmapDrawable.
		if(ivh.inst_picture.getDrawable() != null)	
			if(((BitmapDrawable)ivh.inst_picture.getDrawable()).getBitmap().isRecycled())
				Util.showToast(mActivity, "error isRecycled inst_picture");

		// Only story entries show the action frame and get tags, images and video; other entries
		// just hide the frame.
		if (si.isStory) {

			ivh.widget_frame.setVisibility(View.VISIBLE);

			// Set position of media in buttons to apply effects
			ivh.mSave.setTag(i);
			ivh.mShare.setTag(i);
			ivh.mRepost.setTag(i);
			ivh.mDelete.setTag(i);
			ivh.mEdit.setTag(i);
			// The picture's tag is read by the zoom click and by the thumbnail callback below to
			// know which entry the card shows now.
			ivh.inst_picture.setTag(i);

			ivh.inst_video.setVisibility(View.GONE);

			// Load user's photo in the card
			ImageUtil.loadImage(mActivity, ivh.inst_user_icon, si.userPhoto,
					true);

			if (si.isVideo) {
				// Show loading image in picture until video thumbnail is
				// loaded.
				Util.setLoadingBitmap(mActivity, ivh.inst_picture);

				// Size player correctly according to screen width.
				ivh.inst_video.getLayoutParams().height = Util
						.getScreenWidth(mActivity) * 4 / 3;
				Uri uri = Uri.parse(si.videoHQ);
				// Set and load video but it will not play until set
				// onclickListener
				ivh.inst_video.setVideoURI(uri);

				// Set listener for video and picture. onTouch toggles the
				// video and onClick will play video.
				setListener(ivh);

				// Load videos thumbnails that will be only shown graphically.
				ImageLoader loader = ImageUtil.getImageLoader(mActivity);
				// The thumbnail is set from a callback, so it is dropped when the holder has been
				// bound to another entry by the time it arrives.
				loader.loadImage(si.photoHQ,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Example: the holder bound to entry 3 is rebound to entry 7
								// before this thumbnail arrives; the tag is then 7 while
								// indexOf(si) is 3, so the bitmap is not applied.
								if (storyList.indexOf(si) == (int) ivh.inst_picture.getTag())
									ivh.inst_picture.setImageBitmap(Util
											.getThumbnail(mActivity, loadedImage));
							}
						});

			} else {

				// Photos go straight into the picture view; its default click from
				// setActionListiner opens the zoom screen.
				ImageUtil.loadImage(mActivity, ivh.inst_picture, si.photoHQ,
						true);
			}
		} else {
			ivh.widget_frame.setVisibility(View.GONE);
		}

	}

	/**
	 * Every handler here looks up its StoryInfo from a tag at click time, so the same listener
	 * objects stay correct after the card is rebound.
	 */
	private void setActionListiner(final InstagramViewHolder ivh) {

		ivh.mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Videos are handed to DownloadProgress by URL with their caption; photos are
				// saved from the bitmap already shown in the card, so no second download is
				// needed.
				int i = (int) ivh.mSave.getTag();
				StoryInfo si = storyList.get(i);
				if (si.isVideo) {
					Intent saveVideo = new Intent(mActivity,
							DownloadProgress.class);
					saveVideo.putExtra("path", si.videoHQ);
					saveVideo.putExtra("caption", si.caption);
					mActivity.startActivity(saveVideo);
				} else {
					saveImage(false, false, ivh, si.caption, si.username);
				}
			}
		});

		ivh.mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share and repost read the save button's tag too, which holds the same index
				// because all buttons are tagged together in onBindViewHolder.
				int i = (int) ivh.mSave.getTag();
				StoryInfo si = storyList.get(i);
				if (si.isVideo) {
					Intent saveVideo = new Intent(mActivity,
							DownloadProgress.class);
					saveVideo.putExtra("path", si.videoHQ);
					saveVideo.putExtra("repost", "yess");
					saveVideo.putExtra("caption", si.caption);
					mActivity.startActivity(saveVideo);
				} else {
					// For photos, share passes (true, false) and repost (true, true) to saveImage,
					// against (false, false) for a plain save.
					saveImage(true, false, ivh, si.caption, si.username);
				}
			}
		});

		ivh.mRepost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = (int) ivh.mSave.getTag();
				StoryInfo si = storyList.get(i);
				if (si.isVideo) {
					Intent saveVideo = new Intent(mActivity,
							DownloadProgress.class);
					saveVideo.putExtra("path", si.videoHQ);
					saveVideo.putExtra("repost", "yes");
					saveVideo.putExtra("caption", si.caption);
					mActivity.startActivity(saveVideo);
					Util.showToast(mActivity,
							mActivity.getString(R.string.preparing_repost));
				} else {
					saveImage(true, true, ivh, si.caption, si.username);
				}
			}
		});

		ivh.inst_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent zoom_activity = new Intent(mActivity,
						ZoomActivity.class);
				// The entry is copied into a new StoryInfo before being put in the intent, so
				// ZoomActivity receives its own parcelled copy.
				StoryInfo si = new StoryInfo();
				int position = (int) ivh.inst_picture.getTag();
				Util.copyStory(storyList.get(position), si);
				zoom_activity.putExtra("StoryInfo", (Parcelable) si);
				mActivity.startActivity(zoom_activity);
				mActivity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		});

		ivh.mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing changes until the user confirms. The tag is read in onPositive, so the
				// entry removed is the one the card shows at that moment, and the hosting activity
				// must be a MainActivity or the cast fails.
				new MaterialDialog.Builder(mActivity)
						.content(R.string.ask_delete)
						.contentColorRes(R.color.third)
						.positiveText(R.string.ok).negativeText(R.string.no)
						.positiveColorRes(R.color.primary)
						.negativeColorRes(R.color.primary)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								int i = (int) ivh.mDelete.getTag();
								((MainActivity) mActivity).RemoveStory(i);
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
							}
						}).show();

			}
		});

		ivh.mEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens RepostActivity with a copy of the entry and an OriginalCall extra of 1.
				Intent create_story = new Intent(mActivity,
						RepostActivity.class);
				int position = (int) ivh.mEdit.getTag();
				StoryInfo si = new StoryInfo();
				Util.copyStory(storyList.get(position), si);
				create_story.putExtra("StoryInfo", (Parcelable) si);
				create_story.putExtra("OriginalCall", 1);
				mActivity.startActivity(create_story);
				mActivity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		});

	}

	/**
	 * One flag shared by every card's video listeners: 0 means a pause has just shown the picture,
	 * and 1 lets a picture click start playback.
	 */
	int mFirstTime = 1;

	/**
	 * Replaces the zoom click on the picture for video entries. Touching the video pauses it and
	 * shows the picture, and clicking the picture starts the video again.
	 */
	@SuppressLint("ClickableViewAccessibility")
	void setListener(final InstagramViewHolder ivh) {

		ivh.inst_video.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch event toggles playback: a playing video is paused and hidden behind
				// the picture, while a stopped one starts and hides the picture.
				if (ivh.inst_video.isPlaying()) {
					ivh.inst_video.pause();
					ivh.inst_picture.setVisibility(View.VISIBLE);
					ivh.inst_video.setVisibility(View.GONE);
					mFirstTime = 0; // To avoid to play after pause and display
									// picture instead
				} else {
					ivh.inst_video.start();
					ivh.inst_picture.setVisibility(View.GONE);
					ivh.inst_video.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the touch unconsumed, so the VideoView can still handle
				// the event itself.
				return false;
			}
		});

		ivh.inst_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a pause sets the flag to 0, the next picture click only resets it to 1 and
				// does not play; the click after that starts the video.
				if (!ivh.inst_video.isPlaying() && mFirstTime != 0) {
					ivh.inst_video.start();
					ivh.inst_picture.setVisibility(View.GONE);
					ivh.inst_video.setVisibility(View.VISIBLE);
				}
				mFirstTime = 1;
			}
		});
	}

	/**
	 * Returns the bitmap behind the view's drawable, or null when there is no drawable or it holds
	 * no bitmap; the drawable is assumed to be a BitmapDrawable.
	 */
	private Bitmap getBitmap(ImageView im) {

		return (im.getDrawable() != null && ((BitmapDrawable) im.getDrawable())
				.getBitmap() != null) ? ((BitmapDrawable) im.getDrawable())
				.getBitmap() : null;
	}

	/**
	 * Saves whatever bitmap the card currently displays, so it only works once the image has
	 * loaded; otherwise the user is asked to wait.
	 */
	private void saveImage(boolean spyMode, boolean repost,
			InstagramViewHolder ivh, String caption, String username) {

		Bitmap bitmapInsta = getBitmap(ivh.inst_picture);

		if (bitmapInsta != null) {
			ivh.inst_picture.buildDrawingCache();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			// The file name stem is the current local time as yyyyMMdd_HHmmss followed by
			// _InstaZoom, so two saves in the same second get the same stem.
			timeStamp = (timeStamp + "_InstaZoom");
			SampleSaver sm = new SampleSaver(mActivity, bitmapInsta, timeStamp,
					spyMode, repost, caption, 2, username);
			// Writing the bitmap happens in SampleSaver on its AsyncTask path, so the click
			// handler returns without waiting for the save.
			sm.execute(0);
		} else {
			Util.showToast(mActivity, mActivity.getString(R.string.wait_media));
		}
	}

	@Override
	public InstagramViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.card_layout, viewGroup, false);

		return new InstagramViewHolder(itemView, mActivity);
	}

	/**
	 * Looks up the card's views once per inflated layout so binding does not repeat findViewById
	 * calls.
	 */
	public static class InstagramViewHolder extends RecyclerView.ViewHolder {
		protected ImageView inst_picture;
		protected VideoView inst_video;
		protected ImageView inst_user_icon;
		LinearLayout widget_frame;
		boolean mAuthorState = false;
		int mStyleAuthor = 1;
		int mPositionAuthor = 7;
		ImageButton mSave;
		ImageButton mShare;
		ImageButton mRepost;
		ImageButton mDelete;
		ImageButton mEdit;
		LinearLayout mAuthorlayout;

		public InstagramViewHolder(View v, Activity act) {
			super(v);
			inst_picture = (ImageView) v.findViewById(R.id.inst_picture);
			inst_video = (VideoView) v.findViewById(R.id.inst_video);
			inst_user_icon = (ImageView) v.findViewById(R.id.inst_user_icon);

			widget_frame = (LinearLayout) v.findViewById(R.id.widget_frame);

			mSave = (ImageButton) v.findViewById(R.id.save);
			mShare = (ImageButton) v.findViewById(R.id.share);
			mRepost = (ImageButton) v.findViewById(R.id.repost);
			mDelete = (ImageButton) v.findViewById(R.id.delete);
			mEdit = (ImageButton) v.findViewById(R.id.edit);

		}

		public void recycleView(Activity act) {
			inst_picture.setImageDrawable(null);
			Util.setLoadingBitmap(act, inst_picture);
			inst_picture.setOnClickListener(null);
			inst_picture.setOnTouchListener(null);
			inst_picture.setVisibility(View.VISIBLE);

			inst_video.setVideoURI(Uri.EMPTY);
			inst_video.setOnClickListener(null);
			inst_video.setOnTouchListener(null);
			inst_video.setVisibility(View.GONE);
		}

		/**
		 * Puts the card back to its empty state: loading image visible, no listeners on the
		 * picture or video, video hidden with an empty URI. This ensures a reused holder carries
		 * nothing over from its last entry.
		 */
		public void cleanCard(Activity act) {
			inst_picture.setImageDrawable(null);
			Util.setLoadingBitmap(act, inst_picture);
			inst_picture.setOnClickListener(null);
			inst_picture.setOnTouchListener(null);
			inst_picture.setVisibility(View.VISIBLE);

			inst_video.setVideoURI(Uri.EMPTY);
			inst_video.setOnClickListener(null);
			inst_video.setOnTouchListener(null);
			inst_video.setVisibility(View.GONE);
		}
	}
}
