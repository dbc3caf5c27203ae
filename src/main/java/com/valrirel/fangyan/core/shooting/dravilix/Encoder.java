/*
 * Contract for an encoder that is started with Params, stopped, and fed raw frames with a length,
 * timestamp and flags.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import com.valrirel.fangyan.core.shooting.Params;

public interface Encoder
{
	abstract boolean start(Params params);
	abstract boolean stop();
	
	abstract void offer(byte[] data, int length, long timestamp, int flags);
}
