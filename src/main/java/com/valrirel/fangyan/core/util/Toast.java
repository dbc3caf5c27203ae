/*
 * Shows short toasts centred on the screen. Each toast's view is the TextView inflated from
 * R.layout.toast, set to a string resource or to plain text. The View overloads only pass on the
 * view's context.
 */
package com.valrirel.fangyan.core.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.R;

public class Toast {

	public static void show(View view, int resId) {
		show(view.getContext(), resId);
	}

	public static void show(View view, String text) {
		show(view.getContext(), text);
	}

	public static void show(Context context, int resId) {
		// The root of R.layout.toast must be a TextView, or this cast throws ClassCastException.
		TextView textView = (TextView) View.inflate(context,
				R.layout.toast, null);
		textView.setText(resId);
		// The layout is inflated with the caller's context, but the toast itself is built on the
		// application context.
		android.widget.Toast toast = new android.widget.Toast(
				context.getApplicationContext());
		toast.setView(textView);
		toast.setDuration(android.widget.Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void show(Context context, String text) {
		TextView textView = (TextView) View.inflate(context,
				R.layout.toast, null);
		textView.setText(text);
		android.widget.Toast toast = new android.widget.Toast(
				context.getApplicationContext());
		toast.setView(textView);
		toast.setDuration(android.widget.Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
