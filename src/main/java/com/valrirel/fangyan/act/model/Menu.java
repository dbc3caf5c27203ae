/*
 * Describes one menu entry whose fields carry Jackson property names, while the constructor fills
 * the same fields from an org.json object. attachedFragment is excluded from JSON and is set at
 * runtime.
 */
package com.valrirel.fangyan.act.model;

import android.support.v4.app.Fragment;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

public class Menu {

    public static final int ID_VIDEO = 1;
    public static final int ID_SHOOTING = 2;
    public static final int ID_MONEY = 3;


    public static final int TYPE_TEXT = 1;
    public static final int TYPE_BUTTON = 2;

    @JsonProperty("id")
    public int id;

    @JsonProperty("type")
    public int type;

    @JsonProperty("icon")
    public String icon;

    @JsonProperty("fragment")
    public String fragment;

    @JsonIgnore
    public Fragment attachedFragment;

    public Menu(JSONObject json) {
        // Missing keys default to 0 for id and type and to null for icon and fragment.
        id = json.optInt("id", 0);
        type = json.optInt("type", 0);
        icon = json.optString("icon", null);
        fragment = json.optString("fragment", null);
    }

    @Override
    public String toString() {
        // 64 is only the initial buffer size, and the builder grows as needed.
        return new StringBuilder(64).append("id=").append(id).append(" icon=")
                .append(icon).append(" frag=").append(fragment)
                .append(" ").append(attachedFragment).toString();
    }

}
