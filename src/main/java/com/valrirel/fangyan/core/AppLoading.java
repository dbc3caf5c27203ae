/*
 * Creates the app's working directories in the background: preloadDirs hands a PreCreateDirTask to
 * a shared thread pool, and its run calls createAppDirs to pass each path from
 * AppFileConfig.getAppDirs to FileUtil.createPreDir.
 */
package com.valrirel.fangyan.core;

import com.weldevel.base.utils.FileUtil;
import com.weldevel.base.utils.ThreadPoolManagerNormal;
import com.valrirel.fangyan.setting.AppFileConfig;

public class AppLoading {
	private static AppLoading instance;

	public static AppLoading getInstance() {
		if (instance == null)
			instance = new AppLoading();
		return instance;
	}

	public AppLoading() {
	}

	/**
	 * Returns at once, so the directories may not exist yet when the caller continues.
	 */
	public void preloadDirs() {
		ThreadPoolManagerNormal.execute(new PreCreateDirTask());
	}
	
	private void createAppDirs() {
		String[] dir = AppFileConfig.getAppDirs();
		for (String str : dir) {
			FileUtil.createPreDir(str);
		}
	}

	class PreCreateDirTask implements Runnable {
		@Override
		public void run() {
			createAppDirs();
		}
	}
}
