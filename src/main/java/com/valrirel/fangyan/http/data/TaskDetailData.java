/*
 * Extends TaskData with acceptance details and live and playback urls, and checks whether those
 * urls are present.
 */
package com.valrirel.fangyan.http.data;

public class TaskDetailData extends TaskData
{
	// 是否连续接单
	public boolean isContinue;
	// 直播（拍摄）:直播ID
	public String liveId;
	// 直播（拍摄）:推流地址
	public String liveUrl;
	// 回播（播放）:回播地址
	public String playUrl;
	// 当前接单数量
	public String accCurr;
	// 最大接单数量
	public String accMax;
	// 接单者用户ID
	public String accUserId;
	// 接单者昵称
	public String accNick;
	// 接单者头像
	public String accAvator;
	// 接单者用户星级
	public String accUserStar;

	/**
	 * Non-live tasks always pass; a live task needs both liveId and liveUrl non-null, though empty
	 * strings still pass.
	 */
	public boolean isShootingValid()
	{
		return isLive() == false || (liveId != null && liveUrl != null);
	}

	public boolean isPlayValid()
	{
		return playUrl != null;
	}
}
