/*
 * Holds a user's uid, nick and avatar as filled by UserParser.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

public class UserData implements IData{

	public String uid;
	public String nick;
	public String avatar;
}
