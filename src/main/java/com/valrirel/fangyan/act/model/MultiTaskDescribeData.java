/*
 * Plain fields describing one multi-task: its description and price string, the sender's id, nick,
 * avatar and verify text, type and status strings, and the expire_time and is_ended ints.
 */
package com.valrirel.fangyan.act.model;

public class MultiTaskDescribeData {
    public String desc;
    public String price;
    public int sender_id;
    public String sender_nick;
    public String sender_avatar;
    public String sender_verify;
    public String type;
    public String status;
    public int expire_time;
    public int is_ended;
    
    /**
     * Builds a one-line dump of every field; string fields are wrapped in single quotes and ints
     * are not, so a null nick prints as nick='null'.
     */
    @Override
    public String toString() {
        return "MultiTaskDescribeData{" +
                "desc='" + desc + '\'' +
                ", price='" + price + '\'' +
                ", sender_id=" + sender_id +
                ", sender_nick='" + sender_nick + '\'' +
                ", sender_avatar='" + sender_avatar + '\'' +
                ", sender_verify='" + sender_verify + '\'' +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", expire_time=" + expire_time +
                ", is_ended=" + is_ended +
                '}';
    }
}
