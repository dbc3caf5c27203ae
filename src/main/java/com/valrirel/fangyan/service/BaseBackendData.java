/*
 * Plain mutable holder for a state flag, paths, checksum and retry count.
 */
package com.valrirel.fangyan.service;

public class BaseBackendData {

	public boolean state;
	
	public String path;

	
	public String prasie_url;
	
	public String zipPath;
	
	public String md5sum;
	
	public int retry;

}
