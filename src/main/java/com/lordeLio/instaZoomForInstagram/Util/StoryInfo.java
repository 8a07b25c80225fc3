/*
 * Holds one media post: photo and video URLs in normal and HQ forms, the owner, caption, likes
 * count and story, video and size flags. It can cross component boundaries through Java
 * serialization or as a Parcel. Parcel values carry no names, so writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and any new field has to be added to
 * both. CREATOR rebuilds objects through that constructor.
 */
package com.lordeLio.instaZoomForInstagram.Util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StoryInfo implements Serializable, Parcelable {
    public String photo = "";
    public String photoHQ = "";
    public String likesCount = "";
    public String username = "";
    public String caption = "";
    public String createdTime = "";
    public String userPhoto = "";
    public String id = "";
    public String link = "";
    public String video = "";
    public String videoHQ = "";
    public String userId = "";
    public boolean isStory = false;
    public boolean isVideo = false;
    public boolean isSmall = false;
    public String localUrl = "";
    public String shortCode = "";


    public StoryInfo() {

    }

    /**
     * A string written as null reads back as null and replaces the empty-string default.
     */
    public StoryInfo(Parcel in) {
        photo = in.readString();
        photoHQ = in.readString();
        likesCount = in.readString();
        username = in.readString();
        caption = in.readString();
        createdTime = in.readString();
        userPhoto = in.readString();
        id = in.readString();
        link = in.readString();
        video = in.readString();
        videoHQ = in.readString();
        userId = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isStory = in.readByte() != 0;
        isVideo = in.readByte() != 0;
        isSmall = in.readByte() != 0;
        localUrl = in.readString();
        shortCode = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo);
        dest.writeString(photoHQ);
        dest.writeString(likesCount);
        dest.writeString(username);
        dest.writeString(caption);
        dest.writeString(createdTime);
        dest.writeString(userPhoto);
        dest.writeString(id);
        dest.writeString(link);
        dest.writeString(video);
        dest.writeString(videoHQ);
        dest.writeString(userId);
        dest.writeByte((byte) (isStory ? 1 : 0));
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeByte((byte) (isSmall ? 1 : 0));
        dest.writeString(localUrl);
        dest.writeString(shortCode);
    }

    public static final Parcelable.Creator<StoryInfo> CREATOR = new Parcelable.Creator<StoryInfo>() {
        public StoryInfo createFromParcel(Parcel in) {
            return new StoryInfo(in);
        }

        public StoryInfo[] newArray(int size) {
            return new StoryInfo[size];
        }
    };
}
