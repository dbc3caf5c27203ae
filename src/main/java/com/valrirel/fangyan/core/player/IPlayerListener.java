package com.valrirel.fangyan.core.player;

/**
 * Callback set that mirrors AbsPlayer's listener interfaces in a single type, passing the IPlayer
 * as the source of each event.
 */
public interface IPlayerListener {
    void onBufferingUpdate(IPlayer player, int percent);

    void onCompletion(IPlayer player);

    boolean onError(IPlayer player, int what, int extra);

    boolean onInfo(IPlayer player, int what, int extra);

    void onPrepared(IPlayer player);

    void onSeekComplete(IPlayer player);

    void onVideoSizeChanged(IPlayer player, int width, int height);
}
