/*
 * Shows a draggable floating system-alert window holding a live preview from the front-facing
 * camera. The constructor inflates the layout and builds the window parameters. show adds the
 * window, looks up camera ids while either is still unset, opens the camera and registers the
 * surface callback. That callback attaches the preview when the surface is created and restarts it
 * on every surface change. hide stops and releases the camera before removing the window; the
 * view, surface and camera are static, so all instances share them and each new constructor call
 * replaces the view.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.FloatViewService;

@SuppressLint("NewApi")
public class FloatCamera {

	FloatViewService service ;
	Context context;

	public static ViewGroup cameraView;
	private static SurfaceView surfaceView;
	public WindowManager.LayoutParams layoutParams;

	/**
	 * Minus one means not found; findCameraIds fills both ids, and if several cameras face the
	 * same way the highest index wins.
	 */
	public static int frontCameraId = -1, backCameraId = -1;

	private static Camera camera;

	public FloatCamera(FloatViewService service) {
		this.service = service;
		context = service.getApplicationContext();
		cameraView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.float_camera, null);

		initLayoutParams();
	}

	private final void findCameraIds() {
		int n = Camera.getNumberOfCameras();
		Camera.CameraInfo ci = new Camera.CameraInfo();
		for (int i = 0; i < n; i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				frontCameraId = i;
			else if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				backCameraId = i;
		}
	}

	public void show() {
		surfaceView = (SurfaceView) cameraView.findViewById(R.id.float_surface);
		FloatViewService.windowManager.addView(cameraView, layoutParams);

		// If the device lacks one of the two facings, that id stays -1 and the lookup runs again
		// on each show.
		if (frontCameraId == -1 || backCameraId == -1) {
			findCameraIds();
		}
		// openCamera returns null when opening fails, because it swallows the exception.
		camera = openCamera(frontCameraId);
		// The callback is added after the camera is opened because surfaceCreated reads the static
		// camera to attach the preview display.
		surfaceView.getHolder().addCallback(surfaceCallback);
		cameraView.setOnTouchListener(touchListener);
	}

	public void hide() {
		// Stops the preview and releases the camera before the window goes away; clearing the
		// static reference lets the null check skip this on a later call.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		FloatViewService.windowManager.removeView(cameraView);
	}

	private void initLayoutParams() {

	int width = context.getResources()
				.getDimensionPixelSize(R.dimen.float_camera_width);

		int height = context
				.getResources().getDimensionPixelSize(R.dimen.float_camera_height);

		// Fixed size comes from dimension resources. Not focusable and not touch-modal, so key
		// input and touches outside the preview reach the windows underneath, while outside
		// touches are still reported.
		layoutParams = new WindowManager.LayoutParams(
				width,
				height, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		// Top-left gravity makes layoutParams.x and y absolute screen offsets, which the drag
		// listener edits directly.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	}

	public static Camera openCamera(int id) {
		Camera camera = null;
		// Any failure is swallowed, leaving camera null for the caller to handle.
		try {
			camera = Camera.open(id);
			// Rotates the preview output by 90 degrees clockwise.
			camera.setDisplayOrientation(90);
		} catch (Exception e) {
		}
		return camera;
	}

	// Drags the floating window; a release after moving past the slop is consumed.
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		int startX;
		int startY;
		float touchX;
		float touchY;
		int touchSlop = 10;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = layoutParams.x;
				startY = layoutParams.y;
				touchX = event.getRawX();
				touchY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// A release more than 10 px away from the drag start returns true, so the release
				// is consumed instead of being treated as a tap.
				if (Math.abs(layoutParams.x - startX) > touchSlop
						|| Math.abs(layoutParams.y - startY) > touchSlop) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: window at (30, 40), finger down at raw (100, 200), then moved to (150,
				// 180), gives x 80 and y 20; on release, 50 exceeds the slop.
				float moveX = event.getRawX() - touchX;
				float moveY = event.getRawY() - touchY;
				layoutParams.x = (int) moveX + startX;
				layoutParams.y = (int) moveY + startY;
				break;
			}
			// The layout is pushed on every action, including down and up where it is unchanged;
			// returning false lets the view still handle the event itself.
			FloatViewService.windowManager.updateViewLayout(cameraView, layoutParams);
			return false;
		}
	};
	
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			try {
				Log.i("a", "floatCamera surfaceCreated 111111");
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			Log.i("a", "floatCamera surfaceChanged 111111");
			if (holder.getSurface() == null) { // preview surface does not exist
				return;
			}
			try {
				// The preview is stopped before the display is reset; the failure when no preview
				// is running is ignored.
				camera.stopPreview();
			} catch (Exception ex) {
			}
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("a", "floatCamera surfaceDestroyed 111111");
		}
	};



}
