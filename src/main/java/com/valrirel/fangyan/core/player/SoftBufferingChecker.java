/*
 * Turns the player's buffering info events into buffering notifications. A buffering-start event
 * reports buffering at 0%, and a buffering-end event reports the end at 100%. In between,
 * buffering percentages are passed on. Beginning and position changes are left to the base class.
 */
package com.valrirel.fangyan.core.player;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SoftBufferingChecker extends BufferingChecker {

    SoftBufferingChecker(Context ctx, boolean video) {
        super(ctx, video);
    }

    @Override
    public void onBegin() {
        super.onBegin();
    }

    @Override
    public void onPositionChanged(int position, int duration) {
        super.onPositionChanged(position, duration);
    }

    private void handleBufferingStart(int extra) {
        // The base class buffering flag prevents a repeated start event from sending a second
        // notification.
        if (!buffering) {
            notify(true, getDefaultPercent(true));
        }
    }

    private void handleBufferingEnd(int extra) {
        // An end event that arrives while not buffering is ignored.
        if (buffering) {
            notify(false, getDefaultPercent(false));
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            handleBufferingStart(extra);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            handleBufferingEnd(extra);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Percent updates that arrive outside a buffering period are dropped.
        if (buffering) {
            notify(true, percent);
        }
    }

    @Override
    public int getDefaultPercent(boolean start) {
        return start ? 0 : 100;
    }
}
