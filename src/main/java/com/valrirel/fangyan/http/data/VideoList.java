/*
 * An ArrayList of VideoData that also implements IData; the constructor only sets its initial
 * capacity.
 */
package com.valrirel.fangyan.http.data;

import com.valrirel.fangyan.http.imp.IData;

import java.util.ArrayList;

public class VideoList extends ArrayList<VideoData> implements IData {
    private static final long serialVersionUID = 1L;

    public VideoList(int initialCapacity) {
        super(initialCapacity);
    }
}
