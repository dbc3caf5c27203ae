package com.valrirel.fangyan.service.upload;

/**
 * The device file a crash report is about. UploadLogApi.uploadCrashReport takes it but reads none
 * of its members, so it holds none.
 */
public class DeviceFile {
}
