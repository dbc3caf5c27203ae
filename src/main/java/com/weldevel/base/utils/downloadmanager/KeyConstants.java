/*
 * Shared constants for the download manager: instance ids, operation results, task-creation
 * results, download states, default timeouts and error reasons.
 */
package com.weldevel.base.utils.downloadmanager;

public class KeyConstants {
	public static final String DOWNLOADER_INSTANCE_ID="download_service";
	public static final String GAME_DOWNLOADER_INSTANCE_ID="game_download_service";
	public static final String SCAN_DOWNLOADER_INSTANCE_ID="scan_download_service";
	
	/**
	 * -999 marks an unknown value; DOWNLOAD_STATE_UNKOWN and the default
	 * DownloadTaskParam.retryCount reuse it.
	 */
	public static final int UNKOWN_KEY=-999;
	
	//操作任务的结果
	public static final int OPERATE_SUC=0; //操作成功
	public static final int OPERATE_NO_TASK = -2;// 任务不存在
	public static final int OPERATE_NO_SPACE = -3;// 手机存储空间不足
	public static final int OPERATE_RUNNING = -4;// 运行中
	public static final int OPERATE_FAIL = -1; // 请求失败
	//创建任务返回值定义
	public static final int CREATE_TASK_SUC=0;
	//创建任务失败原因
	public static final int CREATE_TASK_ERROR_EXIST = -2; //任务已存在
	
	
	
	
	/**
	 * Success, failure and none are zero or below, while the states from pending through paused
	 * run from 1 to 6.
	 */
	public static final int DOWNLOAD_STATE_UNKOWN=-999;
	public static final int DOWNLOAD_STATE_NONE=-2;
	public static final int DOWNLOAD_STATE_FAIL=-1;
	public static final int DOWNLOAD_STATE_SUC=0;
	public static final int DOWNLOAD_STATE_PENDING=1;		//等待执行
	public static final int DOWNLOAD_STATE_INTO_DOWNLOADING_QUEUE=2;		//进入下载队列
    public static final int DOWNLOAD_STATE_PREPARE=3;		//准备下载
	public static final int DOWNLOAD_STATE_START=4;		//开始下载
	public static final int DOWNLOAD_STATE_DOWNLOADING=5;		//下载中
	public static final int DOWNLOAD_STATE_PAUSE=6;		//下载暂停
	
	/**
	 * Defaults for DownloadTaskParam.connectionTimeout and readTimeout.
	 */
	public static final int DEFAULT_CONNECT_TIME_OUT = 20000; //默认的连接超时时间
	public static final int DEFAULT_READ_TIME_OUT = 35000; //默认的读取超时时间
	
	/**
	 * Error reasons run from -1 down to -9 and overlap the OPERATE_ and DOWNLOAD_STATE_ codes, so
	 * a value is read by the field that holds it.
	 */
	public static final int ERROR_REASON_NETWORK_ERROR = -1;
	public static final int ERROR_REASON_NETWORK_TIME_OUT_ERROR = -2;
	public static final int ERROR_REASON_SDCARD_NOT_MOUNTED_ERROR = -3;
	public static final int ERROR_REASON_NOT_ENOUGH_SPACE_ERROR = -4;
	public static final int ERROR_REASON_NOT_SUPPORT_CONTENT_TYPE_ERROR = -5;
	public static final int ERROR_REASON_HTTP_DOWNLOAD_LENGTH_ERROR = -6;
	public static final int ERROR_REASON_OTHER_ERROR = -7;
	public static final int ERROR_REASON_PAUSE = -8;
	public static final int ERROR_REASON_DOWNLOADING = -9;
	
}
