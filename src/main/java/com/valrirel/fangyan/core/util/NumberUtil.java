package com.valrirel.fangyan.core.util;

/**
 * Each converter parses value.toString() and returns def for null or any parse failure. Example:
 * toInt("12.5", 0) gives 0 because Integer.parseInt rejects decimals, and toInt("3000000000", 0)
 * gives 0 on overflow.
 */
public class NumberUtil {

    /**
     * Gets the specified value as a {@code long}.
     *
     * @param value the value to convert to {@code long}, may be null
     * @param def   the default value
     */
    public static long toLong(final Object value, final long def) {
        if (value != null) {
            try {
                return Long.parseLong(value.toString());
            } catch (Exception e) {
            }
        }
        return def;
    }

    /**
     * Gets the specified value as an int.
     *
     * @param value the value to convert to an int, may be null
     * @param def   the default value
     */
    public static int toInt(final Object value, final int def) {
        if (value != null) {
            try {
                return Integer.parseInt(value.toString());
            } catch (Exception e) {
            }
        }
        return def;
    }

    /**
     * Gets the specified value as a double.
     *
     * @param value the value to convert to a double, may be null
     * @param def   the default value
     */
    public static double toDouble(final Object value, final double def) {
        if (value != null) {
            try {
                return Double.parseDouble(value.toString());
            } catch (Exception e) {
            }
        }
        return def;
    }

    /**
     * Gets the specified value as a float.
     *
     * @param value the value to convert to a float, may be null
     * @param def   the default value
     */
    public static float toFloat(final Object value, final float def) {
        if (value != null) {
            try {
                return Float.parseFloat(value.toString());
            } catch (Exception e) {
            }
        }
        return def;
    }

}
