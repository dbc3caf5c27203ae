/*
 * BaseResult variant that adds an integer code, which starts at -1 until it is assigned.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class BaseResult2 extends BaseResult {
    public int code = -1;
}
