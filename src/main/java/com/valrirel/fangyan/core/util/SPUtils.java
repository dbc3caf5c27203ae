/*
 * Wraps one SharedPreferences file, chosen per instance, with put and get methods that dispatch on
 * the runtime type of the value or the default. It also offers remove, clear, contains and getAll,
 * and holds shared file and key name constants. Writes go through SharedPreferencesCompat, which
 * uses apply when it can be found by reflection and commit otherwise. Every method does nothing,
 * or returns null or false, when the context is null.
 */
package com.valrirel.fangyan.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrirel.fangyan.AppGlobalInfor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    public String FILE_NAME = "share_data";

    public static final String SP_SETTING = "setting";

    public static final String SP_USER = "user";

    public static final String SP_GUIDE = "SP_GUIDE";

    public static final String SP_LIVE_ROOM_PASSWORD_ERR = "SP_LIVE_ROOM_PASSWORD_ERR";

    public static final String KEY_LIVE_PRE_COVER = "KEY_LIVE_PRE_COVER";

    public static final String KEY_NOT_WIFI_TIP = "KEY_NOT_WIFI_TIP";

    public static final String KEY_LIVE_PRE_HIGH_SET = "KEY_LIVE_PRE_HIGH_SET";

    public static final String KEY_CACHE_LAST_DAY = "KEY_CACHE_LAST_DAY";

    public static final String KEY_LAST_DAY = "KEY_LAST_DAY";

    public static final String KEY_LIVE_PRE_NEED_NEXT = "KEY_LIVE_PRE_NEED_NEXT";

    public static final String KEY_MAP_ZOOM = "KEY_MAP_ZOOM";
    public static final String KEY_MAP_LAT = "KEY_MAP_LAT";
    public static final String KEY_MAP_LNG = "KEY_MAP_LNG";

    public static final String KEY_APP_GUIDE = "KEY_APP_GUIDE";

    public static final String SP_LIVE_MAP = "SP_LIVE_MAP";

    public static final String KEY_HIDE_SHOOTING_TIP = "KEY_HIDE_SHOOTING_TIP";
    public static final String KEY_HIDE_PLAYER_TIP = "KEY_HIDE_PLAYER_TIP";

    public static final String KEY_WELCOME_IMG_PATH = "KEY_WELCOME_IMG_PATH";// 启动页面保存的图片
    public static final String KEY_WELCOME_TYPE_URL = "KEY_WELCOME_TYPE_URL";// 启动页面类型
    public static final String KEY_WELCOME_H5_URL = "KEY_WELCOME_H5_URL";// 启动页面跳转页面H5地址
    public static final String KEY_WELCOME_DATA_URL = "KEY_WELCOME_DATA_URL";// 启动页面跳转页面数据地址

    public static final String KEY_BIND_TITLE = "KEY_BIND_TITLE";//绑定标识

    public static final String KEY_SGNET = "KEY_SGNET";

    public static final String KEY_WX_LOGIN = "KEY_WX_LOGIN";//wx标识


    public static String getUserSPName(){
        // Needs AppGlobalInfor.sUserAccount to be non-null; a null user_id gives "".
        return AppGlobalInfor.sUserAccount.user_id==null?"":
                AppGlobalInfor.sUserAccount.user_id;
    }

    public static final String KEY_LATITUDE = "LATITUDE";// 纬度
    public static final String KEY_LONGITUDE = "LONGITUDE";// 经度

    public static final String KEY_LIVEMODE = "LIVEMODE";// 直播模式

    public static final String KEY_GESTURE_ALERT = "GESTUREALERT";// 手势操作是否弹出
    public static final String KEY_ROTATE_SCREENTIP = "ROTATESCREENTIP";// 旋转屏幕

    public static final String KEY_LOGOUT = "KEY_LOGOUT";// 退出

    private Context context;

    public SPUtils(String fileName, Context context) {
        // Selects the preferences file every method on this instance works on, e.g. SP_GUIDE.
        FILE_NAME = fileName;
        this.context = context;
    }

    /**
     * 存储键值对
     * @param key  存储的key
     * @param value 存储的key对应的值
     */
    public void put(String key, Object value) {

        // A null value is ignored; it doesn't remove the key.
        if (context != null && value != null) {

            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // Any other type is stored as its toString, e.g. Double 1.5 becomes the String
                // "1.5".
                editor.putString(key, value.toString());
            }

            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 获取保存的键值对
     * @param key 存储的key
     * @param defaultObject  key对应的默认值
     */
    public Object get(String key, Object defaultObject) {
        // The default's type decides which getter runs and what type comes back. A null default,
        // or a type not listed, returns null even when the key exists. If the stored value has
        // another type, the SharedPreferences getter throws ClassCastException.
        Object result = null;

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

            if (defaultObject instanceof String) {
                result = sp.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                result = sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                result = sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                result = sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                result = sp.getLong(key, (Long) defaultObject);
            }

        }

        return result;
    }

    /**
     * 移除key对应的值
     * @param key 存储的key
     */
    public void remove(String key) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Removes every key in this instance's file only.
            editor.clear();
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 查询某个key是否存在
     * @param key 存储的key
     */
    public boolean contains(String key) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            return sp.contains(key);
        } else {
            return false;
        }
    }

    /**
     * 返回所有的键值对
     */
    public Map<String, ?> getAll() {
        if (context == null) {
            return null;
        } else {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            return sp.getAll();

        }
    }

    /**
     * 通过反射
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once when the nested class loads, and null if Editor has no public apply
         * method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            // Reflection errors are swallowed, and so is a missing method, leading to the
            // synchronous commit below.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
            editor.commit();
        }
    }
}
