package com.valrirel.fangyan.gl.gift;

/**
 * Hears the state changes of a frame animation view: {@link FrameAniView#STATE_IDLE},
 * {@link FrameAniView#STATE_PLAYING}, {@link FrameAniView#STATE_END}.
 */
public interface StateChangeListener {

    void onStateChanged(int before, int after);
}
