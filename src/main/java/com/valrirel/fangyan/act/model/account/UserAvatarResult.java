/*
 * Response wrapper binding the JSON "data" field to a UserAvatar.
 */
package com.valrirel.fangyan.act.model.account;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserAvatarResult extends BaseResult {
    @JsonProperty("data")
    public UserAvatar data;
}
