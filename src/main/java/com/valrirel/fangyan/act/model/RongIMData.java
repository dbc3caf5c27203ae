/*
 * Serializable pair of string fields, id and title.
 */
package com.valrirel.fangyan.act.model;

import java.io.Serializable;

public class RongIMData implements Serializable {
    public String id;
    public String title;
}
