/*
 * User profile and account figures parsed from a response. It holds identity and display fields,
 * fan and focus counts, money amounts, and nested rich level and virtual coin records. Nested
 * objects are printed through their own toString.
 */
package com.valrirel.fangyan.core.paymodel;

import com.valrirel.fangyan.act.model.CoinOut;
import com.valrirel.fangyan.act.model.TicketIncome;

public class UserInfoData {
    public String auth_status;
    public String avatar;
    public float expend;
    public int fans;
    public int focus;
    public float freeze_amount;
    public float income;
    public boolean new_fans;
    public String nick;
    public float rank;
    /**
     * May be absent; string concatenation in toString then prints null instead of calling
     * RichLevelData.toString.
     */
    public RichLevelData rich_level;
    public String signature;
    public float today_income;
    public float total_amount;
    public String user_id;
    public float social_status;

    public TicketIncome virtualcoin_income;
    public CoinOut virtualcoin_spend;
    /**
     * Strings are wrapped in single quotes and numbers are not, as in nick='a', fans=3. A null
     * string prints as 'null' with the quotes kept.
     */
    @Override
    public String toString() {
        return "UserInfoData{" +
                "auth_status='" + auth_status + '\'' +
                ", avatar='" + avatar + '\'' +
                ", expend=" + expend +
                ", fans=" + fans +
                ", focus=" + focus +
                ", freeze_amount=" + freeze_amount +
                ", income=" + income +
                ", new_fans=" + new_fans +
                ", nick='" + nick + '\'' +
                ", rank=" + rank +
                ", rich_level=" + rich_level +
                ", signature='" + signature + '\'' +
                ", today_income=" + today_income +
                ", total_amount=" + total_amount +
                ", user_id='" + user_id + '\'' +
                ", social_status=" + social_status +
                ", virtualcoin_income=" + virtualcoin_income +
                ", virtualcoin_spend=" + virtualcoin_spend +
                '}';
    }
}
