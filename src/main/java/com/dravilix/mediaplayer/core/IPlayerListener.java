/*
 * Empty marker interface for player listeners; it declares no methods.
 */
package com.dravilix.mediaplayer.core;

public interface IPlayerListener {
	
}
