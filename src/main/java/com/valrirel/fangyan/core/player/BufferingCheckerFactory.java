package com.valrirel.fangyan.core.player;

import android.content.Context;

import com.valrirel.fangyan.core.util.CommonUtil;

/**
 * Picks a buffering checker for a url. Local files get LocalBufferingChecker. Remote urls get
 * IjkBufferingChecker when useIjk is set and HwBufferingChecker otherwise, both told whether
 * PlayerFactory.isLive reports the url as live. Only the ijk checker receives the player.
 */
public class BufferingCheckerFactory {

    public static final BufferingChecker getChecker(Context context, boolean useIjk,
            String url, IPlayer player) {
        BufferingChecker r;

        if (CommonUtil.isLocalFile(url)) {
            r = new LocalBufferingChecker(context);
        } else if (useIjk) {
            r = new IjkBufferingChecker(context, player, PlayerFactory.isLive(url));
        } else {
            r = new HwBufferingChecker(context, PlayerFactory.isLive(url));
        }

        return r;
    }
}
