/*
 * Describes one app version and converts it, through toUpdateResponse, into the Umeng update
 * library's UpdateResponse. The conversion copies the hash, url, size, version name and change
 * log; toString prints every field.
 */
package com.valrirel.fangyan.act.model;

import com.umeng.update.UpdateResponse;

public class VersionInfo {
    public int ver_code;
    public String ver_name;
    public boolean force_update;// true 强制升级
    public String release_time;
    public String url;
    public String size;
    public String hash;
    public String change_log;

    /**
     * Always reports an available full update with ads off: hasUpdate is true and delta false
     * whatever ver_code holds. ver_code, force_update and release_time are not copied into the
     * response.
     */
    public UpdateResponse toUpdateResponse() {
        UpdateResponse response = new UpdateResponse(null);
        response.delta = false;
        response.display_ads = false;
        response.hasUpdate = true;
        response.new_md5 = hash;
        response.path = url;
        response.target_size = size;
        response.version = ver_name;
        response.updateLog = change_log;
        return response;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "ver_code=" + ver_code +
                ", ver_name='" + ver_name + '\'' +
                ", release_time='" + release_time + '\'' +
                ", force_update=" + force_update +
                ", url='" + url + '\'' +
                ", size='" + size + '\'' +
                ", hash='" + hash + '\'' +
                ", change_log='" + change_log + '\'' +
                '}';
    }
}
