/*
 * Flat record of one trade entry. Prices, coordinates and creation times are strings, counts are
 * ints, and reward and like_income are doubles. toString prints all 32 fields in name=value form
 * and quotes string values.
 */
package com.valrirel.fangyan.act.model;

public class TradeList {
    public String trade_id;
    public String vid;
    public String owner;
    public String price;
    public String auther;
    public String desc;
    public String addr;
    public String geohash;
    public int okcnt;
    public int duration;
    public String lable_id;
    public String avatar;
    public int isaudit;
    public int cnt;
    public long next_discount_time;
    public String img;
    public String nick;
    public int vpublic;
    public String status;
    public String current_price;
    /**
     * Latitude and longitude are strings, so they must be parsed before any numeric use.
     */
    public String latitude;
    public String longitude;
    public int vtype;
    public double reward;
    public String vimgurl;
    public String vurl;
    public String video_id;
    public double like_income;
    public String create_time;
    public String create_time2;
    /**
     * next_discount_time and update_time are long here but int in VideoTradeInfo, so moving values
     * across requires a narrowing cast.
     */
    public long update_time;
    // 当前贡献时间倒计时(在交易列表中使用）
    public int count_down_time;

    @Override
    public String toString() {
        // A null string field prints inside its quotes, as in auther='null', which looks the same
        // as the literal text null.
        return "TradeList{" +
                "auther='" + auther + '\'' +
                ", vid='" + vid + '\'' +
                ", isaudit=" + isaudit +
                ", duration=" + duration +
                ", create_time='" + create_time + '\'' +
                ", vpublic=" + vpublic +
                ", current_price='" + current_price + '\'' +
                ", cnt=" + cnt +
                ", vtype=" + vtype +
                ", addr='" + addr + '\'' +
                ", img='" + img + '\'' +
                ", next_discount_time=" + next_discount_time +
                ", owner='" + owner + '\'' +
                ", nick='" + nick + '\'' +
                ", like_income=" + like_income +
                ", latitude='" + latitude + '\'' +
                ", status='" + status + '\'' +
                ", update_time=" + update_time +
                ", price='" + price + '\'' +
                ", vurl='" + vurl + '\'' +
                ", trade_id='" + trade_id + '\'' +
                ", lable_id='" + lable_id + '\'' +
                ", desc='" + desc + '\'' +
                ", okcnt=" + okcnt +
                ", video_id='" + video_id + '\'' +
                ", longitude='" + longitude + '\'' +
                ", geohash='" + geohash + '\'' +
                ", avatar='" + avatar + '\'' +
                ", create_time2='" + create_time2 + '\'' +
                ", vimgurl='" + vimgurl + '\'' +
                ", reward=" + reward +
                ", count_down_time=" + count_down_time +
                '}';
    }
}
