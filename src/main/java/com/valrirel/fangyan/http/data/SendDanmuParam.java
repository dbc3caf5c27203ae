/*
 * Builds the payload for sending a danmu. It is either copied from an existing IOVideoComment, or
 * assembled from a video id, a time and the text, with the sender taken from
 * AppGlobalInfor.sUserAccount. Both factories read hw_id from that global account, so it must be
 * set before either is called.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;

public class SendDanmuParam {

	public int type;

	public String vid;
	public String uid;
	public String hw_id;
	public String nick;
	public String avatar;
	public String comment;
	public long ct;

	public static SendDanmuParam create(final IOVideoComment comment){
		SendDanmuParam param = new SendDanmuParam();
		param.type = comment.getMessageType();
		param.hw_id = AppGlobalInfor.sUserAccount.hw_id;
		param.uid = comment.uid;
		param.nick = comment.nick;
		param.avatar = comment.avatar;
		param.vid = comment.vid;
		param.comment = comment.comment;
		param.ct = comment.ct;
		return param;
	}
	/**
	 * ct arrives as an int and widens to long; type is always TYPE_IO_VIDEO_COMMENT here.
	 */
	public static SendDanmuParam create(final String vid, final int ct,
			final String danmu) {
		SendDanmuParam param = new SendDanmuParam();
		param.type = Constants.TYPE_IO_VIDEO_COMMENT;
		param.hw_id = AppGlobalInfor.sUserAccount.hw_id;
		param.uid = AppGlobalInfor.sUserAccount.user_id;
		param.nick = AppGlobalInfor.sUserAccount.nick;
		param.avatar = AppGlobalInfor.sUserAccount.avatar;
		param.vid = vid;
		param.comment = danmu;
		param.ct = ct;
		return param;
	}
}
