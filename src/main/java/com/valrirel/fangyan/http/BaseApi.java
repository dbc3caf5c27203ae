/*
 * Holds endpoint URLs built by appending fixed paths to server bases in AppNetConfig, and decides
 * whether a request to a given URL may proceed. Most URLs are static fields computed at class
 * load. initUrls computes them again whenever an instance is constructed. A base changed in
 * AppNetConfig therefore reaches the refreshed fields only once a new BaseApi or subclass is
 * created. isAllowed and checkAccess gate four URLs on tourist mode through FilterUtil, and the
 * bind check needs the Context kept by the constructor.
 */
package com.valrirel.fangyan.http;

import android.content.Context;

import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

public class BaseApi {

    /**
     * Computed once at class load from the AppNetConfig values of that moment; initUrls rewrites
     * this and most other static URLs on each construction.
     */
    public static String liveInfoUrl = AppNetConfig.liveServer + "/live/100/";

    public static String liveStartUrl = AppNetConfig.liveServer + "/live/start/";

    /**
     * Not reassigned in initUrls, so it keeps its class-load value after AppNetConfig changes. The
     * same holds for startV2Url, stopUrl, liveStopUrl, the red-packet, push, bind, message,
     * blacklist and share URLs, and hotUrl101.
     */
    public static String liveCanStartUrl = AppNetConfig.liveServer + "/live/canstart/";

    public static String liveUrl101 = AppNetConfig.liveServer + "/live/101/";
    public static String liveUrl102 = AppNetConfig.liveServer + "/live/102/";

    public static String countUrl100 = AppNetConfig.liveServer + "/count/100/";

    public static String countUrl101 = AppNetConfig.liveServer + "/count/101/";

    public static String countUrl102 = AppNetConfig.liveServer + "/count/102/";

    public static String countUrl103 = AppNetConfig.liveServer + "/count/103/";

    public static String tradeUrl102 = AppNetConfig.liveServer + "/trade/102/";

    public static String danmuUrl = AppNetConfig.danmuServer + "/danmu/";
    public static String danmuV2Url = AppNetConfig.danmuServer + "/danmuv2/";

    public static String videoUrl = AppNetConfig.liveServer + "/getvideo/132/";

    public static String url103 = AppNetConfig.liveServer + "/103/";

    public static String url104 = AppNetConfig.liveServer + "/104/";

    public static String taskCompleteUrl = AppNetConfig.taskServer + "/task/complete/";

    public static String taskRateUrl = AppNetConfig.taskServer + "/task/rate/";

    public static String taskAddVideoUrl = AppNetConfig.taskServer + "/task/add/video/";


    public static String videoListUrl = AppNetConfig.videoServer + "/video/";

    public static String videoDelUrl = AppNetConfig.videoServer + "/video/del/";

    public static String randRewardUrl = AppNetConfig.liveServer + "/rand/reward/";

    public static String rewardGiveUrl = AppNetConfig.rewardServer + "/reward/give/";

    public static String rewardQuotaUrl = AppNetConfig.rewardServer + "/reward/quota/";

    public static String mapUrl102 = AppNetConfig.liveServer + "/map/102/";

    public static String mapUrl100 = AppNetConfig.liveServer + "/map/100/";

    public static String gisCountUrl = AppNetConfig.liveServer + "/gis/count/";

    public static String configUrl = AppNetConfig.configUrl;

    public static String taskAddUrl = AppNetConfig.taskServer + "/task/add/";

    public static String taskAcceptUrl = AppNetConfig.taskServer + "/task/accept/";

    public static String taskCancelUrl = AppNetConfig.taskServer + "/task/cancel/";

    public static String taskBonusUrl = AppNetConfig.taskServer + "/task/bonus/";

    public static String gfTaskListUrl = AppNetConfig.gfTaskServer + "/gf_task/list/";

    public static String gfTaskHeadAdUrl = AppNetConfig.gfTaskServer + "/gf_task/head/ad/";

    public static String gfTaskUrl = AppNetConfig.gfTaskServer + "/gf_task/";

    /**
     * A bare path with no server base; this class never joins it to gfTaskUrl or any other URL,
     * and the same holds for videosPath, awardUserPath, checkAreaPath and joinPath.
     */
    public static String detailPath = "/detail/";

    /**
     * Same value as gfTaskUrl, gfTaskAwardUrl and gfTaskCheckUrl: the gf_task root on
     * gfTaskServer.
     */
    public static String gfTaskVideosUrl = AppNetConfig.gfTaskServer + "/gf_task/";

    public static String videosPath = "/videos/";

    public static String gfTaskAwardUrl = AppNetConfig.gfTaskServer + "/gf_task/";

    public static String awardUserPath = "/award_user/";

    public static String gfTaskCheckUrl = AppNetConfig.gfTaskServer + "/gf_task/";

    public static String checkAreaPath = "/check/area/";

    public static String gfTaskMineUrl = AppNetConfig.gfTaskServer + "/gf_task/mine/";

    public static String startV2Url = AppNetConfig.liveServer + "/startv2/";
    public static String stopUrl = AppNetConfig.liveServer + "/stop/";
    public static String liveStopUrl = AppNetConfig.liveServer + "/live/stop/";

    public static String redPacketOpenUrl = AppNetConfig.redPacketServer + "/redpacket/open/";
    public static String redPacketSendUrl = AppNetConfig.redPacketServer + "/redpacket/send/";
    public static String redPacketFetchDetailUrl = AppNetConfig.redPacketServer + "/redpacket/fetch/detail/";
    public static String redPacketMySendListUrl = AppNetConfig.redPacketServer + "/redpacket/mysendlist/";
    public static String redPacketMyFreeListUrl = AppNetConfig.redPacketServer + "/redpacket/myfreelist/";
    public static String redPacketRandTitleUrl = AppNetConfig.redPacketServer + "/redpacket/randtitle/";
    public static String redPacketFetchCheckUrl = AppNetConfig.redPacketServer + "/redpacket/fetch/check/";

    public static String pushClickStatUrl = AppNetConfig.pushServer + "/pushservice/statistics/click/";

    public static String thirdBindUrl = AppNetConfig.accountServer + "/user/third/bind/";

    public static String sysMsgListUrl = AppNetConfig.userServer + "/msg/sys/list/";

    public static String blacklistAddUrl = AppNetConfig.userServer + "/user/blacklist/add/";
    public static String blacklistInListUrl = AppNetConfig.userServer + "/user/blacklist/inlist/";
    public static String blacklistRemoveUrl = AppNetConfig.userServer + "/user/blacklist/remove/";

    public static String shareUrl = AppNetConfig.liveServer + "/share/";

    public static String redPacketQueryMyOpenUrl = AppNetConfig.redPacketServer + "/redpacket/query/my/open/";

    public static String hotUrl101 = AppNetConfig.liveServer + "/hot/101/";

    /**
     * Instance fields, evaluated for each new object. initUrls also rewrites gfTaskBaseUrl,
     * joinPath and webUrl, but priceFetchUrl and statusResetUrl are set only here.
     */
    public String gfTaskBaseUrl = AppNetConfig.gfTaskServer + "/gf_task/";

    public String joinPath = "/join/";

    public String priceFetchUrl = AppNetConfig.liveServer + "/price/fetch/";

    public String statusResetUrl = AppNetConfig.liveServer + "/status/reset/";

    public String webUrl = AppNetConfig.webServer + "/web";

    /**
     * Used by checkBindRequired to load the goto_bind_buy string and to pass to
     * FilterUtil.isGoToBind.
     */
    public Context context;

    public BaseApi(Context context) {
        // Runs before context is assigned, which works because initUrls reads only AppNetConfig.
        initUrls();
        this.context = context;
    }

    /**
     * Rewrites static fields from an instance method. Constructing any BaseApi, including a
     * subclass singleton, changes the URLs seen by every reader of these fields.
     */
    private void initUrls() {
        liveInfoUrl = AppNetConfig.liveServer + "/live/100/";

        liveStartUrl = AppNetConfig.liveServer + "/live/start/";

        liveUrl101 = AppNetConfig.liveServer + "/live/101/";

        liveUrl102 = AppNetConfig.liveServer + "/live/102/";

        countUrl100 = AppNetConfig.liveServer + "/count/100/";

        countUrl101 = AppNetConfig.liveServer + "/count/101/";

        countUrl102 = AppNetConfig.liveServer + "/count/102/";

        countUrl103 = AppNetConfig.liveServer + "/count/103/";

        tradeUrl102 = AppNetConfig.liveServer + "/trade/102/";

        danmuUrl = AppNetConfig.danmuServer + "/danmu/";
        danmuV2Url = AppNetConfig.danmuServer + "/danmuv2/";

        videoUrl = AppNetConfig.liveServer + "/getvideo/132/";

        url103 = AppNetConfig.liveServer + "/103/";

        url104 = AppNetConfig.liveServer + "/104/";

        taskCompleteUrl = AppNetConfig.taskServer + "/task/complete/";

        taskRateUrl = AppNetConfig.taskServer + "/task/rate/";

        taskAddVideoUrl = AppNetConfig.taskServer + "/task/add/video/";

        videoListUrl = AppNetConfig.videoServer + "/video/";

        videoDelUrl = AppNetConfig.videoServer + "/video/del/";

        randRewardUrl = AppNetConfig.liveServer + "/rand/reward/";

        rewardGiveUrl = AppNetConfig.rewardServer + "/reward/give/";

        rewardQuotaUrl = AppNetConfig.rewardServer + "/reward/quota/";

        mapUrl102 = AppNetConfig.liveServer + "/map/102/";

        mapUrl100 = AppNetConfig.liveServer + "/map/100/";

        gisCountUrl = AppNetConfig.liveServer + "/gis/count/";

        configUrl = AppNetConfig.configUrl;

        taskAddUrl = AppNetConfig.taskServer + "/task/add/";

        taskAcceptUrl = AppNetConfig.taskServer + "/task/accept/";

        taskCancelUrl = AppNetConfig.taskServer + "/task/cancel/";

        taskBonusUrl = AppNetConfig.taskServer + "/task/bonus/";

        gfTaskListUrl = AppNetConfig.gfTaskServer + "/gf_task/list/";

        gfTaskHeadAdUrl = AppNetConfig.gfTaskServer + "/gf_task/head/ad/";

        gfTaskUrl = AppNetConfig.gfTaskServer + "/gf_task/";

        detailPath = "/detail/";

        gfTaskVideosUrl = AppNetConfig.gfTaskServer + "/gf_task/";

        videosPath = "/videos/";

        gfTaskAwardUrl = AppNetConfig.gfTaskServer + "/gf_task/";

        awardUserPath = "/award_user/";

        gfTaskCheckUrl = AppNetConfig.gfTaskServer + "/gf_task/";

        checkAreaPath = "/check/area/";

        gfTaskMineUrl = AppNetConfig.gfTaskServer + "/gf_task/mine/";

        gfTaskBaseUrl = AppNetConfig.gfTaskServer + "/gf_task/";

        joinPath = "/join/";

        webUrl = AppNetConfig.webServer + "/web";
    }

    /**
     * Allows every URL except four gated ones, which require FilterUtil.filterTouristsMode().
     * Matching uses exact string equality, so any difference in query or trailing slash is not
     * gated.
     */
    public boolean isAllowed(String url){
        // Example: isAllowed(null) returns true, as does an image URL, since neither equals a
        // gated URL.
        return checkFilter(url);
    }

    private boolean checkFilter(String url){
        // The gated URLs are rewardGiveUrl, countUrl102, taskAddUrl and
        // AppNetConfig.tradeDetailUrl. equals is called on the field side, so a null url is simply
        // not gated.
        if (rewardGiveUrl.equals(url) || countUrl102.equals(url)
           || taskAddUrl.equals(url) || AppNetConfig.tradeDetailUrl.equals(url)){
            return FilterUtil.filterTouristsMode();
        }else{
            return true;
        }
    }

    /**
     * When checkBind is true, gated URLs also go through FilterUtil.isGoToBind.
     */
    public boolean checkAccess(String url, boolean checkBind){
        // With checkBind false this gives the same answer as isAllowed.
        if (checkBind){
            return checkBindRequired(url);
        }else{
            return checkFilter(url);
        }
    }

    /**
     * Repeats checkFilter's list of gated URLs; a change to one list must be mirrored in the other
     * for the two checks to agree.
     */
    private boolean checkBindRequired(String url){
        if (rewardGiveUrl.equals(url) || countUrl102.equals(url)
                || taskAddUrl.equals(url) || AppNetConfig.tradeDetailUrl.equals(url)){

            // When filterTouristsMode returns false the call is allowed at once; only when it
            // returns true does isGoToBind decide, given the goto_bind_buy string.
            if (!FilterUtil.filterTouristsMode()){
                return true;
            }
            return FilterUtil.isGoToBind(context, context.getString(com.valrirel.fangyan.R.string.goto_bind_buy));
        }else{
            return true;
        }
    }
}
