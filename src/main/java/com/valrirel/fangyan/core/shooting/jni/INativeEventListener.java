/*
 * Callback that receives an event id and two integer arguments relayed from native code by
 * CodecJniWrapper.
 */
package com.valrirel.fangyan.core.shooting.jni;

public interface INativeEventListener {
	
	void notifyNativeEvent(int event, int arg1, int arg2);
}
