/*
 * Converts a server JSON reply for one video into a VideoData with org.json rather than Jackson
 * annotations. parse(String) wraps the text in a JSONObject and hands it to parse(JSONObject).
 * That method reads each field with opt… calls, so missing keys fall back to defaults instead of
 * throwing. Several fields accept an alternative key, and time values may be epoch seconds or
 * preformatted text. pay_status, player_info and video_task are built only when their keys hold
 * JSON objects.
 */
package com.valrirel.fangyan.http.data;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.act.model.PayStatus;
import com.valrirel.fangyan.act.model.VideoTaskDesc;
import com.valrirel.fangyan.http.imp.IDataParser;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoParser implements IDataParser<VideoData> {

    @Override
    public VideoData parse(String dataString) {
        // Returns null when the input is null or is not valid JSON; the exception is only printed.
        VideoData data = null;
        if (dataString != null) {

            try {
                JSONObject object = new JSONObject(dataString);
                data = parse(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Returns defValue instead of throwing when s is null or not an integer.
     */
    public static final int parseInt(String s, int defValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static final VideoData parse(JSONObject object) {
        VideoData data = new VideoData();
        data.owner = object.optString("owner");
        data.nick = object.optString("nick");
        data.avatar = object.optString("avatar");
        data.auther = object.optString("auther");
        data.auther_nick = object.optString("auther_nick");
        data.auther_avatar = object.optString("auther_avatar");
        data.desc = object.optString("desc");
        // vaddr takes precedence; addr is read only when vaddr is absent.
        if (object.has("vaddr")) {
            data.addr = object.optString("vaddr", "");
        } else {
            data.addr = object.optString("addr", "");
        }
        // vcreate_time takes precedence over create_time. A value readable as a non-negative
        // number is treated as epoch seconds and formatted with FORMAT_TIME. For anything else,
        // such as text already in that format, optLong returns -1 and the raw string is kept.
        if (object.has("vcreate_time")) {
            long timeLong = object.optLong("vcreate_time", -1);
            if (timeLong < 0) {
                data.time = object.optString("vcreate_time");
            } else {
                data.time = StringUtils.formatString(new Date(timeLong * 1000),
                        VideoData.FORMAT_TIME);
            }
        } else {
            // create_time follows the same rule. When it is also absent, optString yields an empty
            // string, which splits into one group, so getDateAndTime shows the placeholders.
            long timeLong = object.optLong("create_time", -1);
            if (timeLong < 0) {
                data.time = object.optString("create_time");
            } else {
                data.time = StringUtils.formatString(new Date(timeLong * 1000),
                        VideoData.FORMAT_TIME);
            }
        }
        data.vstart = object.optLong("vstart");

        data.vaccount = object.optInt("vaccount");
        // optDouble gives NaN for a missing key, and the float cast keeps it NaN.
        data.auther_income = (float) object.optDouble("auther_income");
        data.owner_income = (float) object.optDouble("owner_income");

        data.auther_vaccount = object.optInt("auther_vaccount");
        data.owner_vaccount = object.optInt("owner_vaccount");

        // Read as a string and then parsed, so both 2 and "2" work; a missing or non-numeric value
        // yields VTYPE_PREVIEW.
        data.vtype = parseInt(object.optString("vtype", VideoData.VTYPE_PREVIEW + ""),
                VideoData.VTYPE_PREVIEW);
        // A missing vpublic counts as public.
        data.vpublic = object.optInt("vpublic", VideoData.VPUBLIC_TRUE);

        data.vid = object.optString("vid", "");
        data.gid = data.vid;
        data.vurl = object.optString("vurl", "");
        data.vimgUrl = object.optString("vimgurl", "");

        // Surrounding whitespace is removed from the id and from both URLs.
        if (data.vid == null) {
            data.vid = "";
        } else {
            data.vid = data.vid.trim();
        }

        if (data.vurl == null) {
            data.vurl = "";
        } else {
            data.vurl = data.vurl.trim();
        }

        if (data.vimgUrl == null) {
            data.vimgUrl = "";
        } else {
            data.vimgUrl = data.vimgUrl.trim();
        }

        // A missing isaudit becomes AUDIT_NO.
        data.isAudit = object.optInt("isaudit", 0);

        data.playCnt = object.optInt("cnt", 0);
        data.okCnt = object.optInt("okcnt", 0);
        data.liveCnt = object.optInt("livecnt", 0);
        // vreward takes precedence over reward, and both default to 0.
        if (object.has("vreward")) {
            data.reward = object.optDouble("vreward", 0);
        } else {
            data.reward = object.optDouble("reward", 0);
        }

        // A missing price, or one that is not a number, becomes -1, so isHangup reports the item
        // as not for sale.
        if (object.has("price")) {
            data.price = object.optDouble("price", -1);
        } else {
            data.price = -1;
        }

        // Nested objects are created only when present; otherwise these fields stay null, which
        // isPayVideo and getUrl check for.
        if (object.optJSONObject("pay_status") != null) {
            data.pay_status = new PayStatus();
            JSONObject status = object.optJSONObject("pay_status");
            data.pay_status.status = status.optInt("status");
            data.pay_status.amount = status.optString("amount");
            data.pay_status.free_people = status.optInt("free_people");
        }

        if (object.optJSONObject("player_info") != null) {
            data.player_info = new ZegoPlayerInfo();
            JSONObject info = object.optJSONObject("player_info");
            data.player_info.app_id = info.optLong("app_id");
            data.player_info.app_key = info.optString("app_key");
            data.player_info.channel_id = info.optString("channel_id");
            data.player_info.nick = info.optString("nick");
            data.player_info.stream_id = info.optString("stream_id");
            // A type of 2 makes VideoData.getUrl return stream_id.
            data.player_info.type = info.optInt("type");
            data.player_info.user_id = info.optString("user_id");
            data.player_info.vid = info.optString("vid");
        }


        if (object.optJSONObject("video_task") != null) {
            data.video_task = new VideoTaskDesc();
            JSONObject taskObj = object.optJSONObject("video_task");
            data.video_task.auth_desc = taskObj.optString("auth_desc");
            data.video_task.desc = taskObj.optString("desc");
            data.video_task.watch_population = taskObj.optInt("watch_population");
        }

        return data;
    }
}
