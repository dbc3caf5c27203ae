package com.weldevel.base.utils.downloadmanager;

/**
 * download 相关配置
 */
public class DownloadConfiguration {
	
	/**
	 * download 数据库的版本号
	 */
	public static final int DOWNLOAD_DB_VERSION = 1;
	
	/**
	 * 定义download 数据库表的类型
	 */
	public static enum DownloadTable{
		/**下载文件数据库表*/
		DOWNLOAD_FILE_TABLE,
		/**下载升级文件数据库表*/
		DOWNLOAD_UPDATE_APP_TABLE
	 }
	

}
