/*
 * Plain holder of four string fields: uid, username, avatar and nick.
 */
package com.valrirel.fangyan.act.model;

public class FocusUser {
	public String uid, username, avatar, nick;

}
