/*
 * Declares no members; it is an empty holder class.
 */
package com.valrirel.fangyan.setting;

public class KeyConstants {
	
}
