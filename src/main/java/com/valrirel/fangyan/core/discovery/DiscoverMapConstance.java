/*
 * Holds layout sizes in dp, plus one alpha value, for the discover map's markers, cluster markers,
 * video views, label buttons and cluster panel. The fields are static and not final, so a change
 * made anywhere at runtime is seen by every reader.
 */
package com.valrirel.fangyan.core.discovery;

public class DiscoverMapConstance {
	/*
	 * for main Marker
	 */
	public static int discoverMarkerWidthDp = 27;
	public static int discoverMarkerHeightDp = 27;
	public static int discoverMarkerMarginRightDp = 14;
	public static int discoverMarkerMarginBottomDp = 18;
	public static int discoverMarkerSmallWidthDp = 22;
	public static int discoverMarkerSmallHeightDp = 22;

	/*
	 * for clusterMark
	 */
	public static int discoverClusterWidthDp = 34;
	public static int discoverClusterHeightDp = 34;

	/*
	 * for videoView
	 */
	public static int discoverCornerRadiusDp = 6;
	/**
	 * A plain alpha number, not a dp size.
	 */
	public static int discoverVideoViewAlpha = 70;
	/*
	 * for label
	 */
	public static int labelButtonWidthDp = 138;
	public static int labelButtonHeightDp = 28;
	public static int labelButtonMarginLeftDp = 12;
	public static int labelButtonMarginBottomDp = 17;
	/**
	 * The text size is also stored in dp, like the other fields.
	 */
	public static int labelButtonTextSizeDp = 15;
	public static int labelListHeightDp = 200;
	/**
	 * The list height and its maximum share the same value of 200.
	 */
	public static int labelListMaxHeightDp = 200;
	/*
	 * for clusterPanel
	 */
	public static int discoverPanelHeightDp = 80;
	public static int discoverPanelWidthDp = 40;
	public static int discoverCardCornerDp = 6;
}
