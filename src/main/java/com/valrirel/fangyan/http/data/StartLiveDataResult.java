/*
 * Adds a LiveData payload to BaseResult, and its toString prints only that payload.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.act.model.account.BaseResult;

public class StartLiveDataResult extends BaseResult
{
    public LiveData data;

    @Override
    public String toString()
    {
        return "StartLiveDataResult{" +
                "data=" + data +
                '}';
    }
}
