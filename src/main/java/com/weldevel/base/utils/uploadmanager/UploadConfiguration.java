/*
 * Upload storage constants: database version 1 and a single table name.
 */
package com.weldevel.base.utils.uploadmanager;

public class UploadConfiguration {
	
	public static final int UPLOAD_DB_VERSION = 1;
	
	public enum UploadTable {
		UPLOAD_FILE_TABLE
	}
	

}
