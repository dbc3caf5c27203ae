/*
 * Draws a recording progress bar: a translucent black background, then one coloured block per
 * recorded part, laid end to end. Each block's width is its size as a share of MAX_TIME times the
 * view width. Colours cycle through BLOCK_COLORS by block index. When mDeleteNeedAlpha is set,
 * blocks marked STATUS_REMOVE are drawn at half alpha, and so are all blocks while the view is
 * pressed. The list is held by reference, so callers call notifyDataChange after changing it.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 用来显示录制视频时进度的进度条
 */
public class BlockBar extends View {
    /**
     * The full width of the bar stands for this many milliseconds.
     */
    private static final int MAX_TIME = 300000; // 5min, 300s, 300000ms

    /**
     * Picked by block index mod 5, so the sixth block reuses the first colour.
     */
    private static final int[] BLOCK_COLORS = {
            0xffe9cd2f,
            0xffc967f2,
            0xff4dcbff,
            0xfff4824b,
            0xff8cf28c
    };

    private List<BlockPartInfo> mBlockParts;
    private Paint mPaint;
    private boolean mPressed = false; // 是否按下
    private boolean mDeleteNeedAlpha = false; // 是否需要透明状态
    /**
     * Alpha 0xB2 is 178 of 255, roughly 70% opaque black.
     */
    private int mBackgroundColor = 0xB2000000;

    public BlockBar(Context context) {
        super(context);
        init();
    }

    public BlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlockBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE); // 填充并描边
    }

    @Override
    public void setPressed(boolean pressed) {
        // Records the flag only for the alpha rule in drawProgress and redraws.
        mPressed = pressed;
        invalidate();
    }

    public void setBlockProgress(List<BlockPartInfo> blocks) {
        mBlockParts = blocks;
        invalidate();
    }

    public void notifyDataChange() {
        invalidate();
    }

    public void setDeleteNeedAlpha(boolean deleteNeedAlpha) {
        // Does not redraw; the change shows at the next draw.
        mDeleteNeedAlpha = deleteNeedAlpha;
    }

    public int getCurrBlockColor() {
        // Colour of the last block: with 7 blocks, index 6 mod 5 gives 1, the second colour; a
        // null or empty list gives the first colour.
        int lastIndex = mBlockParts == null || mBlockParts.size() < 1 ?
                0 : mBlockParts.size() - 1;
        return BLOCK_COLORS[lastIndex % BLOCK_COLORS.length];
    }

    public int getNextBlockColor() {
        // Colour the next block will get: with 7 blocks, index 7 mod 5 gives 2, the third colour.
        int nextIndex = mBlockParts != null ? mBlockParts.size() : 0;
        return BLOCK_COLORS[nextIndex % BLOCK_COLORS.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Nothing is drawn until layout has given the view a size.
        if (viewWidth > 0 && viewHeight > 0) {
            // 背景透明色
            drawBackground(canvas, viewWidth, viewHeight);

            // 画进度块
            drawProgress(canvas, viewWidth, viewHeight);
        }
    }

    private void drawBackground(Canvas canvas, float viewWidth, float viewHeight) {
        mPaint.setColor(mBackgroundColor);
        canvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);
    }

    private void drawProgress(Canvas canvas, float viewWidth, float viewHeight) {
        // 依次画出各进度块, 颜色循环使用
        if (mBlockParts != null) {
            // Running sum of the sizes already drawn, so each block starts where the one before it
            // ended.
            int startTimePosition = 0;
            int i = 0;
            for (BlockPartInfo block : mBlockParts) {
                // 进度条颜色
                int color = BLOCK_COLORS[i++ % BLOCK_COLORS.length];
                // 透明度
                int alpha = 0xFF;
                if (mDeleteNeedAlpha) {
                    // Pressing the view dims every block, not only those marked for removal.
                    alpha = (block.status == BlockPartInfo.STATUS_REMOVE || mPressed) ?
                            0x80 : 0xFF;
                }

                drawBlock(canvas, viewWidth, viewHeight,
                        startTimePosition, block.size, color, alpha);
                startTimePosition += block.size;
            }
        }
    }

    /**
     * @param startTimePosition 块的起始时间
     * @param size 块的时长
     * @param color 进度颜色
     * @param alpha 正常时透明度 255, 删除或按下时透明度 128
     */
    private void drawBlock(Canvas canvas, float viewWidth, float viewHeight,
                           float startTimePosition, float size, int color, int alpha) {
        mPaint.setColor(color);
        // Alpha is set after the colour, because setColor also sets the paint's alpha from the
        // colour value.
        mPaint.setAlpha(alpha);
        // With start 60000, size 30000 and width 1000 this gives left 200 and right 300; a sum
        // past MAX_TIME runs beyond the right edge.
        float left = (startTimePosition / MAX_TIME) * viewWidth;
        float right = left + (size / MAX_TIME) * viewWidth;
        canvas.drawRect(left, 0, right, viewHeight, mPaint);
    }

    public static class BlockPartInfo {
        public static final int STATUS_NORMAL = 0;
        public static final int STATUS_REMOVE = 1;

        /**
         * In milliseconds, the same unit as MAX_TIME; status decides the half-alpha dimming.
         */
        public int size;
        public int status = STATUS_NORMAL;

        public BlockPartInfo(int size, int status) {
            this.size = size;
            this.status = status;
        }
    }
}
