package com.valrirel.fangyan.core.player;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Sends Umeng analytics events for ad clicks. Each method builds a fresh map of category_id and
 * ad_type and passes it with a fixed event name to MobclickAgent.onEvent.
 */
public class AdClickCount {
    private static final String AD_TYPE = "ad_type";
    private static final String CATEGORY_KEY = "category_id";
    private static final String WELCOME_CLICK_EVENT = "app_welcome_click";
    private static final String CATEGORY_ADDCLICK_EVENT = "app_category_ad_click";

    public static void welcomeClick(Context context){
        HashMap<String, String> tmpMap = new HashMap<String, String>();
        // Welcome page clicks use fixed attribute values rather than values from the caller.
        tmpMap.put(CATEGORY_KEY, "WelcomePage");
        tmpMap.put(AD_TYPE, "KnowMore");
        MobclickAgent.onEvent(context, WELCOME_CLICK_EVENT, tmpMap);
    }

    public static void categoryAdClick(Context context,int category,String ad_type){
        HashMap<String, String> tmpMap = new HashMap<String, String>();
        // The category goes in as its decimal string, for example 12 becomes "12", because the map
        // holds only strings.
        tmpMap.put(CATEGORY_KEY, ""+category);
        tmpMap.put(AD_TYPE, ad_type);
        MobclickAgent.onEvent(context, CATEGORY_ADDCLICK_EVENT, tmpMap);
    }
}
