/*
 * Builds the parameters for an income query: the given video id and, as beneficiary, the user id
 * of the global user account, which must be set before create is called.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.http.imp.IParam;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetIncomeParam implements IParam{

    @JsonProperty("vid")
    public String videoId;
    @JsonProperty("beneficiary")
    public String beneficiary;

    public static GetIncomeParam create(String vid){
        GetIncomeParam param = new GetIncomeParam();
        param.videoId = vid;
        param.beneficiary = AppGlobalInfor.sUserAccount.user_id;
        return param;
    }

    @Override
    public String toString() {
        // The pair is joined with a space, giving e.g. "vid=v1 beneficiary=u1".
        return "vid=" + videoId + " beneficiary=" + beneficiary;
    }
}
