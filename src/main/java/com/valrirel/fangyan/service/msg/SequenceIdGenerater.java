/*
 * Hands out process-wide sequence ids from 0 upward, one per call, atomically across threads.
 */
package com.valrirel.fangyan.service.msg;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceIdGenerater {

	private static final AtomicInteger ATOMIC = new AtomicInteger();

	public static final int get() {
		return ATOMIC.getAndIncrement();
	}
}
