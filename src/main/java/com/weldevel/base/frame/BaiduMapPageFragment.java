/*
 * Adapts the Baidu SupportMapFragment to the IFragment page contract: the map fragment supplies
 * the view, while page state, the module page id and the lifecycle hooks come from here.
 * onCreateView marks the page as created, so that initPage can move the state from STATE_IDLE to
 * STATE_INITED. onViewCreated then looks through the view's direct children for the MapView.
 * Subclasses supply the title and the enter and leave callbacks.
 */
package com.weldevel.base.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.R;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;

/**
 * 百度地图Fragment
 * @see SupportMapFragment
 */
public abstract class BaiduMapPageFragment extends SupportMapFragment implements IFragment {
	/**默认状态**/
	public static final int STATE_IDLE = 0;
	/**初始化方法调用结束后状态**/
	public static final int STATE_INITED = 1;

	/**存储内容view**/
	View contentView;
	protected int mPageState = STATE_IDLE;
	private boolean mIsLoadingPageCreate = false;

	/** 模块page的ID **/
	private int mModulePageId;
	/**地图view**/
	private MapView mMapView;
	private ViewGroup mViewGroup;

	public BaiduMapPageFragment() {
		super();
	}

	public BaiduMapPageFragment(Object... objects) {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView =  inflater.inflate(R.layout.frame_page_fragment_layout, null);
		// initPage advances the state only once this flag is set, that is, after the view has been
		// created.
		mIsLoadingPageCreate = true;
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		mViewGroup = container;
		return contentView;
	}

	@Override
	public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public abstract String getPageTitle();
	
	@Override
	 public void initPage() {
		 // Advances only from STATE_IDLE, so a repeated call, or a call made before onCreateView,
		 // leaves the state unchanged.
		 if (mIsLoadingPageCreate && mPageState <= STATE_IDLE) {
				mPageState =  STATE_INITED;
			}
	}
	@Override
	public void onViewInit(ViewGroup container) {
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public int getPageIcon() {
		return -1;
	}

	@Override
	public abstract void onIntoPage();

	@Override
	public abstract void onLeavePage();

	@Override
	public void showModulePage(int baseAction) {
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
	
	
	//获取MapView
	private void init(View view){
		// Only direct children are checked: a MapView nested deeper is not found, and if there are
		// several, the last one wins.
		if(view instanceof ViewGroup){
			final int cnt = ((ViewGroup)view).getChildCount();
			for(int i = 0; i < cnt; i++){
				View child = ((ViewGroup)view).getChildAt(i);
				if(child instanceof MapView){
					mMapView = (MapView)child;
				}
			}
		}
	}

}
