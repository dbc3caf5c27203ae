/*
 * Stacks incoming barrage messages as measured item views inside its single child FrameLayout and
 * fades each one out. Each item is placed at the running offset nextTop, which starts at the
 * screen height and grows by the item height plus 16. Layout changes scroll the box to the new
 * bottom. When a fade ends, a debounced cleanup removes older children. Hiding the box or a forced
 * clear empties the stack and restarts the offset.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.service.msg.body.BarrBody;

public class FloatMessageBox extends MessageBox {

	private static final String TAG = FloatMessageBox.class.getSimpleName();

	private FrameLayout container;
	private Handler handler;
	// removes all children below the newest faded-out one
	private Runnable cleanupRunnable = new Runnable() {

		@Override
		public void run() {
			final FrameLayout container = FloatMessageBox.this.container;
			// Example: with five children where index 3 is the highest faded one, removeViews(0,
			// 3) drops indices 0 to 2 and keeps 3 and 4. When no child is faded, i ends at -1 and
			// is raised to 0, so nothing is removed.
			int first = container.getChildCount() - 1;
			int i = first;
			for (; i >= 0; --i) {
				View child = container.getChildAt(i);
				if (child.getAlpha() < 0.1f || child.getVisibility() == View.INVISIBLE) {
					break;
				}
			}
			if (i < 0) {
				i = 0;
			}
			Log.v(TAG, "remove child from " + 0 + " to " + i);
			container.removeViews(0, i);
		}
	};
	private int nextTop = -1;
	private int lastHeight = 0;
	private float textSize = 0;

	public FloatMessageBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FloatMessageBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FloatMessageBox(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public FloatMessageBox(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		if (handler == null) {
			handler = new Handler();
		}
		nextTop = CommonUtil.getScreenSize(context).y;
		// Scrolls so the content at the starting offset is at the top edge. clearMessages calls
		// init again to restore both the offset and the scroll.
		scrollTo(0, nextTop);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		container = (FrameLayout) getChildAt(0);
		container.addOnLayoutChangeListener(this);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// && binds tighter than ||. The box scrolls when the container bottom moved and now equals
		// nextTop, or when the container height differs from the box height recorded in
		// addMessage.
		if (bottom != oldBottom && bottom == nextTop || lastHeight != v.getHeight()) {
			smoothScrollTo(0, bottom);
		}
	}
	
	@Override
	public void setVisibility(int v) {
		super.setVisibility(v);
		if (v != View.VISIBLE) {
			// Hiding the box drops every message, so none reappear when it is shown again.
			clearAll(true);
		}
	}
	
	@Override
	public void clearAll(boolean force) {
		clearMessages(force);
	}

	@Override
	public void onMessage(BarrBody msg) {
		// Messages arriving while the box is not VISIBLE are discarded, not queued.
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		addMessage(msg);
	}

	@Override
	public void setContainerVisible(boolean visible) {
		if (visible) {
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean isContainerVisible() {
		return container.getVisibility() == View.VISIBLE;
	}
	
	private void clearMessages(boolean force) {
		if (force) {
			final FrameLayout container = this.container;
			final int childs = container.getChildCount();
			for (int i = childs - 1; i >= 0; --i) {
				container.getChildAt(i).clearAnimation();
			}
			container.removeAllViews();
			init(getContext());
		}
	}
	
	private void addMessage(BarrBody msg) {
		final MessageItem item = createItem(msg);
		if (item == null) {
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.getMeasuredWidth(),
				item.getMeasuredHeight());
		// Example: from nextTop 1920 with a 100 px item, the top margin is 1936 and nextTop
		// becomes 2036. The next item then starts at 2052, 16 px below this one.
		params.setMargins(0, nextTop + 16, 0, 0);
		Log.v(TAG, "add msg=" + msg.getMessageType() + " h=" + item.getMeasuredHeight() + " top=" + (nextTop + 16));
		nextTop += item.getMeasuredHeight() + 16;
		lastHeight = getHeight();
		container.addView(item, params);
		fadeOut(item);
		
	}

	private MessageItem createItem(BarrBody msg) {
		int v = layoutIdFor(msg);
		// Types without a layout in layoutIdFor give -1, so the message is logged and skipped.
		if (v <= 0) {
			Log.w(TAG, "invalid message type: " + msg.getMessageType());
			return null;
		}
		View view = inflate(getContext(), v, null);
		MessageItem item = (MessageItem) view;
		item.setTextSize(textSize);
		item.setTag(msg);
		FrameLayout msgContainer = container;
		// Width is capped at the container's measured inner width and height is unconstrained, so
		// the item takes the height its content needs at that width.
		item.measure(View.MeasureSpec.makeMeasureSpec(msgContainer.getMeasuredWidth() -
						msgContainer.getPaddingLeft() - msgContainer.getPaddingRight(),
						View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return item;
	}

	private int layoutIdFor(BarrBody msg) {
		switch (msg.getMessageType()) {
		case 768:
		case 769:
		case 1536:
		case 1537:
		case 1538:
		case 1544:
		case 1792:
			return R.layout.message_item_enter;
		case 771:
			return R.layout.message_item_praise;
		case 772:
			return R.layout.message_item_reward;
		case 1025:
			return R.layout.message_item_comment;
		}
		return -1;
	}

	private void fadeOut(View view) {
		FadeOutAnimation anim = new FadeOutAnimation(view);
		view.startAnimation(anim);
	}

	private void scheduleCleanup() {
		// Clearing first debounces the cleanup: several fades ending within 500 ms lead to one
		// run, 500 ms after the last of them.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(cleanupRunnable, 500);
	}

	@Override
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	class FadeOutAnimation extends AlphaAnimation implements
			Animation.AnimationListener {
		private View target;

		public FadeOutAnimation(View target) {
			super(1f, 0f);
			this.target = target;
			setFillAfter(true);
			// With an 18000 ms start offset and a 5000 ms duration, an item stays opaque for 18 s
			// and is fully faded about 23 s after it is added. setFillAfter holds the final alpha
			// of 0.
			setDuration(5000);
			setStartOffset(18000);
			setAnimationListener(this);
			setInterpolator(new AccelerateInterpolator(4f));
		}

		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Multiplying by the view's own alpha keeps the fade relative to any alpha the view
			// already has.
			t.setAlpha(t.getAlpha() * target.getAlpha());
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Alpha 0 and INVISIBLE are the states the cleanup scan looks for.
			target.setAlpha(0);
			target.setVisibility(View.INVISIBLE);
			scheduleCleanup();
		}
	}
}
