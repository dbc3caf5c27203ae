/*
 * Caches text content as files in one folder on external storage, each named by the MD5 of a URL
 * or by MD5(url)_MD5(condition). Every lookup lists the folder and looks for an exact name match.
 * Staleness is judged by the file's modification time against a five-minute window. Reading
 * returns either the raw text or an object parsed from JSON. Saving removes the old entry first,
 * and can optionally remove every entry that shares the URL hash. The public methods synchronize
 * on the single instance, so within one process they never interleave.
 */
package com.weldevel.base.utils.cache;

import android.os.Environment;

import com.weldevel.base.utils.FileUtil;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.MD5Util;
import com.weldevel.base.utils.http.JsonParser;

import java.io.File;

public class FileDiskCache {
	private static final String TAG = "FileDiskCache";
	private static FileDiskCache instance;
	
	/**
	 * All cache files sit directly in this folder, and FileUtil.getFilesFromDir lists it again on
	 * each lookup.
	 */
	private static final String FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fangyan/cache/";
	/**
	 * 1000 * 60 * 5 = 300000 ms, so an entry last modified more than five minutes ago counts as
	 * timed out.
	 */
	private static final int TIME_OUT = 1000 * 60 * 5;
	
	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both saw null from creating two instances.
	 */
	public static FileDiskCache getInstance(){
		if(instance == null){
			synchronized (FileDiskCache.class) {
				if(instance == null){
					instance = new FileDiskCache();
				}
			}
		}
		return instance;
	}
	
	private FileDiskCache(){
	}
	
	/**
	 * 根据url获取文件;
	 * 默认为null则直接取url
	 */
	private File getDiskCacheFile(String url, String condition){
		String temp = null;
		if(condition == null){
			temp = getKey(url);
		}else{
			temp = getKey(url, condition);
		}
		
		// The key is found by a linear scan, so cost grows with the number of cached files; a null
		// url gives a null key, which matches no file name.
		File[] files = FileUtil.getFilesFromDir(FOLDER_PATH);
		if(files == null){
			return null;
		}
		
		for(File file : files){
			if(file.getName().equals(temp)){
				Log.d(TAG, "getDiskCacheFile name : " + file.getName());
				return file;
			}
		}
		
		return null;
	}
	
	/**
	 * 根据文件修改时间判断文件缓存是否超时
	 */
	public synchronized boolean isFileCacheTimeOut(String url, String condition){
		File file = getDiskCacheFile(url, condition);
		// A missing file reports true, the same as a stale one.
		if(file == null){
			Log.d(TAG, "isFileCacheTimeOut file is null");
			return true;
		}
		
		long cur = System.currentTimeMillis();
		// Example: a file modified six minutes ago gives 360000 ms, which is above 300000, so the
		// result is true.
		if(cur - file.lastModified() > TIME_OUT){
			return true;
		}
		
		Log.d(TAG, "isFileCacheTimeOut no time out");
		
		return false;
	}
	
	/**
	 * 根据url和合适的条件获取文件内容
	 */
	public synchronized String getDiskCacheFileContent(String url, String condition){
		File file = getDiskCacheFile(url, condition);
		if(file == null){
			return null;
		}
		
		return FileUtil.readFileAsString(file);
	}
	
	/**
	 * 保存下载页面内容到文件;
	 * 文件存储的时候，先删除旧的，在添加新的;
	 * 应用场合为文件缓存页面内容
	 */
	public synchronized void saveFile(String url, String condition, String content){
		File file = getDiskCacheFile(url, condition);
		if(file != null){
			FileUtil.deleteFile(file.getAbsolutePath());
		}
		
		// The key is built the same way as in getDiskCacheFile, so later lookups find this file.
		String key;
		if(condition == null){
			key = getKey(url);
		}else{
			key = getKey(url, condition);
		}
		
		Log.d(TAG, "saveFile key : " + key);
		FileUtil.saveData(content, FOLDER_PATH + key, true);
	}
	
	/**
	 * 保存下载页面内容到文件;
	 * 增加是否删除相同key的值;
	 * 如果为true,则删除下载包含。比如 key1_key2与key1_key3等
	 * key1相同，则视为同一个文件。文件只保存一份
	 * 默认false
	 */
	public synchronized void saveFile(String url, String condition, String content, boolean sameKeyDeleted){
		File file = getDiskCacheFile(url, condition);
		// With sameKeyDeleted true, all files sharing the URL hash are removed even when no exact
		// match exists; with a null condition getKey(url, condition) is null and deleteFile does
		// nothing.
		if(file != null || sameKeyDeleted){
			if(!sameKeyDeleted){
				FileUtil.deleteFile(file.getAbsolutePath());
			}else{
				deleteFile(getKey(url, condition));
			}
		}
		
		String key;
		if(condition == null){
			key = getKey(url);
		}else{
			key = getKey(url, condition);
		}
		
		Log.d(TAG, "saveFile key : " + key);
		FileUtil.saveData(content, FOLDER_PATH + key, true);
	}
	
	/**
	 * 根据当前url获取关键字key
	 */
	private String getKey(String url){
		if(url == null) return null;
		return MD5Util.getMD5String(url);
	}
	
	
	/**
	 * 从缓存文件获取JSON解析对象
	 */
	public synchronized Object getDiskCache2Obj(Class clazz, String url, String condition){
		JsonParser parser = new JsonParser(clazz);
		
		String content = getDiskCacheFileContent(url, condition);
		if(content == null){
			return null;
		}
		
		Log.d(TAG, "getDiskCache2Obj content : " + content);
		
		return parser.parseData(content);
	}
	
	/**
	 * 拼装关键字key
	 */
	private String getKey(String url, String condition){
		// The two hashes are joined with "_", so the URL hash is always the first segment that
		// deleteFile compares.
		if(url == null || condition == null) return null;
		return MD5Util.getMD5String(url) + "_" + MD5Util.getMD5String(condition);
	}
	
	/**
	 * 只要key的前缀相同，就删除其他的文件的内容
	 */
	private void deleteFile(String key){
		if(key == null){
			Log.d(TAG, "deleteFile key is null");
			return ;
		}
		
		// Only the first segment is compared; a file saved without a condition has no "_", so its
		// whole name is that segment and it matches too. Example: key a_b removes a_c, a_d and a,
		// but not c_b.
		String[] strs = key.split("_");
		if(strs == null || strs.length <= 0){
			return ;
		}
		
		File[] files = FileUtil.getFilesFromDir(FOLDER_PATH);
		if(files == null){
			return ;
		}
		for(File file : files){
			String[] name = file.getName().split("_");
			if(name == null || name.length <= 0){
				continue;
			}
			
			if(strs[0].equals(name[0])){
				FileUtil.deleteFile(file.getAbsolutePath());
			}
		}
	}
}
