/*
 * Keeps a bounded, duplicate-free FIFO of items compared by equals, which MsgReceiver uses to
 * remember recent sequence ids.
 */
package com.valrirel.fangyan.service.msg;

import com.weldevel.base.utils.Log;

import java.util.LinkedList;

/**
 * thread safe list
 * @param <T>
 */
public class LimitedList<T> {
    private final static String TAG = LimitedList.class.getSimpleName();

    private LinkedList<T> list;
    /**
     * The 120 default is always replaced by the constructor argument.
     */
    private int maxSize = 120;
    private String tag;

    public LimitedList(int max, String tag) {
        this.list = new LinkedList<T>();
        this.maxSize = max;
        this.tag = (tag == null) ? TAG : tag;
    }
    public synchronized boolean add(T item) {
        boolean result = false;

        LinkedList<T> ll = this.list;

        // A duplicate is reported as added but keeps its old position, so it still ages out in its
        // original order.
        if (ll.contains(item)) {
            Log.v(tag, "duplicate add: " + item);
            result = true;
        } else {
            int size = this.maxSize;
            // Evicts the oldest entries only while the list is over maxSize, then adds, so it can
            // hold maxSize + 1 items: with max 60, a list of 61 drops one to 60 and grows back to
            // 61.
            while (ll.size() > size) {
                T dropped = ll.poll();
                Log.v(tag, "force remove: " + dropped);
            }
            result = ll.add(item);
        }

        return result;
    }

    public synchronized boolean remove(T item) {
        boolean result = list.remove(item);
        Log.v(tag, "manual remove: " + item + " " + result);

        return result;
    }

    public synchronized boolean contains(T item) {
        boolean result = list.contains(item);
        Log.v(tag, "contains: " + item + " " + result);

        return result;
    }
}
