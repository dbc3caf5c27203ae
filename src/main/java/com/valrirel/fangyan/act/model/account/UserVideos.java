/*
 * Video count for one user, with a one-line toString of both fields.
 */
package com.valrirel.fangyan.act.model.account;

public class UserVideos {
    public int cnt;
    public String user_id;

    @Override
    public String toString() {
        return "UserVideos cnt : " + this.cnt + " user_id: " + this.user_id;
    }
}
