/*
 * A chat list fed by consume(), which appends barrage messages to a MessageAdapter and scrolls to
 * the newest. An empty header view is inflated first so that early messages sit low in the list.
 * While that header is present and there are fewer than five messages, touches are swallowed so
 * the user cannot scroll. The header is removed once five messages exist or once its bottom rises
 * to the 25 dp threshold. After that, a scroll listener tracks atBottom and scrollIdle, and
 * auto-scroll happens only when both are true.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.MessageAdapter;
import com.valrirel.fangyan.service.msg.body.BarrBody;

public class MessageBox extends ListView implements MsgConsumer {
	private MessageAdapter adapter;
	private View emptyView;
	/**
	 * 25 dp in pixels; for example, a density of 3 gives 75 px.
	 */
	private int threshold;

	/**
	 * These flags are only updated once the header is gone, so until then they keep their initial
	 * true values.
	 */
	private boolean atBottom = true;
	private boolean scrollIdle = true;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Five or more messages end the header phase for good, and touches scroll normally from
		// then on.
		if (adapter.getCount() >= 5) {
			if (emptyView != null) {
				removeHeaderView(emptyView);
				emptyView = null;
			}
			return super.onTouchEvent(ev);
		}
		// Once the header has scrolled up to within threshold of the top, it is dropped and normal
		// scrolling resumes.
		if (emptyView == null || emptyView.getBottom() <= threshold) {
			if (emptyView != null) {
				removeHeaderView(emptyView);
				emptyView = null;
			}
			return super.onTouchEvent(ev);
		}
		// Consumes the touch without scrolling while the header still fills the space.
		return true;
	}

	public MessageBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public MessageBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public MessageBox(Context context) {
		super(context);
		setup(context);
	}

	@SuppressLint("NewApi")
	public MessageBox(Context context, AttributeSet attrs, int defStyleAttr,
					  int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setup(context);
	}

	private void setup(Context context) {
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		float density = context.getResources().getDisplayMetrics().density;
		threshold = (int) (25 * density);
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (emptyView == null) {
					switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							scrollIdle = true;
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							scrollIdle = false;
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							scrollIdle = false;
							break;
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if (emptyView == null) {
					// within the last four items counts as being at the bottom
					if (totalItemCount - 4 <= getLastVisiblePosition()) {
						atBottom = true;
					} else {
						atBottom = false;
					}
				}

			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only once; the header is added before setAdapter so it appears above the messages.
		if (adapter == null) {
			adapter = new MessageAdapter(getContext());
			emptyView = View.inflate(getContext(), R.layout.msg_empty_view,
					null);
			addHeaderView(emptyView);
			setAdapter(adapter);
		}

	}

	@Override
	public void consume(BarrBody msg) {
		if (adapter != null) {
			// Scrolls only when addData returns true.
			if (adapter.addData(msg)) {
				scrollToBottom();
			}
		}
	}

	public void scrollToBottomDelayed() {
		// The 200 ms delay lets pending layout finish before the scroll position is read.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollToBottom();
			}
		}, 200);
	}

	public void scrollToBottom() {
		if (atBottom && scrollIdle) {
			if (emptyView == null) {
				// adapter.getCount() is one past the last message index.
				smoothScrollToPosition(adapter.getCount());
			} else {
				// While the header exists, scrolls by the whole content range over 100 ms.
				smoothScrollBy(computeVerticalScrollRange(), 100);
			}

			if (emptyView != null) {
				// A bottom of 0 means the header has not been laid out yet, so it is not removed
				// on that check.
				if (emptyView.getBottom() != 0
						&& emptyView.getBottom() < threshold) {
					removeHeaderView(emptyView);
					emptyView = null;
				}
			}
		}
	}

	public void setTextSize(float fontSize) {
		if (adapter != null) {
			adapter.setTextSize(fontSize);
		}
	}

	public void setOnClickCallback(MessageItem.IOnClickCallback callback) {
		if (adapter != null) {
			adapter.setOnClickCallback(callback);
		}
	}

}
