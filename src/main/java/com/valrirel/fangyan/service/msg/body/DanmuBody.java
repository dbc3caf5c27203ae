/*
 * Base type for danmu messages parsed from JSON. create checks for the required keys and picks a
 * subclass by the type code. It fills the shared fields through init, then sets the
 * subclass-specific ones. Instances order by ct, so lists of them sort by time.
 */
package com.valrirel.fangyan.service.msg.body;

import org.json.JSONObject;

public abstract class DanmuBody extends MsgBody implements Comparable<DanmuBody> {

	/** 视频vid **/
	public String vid;
	public long ct;
	public String uid;
	public String nick;
	public String avatar;

	@Override
	public int compareTo(final DanmuBody another) {
		// Compares explicitly instead of subtracting, which avoids the overflow a long difference
		// narrowed to int could cause.
		return this.ct == another.ct ? 0 : ((this.ct > another.ct) ? 1 : -1);
	}

	final DanmuBody init(final JSONObject body) {
		vid = body.optString("vid");
		uid = body.optString("uid");
		nick = body.optString("nick");
		avatar = body.optString("avatar");
		// Missing string keys give empty strings and a missing ct gives 0; ct is read with optInt,
		// so values outside int range are not kept as they are.
		ct = body.optInt("ct");
		return this;
	}

	public static final DanmuBody create(final JSONObject body) {
		DanmuBody danmu = null;
		if (body != null && body.has("vid") && body.has("uid")
				&& body.has("ct")) {
			// An unknown or missing type code matches no case and returns null; a reward also
			// returns null when its check fails.
			switch (body.optInt("type")) {
			case 1025:// 视频弹幕
				IOVideoComment vc = (IOVideoComment) new IOVideoComment()
						.init(body);
				vc.comment = body.optString("comment");
				danmu = vc;
				break;
			case 772:// 视频打赏
				InVideoReward vr = (InVideoReward) new InVideoReward()
						.init(body);
				vr.amount = (float) body.optDouble("amount", -1);
				vr.total = (float) body.optDouble("total", -1);
				if (vr.check()) {
					danmu = vr;
				}
				break;
			case 771:
				InVideoPraise vp = (InVideoPraise) new InVideoPraise()
						.init(body);
				vp.total = body.optInt("total");
				danmu = vp;
				break;
			case 769:
				danmu = new InGroupJoin().init(body);
				break;
			case 770:
				danmu = new InGroupLeave().init(body);
				break;
			}
		}
		return danmu;
	}
}
