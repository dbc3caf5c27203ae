package com.weldevel.base.utils.uploadmanager;

/**
 * 文件上传器
 */
public class FileUploader {

}
