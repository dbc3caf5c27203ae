/*
 * Groups three static nested holders: balance amounts kept as strings, an int limit count and a
 * verify status string.
 */
package com.valrirel.fangyan.act.model;

public class DrawalInfo {

    public Balance balance;
    public Limit limit;
    public Verify verify;

    public static class Verify {

        public String status;
    }

    public static class Limit {

        public int count;
    }

    public static class Balance {

        public String freeze_amount;

        public String total_amount;

    }
}
