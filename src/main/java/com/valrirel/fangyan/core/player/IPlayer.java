package com.valrirel.fangyan.core.player;

import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * What a player wrapper offers to the video view: a data source, its surface, the play controls
 * and the video's size and times in milliseconds.
 */
public interface IPlayer {

    void setDisplay(SurfaceHolder holder);

    void setDataSource(String url) throws IllegalArgumentException, IllegalStateException,
            IOException;

    void prepareAsync();

    void start();

    void pause();

    void resume();

    void stop();

    void seekTo(int msec);

    void reset();

    void release();

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    String getUrl();
}
