/*
 * Drags a floating window with the finger and lets short taps through as clicks. On down it
 * records the window position and the raw screen touch point, on move it places the window at that
 * position plus the finger's raw offset, and after down and move it pushes the shared layout
 * params to the service's window manager for its floating view.
 */
package com.valrirel.fangyan.act;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrirel.fangyan.service.FloatViewService;

/**
 * 悬浮窗口touch监听
 *				拖动和点击
 */
public class FloatTouchListener implements View.OnTouchListener {

	FloatViewService service ;
    
	String tag = "AT";
	
	public FloatTouchListener(FloatViewService s){
		
		this.service = s;
		
		// The reference is taken once, so the service's static params must already exist when this
		// listener is built, and moves here change that same object.
		layoutParams = FloatViewService.layoutParams;
		
	}
	/**
	 * 悬浮窗布局参数
	 */
	WindowManager.LayoutParams layoutParams = null;
	
	/**
	 * ACTION DOWN时 x方向原始位置
	 */
	int downX;
	
	/**
	 * ACTION DOWN时 y方向原始位置
	 */
	int downY;
	
	/**
	 * ACTION DOWN时 x方向原始触摸位置
	 */
	float downRawX;
	
	/**
	 * ACTION DOWN时 y方向原始触摸位置
	 */
	float downRawY;
	
	/**
	 * 移动的偏移量，最小位移常量，
	 */
	int touchSlop = 5;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(tag,"onTouch ing..................");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = layoutParams.x;
			downY = layoutParams.y;
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			
			break;

		case MotionEvent.ACTION_UP:
			//位移未超过最小位移时视为点击，不消费事件
			if(Math.abs(layoutParams.x - downX) <= touchSlop && 
					Math.abs(layoutParams.y - downY) <= touchSlop)
			{
				break;
			}else{
				// Moved further than touchSlop on either axis: the up is consumed so it is not
				// handled as a click, and the layout update is skipped.
				return true;
			}

		case MotionEvent.ACTION_MOVE:
			float dRawX = event.getRawX() - downRawX;
			float dRawY = event.getRawY() - downRawY;
			// Example: window at x=100 on down and finger moved from raw x 50 to 80 gives x = 30 +
			// 100 = 130.
			layoutParams.x = (int) dRawX + downX;
			layoutParams.y = (int) dRawY + downY;
			
		// Move falls through to this break and then reaches the layout update below.
		default:
			break;
			
		}
		FloatViewService.windowManager.updateViewLayout(FloatViewService.floatView, layoutParams);
		return false;
	}

}
