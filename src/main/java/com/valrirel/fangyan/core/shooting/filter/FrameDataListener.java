package com.valrirel.fangyan.core.shooting.filter;

/**
 * Receives each frame the filters read back: a byte[] or a ByteBuffer. Returning true means the
 * receiver keeps the buffer and gives it back later through FangyanFilters.releaseBuffer.
 */
public interface FrameDataListener {
    boolean onPreviewFrame(Object buf);
}
