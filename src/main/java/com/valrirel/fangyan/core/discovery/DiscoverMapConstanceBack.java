/*
 * Holds dp sizes and an alpha value as static mutable ints for the discover map's location button,
 * video views and label buttons. Several values match DiscoverMapConstance, such as the 27 by 27
 * dp button with 14 and 18 dp margins and the 138 by 28 dp label.
 */
package com.valrirel.fangyan.core.discovery;

public class DiscoverMapConstanceBack {

	
	/* locationButton*/
	public static int LOCATION_BUTTON_WIDTH_DP = 27;
	public static int LOCATION_BUTTON_HEIGHT_DP = 27;
	public static int LOCATION_BUTTON_MARGIN_RIGHT_DP = 14;
	public static int LOCATION_BUTTON_MARGIN_BOTTOM_DP = 18;
	/* videoView*/
	public static int DISCOVER_MAP_VIDEO_VIEW_HEIGHT_DP = 74;
	public static int DISCOVER_MAP_VIDEO_VIEW_WIDTH_DP = 221;
	public static int DISCOVER_MAP_GROUP_VIDEO_VIEW_HEIGHT_DP = 55;
	public static int DISCOVER_MAP_GROUP_VIDEO_VIEW_WIDTH_DP = 56;
	public static int DISCOVER_MAP_VIDEO_VIEW_ROUND_CORNER_DP = 6;
	/**
	 * The only field here that is not a dp measurement.
	 */
	public static int DISCOVER_MAP_VIDEO_VIEW_ALPHA = 70; 
	
	/* label*/
	public static int LABEL_BUTTON_WIDTH_DP = 138;
	public static int LABEL_BUTTON_HEIGHT_DP = 28;
	public static int LABEL_BUTTON_MARGIN_LEFT_DP = 12;
	public static int LABEL_BUTTON_MARGIN_BOTTOM_DP = 17;
	public static int LABEL_BUTTON_TEXT_SIZE_DP = 15;
	public static int LABEL_LIST_HEIGHT_DP = 200;

}
