/*
 * Schedules comment messages against a playback position. addMessage and addMessages fill
 * pendingMessages. setPosition picks those whose ct falls in [position, position + WINDOW_MS) and
 * posts each to the Handler with a delay of ct minus position; the Handler then passes it to the
 * consumer through dispatch. sentMessages records what has been scheduled so the same object is
 * not scheduled twice, and blocked stops position updates and batch adds. The lists are
 * unsynchronized, and Handler callbacks run on the Looper of the thread that created the provider.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.body.BarrBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps comment messages sorted by timestamp and, through a Handler, hands
 * those falling within the time window ahead of the current position to the
 * consumer. Recently scheduled messages are remembered so they are not sent
 * twice.
 */
public class MsgProviderImpl implements MsgProvider {
    /**
     * Look-ahead in milliseconds. With position 10000, a message with ct 11499 is scheduled and
     * one with ct 11500 is not.
     */
    private static final int WINDOW_MS = 1500;
    /**
     * sentMessages drops its oldest entry once it reaches this size, so after each add it holds at
     * most 99 messages.
     */
    private static final int HISTORY_SIZE = 100;
    private static final String TAG = MsgProviderImpl.class.getSimpleName();

    private MsgConsumer consumer;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BarrBody buffer = (BarrBody) msg.obj;
            dispatch(buffer);
        }

    };
    private ArrayList<BarrBody> pendingMessages = new ArrayList<BarrBody>(64);
    private ArrayList<BarrBody> sentMessages = new ArrayList<BarrBody>(HISTORY_SIZE);
    private boolean blocked = false;

    private int position = 0;

    @Override
    public void setConsumer(MsgConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public void setPosition(int position) {
    	if (blocked){
    		return ;
    	}
        // reset sets position to -1, so after a reset the next call with a non-negative position
        // is never skipped here.
        if (position == this.position) {
            Log.w(TAG, "position is not changed, do nothing.");
            return;
        }
        this.position = position;
        ArrayList<BarrBody> targets = new ArrayList<BarrBody>(4);
        collectPending(position, targets);
        Handler h = handler;
        // Walks the targets from last to first and skips each one already waiting in the Handler
        // queue; enqueueDelayed also skips messages still in sentMessages. Example: position 10000
        // and ct 10800 give a delay of 800 ms.
        for (int i = targets.size() - 1; i >= 0; --i) {
            BarrBody buffer = targets.get(i);
            if (!h.hasMessages(0, buffer)) {
                enqueueDelayed(buffer, position);
            }
        }
    }

    @Override
    public void resync(int msec) {
    	if (blocked){
    		return ;
    	}
    	reset(true);
    	setPosition(msec);
    }

    @Override
    public void addMessage(BarrBody message, boolean immediate) {
        // Only comments (1025) are buffered; everything else, or anything while blocked, goes straight out.
        if (blocked || message.getMessageType() != Constants.TYPE_IO_VIDEO_COMMENT) {
            dispatch(message);
            return;
        }
        if (immediate) {
            // An immediate message timestamped ahead of the position is pulled back to it; a
            // negative ct is left alone. It is then dispatched at once without being recorded in
            // sentMessages, although it stays in pendingMessages.
            if (message.ct >= 0 && message.ct > position) {
                message.ct = position;
            }
        }
        pendingMessages.add(message);
        // The whole list is resorted on each add. collectPending's early break assumes this order
        // puts lower ct first.
        Collections.sort(pendingMessages);
        if (immediate) {
            dispatch(message);
        } else if (isInWindow(message, position)) {
            enqueueDelayed(message, position);
        }
    }

    @Override
    public void addMessages(List<BarrBody> list) {
    	if (blocked){
    		return ;
    	}
        if (list == null) {
            return;
        }
        pendingMessages.addAll(list);
        Collections.sort(pendingMessages);
    }

    @Override
    public void reset(boolean clearSent) {
        // pendingMessages is kept, so once sentMessages is cleared, a following setPosition can
        // schedule the same messages again.
        position = -1;
        handler.removeCallbacksAndMessages(null);
        if (clearSent) {
            sentMessages.clear();
        }
    }

    @Override
    public void clear() {
        // Unlike reset, this keeps position but empties both lists.
        handler.removeCallbacksAndMessages(null);
        pendingMessages.clear();
        sentMessages.clear();
    }

    private void enqueueDelayed(BarrBody message, int position) {
        final ArrayList<BarrBody> sentlist = sentMessages;
        if (sentlist.contains(message)) {
            Log.w(TAG, "invalid message, msg=" + message.ct + " * " + message.nick);
            return;
        }
        long delay = message.ct - position;
        sentlist.add(message);
        if (sentlist.size() >= HISTORY_SIZE) {
            sentlist.remove(0);
        }
        // The delay is 0 only when ct equals position; such a message goes to the consumer
        // synchronously instead of through the Handler.
        if (delay == 0) {
            dispatch(message);
        } else {
            handler.sendMessageDelayed(Message.obtain(handler, 0, message), delay);
        }
    }

    private void dispatch(BarrBody message) {
        if (consumer != null) {
            consumer.consume(message);
        }
    }

    /**
     * Collects the pending messages from position up to the window end.
     */
    private void collectPending(int position, ArrayList<BarrBody> targets) {
        ArrayList<BarrBody> pending = this.pendingMessages;
        for (int i = 0, s = pending.size(); i < s; ++i) {
            BarrBody buffer = pending.get(i);
            // Messages behind the position are skipped, and the first one at or beyond the window
            // end stops the loop.
            if (buffer.ct >= position) {
                if (isBeforeWindowEnd(buffer, position)) {
                    targets.add(buffer);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * @param message
     * @param position
     * @return true if the message is in time window
     */
    private boolean isInWindow(BarrBody message, int position) {
        return message.ct >= position && message.ct < (position + WINDOW_MS);
    }

    /**
     * @param message
     * @param position
     * @return true if the message is before the time window end
     */
    private boolean isBeforeWindowEnd(BarrBody message, int position) {
        return message.ct < (position + WINDOW_MS);
    }

}
