/*
 * Carries an income value parsed from a response; isValid accepts only a non-null instance whose
 * income is zero or more.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

import org.json.JSONObject;

public class GetIncomeData extends JSONObject implements IData{

    public int income;

    public static final boolean isValid(GetIncomeData income){
        return income != null && income.income >= 0;
    }
}
