/*
 * Serializable pay state: four int status codes, 1 to 4, plus a status value, a free_people count
 * and an amount string.
 */
package com.valrirel.fangyan.act.model;

import java.io.Serializable;

public class PayStatus implements Serializable {

	public static final int STATUS_FREE = 1;
	public static final int STATUS_FREE_INTIME = 2;

	public static final int STATUS_PAY = 3;

	public static final int STATUS_PAY_EVER = 4;

	public int status;

	public int free_people;

	public String amount;
	
}
