/*
 * Extends BaseResult with a data list of LevelUser entries.
 */
package com.valrirel.fangyan.act.model;

import com.valrirel.fangyan.act.model.account.BaseResult;

import java.util.List;

public class LevelUserResult extends BaseResult {
    public List<LevelUser> data ;
}
