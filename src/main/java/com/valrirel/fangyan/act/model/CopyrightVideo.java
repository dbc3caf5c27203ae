/*
 * Wraps either a server-side VideoData or a local UploadStatus so both kinds can sit in one list.
 * Each getter reads the remote video when present and otherwise falls back to the local fields.
 * The constructor used fixes the source, and isLocal is true only for the UploadStatus one. The
 * update methods change the wrapped object in place and do nothing when the targeted side is
 * absent.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.upload.UploadStatus;

public class CopyrightVideo {
    private VideoData mRemoteVideo;
    private UploadStatus mLocalVideo;

    public CopyrightVideo(VideoData remoteVideo) {
        mRemoteVideo = remoteVideo;
    }

    public CopyrightVideo(UploadStatus localVideo) {
        mLocalVideo = localVideo;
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

    public String getVideoId() {
        // For a local upload, vodName serves as the id here and as the URL below, and equals
        // compares these ids.
        return mRemoteVideo != null ? mRemoteVideo.getId() : mLocalVideo.vodName;
    }

    public String getVideoUrl() {
        return mRemoteVideo != null ? mRemoteVideo.getUrl() : mLocalVideo.vodName;
    }

    public String getVideoThumb() {
        return mRemoteVideo != null ? mRemoteVideo.vimgUrl : "file://" + mLocalVideo.vodImg;
    }

    public String getVideoDesc() {
        return mRemoteVideo != null ? mRemoteVideo.desc : mLocalVideo.description;
    }

    public String getVideoAddr() {
        return mRemoteVideo != null ? mRemoteVideo.addr : mLocalVideo.vodAddr;
    }

    public void updateLoaclState(String state) {
        if (mLocalVideo != null) {
            mLocalVideo.status = state;
        }
    }

    /**
     * Both sizes are assigned before calculateProgress is called.
     */
    public void updateLoaclProgress(int progress, int size) {
        if (mLocalVideo != null) {
            mLocalVideo.uploadSize = progress;
            mLocalVideo.size = size;
            mLocalVideo.progress = mLocalVideo.calculateProgress();
        }
    }

    public void updateRemotePrice(double price) {
        if (mRemoteVideo != null) {
            mRemoteVideo.price = price;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof String) {
                return o.equals(getVideoId());
            } else if (o instanceof CopyrightVideo) {
                return ((CopyrightVideo) o).getVideoId().equals(getVideoId());
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return mRemoteVideo != null ? mRemoteVideo.toString() : mLocalVideo.toString();
    }
}
