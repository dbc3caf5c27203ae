/*
 * A user's rich level: number, alias and current total score. It is Serializable and nested in
 * UserInfoData, whose toString prints it through this toString.
 */
package com.valrirel.fangyan.core.paymodel;

import java.io.Serializable;

public class RichLevelData implements Serializable {
    public int level;
    public String alias;
    public float cur_total_score;

    @Override
    public String toString() {
        return "RichLevelData{" +
                "level=" + level +
                ", alias='" + alias + '\'' +
                ", cur_total_score=" + cur_total_score +
                '}';
    }
}
