/*
 * Describes one video in a category listing, carrying counts, audit and pay state, location and
 * media URLs as read from a response, and it can be serialized. Identity rests on vid: equals and
 * hashCode both key on it, so hash-based collections treat two entries with the same vid as one.
 * toVideoData copies the fields into a new VideoData, renaming several of them and parsing the
 * string price into a double.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.core.util.NumberUtil;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.http.data.ZegoPlayerInfo;

import java.io.Serializable;

public class CategoryVideo implements Serializable {

	public String vid;
	public int category_id;
	public int okcnt;
	public int vaccount;
	public int isaudit;//0、等待审核；1、审核中；2、审核通过；3、审核未通过
	public int cnt;
	public int livecnt;
	public int vpublic;
	public double reward;
	public String duration;
	public String create_time;
	public String create_time2;
	public int vtype = -1;
	public String owner;
	public String nick;
	public String avatar;
	public String auther;
	public String desc;
	public String addr;
	public String vimgurl;
	// vtype为1时，生效
	public String vurl;

	public String income;
	public String lable_id;
	public String longitude;
	public String latitude;
	public String price;
	public String geohash;
	public int need_passwd;

	public PayStatus pay_status;
	public ZegoPlayerInfo player_info;
	public VideoTaskDesc video_task;
	//虚拟币相关
	public int lock_status;// 默认值为0，虚拟币未冻结，锁定时为1
	public TicketIncome virtualcoin_income;
	
	/**
	 * Lists only some of the fields. It leaves out vaccount, livecnt, income, need_passwd and the
	 * nested pay, player and task objects. The virtualcoin_income text is appended straight after
	 * the closing quote of geohash with no separator, or nothing is appended when it is null.
	 */
	@Override
	public String toString() {
		return "CategoryVideo{" +
				"vid='" + vid + '\'' +
				", category_id=" + category_id +
				", okcnt=" + okcnt +
				", isaudit=" + isaudit +
				", cnt=" + cnt +
				", vpublic=" + vpublic +
				", reward=" + reward +
				", create_time='" + create_time + '\'' +
				", create_time2='" + create_time2 + '\'' +
				", vtype=" + vtype +
				", owner='" + owner + '\'' +
				", nick='" + nick + '\'' +
				", avatar='" + avatar + '\'' +
				", auther='" + auther + '\'' +
				", desc='" + desc + '\'' +
				", addr='" + addr + '\'' +
				", duration='" + duration + '\'' +
				", vurl='" + vurl + '\'' +
				", vimgurl='" + vimgurl + '\'' +
				", lable_id='" + lable_id + '\'' +
				", longitude='" + longitude + '\'' +
				", latitude='" + latitude + '\'' +
				", price='" + price + '\'' +
				", geohash='" + geohash +'\''+(virtualcoin_income==null?"":virtualcoin_income.toString())+
				'}';
	}

	/**
	 * Builds a fresh VideoData on each call. auther_avatar and auther_nick are set to empty
	 * strings, liveCnt takes the value of cnt, and income, lable_id, longitude, latitude and
	 * geohash are not carried over.
	 */
	public VideoData toVideoData() {
		VideoData videoData = new VideoData();
		videoData.addr = this.addr;
		videoData.owner = this.owner;
		videoData.nick = this.nick;
		videoData.avatar = this.avatar;
		videoData.auther = this.auther;
		videoData.auther_avatar = "";
		videoData.auther_nick = "";
		videoData.vaccount = this.vaccount;
		videoData.desc = this.desc;
		videoData.nick = this.nick;
		videoData.time = this.create_time;
		videoData.vid = this.vid;
		videoData.vimgUrl = this.vimgurl;
		videoData.vurl = this.vurl;
		videoData.vtype = this.vtype;
		videoData.okCnt = this.okcnt;
		videoData.liveCnt = this.cnt;
		videoData.reward = this.reward;
		videoData.time = this.create_time;
		videoData.vpublic = this.vpublic;
		videoData.isAudit = this.isaudit;
		videoData.price = NumberUtil.toDouble(this.price, 0.0);
		videoData.auther_virtualcoin_income= virtualcoin_income;
		videoData.pay_status = this.pay_status;
        videoData.player_info = this.player_info;
        videoData.video_task = this.video_task;
        videoData.need_psw = this.need_passwd;
		return videoData;
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof CategoryVideo) {
			CategoryVideo categoryVideo = (CategoryVideo) o;
			// Equality rests on vid alone; when the other object's vid is null the result is
			// false unless it is the same instance.
			if (categoryVideo.vid != null)
			{
				return categoryVideo.vid.equals(vid);
			}
		}
		return false;
	}

	/**
	 * Consistent with equals: equal vids give equal hashes, and a null vid falls back to the
	 * identity hash, which matches equals treating such an object as equal only to itself.
	 */
	@Override
	public int hashCode() {
		if(vid == null)
		{
			return super.hashCode();
		}
		else
		{
			return vid.hashCode();
		}
	}
}
