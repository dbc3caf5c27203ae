package com.valrirel.fangyan.core.mapping.discover;

/**
 * Page of categories asked for: page number from 1 and entries a page.
 */
public class DiscoverCategoryRequestData {

	public int pageno;
	public int pagenum;
}
