/*
 * Callback through which a finished upload's UploadResponse is delivered.
 */
package com.weldevel.base.utils.uploadmanager;

public interface OnUploadRequestListener {
	
	public void onUploadResponse(UploadResponse response);

}
