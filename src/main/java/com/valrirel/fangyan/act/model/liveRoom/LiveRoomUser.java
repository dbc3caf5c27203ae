/*
 * Represents one room member whose identity is its uid. equals compares uid only, and LiveRoomData
 * relies on that for contains, remove and removeAll. Nonzero live and master flags mark the
 * broadcaster and the room master. The static update methods rewrite these flags across a whole
 * list, and findMaster and findLiver return the first flagged entry.
 */
package com.valrirel.fangyan.act.model.liveRoom;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.service.msg.body.InRoomJoin;
import com.valrirel.fangyan.service.msg.body.InRoomLeave;
import com.valrirel.fangyan.service.msg.body.InRoomLiverChange;
import com.valrirel.fangyan.service.msg.body.InRoomLiverExit;
import com.valrirel.fangyan.service.msg.body.InRoomMasterChange;

import java.util.List;

public class LiveRoomUser implements Comparable<LiveRoomUser>
{
	public String uid;
	public String nick;
	public String avatar;

	public int live;
	public int master;

	/************************************************************************/

	public boolean isValid()
	{

		return !StringUtils.isEmpty(this.uid);

	}

	@Override
	public boolean equals(Object o)
	{

		return o instanceof LiveRoomUser ? StringUtils.equalsString(this.uid, ((LiveRoomUser) o).uid) : false;

	}

	@Override
	public int compareTo(LiveRoomUser another)
	{

		// Orders masters before everyone else and treats two masters or two non-masters as equal:
		// master vs member gives -1, and member vs master gives 1.
		return (this.master != 0) == (another.master != 0) ? 0 : (this.master != 0 ? -1 : 1);

	}

	/************************************************************************/

	public static LiveRoomUser create()
	{

		// Builds the current account as a member flagged both live and master, as used for a newly
		// created room.
		LiveRoomUser user = new LiveRoomUser();

		user.uid = AppGlobalInfor.sUserAccount.user_id;
		user.nick = AppGlobalInfor.sUserAccount.nick;
		user.avatar = AppGlobalInfor.sUserAccount.avatar;

		user.live = 1;
		user.master = 1;

		return user;

	}

	public static LiveRoomUser create(InRoomJoin msg)
	{

		LiveRoomUser user = new LiveRoomUser();

		user.uid = msg.uid;
		user.nick = msg.nick;
		user.avatar = msg.avatar;

		// Joining members start with neither role.
		user.live = 0;
		user.master = 0;

		return user;

	}

	public static LiveRoomUser create(InRoomLeave msg)
	{

		LiveRoomUser user = new LiveRoomUser();

		user.uid = msg.uid;
		user.nick = msg.nick;
		user.avatar = msg.avatar;

		user.live = 0;
		user.master = 0;

		return user;

	}

	/************************************************************************/

	public static boolean update(List<LiveRoomUser> users, LiveRoomCuplayer msg)
	{

		// Makes entries with the player's uid live and every other entry not live, and returns
		// true only if some flag changed. For example, with A live and B not, a message with uid B
		// gives A 0, B 1 and true, and a repeat gives false. Null or empty input and a null uid
		// return false.
		if (users == null || users.isEmpty())
		{
			return false;
		}

		if (msg == null || msg.uid == null)
		{
			return false;
		}

		boolean yes = false;

		for (LiveRoomUser user : users)
		{
			if (StringUtils.equalsString(user.uid, msg.uid))
			{
				if (user.live == 0)
				{
					yes = true;
					user.live = 1;
				}
			}
			else
			{
				if (user.live != 0)
				{
					yes = true;
					user.live = 0;
				}
			}
		}

		return yes;

	}

	/**
	 * Same pass as the broadcaster update, but on the master flag.
	 */
	public static boolean update(List<LiveRoomUser> users, InRoomMasterChange msg)
	{

		if (users == null || users.isEmpty())
		{
			return false;
		}

		if (msg == null || msg.uid == null)
		{
			return false;
		}

		boolean yes = false;

		for (LiveRoomUser user : users)
		{
			if (StringUtils.equalsString(user.uid, msg.uid))
			{
				if (user.master == 0)
				{
					yes = true;
					user.master = 1;
				}
			}
			else
			{
				if (user.master != 0)
				{
					yes = true;
					user.master = 0;
				}
			}
		}

		return yes;

	}

	public static boolean update(List<LiveRoomUser> users, InRoomLiverChange msg)
	{

		if (users == null || users.isEmpty())
		{
			return false;
		}

		if (msg == null || msg.uid == null)
		{
			return false;
		}

		boolean yes = false;

		for (LiveRoomUser user : users)
		{
			if (StringUtils.equalsString(user.uid, msg.uid))
			{
				if (user.live == 0)
				{
					yes = true;
					user.live = 1;
				}
			}
			else
			{
				if (user.live != 0)
				{
					yes = true;
					user.live = 0;
				}
			}
		}

		return yes;

	}

	public static boolean update(List<LiveRoomUser> users, InRoomLiverExit msg)
	{

		if (users == null || users.isEmpty())
		{
			return false;
		}

		// The message is only null-checked. Every live flag is cleared and the first master
		// becomes live; with no master, nothing changes and false is returned.
		if (msg == null)
		{
			return false;
		}

		boolean yes;

		LiveRoomUser master = findMaster(users);
		if (master != null)
		{
			for (LiveRoomUser user : users)
			{
				user.live = 0;
			}
			master.live = 1;
			yes = true;
		}
		else
		{
			yes = false;
		}

		return yes;

	}

	/************************************************************************/

	public static LiveRoomUser findMaster(List<LiveRoomUser> users)
	{

		// Returns the first entry with a nonzero master flag, or null for a null, empty or
		// masterless list.
		if (users != null && users.isEmpty() == false)
		{
			for (LiveRoomUser user : users)
			{
				if (user.master != 0)
				{
					return user;
				}
			}
		}

		return null;

	}

	public static LiveRoomUser findLiver(List<LiveRoomUser> users)
	{

		if (users != null && users.isEmpty() == false)
		{
			for (LiveRoomUser user : users)
			{
				if (user.live != 0)
				{
					return user;
				}
			}
		}

		return null;

	}

	public final static boolean isMe(LiveRoomUser o)
	{

		// Null-safe comparison with the logged-in account's user_id.
		return o != null && StringUtils.equalsString(o.uid, AppGlobalInfor.sUserAccount.user_id);

	}

}
