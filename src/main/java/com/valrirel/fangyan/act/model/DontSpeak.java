/*
 * Status defaults to -1, and isDontSpeak is true only when status equals 1.
 */
package com.valrirel.fangyan.act.model;

public class DontSpeak {
	
	public int status = -1;

	public boolean isDontSpeak()
    {
        return status == 1;
    }
}
