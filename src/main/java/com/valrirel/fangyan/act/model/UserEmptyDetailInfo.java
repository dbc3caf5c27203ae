/*
 * A VideoDetailInfo whose only addition is an empty flag set by its constructor.
 */
package com.valrirel.fangyan.act.model;

public class UserEmptyDetailInfo extends VideoDetailInfo{
    public boolean empty = false;
    public UserEmptyDetailInfo(boolean empty) {
        this.empty = empty;
    }
}
