/*
 * Holds one share request (link or id, image, title, description, content type and task id),
 * filled by the constructors or from JSON whose keys link, img, title, desc, type and taskid map
 * onto the fields. The is* checks let the share code pick a URL template by type.
 */
package com.valrirel.fangyan.activity.sns;

import com.weldevel.base.utils.JacksonUtils;

import org.codehaus.jackson.annotate.JsonProperty;

public class ShareData {
    @JsonProperty("link")
    public String target;
    @JsonProperty("img")
    public String image;
    @JsonProperty("title")
    public String title;
    @JsonProperty("desc")
    public String description;
    @JsonProperty("type")
    public int type = TYPE_LINK;
    @JsonProperty("taskid")
    public String taskid;

    /**
     * Type codes stored in type; SnsUtil builds a share URL for every code but TYPE_LINK, and
     * reports TYPE_LIVE separately in statistics.
     */
    public static final int TYPE_LINK = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_LIVE = 2;
    public static final int TYPE_PERSON = 3;
    public static final int TYPE_PAY_VIDEO = 4;
    public static final int TYPE_PRIVATE_LIVE = 5;

    public ShareData() {

    }

    /**
     * Leaves taskid as the empty string rather than null.
     */
    public ShareData(int type, String title, String description, String image, String target) {
        this(type, title, description, image, target, "");
    }

    public ShareData(int type, String title, String description, String image, String target, String taskid) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.image = image;
        this.target = target;
        this.taskid = taskid;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public boolean isLiveVideo() {
        return type == TYPE_LIVE;
    }

    public boolean isPayVideo() {
        return type == TYPE_PAY_VIDEO;
    }

    public boolean isPerson() {
        return type == TYPE_PERSON;
    }

    public boolean isPrivateLiveShare() {
        return type == TYPE_PRIVATE_LIVE;
    }


    /**
     * Used for logging; taskid is left out.
     */
    @Override
    public String toString() {
        return new StringBuilder(128)
                .append("type=").append(type)
                .append(" title=").append(title)
                .append(" desc=").append(description)
                .append(" image=").append(image)
                .append(" target=").append(target)
                .toString();
    }

    public static ShareData createByJson(String json) {
        return JacksonUtils.getInstance().parseJson2Obj(json, ShareData.class);
    }
}
