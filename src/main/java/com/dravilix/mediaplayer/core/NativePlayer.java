/*
 * Bridges Java to a native playback engine through JNI. The static init path asks RecorderUtil for
 * the FFmpeg and engine library names, loads the utility, FFmpeg and engine libraries in that
 * order, then runs classInitNative. The constructor calls init, sets up and creates the native
 * player, marks the class initialized and switches native logging off. The static log toggles pass
 * bit masks to ConfigDebugInfo but do nothing until some instance has been constructed.
 */
package com.dravilix.mediaplayer.core;

import android.content.Context;
import android.os.Environment;
import android.view.Surface;

import java.io.File;

import com.valrirel.fangyan.core.util.RecorderUtil;
import com.dravilix.mediaplayer.util.Log;

public class NativePlayer {

	private static final String TAG = "NativePlayer";
	// internal define
	private Context mContext;

	// debug levels, can |
	private final static int CRASH_LOG_LEVEL = 0x4;

	// lazy LOG category bits
	private final static int DEMUX_INFO = 1<<16;
	private final static int VIDEO_DEC_INFO = 1<<17;
	private final static int AUDIO_DEC_INFO = 1<<18;
	private final static int VIDEO_RENDER_INFO = 1<<19;
	private final static int AUDIO_RENDER_INFO = 1<<20;
	private final static int JNI_INTERFACE_INFO = 1<<21;
	private final static int PLAYER_INFO = 1<<22;
	private final static int SURFACE_INFO = 1<<24;
	/**
	 * GRAPH_INFO and SURFACE_INFO are listed out of bit order; each category sits at the same bit
	 * as LAZY_LOG_CATEGORY_NO1 to NO9, e.g. DEMUX_INFO is bit 16 like NO1.
	 */
	private final static int GRAPH_INFO = 1<<23;

	/**
	 * Six categories, 0x013D0000 (bits 16, 18, 19, 20, 21 and 24); VIDEO_DEC_INFO, GRAPH_INFO and
	 * PLAYER_INFO stay off when the enable toggles use this mask.
	 */
	private final static int ENABLE_LOG_CAT = DEMUX_INFO | AUDIO_DEC_INFO | VIDEO_RENDER_INFO | AUDIO_RENDER_INFO | JNI_INTERFACE_INFO | SURFACE_INFO;

	/**
	 * Passed as the level argument by both enable toggles; numerically it equals
	 * LAZY_LOG_LEVEL_ERROR_INFO, bit 4.
	 */
	private final static int FORCE_LOG_LEVEL = 0x10;

	/**
	 * Level flags live in the low 16 bits (bits 0 to 6 are defined) so they can be ORed with
	 * category bits in one int.
	 */
	private final static int LAZY_LOG_LEVEL_ALL_INFO = (1 << 0);
	private final static int LAZY_LOG_LEVEL_DETAIL_INFO = (1 << 1);
	private final static int LAZY_LOG_LEVEL_MAIN_INFO = (1 << 2);
	private final static int LAZY_LOG_LEVEL_WARNING_INFO = (1 << 3);
	private final static int LAZY_LOG_LEVEL_ERROR_INFO = (1 << 4);
	private final static int LAZY_LOG_LEVEL_FATAL_INFO = (1 << 5);
	private final static int LAZY_LOG_LEVEL_SPECITIAL_INFO = (1 << 6);

	private final static int LAZY_LOG_CATEGORY_NO1_INFO = (1 << 16);
	private final static int LAZY_LOG_CATEGORY_NO2_INFO = (1 << 17);
	private final static int LAZY_LOG_CATEGORY_NO3_INFO = (1 << 18);
	private final static int LAZY_LOG_CATEGORY_NO4_INFO = (1 << 19);
	private final static int LAZY_LOG_CATEGORY_NO5_INFO = (1 << 20);
	private final static int LAZY_LOG_CATEGORY_NO6_INFO = (1 << 21);
	private final static int LAZY_LOG_CATEGORY_NO7_INFO = (1 << 22);
	private final static int LAZY_LOG_CATEGORY_NO8_INFO = (1 << 23);
	private final static int LAZY_LOG_CATEGORY_NO9_INFO = (1 << 24);
	private final static int LAZY_LOG_CATEGORY_NO10_INFO = (1 << 25);
	private final static int LAZY_LOG_CATEGORY_NO11_INFO = (1 << 26);
	private final static int LAZY_LOG_CATEGORY_NO12_INFO = (1 << 27);
	private final static int LAZY_LOG_CATEGORY_NO13_INFO = (1 << 28);
	private final static int LAZY_LOG_CATEGORY_NO14_INFO = (1 << 29);
	private final static int LAZY_LOG_CATEGORY_NO15_INFO = (1 << 30);
	/**
	 * 1 << 31 sets the int sign bit, so this value is negative, Integer.MIN_VALUE.
	 */
	private final static int LAZY_LOG_CATEGORY_NO16_INFO = (1 << 31);

	/**
	 * Union of all sixteen category bits; the disable mask below is its complement, covering only
	 * the level half.
	 */
	private final static int LAZY_LOG_ENABLE_ALL_CATEGORY = 0xFFFF0000;
	private final static int LAZY_LOG_DISABLE_ALL_INFO = 0x0000FFFF;

	/**调试配置接口
	@param	enable_log_category	打开日志类别，可以通过|的方式打开多类别日志
	@param	enable_log_level	打开日志的级别，可以通过|的方式打开多级别的日志
	 */
	public static native void	ConfigDebugInfo(int enable_log_category, int enable_log_level, int enable);
	
	//-----------------------native method-----------------------------------
	private static final String  LIBNAME_qvodplayerutil  = "qvodplayerutil";
	/**
	 * Null until initPlayerParam fills them; init treats either one being null as a sign the
	 * libraries still need loading.
	 */
	private static String LIB_FFMPEG_NAME = null;
	private static String LIB_PLAYER_ENGINE_NAME = null;
	/**
	 * Static natives still need init to have loaded the libraries first, otherwise the JVM throws
	 * UnsatisfiedLinkError on the call.
	 */
	public static native int getSamplingRate();
	protected static native int getAudioRate();
	protected static native int getVideoRate();
	public static native int getBytePerSample();
	public static native int getChannelCount();
	
	public static native String getVersion();
	private static native String getStat();

	/**
	 * Called from the constructor after the libraries are loaded and before playercreate.
	 */
	private native void playernative_setup();
	protected native void playernative_release();

	public native int playercreate();
	protected native int playerclose();
	protected native int playerpause();
	protected native int playerplay();
	protected native int playeropen(String src, double timo, int nAudioGain, int nOutWidth, int nOutheight, int dwScreenParam);
	protected native int playerseek(double pos);
	protected native int playerIsPlaying();
	protected native int playerattach(Surface surface);
	protected native int playerdetach();
	protected native int playergetVideoWidth();
	protected native int playergetVideoHeight();
	protected native double playergetDuration();
	protected native double playergetCurrentTime();

	protected native int startScreenshot();
	protected native int getPictureData(byte[] pRgbData, int len);
	public native int getNativeAudioData( byte[] pAudioFftData, int nFFtLen);
	protected native void _reset();
	public native double GetPreviewFrameRate();
	public native int endPreview();
	protected native int startpreview(String url);
	public native void startDrawFrame();
	protected native int setNativePreview(double timeSec);
	public native int getNativePreviewData( byte[] pAudioFftData, int nFFtLen);

	private static native void classInitNative();
	public native int getKeyFrameposArray(int streamv, long[] streamPosList);
	public native int getKeyFrameptsArray(int streamv, long[] streamPosList);
	public native int getVideokeyframecount();
	public native double getPreviewDuration();

	//number of video streams
	private native int playergetVideoStreamCount();

	//number of audio streams
	private native int playergetAudioStreamCount();

	//number of subtitle streams
	private native int playergetSubtitleStreamCount();

	private native int playerIsOpened();
	private native int playerIsPreviewing();
	private native int playerIsPaused();
	private native int playerIsClosed();
	private native int playerSetMute(boolean mute);
	// 事件回调
	private int actionFromNative(int nEvent, int nError, int nCode) {
		return 0;
	}

	private native int passActionToNative(String action);

	/**
	 * Order matters: init must load the libraries before any native instance call, and mIsInited
	 * must be true before disableAllLog, which checks it.
	 */
	protected NativePlayer(Context context) {
		mContext = context;
		NativePlayer.init(getApplicationContext());
		playernative_setup();
		playercreate();
		mIsInited = true;

		disableAllLog();
	}

	private void initP2p() {

		File path = Environment.getExternalStorageDirectory();
		String config = path.getAbsolutePath() + "/HuaShuTvDemo/p2p/config";
		String cache = path.getAbsolutePath() + "/HuaShuTvDemo/p2p/cache";
	}

	/**
	 * Loads only when a library name is missing, so calls after both names are set skip the work;
	 * the constructor runs it for every new instance.
	 */
	public static void init(Context context) {
		if( NativePlayer.getFFmpegLibName() == null || NativePlayer.getPlayerEngineLibName() == null) {
			NativePlayer.initLib(context);
		}
	}

	/**
	 * Refreshes the names, loads the three libraries only when both names are non-null, and runs
	 * classInitNative either way.
	 */
	private static void initLib(Context context) {   
		initPlayerParam(context);

		if(NativePlayer.getFFmpegLibName() != null && NativePlayer.getPlayerEngineLibName() != null)
		{
			System.loadLibrary(LIBNAME_qvodplayerutil);
			System.loadLibrary(NativePlayer.getFFmpegLibName());
			System.loadLibrary(NativePlayer.getPlayerEngineLibName());
		}
		classInitNative();
	}

	public static String getFFmpegLibName() {
		return LIB_FFMPEG_NAME;
	}

	public static String getPlayerEngineLibName() {
		return LIB_PLAYER_ENGINE_NAME;
	}
	
	/**
	 * Overwrites both names with RecorderUtil's answers on each call and logs each at debug level.
	 */
	private static void initPlayerParam(Context context) {
		LIB_FFMPEG_NAME = RecorderUtil.getFfmpegSoName();
		LIB_PLAYER_ENGINE_NAME = RecorderUtil.getPlayerSoName();
		Log.debug(TAG, "initPlayerParam - LIB_FFMPEG_NAME : " + LIB_FFMPEG_NAME);
		Log.debug(TAG, "initPlayerParam - LIB_PLAYER_ENGINE_NAME : " + LIB_PLAYER_ENGINE_NAME);
	}

	/**
	 * Returns the application context of the context this player was created with.
	 * 
	 * @return application context
	 */
	protected Context getApplicationContext() {
		return mContext.getApplicationContext();
	}

	/**
	 * Static, so one constructed instance enables the log toggles for all; only the constructor
	 * sets it and nothing here resets it.
	 */
	private static boolean mIsInited = false;

	/**
	 * Sends 0x0000FFFF as both category and level with enable 0; before any instance exists the
	 * call is skipped entirely.
	 */
	public static void disableAllLog(){
		if(mIsInited){
			NativePlayer.ConfigDebugInfo(LAZY_LOG_DISABLE_ALL_INFO, LAZY_LOG_DISABLE_ALL_INFO, 0);
		}
	}

	public static void enableMainLog(){
		if(mIsInited){
			// First argument works out to 0x013D0000 | 0x4 = 0x013D0004, the six categories plus
			// the main level bit; the level argument is 0x10.
			NativePlayer.ConfigDebugInfo(ENABLE_LOG_CAT | LAZY_LOG_LEVEL_MAIN_INFO, FORCE_LOG_LEVEL, 0x01);
		}
	}

	public static void enableDetailLog(){
		if(mIsInited){
			// Same as enableMainLog except for the detail bit: 0x013D0000 | 0x2 = 0x013D0002.
			NativePlayer.ConfigDebugInfo(ENABLE_LOG_CAT | LAZY_LOG_LEVEL_DETAIL_INFO, FORCE_LOG_LEVEL, 0x01);
		}
	}

	
	public int getDownloadSpeed()
	{
		return 0;
	}
	
	private void onPictureSize(int width, int height, int duration)
	{
		
	}
	
	public void fillPreviewField(int size, int width, int height, int isFileVideo, int hasAudio,
			int hasSubtitle, double time_base, String key, String json, String dlnaPortrait) {
	}


	public int notifySeekPosition( long seek)	{
		return -1;
	}
	
	public int notifyIndexPosition( long seek)	{
		return -1;
	}
	
	public int P2PPostMsgToJava( int type, int timestamp, int nInfo1, String strInfo) {
		return -1;
	}
	
	public void postEventFromNative(int msgid, int iParam1, int iParam2)
	{
	}

}
