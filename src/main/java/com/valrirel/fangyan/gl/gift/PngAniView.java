/*
 * Feeds FrameAniView with frames decoded from image files, one file per frame. setSource copies
 * the list, so later changes to the caller's list don't touch playback, and a null list gives no
 * frames.
 */
package com.valrirel.fangyan.gl.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of png files as frames, in list order.
 */
public class PngAniView extends FrameAniView {

    private List<File> mFrames = new ArrayList<File>();

    public PngAniView(Context context) {
        super(context);
    }

    public PngAniView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PngAniView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSource(List<File> frames, int interval) {
        mFrames = frames == null ? new ArrayList<File>() : new ArrayList<File>(frames);
        setInterval(interval);
    }

    @Override
    protected int getFrameCount() {
        return mFrames.size();
    }

    @Override
    protected Bitmap decodeFrame(int index) {
        // decodeFile returns null for a missing or undecodable file, which ends playback at that
        // frame.
        return BitmapFactory.decodeFile(mFrames.get(index).getAbsolutePath());
    }
}
