package com.weldevel.base.utils.uploadmanager;

/**
 * 一次上传请求的结果，由OnUploadRequestListener接收
 */
public class UploadResponse {
}
