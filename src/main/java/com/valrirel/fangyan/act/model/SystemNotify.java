package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.TimeTools;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * One system notification: who (uid, uname) did what (action) to which item (actionId,
 * actionName). t is the server time in seconds; time is its display text, set by parse. isNew
 * marks the rows of the latest load and is not stored.
 */
public class SystemNotify implements Comparable<SystemNotify> {
    private int id;
    private String app_id;
    private String uid;
    private String uname;
    private String action;
    private String actionId;
    private String actionName;
    private String content;
    private long t;
    private int read;
    private String prefix;

    @JsonIgnore
    public boolean isNew;
    @JsonIgnore
    public String time;

    /**
     * Fills the display time from t.
     */
    public void parse() {
        time = TimeTools.getTimeTextDiffTodayYear(t * 1000L);
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getT() {
        return t;
    }

    /**
     * Rows read back from the database get their display time here.
     */
    public void setT(long t) {
        this.t = t;
        parse();
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Highest id first, as the notify screen reads min and max id from the two ends.
     */
    @Override
    public int compareTo(SystemNotify another) {
        return Integer.compare(another.id, id);
    }
}
