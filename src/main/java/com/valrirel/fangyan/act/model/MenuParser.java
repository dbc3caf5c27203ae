/*
 * Reads a JSON asset file and appends one Menu per object in its menus array to a list the caller
 * supplies. The public parse loads the text through FileUtil and passes it to the private
 * overload. A null read or a missing menus key leaves the list unchanged, and a JSONException is
 * printed rather than thrown.
 */
package com.valrirel.fangyan.act.model;

import android.content.Context;

import com.weldevel.base.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuParser {
    private static final String TAG = MenuParser.class.getSimpleName();

    public void parse(Context context, String fileName, ArrayList<Menu> menuList) {
        String jsonContent = FileUtil.readFileFormAsset(context, fileName);
        if (jsonContent != null) {
            parse(jsonContent, menuList);
        }
    }

    private void parse(String jsonContent, ArrayList<Menu> menuList) {
        try {
            JSONObject json          = new JSONObject(jsonContent);
            JSONArray  dataJsonArray = json.optJSONArray("menus");
            if (dataJsonArray != null) {
                int length = dataJsonArray.length();
                for (int i = 0; i < length; i++) {
                    // getJSONObject throws for a non-object element, which ends the loop but keeps
                    // the menus already added.
                    JSONObject menuJson = dataJsonArray.getJSONObject(i);
                    if (menuJson != null) {
                        menuList.add(new Menu(menuJson));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
