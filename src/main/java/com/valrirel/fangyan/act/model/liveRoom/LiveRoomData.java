/*
 * Holds the client-side state of one live room. It is seeded from a create response, a room-list
 * entry or room details, and then kept current by in-room messages. Member and role changes go
 * through the shared users list: LiveRoomUser rewrites the live and master flags there, and
 * roomMaster and roomLiver are then re-found from it. setVideo tracks the stream, and getVideo
 * turns the state into a VideoData once a broadcaster or a preparing host exists.
 */
package com.valrirel.fangyan.act.model.liveRoom;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.SHAUtils;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.core.util.WangsuHelper;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.body.InRoomJoin;
import com.valrirel.fangyan.service.msg.body.InRoomLeave;
import com.valrirel.fangyan.service.msg.body.InRoomLiverChange;
import com.valrirel.fangyan.service.msg.body.InRoomLiverExit;
import com.valrirel.fangyan.service.msg.body.InRoomMasterChange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 直播间基本数据
 * 
 * 
 */
public class LiveRoomData
{

	// 房间群id
	public String groupId;
	// 创建时间
	public long create_time = -1; // 不存在
	// 房间id
	public int roomIdInt;
	public String roomId;
	// 是否需要密码
	public boolean needPwd;
	// 原始密码
	public String origPwd;
	// 加密后密码
	public String secretPwd;
	// 房间名
	public String roomName;
	// 视频地址
	/* 拉流地址 */
	public String playUrl;
	// 房间视频id
	public String vid;
	/* 推流地址 */
	public String pushUrl;
	// 封面图的地址
	public String thumb;
	/* 房间热度 */
	public double reward;
	/* 点赞数 */
	public int praise;

	// 房间用户列表; 包含主播
	public List<LiveRoomUser> users = new ArrayList<LiveRoomUser>(8);
	// 主播状态; 房间创建成功未开播
	private boolean liverPreparing;

	// 当前人数，历史人数
	private int userCnt;
	private int userMaxCnt;

	public LiveRoomData(CreateLiveRoom itm)
	{

		set(itm);

	}

	public LiveRoomData(LiveRoomList itm)
	{

		set(itm);

	}

	/**
	 * Creator path: the current account becomes both master and broadcaster, and both counters
	 * start at zero. A given password is kept in clear and as an SHA hash; if hashing throws,
	 * secretPwd stays null.
	 */
	private void set(CreateLiveRoom itm)
	{

		if (itm != null)
		{
			roomIdInt = itm.rid;
			roomId = "" + itm.rid;
			roomName = itm.name;
			needPwd = itm.needPwd;

			origPwd = itm.pwd;
			if (itm.pwd != null)
			{
				try
				{
					this.secretPwd = SHAUtils.encryptSHA(itm.pwd);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// The create response's url is the push address, and passing an empty playUrl leaves
			// playUrl unchanged.
			setVideo(itm.vid, itm.url, "");
			thumb = itm.pic_url;

			this.userMaxCnt = 0;
			this.userCnt = 0;

			roomMaster = roomLiver = LiveRoomUser.create();
		}

	}

	/**
	 * List-entry path: no password or video is known yet, and the listed user count seeds both
	 * counters. Roles stay null until addUsers merges a user list.
	 */
	private void set(LiveRoomList itm)
	{

		if (itm != null)
		{
			roomIdInt = itm.rid;
			roomId = "" + itm.rid;
			roomName = itm.room_name;
			needPwd = itm.need_passwd != 0;

			secretPwd = "";
			origPwd = "";

			setVideo("", "", "");
			thumb = itm.pic_url;

			this.userCnt = this.userMaxCnt = itm.user_count;

			roomLiver = null;
			roomMaster = null;
		}

	}

	/**
	 * Overlays room details without touching video, users or roles. An unparsable create_time
	 * becomes -1, which turns canShowCreateTime false, and secretPwd is only replaced when a
	 * password is required.
	 */
	public void set(LiveRoomDetail itm)
	{

		if (itm != null)
		{
			groupId = itm.group;

			roomIdInt = itm.rid;
			roomId = "" + itm.rid;
			roomName = itm.room_name;

			Date d = StringUtils.parseDate(itm.create_time, "yyyy-MM-dd HH:mm:ss");
			create_time = d == null ? -1 : d.getTime();

			needPwd = itm.need_passwd != 0;
			if (needPwd)
			{
				secretPwd = itm.halou;
			}

			this.userCnt = itm.user_count;
			this.userMaxCnt = itm.history_user_count;
		}

	}

	/**
	 * Returns {current, historic}. The current figure is the loaded list size when a list exists:
	 * userCnt 12 with three loaded users gives {3, userMaxCnt}, and with no users it gives {12,
	 * userMaxCnt}.
	 */
	public int[] getUserCount()
	{

		if (this.users.size() == 0)
		{
			return new int[]
			{ this.userCnt, this.userMaxCnt };
		}
		else
		{
			return new int[]
			{ this.users.size(), this.userMaxCnt };
		}

	}

	public void setOrigPassword(String pwd)
	{

		if (needPwd && pwd != null && pwd.length() > 0)
		{
			origPwd = pwd;
		}

	}

	/**
	 * A changed vid starts a new video, so reward and praise drop to 0. Null or empty URLs keep
	 * the previous ones, so setVideo("v2", "", "") only swaps the id and resets the counters.
	 */
	public boolean setVideo(String vid, String pushUrl, String playUrl)
	{

		// return needFlush
		boolean now = !StringUtils.equalsString(this.vid, vid);
		if (now)
		{
			reward = 0;
			praise = 0;
		}

		this.vid = vid;
		if (pushUrl != null && pushUrl.length() > 0)
		{

			this.pushUrl = WangsuHelper.rewritePushUrl(pushUrl);

		}

		if (playUrl != null && playUrl.length() > 0)
		{
			this.playUrl = playUrl;
		}

		return now;

	}

	public void setVideo(double reward, int praise)
	{

		this.reward = reward;
		this.praise = praise;

	}

	public VideoData getVideo()
	{

		VideoData video = null;
		// Returns null until a broadcaster is known or the current user is preparing. The owner is
		// the broadcaster if there is one, otherwise the current account.
		if (liverPreparing || roomLiver != null)
		{
			video = new VideoData();

			video.gid = this.groupId;
			video.vid = this.vid;
			video.vurl = this.playUrl;
			video.vtype = 0;
			if (roomLiver != null)
			{
				video.owner = video.auther = roomLiver.uid;
			}
			else if (liverPreparing)
			{
				video.owner = video.auther = AppGlobalInfor.sUserAccount.user_id;
			}
		}

		return video;

	}

	public boolean addUsers(List<LiveRoomUser> users)
	{

		boolean yes = false;

		// Drops entries without a uid from the caller's list in place. removeAll followed by
		// addAll then replaces members that have the same uid with the new copies, because equals
		// compares uid only. Returns false for a null or empty batch.
		if (users != null && users.isEmpty() == false)
		{
			for (int i = users.size() - 1; i >= 0; --i)
			{
				if (users.get(i).isValid() == false)
				{
					users.remove(i);
				}
			}

			this.users.removeAll(users);
			this.users.addAll(users);

			// refresh
			roomMaster = LiveRoomUser.findMaster(this.users);
			roomLiver = LiveRoomUser.findLiver(this.users);

			// Compares against the merged list size, not the incoming batch size.
			if (userMaxCnt < this.users.size())
			{
				userMaxCnt = this.users.size();
			}

			yes = true;
		}

		return yes;

	}

	public boolean addUser(InRoomJoin msg)
	{

		LiveRoomUser user = LiveRoomUser.create(msg);

		boolean yes = false;
		// A uid already present returns false and leaves the counts alone. Otherwise the historic
		// maximum rises to at least the new size: 5 users with userMaxCnt 5 gives 6.
		if (users.contains(user))
		{
			yes = false;
		}
		else
		{
			if (userMaxCnt <= users.size())
			{
				userMaxCnt = users.size() + 1;
			}
			yes = users.add(user);
		}

		return yes;

	}

	public boolean removeUser(InRoomLeave msg)
	{

		LiveRoomUser user = LiveRoomUser.create(msg);

		return users.remove(user);

	}

	public boolean updateMaster(InRoomMasterChange msg)
	{

		boolean yes = false;

		if (LiveRoomUser.update(users, msg))
		{
			yes = true;
			// refresh
			roomMaster = LiveRoomUser.findMaster(users);
		}

		return yes;

	}

	public boolean updateLiver(InRoomLiverChange msg)
	{

		boolean yes = false;

		if (LiveRoomUser.update(users, msg))
		{
			yes = true;
			// refresh
			roomLiver = LiveRoomUser.findLiver(users);
		}

		return yes;

	}

	public boolean updateLiver(LiveRoomCuplayer msg)
	{

		boolean yes = false;

		if (LiveRoomUser.update(users, msg))
		{
			yes = true;
			// refresh
			roomLiver = LiveRoomUser.findLiver(users);
		}

		return yes;

	}

	public boolean updateLiver(InRoomLiverExit msg)
	{

		boolean yes = false;

		// Acts only when the current user is the master. It removes the old broadcaster from the
		// list, lets LiveRoomUser flag the master live, and then points both roles at the first
		// live entry. Returns true whenever the current user is master, even if no flag changed.
		if (LiveRoomUser.isMe(roomMaster))
		{
			yes = true;

			if (roomLiver != null)
			{
				users.remove(roomLiver);
				roomLiver = null;
			}

			if (LiveRoomUser.update(users, msg))
			{
				roomMaster = roomLiver = LiveRoomUser.findLiver(users);
			}

		}

		return yes;

	}

	public boolean isValid()
	{

		return roomIdInt != 0 && roomId != null && roomId.length() > 0;

	}

	public boolean isMaster()
	{

		return roomMaster != null ? StringUtils.equalsString(roomMaster.uid,
			AppGlobalInfor.sUserAccount.user_id) : false;

	}

	public boolean isLiver()
	{

		return roomLiver != null ? StringUtils.equalsString(roomLiver.uid,
			 AppGlobalInfor.sUserAccount.user_id) : false;

	}

	private LiveRoomUser roomMaster;
	private LiveRoomUser roomLiver;

	public boolean isLiverPreparing()
	{

		return liverPreparing;

	}

	public void setLiverPreparing(boolean isLiverPreparing)
	{

		this.liverPreparing = isLiverPreparing;

	}

	public LiveRoomUser getRoomMaster()
	{

		return roomMaster;

	}

	public LiveRoomUser getRoomLiver()
	{

		return roomLiver;

	}

	public boolean canShowCreateTime()
	{

		return create_time > 0;

	}

	public boolean canShowPassword()
	{

		return this.needPwd && this.origPwd != null && this.origPwd.length() > 0;

	}

	@Override
	public String toString()
	{

		return JacksonUtils.shareJacksonUtils().parseObj2Json(this);

	}

}
