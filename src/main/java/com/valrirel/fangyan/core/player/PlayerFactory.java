package com.valrirel.fangyan.core.player;

import android.content.Context;

public class PlayerFactory {

    public static final AbsPlayer getPlayer(Context context, String url) {
        return isLive(url) ? new IjkPlayerSingle() : new IjkPlayerVod();
    }

    /**
     * Live means http with ".flv" anywhere, or rtmp. An https URL is never live here.
     */
    public static final boolean isLive(String url) {
        return url != null && ((url.startsWith("http://") && url.contains(".flv")) ||
                url.startsWith("rtmp://"));
    }
}
