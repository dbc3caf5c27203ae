/*
 * Gives recorder settings taken from the online config. Each lookup getter computes its value once
 * per process and then serves it from static fields. Each getter checks its loaded flag; if the
 * flag is not set, it fetches through OnlineConfigManager and OnlineConfigUtil, parses, sets the
 * flag and stores the result. Unusable values fall back to built-in ones or are dropped. Preview
 * sizes and colour formats are per-model entries, the live-record parameters are one global
 * properties set, and the beauty and PBO switches check whether the current model appears in a
 * semicolon-separated list.
 */
package com.valrirel.fangyan.config;

import android.graphics.Point;
import android.text.TextUtils;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.FangYanApplication;

import java.util.ArrayList;
import java.util.Properties;

public class RecorderConfig {

    private static final String TAG = RecorderConfig.class.getSimpleName();

    // 默认预览尺寸

    public static final Point getDefaultPreviewSize() {

        // A new Point on each call, so callers may change the one they get.
        return new Point(DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT);
    }

    // 黑名单预览尺寸

    private static final String[] EXCLUDE_PREVIEW_SIZE_KEYS = { "preview_size_exclude_1", "preview_size_exclude_2", "preview_size_exclude_3",
            "preview_size_exclude_4", "preview_size_exclude_5" };
    /**
     * Once true, later calls return the cached list and never ask the config again in this
     * process.
     */
    private static boolean previewSizesLoaded = false;
    private static ArrayList<Point> excludedPreviewSizes = null;

    /**
     * Example: this model's entry "1280x720,640x480" gives two Points, and unparsable items are
     * skipped. The first call returns a fresh list. Later calls return the cached list itself,
     * which callers must not modify.
     */
    public static final ArrayList<Point> getExcludedPreviewSizes() {

        final ArrayList<Point> result;

        if (previewSizesLoaded) {

            result = excludedPreviewSizes;

        } else {

            final OnlineConfigManager manager = OnlineConfigManager.getInstance(FangYanApplication.getContext());

            // Five keys are searched, and the highest-numbered key holding an entry for this model
            // wins.
            final String sizeList = OnlineConfigUtil.getConfigValue(manager, EXCLUDE_PREVIEW_SIZE_KEYS);

            Log.v(TAG, "find umeng config exclude preview size: " + sizeList);

            final String[] sizes = OnlineConfigUtil.splitByComma(sizeList);

            if (sizes == null) {

                // A missing or empty entry is cached as an empty list, so the lookup is not
                // retried.
                previewSizesLoaded = true;

                excludedPreviewSizes = new ArrayList<>(0);

                result = new ArrayList<>(0);

            } else {

                final int count = sizes.length;

                result = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {

                    final Point size = OnlineConfigUtil.parseSize(sizes[i]);

                    if (size != null) {

                        result.add(size);
                    }
                }

                previewSizesLoaded = true;

                // A copy is cached, so changes the first caller makes to its returned list do not
                // reach the cache.
                excludedPreviewSizes = new ArrayList<>(result);
            }
        }

        return result;
    }

    // 预览颜色格式

    private static final String[] PREVIEW_COLOR_FORMAT_KEYS = { "preview_color_format_1", "preview_color_format_2" };
    private static boolean previewColorFormatLoaded = false;
    /**
     * -1 is also the parse default, so it is returned when the entry is missing or unparsable.
     */
    private static int previewColorFormat = -1;

    public static final int getPreviewColorFormat() {

        final int colorFormat;

        if (previewColorFormatLoaded) {

            colorFormat = previewColorFormat;

        } else {

            final OnlineConfigManager manager = OnlineConfigManager.getInstance(FangYanApplication.getContext());

            final String colorFormatValue = OnlineConfigUtil.getConfigValue(manager, PREVIEW_COLOR_FORMAT_KEYS);

            Log.v(TAG, "find umeng config preview color format: " + colorFormatValue);

            // The flag is set even when no value was found, so -1 then stays for the rest of the
            // process.
            previewColorFormatLoaded = true;

            // Example: "21" gives 21; null or text that cannot be parsed gives the current value,
            // -1.
            colorFormat = OnlineConfigUtil.parseInt(colorFormatValue, previewColorFormat);

            previewColorFormat = colorFormat;
        }

        return colorFormat;
    }

    // 视频编码颜色格式

    private static final String[] ENCODE_COLOR_FORMAT_KEYS = { "encode_color_format_1", "encode_color_format_2" };
    private static boolean encodeColorFormatLoaded = false;
    /**
     * Follows the same rules as previewColorFormat: -1 is kept when the entry is missing or
     * unparsable.
     */
    private static int encodeColorFormat = -1;

    public static final int getEncodeColorFormat() {

        final int colorFormat;

        if (encodeColorFormatLoaded) {

            colorFormat = encodeColorFormat;

        } else {

            final OnlineConfigManager manager = OnlineConfigManager.getInstance(FangYanApplication.getContext());

            final String colorFormatValue = OnlineConfigUtil.getConfigValue(manager, ENCODE_COLOR_FORMAT_KEYS);

            Log.v(TAG, "find umeng config encode color format: " + colorFormatValue);

            encodeColorFormatLoaded = true;

            // Example: "19" gives 19; a missing entry keeps -1.
            colorFormat = OnlineConfigUtil.parseInt(colorFormatValue, encodeColorFormat);

            encodeColorFormat = colorFormat;
        }

        return colorFormat;
    }

    // 直播录制动态调整参数

    private static final String LIVE_RECORD_AUTO_PARAMS_KEY = "live_record_auto_params";
    private static boolean liveRecordParamsLoaded = false;
    /**
     * One shared instance, changed in place only on the first lookup. Callers only ever receive
     * copies, so their edits never reach it.
     */
    private static final LiveRecordAutoParams liveRecordAutoParams = new LiveRecordAutoParams();

    public static final LiveRecordAutoParams getLiveRecordAutoParams() {

        final LiveRecordAutoParams params;

        if (liveRecordParamsLoaded) {

            params = liveRecordAutoParams.copy();

        } else {

            final OnlineConfigManager manager = OnlineConfigManager.getInstance(FangYanApplication.getContext());

            // The whole config text is the parameter set, for example a line
            // "net_check_interval=10" and a line "trigger_high=1.2", rather than a table keyed by
            // device model.
            final Properties properties = OnlineConfigUtil.loadProperties(manager, LIVE_RECORD_AUTO_PARAMS_KEY);

            if (properties == null) {

                Log.w(TAG, "find umeng config live record auto params: null");

                liveRecordParamsLoaded = true;

                // With no config, callers get the field initializers unchanged.
                params = liveRecordAutoParams.copy();

            } else {

                liveRecordParamsLoaded = true;

                // Each property overwrites its field only when it is present and parsable. The
                // others keep their current values.
                liveRecordAutoParams.applyProperties(properties);

                Log.v(TAG, "find umeng config live record auto params: " + liveRecordAutoParams);

                // Example: trigger_low=1.05 breaks triggerLow < 1, so the whole set is replaced,
                // including the fields that were valid.
                if (liveRecordAutoParams.isValid()) {

                    params = liveRecordAutoParams.copy();

                } else {

                    Log.w(TAG, "invalid umeng config live record auto params.");

                    // The reset values are not the field initializers. For example,
                    // netCheckInterval becomes 30 instead of 6, and limitLow becomes 0.7 instead
                    // of 0.6.
                    liveRecordAutoParams.resetToDefaults();

                    params = liveRecordAutoParams.copy();
                }
            }
        }

        return params;
    }

    public static final class LiveRecordAutoParams {

        /**
         * Copies fields one by one, so a newly added field must be added here too.
         */
        private LiveRecordAutoParams copy() {

            final LiveRecordAutoParams copy = new LiveRecordAutoParams();

            copy.netCheckInterval = netCheckInterval;
            copy.triggerLow = triggerLow;
            copy.triggerHigh = triggerHigh;
            copy.limitLow = limitLow;
            copy.limitHigh = limitHigh;
            copy.discardThresholdHigh = discardThresholdHigh;
            copy.discardRatioHigh = discardRatioHigh;
            copy.discardThresholdLow = discardThresholdLow;
            copy.discardRatioLow = discardRatioLow;

            return copy;
        }

        private void resetToDefaults() {

            netCheckInterval = 30;
            triggerHigh = 1.1f;
            triggerLow = 0.9f;
            limitHigh = 1.1f;
            limitLow = 0.7f;
            discardThresholdHigh = 0.9f;
            discardRatioHigh = 0.2f;
            discardThresholdLow = 0.6f;
            discardRatioLow = 0.5f;
        }

        private void applyProperties(final Properties properties) {

            netCheckInterval = OnlineConfigUtil.parseInt(properties.getProperty("net_check_interval"), netCheckInterval);

            triggerHigh = OnlineConfigUtil.parseFloat(properties.getProperty("trigger_high"), triggerHigh);

            triggerLow = OnlineConfigUtil.parseFloat(properties.getProperty("trigger_low"), triggerLow);

            limitHigh = OnlineConfigUtil.parseFloat(properties.getProperty("limit_high"), limitHigh);

            limitLow = OnlineConfigUtil.parseFloat(properties.getProperty("limit_low"), limitLow);

            discardThresholdHigh = OnlineConfigUtil.parseFloat(properties.getProperty("discard_threshold_high"), discardThresholdHigh);

            discardRatioHigh = OnlineConfigUtil.parseFloat(properties.getProperty("discard_ratio_high"), discardRatioHigh);

            discardThresholdLow = OnlineConfigUtil.parseFloat(properties.getProperty("discard_threshold_low"), discardThresholdLow);

            discardRatioLow = OnlineConfigUtil.parseFloat(properties.getProperty("discard_ratio_low"), discardRatioLow);
        }

        /**
         * Checks that the trigger and limit pairs each straddle 1 with low below high. The discard
         * thresholds must keep high above low and high below 1. The high discard ratio must be
         * below the low one, the low ratio must be at most 0.5, and the interval must be at most
         * 120. Both the initializers and the reset values pass.
         */
        private boolean isValid() {

            return netCheckInterval <= 120
                    && triggerLow < triggerHigh
                    && triggerLow < 1
                    && triggerHigh > 1
                    && limitLow < limitHigh
                    && limitLow < 1
                    && limitHigh > 1
                    && discardThresholdHigh > discardThresholdLow
                    && discardThresholdHigh < 1
                    && discardRatioHigh < discardRatioLow
                    && discardRatioLow <= 0.5f;
        }

        /**
         * Initial values, returned unchanged when the config key is empty.
         */
        public int netCheckInterval = 6;
        public float triggerLow = 0.9f;
        public float triggerHigh = 1.1f;
        public float limitLow = 0.6f;
        public float limitHigh = 1.3f;
        public float discardThresholdHigh = 0.9f;
        public float discardRatioHigh = 0.333f;
        public float discardThresholdLow = 0.7f;
        public float discardRatioLow = 0.5f;

        @Override
        public String toString() {

            StringBuilder sb = (new StringBuilder()).append("LiveRecordAutoParams{ ");
            sb.append("netCheckInterval=").append(netCheckInterval);
            sb.append(", triggerLow=").append(triggerLow);
            sb.append(", triggerHigh=").append(triggerHigh);
            sb.append(", limitLow=").append(limitLow);
            sb.append(", limitHigh=").append(limitHigh);
            sb.append(", discardThresholdHigh=").append(discardThresholdHigh);
            sb.append(", discardThresholdLow=").append(discardThresholdLow);
            sb.append(", discardRatioHigh=").append(discardRatioHigh);
            sb.append(", discardRatioLow=").append(discardRatioLow);
            sb.append('}');

            return sb.toString();
        }
    }

    private static final int DEFAULT_PREVIEW_WIDTH = 1280;
    private static final int DEFAULT_PREVIEW_HEIGHT = 720;

    // 美颜配置

    private static boolean beautyLoaded = false;
    private static boolean forceCloseBeauty = false;

    /**
     * The value is a semicolon-separated list of models, not a properties table.
     */
    private static final String FORCE_CLOSE_BEAUTY_KEY = "force_close_beauty";

    /**
     * Built-in list used when the online value is empty. Names are written as getDeviceModel
     * produces them, with underscores for spaces.
     */
    private static final String DEFAULT_BEAUTY_EXCLUDE_MODELS = "Coolpad_Y80D;Letv_X500;Lenovo_A890e;SM-G5109;vivo_X3V";

    public static final boolean isForceCloseBeauty() {

        final boolean result;

        if (beautyLoaded) {

            result = forceCloseBeauty;

        } else {

            final OnlineConfigManager manager = OnlineConfigManager.getInstance(FangYanApplication.getContext());

            String models = manager.getParam(FORCE_CLOSE_BEAUTY_KEY);

            Log.v(TAG, "find umeng config force close beauty: " + models);

            // An empty online value falls back to the built-in list. To exclude no model, the
            // config must list names that match no device.
            if (TextUtils.isEmpty(models)) {

                models = DEFAULT_BEAUTY_EXCLUDE_MODELS;
            }

            final ArrayList<String> modelList = OnlineConfigUtil.splitBySemicolon(models);

            // The flag is set before matching, so the answer is fixed for the rest of the process.
            beautyLoaded = true;

            // Reached with a value such as ";", which splits into no items.
            if (modelList == null || modelList.size() == 0) {

                result = false;

                forceCloseBeauty = false;

            } else {

                // Exact, case-sensitive match. Example: model "vivo X3V" becomes "vivo_X3V", which
                // is in the built-in list.
                result = modelList.contains(OnlineConfigUtil.getDeviceModel());

                forceCloseBeauty = result;
            }
        }

        return result;
    }

    // PBO

    // Both start as true, so PBO is reported as force-closed without consulting the online config
    private static boolean pboLoaded = true;
    private static boolean forceClosePbo = true;

    private static final String FORCE_CLOSE_PBO_KEY = "force_close_pbo";

    /**
     * Built-in list used when the online value is empty, matched in the same form as the beauty
     * list.
     */
    private static final String DEFAULT_PBO_EXCLUDE_MODELS = "Lenovo_A320t;Lenovo_A360t;Lenovo_A3800-d;Lenovo_A606;Lenovo_A806;Lenovo_A808t;Lenovo_A688t;Lenovo_S850t;Coolpad_7605;Coolpad_8675;Coolpad_8675-HD;Coolpad_8705;Coolpad_8707;Coolpad_8712;Coolpad_8297;HM_NOTE_1W;HM_NOTE_1TD;MI_3;M3;2014501;vivo_X5L;vivo_Y22iL;GT-I9500;GT-I9502;GT-N7108;HUAWEI_P7-L00;HUAWEI_P7-L07;P6;ALE-UL00;ALE-TL00;CHE-TL00;CHE-TL00H;lephone_T2;lephone_T708S;LEAGOO_Lead5;FX03;X5S;Y15;gm;4G;v3;V188;KT096H;L866;RLT;6s_plus;Bird_LT02";

    public static final boolean isForceClosePbo() {

        final boolean result;

        if (pboLoaded) {

            result = forceClosePbo;

        } else {

            final OnlineConfigManager manager = OnlineConfigManager.getInstance(FangYanApplication.getContext());

            String pboModels = manager.getParam(FORCE_CLOSE_PBO_KEY);

            if (TextUtils.isEmpty(pboModels)) {

                pboModels = DEFAULT_PBO_EXCLUDE_MODELS;
            }

            // Splits and trims the same way as the beauty list, so spaces around semicolons do not
            // matter.
            final ArrayList<String> modelList = OnlineConfigUtil.splitBySemicolon(pboModels);

            Log.v(TAG, "find umeng config force close pbo: " + modelList);

            if (modelList == null || modelList.size() == 0) {

                pboLoaded = true;
                forceClosePbo = false;

                result = false;

            } else {

                pboLoaded = true;

                // Example: model "MI 3" becomes "MI_3", which is in the built-in list, so this
                // gives true.
                forceClosePbo = modelList.contains(OnlineConfigUtil.getDeviceModel());

                Log.w(TAG, "find umeng config force close pbo: " + forceClosePbo);

                result = forceClosePbo;
            }
        }

        return result;
    }
}
