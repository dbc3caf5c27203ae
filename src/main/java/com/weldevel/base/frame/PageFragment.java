/*
 * Splits page setup into two steps. onCreateView inflates only an empty container and marks it
 * ready, and a later initPage call from the host fills it through onCreatePage and then
 * onViewInit. mPageState moves from STATE_IDLE to STATE_INITED on the first initPage and goes back
 * to STATE_IDLE whenever the view is recreated, so a page whose view is rebuilt can be initialised
 * again.
 */
package com.weldevel.base.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.R;

/**
 * 模块页面Fragment。
 * onCreateView只创建页面容器，宿主调用initPage时才由onCreatePage创建页面内容并放入容器，
 * 随后回调onViewInit。由反射创建时构造参数为{ModulePage}。
 */
public abstract class PageFragment extends Fragment implements IFragment {
	/**默认状态**/
	public static final int STATE_IDLE = 0;
	/**初始化方法调用结束后状态**/
	public static final int STATE_INITED = 1;

	/**存储内容view**/
	protected ViewGroup contentView;
	/**
	 * Reset in onCreateView; only initPage raises it.
	 */
	protected int mPageState = STATE_IDLE;
	/**
	 * Set only by this onCreateView. A subclass that overrides onCreateView without calling super
	 * leaves it false, and initPage then does nothing.
	 */
	private boolean mIsLoadingPageCreate = false;
	/**
	 * Kept from onCreateView for initPage; it is null until the view is created.
	 */
	private LayoutInflater mInflater;

	/** 模块page的ID **/
	private int mModulePageId;
	/** 构造时传入的模块配置，可为null **/
	protected ModulePage mModulePage;

	private OnFragmentLifeCycleListener mLifeCycleListener;

	public PageFragment() {
		super();
	}

	/**
	 * @param objects 第一个参数为ModulePage时作为该页面的模块配置
	 */
	public PageFragment(Object... objects) {
		super();
		// Any other first argument, or none at all, leaves mModulePage null.
		if (objects != null && objects.length > 0 && objects[0] instanceof ModulePage) {
			mModulePage = (ModulePage) objects[0];
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// Not attached here; the returned view is what the fragment shows.
		contentView = (ViewGroup) inflater.inflate(R.layout.frame_page_fragment_layout, container, false);
		mIsLoadingPageCreate = true;
		mPageState = STATE_IDLE;
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is optional, and only one set before the view is created hears of it.
		if (mLifeCycleListener != null) {
			mLifeCycleListener.onViewCreated(this);
		}
	}

	@Override
	public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public abstract String getPageTitle();

	@Override
	public int getPageIcon() {
		return -1;
	}

	/**
	 * 创建页面内容。只在默认onCreateView创建了容器且状态仍为STATE_IDLE时生效，重复调用无效。
	 */
	@Override
	public void initPage() {
		if (mIsLoadingPageCreate && mPageState <= STATE_IDLE) {
			// The state is raised before onCreatePage runs, so an initPage call made from inside
			// onCreatePage or onViewInit returns at once.
			mPageState = STATE_INITED;
			View page = onCreatePage(mInflater, contentView);
			// A null view, or one that already has a parent, is not added; onViewInit still runs
			// either way.
			if (page != null && page.getParent() == null) {
				contentView.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			onViewInit(contentView);
		}
	}

	@Override
	public void onViewInit(ViewGroup container) {
	}

	@Override
	public abstract void onIntoPage();

	@Override
	public abstract void onLeavePage();

	@Override
	public void showModulePage(int pageModuleId) {
	}

	@Override
	public void setModulePageId(int modulePageId) {
		this.mModulePageId = modulePageId;
	}

	@Override
	public int getModulePageId() {
		return mModulePageId;
	}

	/** @return page state. */
	@Override
	public int getPageState() {
		return mPageState;
	}

	/**
	 * 设置生命周期监听，页面view创建后回调
	 */
	public void setOnFragmentLifeCycleListener(OnFragmentLifeCycleListener listener) {
		mLifeCycleListener = listener;
	}

	/**
	 * 页面生命周期监听
	 */
	public interface OnFragmentLifeCycleListener {
		/** 页面view已创建（onViewCreated） */
		void onViewCreated(Fragment fragment);
	}
}
