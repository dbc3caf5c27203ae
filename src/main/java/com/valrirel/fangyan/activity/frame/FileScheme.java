package com.valrirel.fangyan.activity.frame;

import android.content.Context;

public enum FileScheme {
	DRAWABLE("drawable"),
	DRAWABLE_ID("drawableId"),
	STRING_ID("stringId"),
	STRING("string"),
	HTTP("http"), 
	HTTPS("https"), 
	FILE("file"), 
	CONTENT("content"),
	ASSETS("assets"), 
	UNKNOWN("");

	private String scheme;
	private String uriPrefix;

	private FileScheme(String scheme) {
		this.scheme = scheme;
		// SPLIT_SYMBOL is a compile-time constant, so its value is set here even though it is
		// declared below.
		uriPrefix = scheme + SPLIT_SYMBOL;
	}

	private static final String SPLIT_SYMBOL = "://";

	/** Defines scheme of incoming Uri */
	public static FileScheme ofUri(String uri) {
		if (uri != null) {
			for (FileScheme s : values()) {
				if (s.belongsTo(uri)) {
					return s;
				}
			}
		}
		return UNKNOWN;
	}

	private boolean belongsTo(String uri) {
		return uri.startsWith(uriPrefix);
	}

	public String wrap(String path) {
		return uriPrefix + path;
	}

	public String crop(String uri) {
		if (!belongsTo(uri)) {
			throw new IllegalArgumentException(String.format(
					"URI [%1$s] doesn't have expected scheme [%2$s]", uri,
					scheme));
		}
		return uri.substring(uriPrefix.length());
	}
	
	public static Object getSchemeRes(Context context,String url){
		Object result = null;
		if(url != null){
			FileScheme scheme = FileScheme.ofUri(url);
			if(scheme != FileScheme.UNKNOWN){
				String restype = null;
				String resstr = scheme.crop(url);
				if(scheme == FileScheme.STRING_ID||scheme == FileScheme.DRAWABLE_ID){
					if(scheme == FileScheme.STRING_ID){
						restype = "string";
					}else if(scheme == FileScheme.DRAWABLE_ID){
						restype = "drawable";
					}
					result = context.getResources().getIdentifier(resstr, restype, context.getPackageName());
				}else if(scheme == FileScheme.STRING){
					result = resstr;
				}
			}
		}
		return result;
	}
}
