/*
 * Holds one video record, either received from the server or built from an UploadStatus, and
 * answers questions about it for display and permissions. Jackson reads and writes the public
 * fields under their @JsonProperty keys, and toString emits that JSON. VideoParser fills most of
 * the same fields by hand from org.json. The is… predicates read vtype, price, isAudit, pay_status
 * and the user ids. getUrl, getDateAndTime, getAddress and getCity turn raw fields into display
 * values with fallbacks. Ownership checks compare owner and auther with the logged-in user id held
 * in AppGlobalInfor.
 */
package com.valrirel.fangyan.http.data;

import android.text.TextUtils;
import android.text.format.Time;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.PayStatus;
import com.valrirel.fangyan.act.model.TicketIncome;
import com.valrirel.fangyan.act.model.VideoTaskDesc;
import com.valrirel.fangyan.act.model.VideoTaskPanelDesc;
import com.valrirel.fangyan.core.paymodel.RichLevelData;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.http.imp.IData;
import com.valrirel.fangyan.service.upload.UploadStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonProperty;

public class VideoData implements IData, Serializable {
    private static final long serialVersionUID = 1;
    public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Placeholder date and time returned by getDateAndTime when time is null or splits into fewer
     * than six digit groups.
     */
    private static final String[] DEF_TIME = new String[]{"xx-xx", "xx:xx"};
    /**
     * vtype codes: isVod accepts VTYPE_VOD, VTYPE_LIVE and VTYPE_PREVIEW, while isLiving accepts
     * every code except VTYPE_VOD.
     */
    public static final int VTYPE_LIVING = 0, VTYPE_VOD = 1, VTYPE_LIVE = 2, VTYPE_PREVIEW = 3;
    /**
     * Fallback shown by getAddress and getCity when the address is empty or cannot be resolved;
     * getCity also returns it unchanged when it is passed in.
     */
    public static final String ADDR_UNKNOWN = "火星";

    /**
     * 视频不审核
     */
    public final static int AUDIT_NO = 0;
    /**
     * 视频通过审核
     */
    public final static int AUDIT_PASS = 1;
    /**
     * 视频需要审核
     */
    public final static int AUDIT_RESERVE = 3;
    /**
     * 视频未通过审核
     */
    public final static int AUDIT_NOPASS = 5;
    /**
     * AUDIT_6 and AUDIT_8, like every code from AUDIT_NOPASS upward, make isAuditNoPass return
     * true.
     */
    public final static int AUDIT_6 = 6;
    public final static int AUDIT_8 = 8;
    /**
     * 视频审核中
     */
    public final static int AUDIT_PASSING = 9;

    /**
     * 源生播放模式
     */
    public static final int REQUEST_MODE = 1;
    /**
     * 优化播放模式
     */
    public static final int OPTIMIZE_MODE = 2;

    public static final int V_ACCOUNT = 1;

    /**
     * isPublic treats any value except VPUBLIC_FALSE as public, and VideoParser defaults a missing
     * key to VPUBLIC_TRUE.
     */
    @JsonProperty("vpublic")
    public int vpublic;
    public static final int VPUBLIC_TRUE = 1;
    public static final int VPUBLIC_FALSE = 0;

    /**
     * key-视频作者用户id
     */
    @JsonProperty("auther")
    public String auther;
    /**
     * key-视频拥有者用户id
     */
    @JsonProperty("owner")
    public String owner;

    /**
     * key-视频作者昵称
     */
    @JsonProperty("auther_nick")
    public String auther_nick;
    /**
     * key-视频拥有者昵称
     */
    @JsonProperty("nick")
    public String nick;

    /**
     * key-视频作者头像地址
     */
    @JsonProperty("auther_avatar")
    public String auther_avatar;
    /**
     * key-视频拥有者头像地址
     */
    @JsonProperty("avatar")
    public String avatar;

    /**
     * key-视频描述
     */
    @JsonProperty("desc")
    public String desc;

    /**
     * key-视频地址
     */
    @JsonProperty("vaddr")
    public String addr;

    /**
     * 视频上传成功时间
     */
    @JsonProperty("create_time")
    public String time;

    /**
     * 视频拍摄时间
     */
    @JsonProperty("vstart")
    public long vstart;

    /**
     * 视频作者所得虚拟币
     */
    @JsonProperty("auther_vaccount")
    public int auther_vaccount;
    /**
     * 视频拥有者所得虚拟币
     */
    @JsonProperty("owner_vaccount")
    public int owner_vaccount;
    /**
     * 当前登录用户送出的虚拟币
     */
    @JsonProperty("vaccount")
    public int vaccount;
    @JsonProperty("auther_income")
    public float auther_income;
    @JsonProperty("owner_income")
    public float owner_income;

    /**
     * When present with type 2, getUrl returns its stream_id instead of vurl.
     */
    @JsonProperty("player_info")
    public ZegoPlayerInfo player_info;

    /**
     * isPayVideo is true only when this object exists and its status is not 1; the parser creates
     * it only when the reply holds a pay_status object.
     */
    @JsonProperty("pay_status")
    public PayStatus pay_status;

    @JsonProperty("rich_level")
    public RichLevelData rich_level;

    /**
     * Its presence alone makes isRecordTask true.
     */
    @JsonProperty("task")
    public VideoTaskPanelDesc task;

    @JsonProperty("halou")
    public String halou;

    @JsonProperty("psw")
    public String psw;
    /**
     * isNeedPSW is true only when this equals 1.
     */
    @JsonProperty("need_psw")
    public int need_psw;

    //虚拟币总和
    @JsonProperty("auther_virtualcoin_income")
    public TicketIncome auther_virtualcoin_income;
    @JsonProperty("owner_virtualcoin_income")
    public TicketIncome owner_virtualcoin_income;

    public boolean isVod() {
        // Three of the four codes count here; only VTYPE_LIVING does not.
        return VTYPE_VOD == vtype || VTYPE_LIVE == vtype || VTYPE_PREVIEW == vtype;
    }

    public boolean isLiving() {
        // True for every vtype except VTYPE_VOD, so VTYPE_LIVE and VTYPE_PREVIEW also count as
        // living.
        return VTYPE_VOD != vtype;
    }

    public void setLiving(boolean living) {
        // Only two of the four codes can be set this way: true gives VTYPE_LIVING and false gives
        // VTYPE_VOD.
        vtype = living ? VTYPE_LIVING : VTYPE_VOD;
    }

    /**
     * Put up for sale: the reply carried a price (a missing one is parsed as -1).
     */
    public boolean isHangup() {
        return price >= 0;
    }

    public boolean isPreview() {
        return (VTYPE_PREVIEW == vtype);
    }

    public boolean isPayVideo() {
        if (null != pay_status && (pay_status.status != 1)) {
            return true;
        }
        return false;
    }

    public boolean isRecordTask() {
        return null != task;
    }

    public boolean isNeedPSW(){
        return need_psw == 1;
    }

    @JsonProperty("video_task")
    public VideoTaskDesc video_task;

    /**
     * Read by the type predicates; the parser falls back to VTYPE_PREVIEW when the key is missing
     * or not a number.
     */
    @JsonProperty("vtype")
    public int vtype;

    @JsonProperty("vid")
    public String vid;
    /**
     * Not bound to a JSON key; both the upload constructor and VideoParser copy vid into it.
     */
    public String gid; //全局唯一id

    @JsonProperty("vurl")
    public String vurl;

    @JsonProperty("vimgurl")
    public String vimgUrl;
    /**
     * 是否审核0:未审核,1:通过,5:未通过
     */
    @JsonProperty("isaudit")
    public int isAudit;

    /**
     * 播放次数
     */
    @JsonProperty("cnt")
    public int playCnt;
    
    /**
     * 审核成功数
     */
    @JsonProperty("okcnt")
    public int okCnt;
    
    /**
     * 直播次数
     */
    @JsonProperty("livecnt")
    public int liveCnt;
    
    /**
     * 视频奖励数量
     */
    @JsonProperty("reward")
    public double reward;
    
    /**
     * 视频收费信息
     */
    @JsonProperty("price")
    public double price;

    public boolean isMine() {
        // Both ids must be non-empty, so an item with no owner, or an empty current user id, never
        // counts as mine.
        if (TextUtils.isEmpty(AppGlobalInfor.sUserAccount.user_id) || TextUtils.isEmpty(owner)) {
            return false;
        } else {
            return StringUtils.equalsString(owner, AppGlobalInfor.sUserAccount.user_id);
        }
    }

    public boolean hasAuther() {
        return !StringUtils.isEmpty(auther);
    }

    public boolean isAuther() {
        // Works like isMine but compares auther; an empty auther short-circuits before the
        // comparison.
        return hasAuther() && StringUtils.equalsString(auther,
                AppGlobalInfor.sUserAccount.user_id);
    }

    public boolean isPublic() {
        return vpublic != VPUBLIC_FALSE;
    }

    public String getId() {
        // Never null: a missing vid becomes an empty string.
        return null == vid ? "" : vid;
    }

    public void setUrl(String url) {
        this.vurl = url;
    }

    public String getUrl() {
        // type 2: play by stream id
        if(player_info!=null &&
                player_info.type == 2){
            return player_info.stream_id;
        }
        // Otherwise falls back to vurl, with null replaced by an empty string.
        return null == vurl ? "" : vurl;
    }

    public boolean isLocal() {
        // Judged from vurl alone; isRemote checks vid instead.
        return CommonUtil.isLocalFile(this.vurl);
    }

    public boolean isRemote() {
        // A vid that is null, empty or the literal text "null" counts as absent, so the item is
        // not remote.
        return vid == null || vid.equals("") || vid.equals("null") ? false : true;
    }

    public boolean isAuditNoPass() {
        // Any code at or above AUDIT_NOPASS counts, including AUDIT_6, AUDIT_8 and AUDIT_PASSING.
        return isAudit >= AUDIT_NOPASS;
    }

    public boolean isAuditing() {
        return isAudit == AUDIT_PASSING;
    }

    public VideoData() {

    }
    /**
     * Builds a record from an UploadStatus. Owner and author are both the current user, so isMine
     * and isAuther hold whenever that user id is non-empty.
     */
    public VideoData(UploadStatus us){
        owner = AppGlobalInfor.sUserAccount.user_id;
        auther = owner;

        nick = AppGlobalInfor.sUserAccount.nick;
        auther_nick = nick;

        avatar = AppGlobalInfor.sUserAccount.avatar;
        auther_avatar = avatar;

        desc = us.description;

        addr = us.vodAddr;
        // takeTime is in seconds, so it is multiplied by 1000 for Date; the L suffix makes the
        // multiplication use long arithmetic.
        time = StringUtils.formatString(new Date(us.takeTime*1000L), FORMAT_TIME);
        vstart = us.takeTime;
        vtype = VTYPE_VOD;

        vid = us.vodId;
        gid = vid;
        vurl = us.vodName;

        vimgUrl = "file://" + us.vodImg;
        isAudit = AUDIT_NO;
        okCnt = 0;
        liveCnt = 0;
        reward = 0;
        // -1 marks the item as not for sale, so isHangup returns false.
        price = -1;
    }
    /**
     * 获取上传到服务器成功时间
     */
    public String[] getDateAndTime() {
        if (this.time == null) {
            return DEF_TIME;
        }
        // Splitting on every non-digit turns a FORMAT_TIME string into six groups: year, month,
        // day, hour, minute and second.
        String[] array = this.time.split("\\D");
        if (array.length < 6) {
            return DEF_TIME;
        }
        // The current year is taken in GMT+8 and compared, as text, with the first group.
        Time time = new Time("GMT+8");
        time.setToNow();
        int year = time.year;
        String[] datetime = new String[2];

        // In the current year the date reads month月day日, otherwise year年month月day日. The time part
        // always joins groups 3 to 5 with colons, so 12, 30 and 45 become 12:30:45.
        if (array[0].equals("" + year)) {
            datetime[0] = array[1] + "月" + array[2] + "日";
        } else {
            datetime[0] = array[0] + "年" + array[1] + "月" + array[2] + "日";
        }
        datetime[1] = array[3] + ":" + array[4] + ":" + array[5];
        return datetime;
    }

    public String getAddress() {
        // Null or empty addr shows ADDR_UNKNOWN; unlike getCity, the text "null" is returned as it
        // is.
        if (addr == null || addr.length() == 0) {
            return ADDR_UNKNOWN;
        }
        return addr;
    }

    /**
     * The city part of the address, see getCity(String).
     */
    public String getCity() {
        return getCity(addr);
    }

    @Override
    public String toString() {
        // Returns the Jackson JSON form of this object, so its keys follow the @JsonProperty
        // names.
        return JacksonUtils.getInstance().parseObj2Json(this);
    }

    /**
     * Tried in order and the first match wins: a city after a province, a city after an
     * autonomous-region or similar marker, a leading special-administrative-region name, then a
     * leading city name.
     */
    private static final String[] REG_CITY = {
            "省(\\S{2,4})市",
            "(?:自治区|自治州|行政单位)(\\S{2,8})市",
            "^(\\S{2,5})特别行政区",
            "^(\\S{2,5})市",
    };

    /**
     * Used only when no city pattern matches: a leading province name.
     */
    private static final String[] REG_PROVINCE = {
            "^(\\S{2,4})省",
    };

    private static String getCity(String address) {
        String city = null;
        // Null, empty, the text "null" or ADDR_UNKNOWN itself all map to ADDR_UNKNOWN.
        if (address == null || address.equals("null") || address.equals("")
                || ADDR_UNKNOWN.equals(address)) {
            city = ADDR_UNKNOWN;
        } else if (address.length() > 4) {
            boolean find = false;
            for (int i = 0; i < REG_CITY.length; i++) {
                // Each pattern is compiled again on every call.
                Pattern p = Pattern.compile(REG_CITY[i]);
                Matcher m = p.matcher(address);
                find = m.find();
                if (find) {
                    // group(0) is the whole match, so it still holds the leading marker and the
                    // trailing 市. The replacements below strip the markers and keep 市, so 省 + AB +
                    // 市 becomes AB市.
                    city = m.group(0);
                    city = city.replace("自治区", "");
                    city = city.replace("自治州", "");
                    city = city.replace("行政单位", "");
                    city = city.replace("省", "");
                    city = city.replace("特别行政区", "");
                    // When the captured name already ends in 市, the match ends in 市市, and removing
                    // the first 市 leaves a single one.
                    if (city.endsWith("市市")) {
                        city = city.replaceFirst("市", "");
                    }
                    break;
                }
            }
            if (!find) {
                boolean isProvince = false;
                for (int i = 0; i < REG_PROVINCE.length; i++) {
                    Pattern p = Pattern.compile(REG_PROVINCE[i]);
                    Matcher m = p.matcher(address);
                    isProvince = m.find();
                    if (isProvince) {
                        // Kept with its trailing 省, since no replacement runs on this branch.
                        city = m.group(0);
                        break;
                    }
                }
                if (!isProvince) {
                    // Longer addresses that match no pattern become ADDR_UNKNOWN.
                    city = ADDR_UNKNOWN;
                }
            }
        } else {
            // Addresses of four characters or fewer are returned unchanged, without any matching.
            city = address;
        }
        return city;
    }
}
