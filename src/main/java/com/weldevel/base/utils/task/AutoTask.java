/*
 * Retry bookkeeping: a limit defaulting to three, a counter and a tag.
 */
package com.weldevel.base.utils.task;

public class AutoTask {
	
	public static final int DEFAULT_RETRY_MAX_COUNT = 3;
	
	public int maxRetryCount = DEFAULT_RETRY_MAX_COUNT;
	public int currentRetryCount;
	public Object tag;

}
