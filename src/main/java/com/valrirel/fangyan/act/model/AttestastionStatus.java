/*
 * Holds a numeric status code. The static checks test a raw int against fixed sets of codes, and
 * each wider set contains the narrower one.
 */
package com.valrirel.fangyan.act.model;

/**
 * 认证数据
 */
public class AttestastionStatus {
	public int status;
	
	public static final int NOT_BIND = -3;
	public static final int HAS_BIND = 0;
	public static final int ATTESTASTION_NAME = 1;
	public static final int ATTESTASTION_NAME_ERR = 2;
	public static final int ATTESTASTION_NAME_SUCCESS = 3;
	public static final int ATTESTASTION_EXPERT = 4;	//专家认证用户上传数据
	public static final int ATTESTASTION_EXPERT_ERR = 5;
	public static final int ATTESTASTION_EXPERT_SUCCESS = 6;	//认证成功
	
	/**
	 * True for 0 through 6, and false for NOT_BIND (-3) and any other value.
	 */
	public static boolean hasBind(int status) {
		if (status == 0 || status == 1 || status == 2 || status == 3 || status == 4 || status == 5 || status == 6) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only for 3 through 6; for example, 2 gives false.
	 */
	public static boolean hasAttestastionName(int status) {
		if (status == 3 || status == 4 || status == 5 || status == 6) {//3通过实名认证
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean hasAttestastionExpert(int status) {
		if (status == 6) {//6为专家认证成功
			return true;
		} else {
			return false;
		}
	}
}
