/*
 * Constant keys for intent extras carrying a task's id, name and type, plus the integer values
 * used for task types and the common video type. It also holds action strings for opening screens,
 * all built under the com.valrirel.fangyan prefix.
 */
package com.valrirel.fangyan.core.task;

/**
 * Holds only static constants. Senders and receivers must refer to the same fields so that keys,
 * values and actions stay identical on both sides.
 */
public class TaskConstance {
    /*================================== extra start ================================================*/
    // 通过id请求任务信息的id
    public static final String EXTRA_TASKID = "EXTRA_TASKID";
    // 任务名称
    public static final String EXTRA_TASK_NAME = "EXTRA_TASK_NAME";
    // 任务类型
    public static final String EXTRA_TASK_TYPE = "EXTRA_TASK_TYPE";
    /*================================= extra end ===================================================*/

    /*=================================  EXTRA_TASK_TYPE 的值 start ===================================================*/
    // 约拍任务
    public static final int TASK_TYPE_AM = 2;
    // 活动任务
    public static final int TASK_TYPE_ACTIVITY = 3;
    /*================================= EXTRA_TASK_TYPE 的值  end ===================================================*/

    /*================================= 常规视屏的type start ===============================================*/
    // 常规视频类型
    public static final int COMMON_VOD_TYPE = 1;
    /*================================= 常规视屏的type end   ===============================================*/
    public final static String EXTRA_ME_TAB = "metab";
    /**
     * Actions are compared as exact strings, so changing one breaks its matching unless every
     * place that sends or filters it changes too.
     */
    public final static String ACTION_ME_TAB = "com.valrirel.fangyan.me.tab";
    public final static String ACTION_ME_SHOW_TASK_LIST = "com.valrirel.fangyan.me.show.tasklist";
    public final static String ACTION_SHOOTING_SHOW_TRADE_VIDEO_LIST = "com.valrirel.fangyan.shooting.show.trade.video.list";

    /**
     * 发现界面
     * 发现中的热门数据
     */
    public final static String ACTION_SHOW_DISCOVER_HOT = "com.valrirel.fangyan.show.discover.hot";
    /**
     * 交易
     */
    public final static String ACTION_SHOW_DISCOVER_TRADEBUY = "com.valrirel.fangyan.show.discover.tradeBuy";
    /**
     * 广场
     */
    public final static String ACTION_SHOW_DISCOVER_SQUARE = "com.valrirel.fangyan.show.discover.square";
    /**
     * 附近
     */
    public final static String ACTION_SHOW_DISCOVER_MAP = "com.valrirel.fangyan.show.discover.map";
    /**
     * 搜索
     */
    public final static String ACTION_SHOW_DISCOVER_SEARCH = "com.valrirel.fangyan.show.discover.search";
}
