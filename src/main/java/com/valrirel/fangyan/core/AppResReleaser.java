/*
 * Singleton that lets the app kill its own process after running one registered static-resource
 * release hook. active or refreshContext records the owning Context, and quit kills only when it
 * is called with that same Context object, running the hook under a lock first. checkQuitState
 * takes the same lock, so its caller blocks until any hook run in progress has finished.
 */
package com.valrirel.fangyan.core;

import android.content.Context;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.FangYanApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用资源释放管理类
 */
public class AppResReleaser {
    
    private final String TAG = AppResReleaser.class.getSimpleName();
    
    private static final AppResReleaser instance = new AppResReleaser();
    
    /**
     * Shared by releaseLock and checkQuitState, so a checkQuitState call waits while onRelease is
     * running.
     */
    private Object mLocker = new Object();
    private IStaticReleaser mQvodReleaser;
    /** 只有与此Context匹配的调用者才会执行Kill */
    private Context mCurrentContext;
    
    /**
     * 激活释放器，确认当前需要释放的主程序Context
     * 
     * @param appContext
     */
    public void active(final Context appContext) {
        refreshContext(appContext);
        checkQuitState();
    }
    
    private AppResReleaser() {
    }
    
    public static AppResReleaser getInstance() {
        return instance;
    }
    
    /**
     * 刷新当前释放器的Context
     * 
     * @param appContext
     *            最新的Context
     */
    public void refreshContext(final Context appContext) {
        mCurrentContext = appContext;
    }
    
    /**
     * 检查退出状态，等待正在进行的资源清理结束
     */
    public void checkQuitState() {
        Log.v(TAG, "checkQuitState start");
        synchronized (mLocker) {
            Log.v(TAG, "checkQuitState ok");
        }
        Log.v(TAG, "checkQuitState end");
    }
    
    /**
     * 退出，释放静态资源后杀死当前进程
     * 
     * @param callerContext
     */
    public void quit(final Context callerContext) {
        // This is a reference comparison: an equal but different Context object does not match,
        // and a stale caller leaves the process alive.
        if (callerContext == mCurrentContext) {
            releaseLock();
            Log.v(TAG, "quit 执行Kill");
            if (FangYanApplication.isMainProcess()) {
                MobclickAgent.onKillProcess(mCurrentContext);
            }
            // Kills the current process, so nothing after this call runs; the release hook and the
            // analytics onKillProcess call have to come before it.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            Log.v(TAG, "quit 退出程序与当前程序不匹配，不进行静态Lock资源清理");
        }
    }
    
    /**
     * 在锁内通知释放器释放资源
     */
    private void releaseLock() {
        // A null hook is skipped, so quit still kills the process when setIStaticReleaser was
        // never called.
        synchronized (mLocker) {
            if (mQvodReleaser != null) {
                mQvodReleaser.onRelease();
            }
        }
    }
    
    /**
     * 设置进程被杀时执行静态资源释放的对象
     * 
     * @param mStaticReleaser
     */
    public void setIStaticReleaser(final IStaticReleaser mStaticReleaser) {
        mQvodReleaser = mStaticReleaser;
    }
    
    /**
     * 需要释放资源的接口
     */
    public interface IStaticReleaser {
        /**
         * 资源被释放的时候做的事情
         */
        public void onRelease();
    }
}
