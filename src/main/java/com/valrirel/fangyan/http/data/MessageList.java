/*
 * A list of Message objects that also counts as a ResponseData, so a parser can return it
 * directly.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.activity.shooting.Message;
import com.valrirel.fangyan.http.base.ResponseData;

import java.util.ArrayList;

public class MessageList extends ArrayList<Message> implements ResponseData {

	/**
	 * Capacity only presizes storage; the list starts empty.
	 */
	public MessageList(int capacity){
		super(capacity);
	}
}
