package com.weldevel.base.utils.downloadmanager;

/**
 * download服务，由DownloadServiceFactory按类型创建
 */
public interface IDownloadService {
}
