package com.ut.mini.core.appstatus;

import android.app.Activity;
import android.os.Bundle;

/**
 * 应用前后台与Activity生命周期回调，由UTMCAppStatusMonitor分发
 */
public interface UTMCAppStatusCallbacks {

	/** 进入后台 */
	void b();

	/** 回到前台 */
	void c();

	/** Activity创建 */
	void a(Activity activity, Bundle savedInstanceState);

	/** Activity销毁 */
	void a(Activity activity);

	/** Activity暂停 */
	void b(Activity activity);

	/** Activity恢复 */
	void c(Activity activity);

	/** Activity保存状态 */
	void b(Activity activity, Bundle outState);
}
