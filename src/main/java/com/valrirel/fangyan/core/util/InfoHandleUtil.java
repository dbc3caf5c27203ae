/*
 * Applies user and task attributes to views: a task-expired icon, an expert badge for v and vt
 * user types, a rich-level badge whose background and text colour depend on a rank alias, and a
 * task-type icon and title. Each method changes only the views it is given. An unrecognised value
 * hides the view or leaves it untouched, as described below.
 */
package com.valrirel.fangyan.core.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.paymodel.RichLevelData;

public final class InfoHandleUtil {
    /**
     * User type codes; judgeExpert shows the badge for TYPE_V and TYPE_VT only.
     */
    public static final String TYPE_V  = "v";
    public static final String TYPE_T  = "t";
    public static final String TYPE_VT = "vt";
    public static final String TYPE_NORMAL = "";

    /**
     * Task state codes kept as strings; judgeTaskStatus acts only on TASK_STATE_EXPIRE.
     */
    public static final String TASK_STATE_EXPIRE = "3";
    public static final String TASK_STATE_WAIT_CHECK = "4";
    public static final String TASK_STATE_RESPONSED = "1";
    public static final String TASK_STATE_WAIT_RESPONSE = "2";


    public static void judgeTaskStatus(ImageView ivTaskStatus, String state) {
        // Calling equals on the constant makes a null state fall into the hidden branch.
        if (TASK_STATE_EXPIRE.equals(state)) {
            ivTaskStatus.setImageResource(R.drawable.icon_task_expire);
            ivTaskStatus.setVisibility(View.VISIBLE);
        } else {
            ivTaskStatus.setVisibility(View.GONE);
        }
    }

    public static void judgeExpert(View ivExpert, String userType) {
      // Null or any other type, including t, hides the badge.
      if (TYPE_V.equalsIgnoreCase(userType)
          || TYPE_VT.equalsIgnoreCase(userType)) {
        ivExpert.setVisibility(View.VISIBLE);
      } else {
        ivExpert.setVisibility(View.GONE);
      }
    }

    public static void setRichLevel(RichLevelData rich, TextView tvRichLevel) {
        // Missing rich data hides the badge, and so does an empty alias.
        if (rich == null) {
            tvRichLevel.setVisibility(View.GONE);
        } else {
            int level = rich.level;
            String alias = rich.alias;
            if (!TextUtils.isEmpty(alias)) {
                tvRichLevel.setVisibility(View.VISIBLE);
                int resId = getRichAlias(alias);
                // An alias unknown to getRichAlias leaves the view visible with its previous text
                // and background.
                if (resId != -1) {
                    // For 平民 the badge shows no number, while other ranks show the level: level 5
                    // with alias 富 shows 5 on the fu background in #1fc53d.
                    tvRichLevel.setText(alias.equals("平民") ? "" : (level + ""));
                    tvRichLevel.setBackgroundResource(resId);
                    int cId = getLevelColor(alias);
                    // 平民 has no colour, so its text colour stays as it was.
                    if (cId != -1) {
                        tvRichLevel.setTextColor(cId);
                    }
                }
            } else {
                tvRichLevel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps each of the five known aliases to a badge drawable, with -1 marking an unknown one.
     */
    private static int getRichAlias(String alias) {
        if (alias.equals("平民")) {
            return R.drawable.ic_rich_level_min;
        } else if (alias.equals("富")) {
            return R.drawable.ic_rich_level_fu;
        } else if (alias.equals("爵")) {
            return R.drawable.ic_rich_level_jue;
        } else if (alias.equals("王")) {
            return R.drawable.ic_rich_level_wang;
        } else if (alias.equals("帝")) {
            return R.drawable.ic_rich_level_di;
        } else {
            return -1;
        }
    }

    /**
     * -1 is the no-colour marker; as an ARGB int it is opaque white, which none of the four parsed
     * colours equals.
     */
    private static int getLevelColor(String alias) {
        if (alias.equals("富")) {
            return Color.parseColor("#1fc53d");
        } else if (alias.equals("爵")) {
            return Color.parseColor("#4d31fb");
        } else if (alias.equals("王")) {
            return Color.parseColor("#efae36");
        } else if (alias.equals("帝")) {
            return Color.parseColor("#fb544f");
        } else {
            return -1;
        }
    }

    /**
     * 根据任务类型设置对应内容
     *
     * @param tvTaskTitle 任务类型内容
     */
    public static void setTaskType(ImageView ivTaskType, TextView tvTaskTitle, String type){
        // type must not be null, since switching on a null String throws NullPointerException;
        // unknown codes leave both views unchanged. Codes 1 and 3 use the live label, 2 and 4 the
        // record label.
        switch (type){
            case "1":
                ivTaskType.setImageResource(R.drawable.ic_live_label);
                tvTaskTitle.setText("单人直播");
                break;
            case "2":
                ivTaskType.setImageResource(R.drawable.ic_record_label);
                tvTaskTitle.setText("单人录播");
                break;
            case "3":
                ivTaskType.setImageResource(R.drawable.ic_live_label);
                tvTaskTitle.setText("多人直播");
                break;
            case "4":
                ivTaskType.setImageResource(R.drawable.ic_record_label);
                tvTaskTitle.setText("多人录播");
                break;
            default:
                break;
        }
    }
}
