/*
 * Wraps either a remote VideoData or a local upload task, whichever constructor was used. The
 * getters answer id, url, thumbnail, description and address from the remote video when it is
 * present, and from the local task otherwise. The update methods change only the side they apply
 * to and do nothing when that side is absent.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.upload.UploadStatus;

public class PersonalVideo {

    private UploadStatus mLocalVideo;

    private VideoData mRemoteVideo;

    public PersonalVideo(VideoData video) {
        mRemoteVideo = video;
    }

    public PersonalVideo(UploadStatus task) {
        mLocalVideo = task;
    }

    public boolean isLocal() {
        return mLocalVideo != null;
    }

    public VideoData getRemoteVideo() {
        return mRemoteVideo;
    }

    public UploadStatus getLocalVideo() {
        return mLocalVideo;
    }

    /**
     * For a local task both the id and the url are vodName, so equals matches local items by that
     * name.
     */
    public String getVideoId() {
        return mRemoteVideo != null ? mRemoteVideo.getId()
                : mLocalVideo.vodName;
    }

    public String getVideoUrl() {
        return mRemoteVideo != null ? mRemoteVideo.getUrl()
                : mLocalVideo.vodName;
    }

    public String getVideoThumb() {
        return mRemoteVideo != null ? mRemoteVideo.vimgUrl : "file://"
                + mLocalVideo.vodImg;
    }

    public String getVideoDesc() {
        return mRemoteVideo != null ? mRemoteVideo.desc
                : mLocalVideo.description;
    }

    public String getVideoAddr() {
        return mRemoteVideo != null ? mRemoteVideo.addr : mLocalVideo.vodAddr;
    }

    public void updateLoaclState(String status) {
        if (mLocalVideo != null) {
            mLocalVideo.status = status;
        }
    }

    /**
     * The sizes are assigned before calculateProgress is called, so anything it reads from size
     * and uploadSize is already the new value.
     */
    public void updateLoaclProgress(int totalSize, int uploadSize) {
        if (mLocalVideo != null) {
            mLocalVideo.size = totalSize;
            mLocalVideo.uploadSize = uploadSize;
            mLocalVideo.progress = mLocalVideo.calculateProgress();
        }
    }

    public void updateRemotePrice(double price) {
        if (mRemoteVideo != null) {
            mRemoteVideo.price = price;
        }
    }

    /**
     * A String argument is equal when it matches getVideoId(), and another PersonalVideo is equal
     * when its id matches; anything else, including null, is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof String) {
            return o.equals(getVideoId());
        } else if (o instanceof PersonalVideo) {
            return ((PersonalVideo) o).getVideoId().equals(getVideoId());
        }
        return false;
    }

    @Override
    public String toString() {
        // Delegates to whichever side was set by the constructor.
        return mRemoteVideo != null ? mRemoteVideo.toString() : mLocalVideo.toString();
    }
}
