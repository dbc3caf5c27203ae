/*
 * Message item that, beyond the base handling, keeps the message as an InFreeRPCount whenever it
 * is one.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;

import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.InFreeRPCount;

public class MessageItemFreeRP extends MessageItem {

	private InFreeRPCount freeRpCount;

	public MessageItemFreeRP(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MessageItemFreeRP(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageItemFreeRP(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void setTag(Object taged) {
		super.setTag(taged);
	}

	@Override
	public void setMessage(BarrBody message) {
		super.setMessage(message);
		// Other message types leave freeRpCount holding its previous value, which is null until a
		// matching message arrives.
		if (message != null && message instanceof InFreeRPCount) {
			InFreeRPCount inFreeRPCount = (InFreeRPCount) message;
			this.freeRpCount = inFreeRPCount;
		}
	}
}
