/*
 * Animates a set of bitmap items so they rise up the view frame by frame, drifting sideways within
 * horizontal bounds, and drops each item once its next upward step would reach the top. onDraw
 * does both the movement and the painting, then calls invalidate() so it runs again on the next
 * frame. Each HeartItem holds its own position, step sizes and drawable id, and only onDraw
 * changes the items list here. At construction a drawable id from colors is stored in color.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valrirel.fangyan.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HeartFlyView extends View {

    /**
     * Live list of items. onDraw removes finished items from it while it walks a copy.
     */
    private List<HeartItem> items = new ArrayList<HeartItem>();
    /**
     * Refreshed from getWidth()/getHeight() at the start of every onDraw, so these fields follow
     * size changes.
     */
    private int width;
    private int height;
    private Random random = new Random();
    private Context context;
    
    private int[] colors = new int[] {
            R.drawable.like_blue,
            R.drawable.like_green,
            R.drawable.like_pink,
            R.drawable.like_purple,
            R.drawable.like_yellow
    };
    
    private boolean running = true;
    private int color;

    public HeartFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pickRandomColor();
    }

    public HeartFlyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        pickRandomColor();
    }
    
    private void pickRandomColor() {
        color = colors[random.nextInt(4)];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();
        
        Paint paint = new Paint();
        paint.reset();
        // iterate over a copy so items can be removed while drawing
        ArrayList<HeartItem> tempItems = new ArrayList<HeartItem>(items);
        for (HeartItem item : tempItems) {
            if (item != null) {
                // An item is dropped once its next upward step would put y at or above 0. For
                // example, y 30 with top 40 gives -10, so that item is removed instead of drawn.
                if (item.getY() - item.getTop() <= 0){
                    items.remove(item);
                    
                } else {
                    // The index is read before the position changes, so the same object can be
                    // written back into its slot below.
                    int index = items.indexOf(item);
                    
                    // When the next step would cross the left margin, x is clamped to left. The
                    // right bound mirrors this at width - left.
                    if (item.getX() + item.getSpeedX() <= item.getLeft()) {
                        item.setX(item.getLeft());
                        
                    } else if (item.getX() + item.getSpeedX() >= width - item.getLeft()) {
                        item.setX(width - item.getLeft());
                        
                    } else {
                        // Inside the bounds, x only advances while it lies between width - 150 and
                        // width - 50. Outside that band, x steps back by speedX and speedX flips
                        // sign. For example, width 1080, x 900 and speedX 5 give x 895 and speedX
                        // -5.
                        if (item.getX() < width - 150) {
                            item.setX(item.getX() - item.getSpeedX());
                            item.setSpeedX(-item.getSpeedX());
                        } else if (item.getX() > width - 50) {
                            item.setX(item.getX() - item.getSpeedX());
                            item.setSpeedX(-item.getSpeedX());
                        } else {
                            item.setX(item.getX() + item.getSpeedX());
                        }
                    }
                    // top is the upward step per frame: y 500 with top 40 becomes 460.
                    item.setY(item.getY() - item.getTop());
                    int alpha = (int) (100.0f / (height - 50) * item.getY());
                    items.set(index, item);
                    // The bitmap is decoded from the item's raw resource on every frame and drawn
                    // with its top-left corner at (x, y).
                    InputStream is = this.getResources().openRawResource(
                            item.getResId());
                    
                    canvas.drawBitmap(BitmapFactory.decodeStream(is),
                            item.getX(), item.getY(), paint);
                }
            }
        }
        // Asking for another draw from inside onDraw keeps the animation running frame after
        // frame.
        invalidate();
    }

   
    /**
     * Per-item state read by onDraw: x and y are the position, left is the horizontal margin, top
     * is the upward step per frame, speedX is the signed horizontal step and resId is the drawable
     * to draw.
     */
    private class HeartItem {

        private float x;
        private float y;
        private float left;
        private float top;
        private float speedX ;
        private int resId;
       
        public int getResId(){
            return resId;
        }

        public float getLeft() {
            return left;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        
        public float getY() {
            return y;
        }
        
        public void setY(float y) {
            this.y = y;
        }
        
        public float getTop() {
            return top;
        }

        public float getSpeedX() {
            return speedX;
        }
        
        public void setSpeedX(float speed) {
            speedX = speed;
        }

    }
}
