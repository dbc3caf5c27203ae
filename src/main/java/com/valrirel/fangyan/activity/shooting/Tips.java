/*
 * A PopupWindow base that is focusable and touchable but does not dismiss on outside touches. It
 * wraps its content, or fills the parent when built with the tag constructor. Its show and dismiss
 * methods print any Throwable instead of crashing.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class Tips extends PopupWindow {

	protected Activity activity;
	public Tips(Activity activity, View root) {
		super(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
		setFocusable(true);
		setTouchable(true);// 设置PopupWindow可触摸
		setOutsideTouchable(false);
	}

	/**
	 * tag is never read. It only selects this full-size constructor.
	 */
	public Tips(Activity activity,View root,int tag){
		super(root,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		this.activity = activity;
		setFocusable(true);
		setTouchable(true);// 设置PopupWindow可触摸
		setOutsideTouchable(false);
	}

	/**
	 * 显示在屏幕中央
	 * @param parent
	 */
	public void showAtCenter(View parent){
	    try {
           super.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}

	public void showAtGravity(View parent,int geavity){
	    try {
            super.showAtLocation(parent, geavity, 0, 0);
		} catch (Throwable e) {
            e.printStackTrace();
		}
	}

    @Override
    public void dismiss() {
        try{
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
