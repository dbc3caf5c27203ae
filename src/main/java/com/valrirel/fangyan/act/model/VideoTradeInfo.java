/*
 * Flat record of one video trade that overlaps TradeList. It adds deal_price, buyer_id,
 * beneficiary, like_count and user_id, and it lacks vid, nick, avatar, latitude, longitude,
 * geohash, create_time2 and count_down_time. toString prints all 29 fields.
 */
package com.valrirel.fangyan.act.model;

public class VideoTradeInfo {

    public String trade_id;
    public String video_id;
    public String owner;
    public String deal_price;
    public String buyer_id;
    public String beneficiary;
    public String current_price;
    public String price;
    public int like_count;
    public int user_id;
    public String status;
    public String auther;
    public double like_income;
    public String desc;
    public int cnt;
    /**
     * next_discount_time and update_time are int here, so values above 2147483647 cannot be held.
     */
    public int next_discount_time;
    public int okcnt;
    public String vurl;
    public double reward;
    public String addr;
    public int vpublic;
    public int vtype;
    public int isaudit;
    public String lable_id;
    public String img;
    public String vimgurl;
    public int duration;
    public int update_time;
    public String create_time;

    @Override
    public String toString() {
        // Unlike the other string fields, create_time is printed without quotes; for example, it
        // appears as create_time=null.
        return "VideoTradeInfo{" +
                "status='" + status + '\'' +
                ", update_time=" + update_time +
                ", okcnt=" + okcnt +
                ", auther='" + auther + '\'' +
                ", price='" + price + '\'' +
                ", vurl='" + vurl + '\'' +
                ", duration=" + duration +
                ", trade_id='" + trade_id + '\'' +
                ", like_count=" + like_count +
                ", current_price='" + current_price + '\'' +
                ", desc='" + desc + '\'' +
                ", lable_id='" + lable_id + '\'' +
                ", addr='" + addr + '\'' +
                ", cnt=" + cnt +
                ", vtype=" + vtype +
                ", user_id=" + user_id +
                ", deal_price='" + deal_price + '\'' +
                ", img='" + img + '\'' +
                ", next_discount_time=" + next_discount_time +
                ", video_id='" + video_id + '\'' +
                ", vpublic=" + vpublic +
                ", beneficiary='" + beneficiary + '\'' +
                ", create_time=" + create_time +
                ", like_income=" + like_income +
                ", reward=" + reward +
                ", vimgurl='" + vimgurl + '\'' +
                ", owner='" + owner + '\'' +
                ", isaudit=" + isaudit +
                ", buyer_id='" + buyer_id + '\'' +
                '}';
    }
}
