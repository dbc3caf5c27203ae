/*
 * Adapts the Baidu map fragment to the IFragment page contract, keeping a page id and a page state
 * and locating the MapView once the view exists. initPage moves the state to 1 only after
 * onCreateView has set the created flag. onViewCreated scans the returned view for the map before
 * handing over to the parent's setup.
 */
package com.valrirel.fangyan.activity.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.frame.IFragment;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.SupportMapFragment;
import com.valrirel.fangyan.R;

public abstract class BaiduMapPageFragment extends SupportMapFragment implements
        IFragment {

    View rootView;

    /**
     * Starts at 0 and is raised to 1 at most once by initPage; nothing here lowers it again.
     */
    protected int pageState = 0;
    private int modulePageId;
    private boolean created = false;
    
    private ViewGroup container;
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frame_page_fragment_layout, null);
        created = true;
        // The view handed to the framework is the one built by the map fragment, and it replaces
        // the inflated layout stored a line earlier.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.container = container;
        return rootView;
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
    	findMapView(view);
    	super.onViewCreated(view, savedInstanceState);
        
    }
    @Override
    public void onViewInit(ViewGroup parent) {
    }

    @Override
    public void initPage() {
        if(created && pageState <= 0){
            pageState = 1;
        }
    }

    @Override
    public void showModulePage(int type) {
    }

    @Override
    public int getPageIcon() {
        return -1;
    }

    @Override
    public void setModulePageId(int pageId) {
        this.modulePageId = pageId;
    }
    
    @Override
    public int getModulePageId(){
        return this.modulePageId;
    }
    
    @Override
    public int getPageState() {
        return pageState;
    }
    
	/**
	 * Looks only at direct children of the given view. If several are MapViews the last one wins,
	 * and a view that is not a group leaves the field unchanged.
	 */
	private void findMapView(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup v = (ViewGroup) view;
			for (int i = 0; i < v.getChildCount(); i++) {
				View v0 = v.getChildAt(i);
				if (v0 instanceof MapView) {
					mapView = (MapView) v0;
				}
			}
		}
	}
	
}
