/*
 * Builds pipe-separated extension lists for audio, image and video files. The video names come
 * from the toString values of the VideoType constants, in declaration order.
 */
package com.weldevel.base.utils.filetype;

/**
 * 媒体文件扩展名列表，以"|"分隔，用于拼正则表达式
 */
public class FileTypes {

	private static final String[] AUDIO_TYPES = {"mp3", "wav", "wma", "aac", "amr", "ogg", "m4a", "flac", "ape", "mid"};
	private static final String[] IMAGE_TYPES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

	/**
	 * @return 视频扩展名，如"3gp|avi|...|tp"
	 */
	public static String getVideoType() {
		VideoType[] types = VideoType.values();
		String[] values = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			values[i] = types[i].toString();
		}
		return join(values);
	}

	/**
	 * @return 音频扩展名
	 */
	public static String getAudioTypes() {
		return join(AUDIO_TYPES);
	}

	/**
	 * @return 图片扩展名
	 */
	public static String getImageTypes() {
		return join(IMAGE_TYPES);
	}

	/**
	 * A separator goes only between items, e.g. {"jpg","png"} becomes "jpg|png", never before the
	 * first item or after the last.
	 */
	private static String join(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(value);
		}
		return sb.toString();
	}
}
