/*
 * Response wrapper binding the JSON "data" field to a UserAccount profile.
 */
package com.valrirel.fangyan.act.model.account;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserInforResult extends BaseResult {
    @JsonProperty("data")
    public UserAccount data;
}
