/*
 * Profile of a user, bound to JSON through Jackson annotations and kept in the "user" preferences
 * store through SPUtils. save writes the string fields plus the rongyun token, get reads them back
 * and reports whether a user_id was stored, and remove clears both the store and the fields. copy
 * fills this object from another with "" in place of empty values, while clone duplicates it field
 * by field. equals matches on user_id, or on hw_id when user_id is null.
 */
package com.valrirel.fangyan.act.model.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.weldevel.base.utils.DeviceUtils;
import com.valrirel.fangyan.core.util.SPUtils;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class UserAccount {
    @JsonIgnore
    public static String GENDER_MALE = "M";
    @JsonIgnore
    public static String GENDER_FEMALE = "F";

    @JsonProperty
    public String auth_id;
    @JsonProperty
    public String nick;
    @JsonProperty
    public String avatar;
    @JsonProperty
    public String gender;
    @JsonProperty
    public String user_id;
    @JsonProperty
    public String hw_id;
    @JsonProperty
    public String mobile;
    @JsonProperty
    public String signature;
    @JsonProperty
    public ThirdToken third_token;
    @JsonProperty
    public int is_new;

    /**
     * If this object's user_id is null, the match falls back to hw_id, and a null hw_id then gives
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof UserAccount)) {
            return false;
        }
        UserAccount target = (UserAccount) obj;
        if (user_id == null) {
            return hw_id != null && hw_id.equals(target.hw_id);
        } else {
            return user_id.equals(target.user_id);
        }
    }

    @Override
    public UserAccount clone() {
        UserAccount account = new UserAccount();
        account.auth_id = this.auth_id;
        account.nick = this.nick;
        account.avatar = this.avatar;
        account.gender = this.gender;
        account.user_id = this.user_id;
        account.hw_id = this.hw_id;
        account.mobile = this.mobile;
        account.signature = this.signature;
        account.third_token = this.third_token;
        account.is_new = this.is_new;
        return account;
    }

    /**
     * Each copied string becomes "" when the source value is null or empty, so none of them is
     * null afterwards; third_token is taken as is, and is_new is not copied.
     */
    public void copy(UserAccount account) {
        if (account == null) {
            return;
        }
        // This writes a default avatar into the argument itself, before its avatar is read.
        if (TextUtils.isEmpty(account.avatar)) {
            account.avatar = "http://s.cdn-host.example/avatar/default.png";
        }
        this.nick = TextUtils.isEmpty(account.nick) ? "" : account.nick;
        this.avatar = TextUtils.isEmpty(account.avatar) ? "" : account.avatar;
        this.gender = TextUtils.isEmpty(account.gender) ? "" : account.gender;
        this.user_id = TextUtils.isEmpty(account.user_id) ? "" : account.user_id;
        this.signature = TextUtils.isEmpty(account.signature) ? "" : account.signature;
        this.hw_id = TextUtils.isEmpty(account.hw_id) ? "" : account.hw_id;
        this.mobile = TextUtils.isEmpty(account.mobile) ? "" : account.mobile;
        this.auth_id = TextUtils.isEmpty(account.auth_id) ? "" : account.auth_id;
        this.third_token = account.third_token;
    }

    /**
     * Only rongyun from third_token is stored, as "" when the token is null; is_new is not saved.
     */
    public void save(@NonNull Context ctx) {
        SPUtils sp = new SPUtils("user", ctx);
        sp.put("nick", this.nick);
        sp.put("avatar", this.avatar);
        sp.put("gender", this.gender);
        sp.put("user_id", this.user_id);
        sp.put("hw_id", this.hw_id);
        sp.put("mobile", this.mobile);
        sp.put("signature", this.signature);
        sp.put("auth_id", this.auth_id);
        sp.put("third_token", this.third_token != null ? this.third_token.rongyun : "");
    }

    /**
     * Returns true only when a non-empty user_id was stored; with nothing stored, hw_id falls back
     * to the device hardware id and the other strings to "".
     */
    public boolean get(@NonNull Context ctx) {

        SPUtils sp = new SPUtils("user", ctx);
        this.nick = (String) sp.get("nick", "");
        this.avatar = (String) sp.get("avatar", "");
        this.gender = (String) sp.get("gender", "");
        this.user_id = (String) sp.get("user_id", "");
        this.hw_id = (String) sp.get("hw_id", DeviceUtils.getHardwareId(ctx));
        this.mobile = (String) sp.get("mobile", "");
        this.signature = (String) sp.get("signature", "");
        this.auth_id = (String) sp.get("auth_id", "");
        // A new ThirdToken is built on every call, so after get third_token is never null, even
        // when no token was saved.
        this.third_token = new ThirdToken();
        this.third_token.rongyun = (String) sp.get("third_token", "");
        return !"".equals(this.user_id);
    }

    /**
     * Removes the same nine keys that save writes, so a later get returns false because user_id is
     * no longer stored.
     */
    public void remove(@NonNull Context ctx) {
        SPUtils sp = new SPUtils("user", ctx);
        sp.remove("nick");
        sp.remove("avatar");
        sp.remove("gender");
        sp.remove("user_id");
        sp.remove("hw_id");
        sp.remove("mobile");
        sp.remove("signature");
        sp.remove("auth_id");
        sp.remove("third_token");

        this.nick = "";
        this.avatar = "";
        this.gender = "";
        this.user_id = "";
        this.hw_id = "";
        this.mobile = "";
        this.signature = "";
        this.auth_id = "";
        this.third_token = null;
    }

    public boolean isMale() {
        return GENDER_MALE.equals(this.gender);
    }
}
