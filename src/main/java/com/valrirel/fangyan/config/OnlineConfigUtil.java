/*
 * Turns raw online-config strings into typed values. The main path is getConfigValue →
 * getModelConfigValue → loadProperties. A config key's value is parsed as Java properties text
 * keyed by device model name, and the entry for the current model from getDeviceModel is returned
 * with one trailing semicolon removed. The split and parse helpers then break such values into
 * lists, sizes and numbers, using caller defaults on null or empty input.
 */
package com.valrirel.fangyan.config;

import android.graphics.Point;
import android.os.Build;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.util.NumberUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Properties;

public class OnlineConfigUtil {

    private static final String TAG = OnlineConfigUtil.class.getSimpleName();

    /**
     * Example: on model "MI 3", config text "MI_3=1280x720;" followed by a line "P6=640x480"
     * yields "1280x720". Returns null when the key, its config text or this model's entry is
     * missing or empty.
     */
    public static final String getModelConfigValue(final OnlineConfigManager manager, final String key) {

        String value = null;

        final Properties properties = loadProperties(manager, key);

        if (properties != null) {

            final String property = properties.getProperty(getDeviceModel());

            if (!(property == null || property.length() == 0)) {

                value = property;

                // Only one trailing semicolon is removed, so "a;;" becomes "a;".
                if (value.endsWith(SEMICOLON)) {

                    value = value.substring(0, value.length() - 1);
                }
            }
        }

        return value;
    }

    /**
     * Returns null rather than an empty array on empty input. Pieces are not trimmed, so
     * "1280x720, 640x480" gives " 640x480" as the second item.
     */
    public static final String[] splitByComma(final String str) {

        return (str == null || str.length() == 0) ? null : str.split(COMMA);
    }

    /**
     * Unlike splitByComma, empty input gives an empty list. Items come out trimmed and in reverse
     * order: "A; B" gives ["B", "A"]. String.split drops trailing empty pieces, but "A;;B" keeps
     * an inner "".
     */
    public static final ArrayList<String> splitBySemicolon(final String str) {

        if (str == null || str.length() == 0) {

            return new ArrayList<String>(0);

        } else {

            final String[] models = str.split(SEMICOLON);

            final ArrayList<String> list = new ArrayList<String>();

            if (!(models == null || models.length == 0)) {

                for (int i = models.length - 1; i >= 0; i--) {

                    if (models[i] != null) {

                        list.add(models[i].trim());
                    }
                }
            }

            return list;
        }
    }

    /**
     * Expects "WIDTHxHEIGHT" with a lower-case x, e.g. "1280x720" gives (1280, 720). An upper-case
     * X, a third part or a side that is not positive logs a warning and returns null. Empty input
     * returns null with no warning.
     */
    public static final Point parseSize(final String str) {

        Point size = null;

        if (str != null && str.length() != 0) {

            final String[] parts = str.split(SIZE_SEPARATOR);

            if (parts != null && parts.length == 2) {

                // -1 marks an unparsable side so that the positivity check below rejects it.
                final int w = parseInt(parts[0], -1);
                final int h = parseInt(parts[1], -1);

                if (w > 0 && h > 0) {

                    size = new Point(w, h);

                } else {

                    Log.w(TAG, "invalid raw size config: " + str);
                }

            } else {

                Log.w(TAG, "invalid raw size config: " + str);
            }
        }

        return size;
    }

    public static final int parseInt(final String str, final int defaultValue) {

        return (str == null || str.length() == 0) ? defaultValue : NumberUtil.toInt(str, defaultValue);
    }

    public static final long parseLong(final String str, final long defaultValue) {

        return (str == null || str.length() == 0) ? defaultValue : NumberUtil.toLong(str, defaultValue);
    }

    public static final float parseFloat(final String str, final float defaultValue) {

        return (str == null || str.length() == 0) ? defaultValue : NumberUtil.toFloat(str, defaultValue);
    }

    public static final double parseDouble(final String str, final double defaultValue) {

        return (str == null || str.length() == 0) ? defaultValue : NumberUtil.toDouble(str, defaultValue);
    }

    public static final boolean parseBoolean(final String str, final boolean defaultValue) {

        // Any non-empty text other than "true", in any letter case, gives false, not defaultValue.
        return (str == null || str.length() == 0) ? defaultValue : Boolean.parseBoolean(str);
    }

    public static final String getDeviceModel() {

        final String model = Build.MODEL;

        final String deviceName;

        if (model == null || model.length() == 0) {

            deviceName = "UNKNOWN_DEVICE_MODEL";

        } else {

            // A space would end a key in properties text, so spaces become underscores to match
            // config keys: "MI 3" becomes "MI_3".
            deviceName = model.replace(" ", UNDERSCORE);
        }

        return deviceName;
    }

    /**
     * Keys are tried from last to first and the first non-null value wins, so later keys override
     * earlier ones. With {k1, k2} both holding an entry for this model, k2's value is returned. A
     * null or empty array gives null.
     */
    public static final String getConfigValue(final OnlineConfigManager manager, final String[] keys) {

        String value = null;

        if (keys != null && keys.length > 0) {

            for (int i = keys.length - 1; i >= 0; i--) {

                value = getModelConfigValue(manager, keys[i]);

                if (value != null) {

                    break;
                }
            }
        }

        return value;
    }

    public static final Properties loadProperties(final OnlineConfigManager manager, final String key) {

        if (key == null || key.length() == 0) {

            return null;

        } else {

            final String value = manager.getParam(key);

            if (value == null || value.length() == 0) {

                return null;

            } else {

                try {

                    final Properties properties = new Properties();

                    properties.load(new StringReader(value));

                    return properties;

                } catch (final IOException e) {

                    e.printStackTrace();

                    return null;
                }
            }
        }
    }

    private static final String UNDERSCORE = "_";
    private static final String SEMICOLON = ";";
    private static final String COMMA = ",";
    /**
     * split takes a regex; x has no special meaning there, so this matches a literal lower-case x.
     */
    private static final String SIZE_SEPARATOR = "x";
}
