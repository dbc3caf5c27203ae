/*
 * Holds one upload task as a plain mutable record. The value -999 in uploadState and -1 in
 * retryCount and both timeouts mark fields that were never set. Equality and hashing look only at
 * uploadId, so two beans with the same id match in collections whatever their other fields hold.
 */
package com.weldevel.base.utils.uploadmanager.storage;

public class UploadBean {

    /**
     * 上传的唯一标识
     */
    public String uploadId;
    /**
     * 上传地址
     */
    public String url;
    /**
     * POST 上传数据
     */
    public String postParam;
    /**
     * 本地文件路径
     */
    public String filePath;
    /**
     * 文件名
     */
    public String fileName;
    /**
     * 文件大小，单位，字节（B）
     */
    public long filelen;
    /**
     * 已上传的文件大小，单位，字节（B）
     */
    public long uploadLen;
    /**
     * 上传状态
     */
    public int uploadState = -999;
    /**
     * 任务创建时间
     */
    public long createTime;
    /**
     * 任务所有者
     */
    public String owner;
    /**
     * 是否为私有
     */
    public int isPriv;
    /**
     * 上传重试次数
     */
    public int retryCount = -1;
    /**
     * 上传 超时时长
     */
    public int readTimeout = -1;
    /**
     * 连接 超时时长
     */
    public int connectionTimeout = -1;
    public String httpHead;
    public int fileType; //文件类型
    public int fileVersion; //文件Version

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UploadBean)) {
            return false;
        }

        UploadBean uploadTask = (UploadBean) obj;
        // A bean whose uploadId is null equals no bean but itself, since the identity check above
        // is the only way it can return true.
        return uploadTask.uploadId != null && uploadTask.uploadId.equals(uploadId);
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, which keeps hashCode consistent with equals for identical instances.
        return uploadId == null ? 0 : uploadId.hashCode();
    }
}
