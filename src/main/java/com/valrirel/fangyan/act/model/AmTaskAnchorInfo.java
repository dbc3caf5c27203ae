/*
 * Plain holder of an anchor's id, nick, avatar, verify value and description, all as strings.
 */
package com.valrirel.fangyan.act.model;

public class AmTaskAnchorInfo {
	public String anchor_id;
	public String anchor_nick;
	public String anchor_avatar;
	public String anchor_verify;
	public String anchor_desc;
}
