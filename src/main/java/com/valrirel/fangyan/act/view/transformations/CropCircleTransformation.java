/*
 * Turns a Glide-loaded bitmap into a circular one. The source's centred square (side = shorter
 * edge) becomes the shader of an anti-aliased circle, drawn into a bitmap of that size that comes
 * from the pool when it can. For example, a 300x200 source gives a 200x200 result with a radius
 * 100 circle.
 */
package com.valrirel.fangyan.act.view.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CropCircleTransformation implements Transformation<Bitmap> {
    /**
     * Source of output bitmaps, and handed to BitmapResource so the result can go back to the same
     * pool.
     */
    private BitmapPool pool;

    public CropCircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public CropCircleTransformation(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        Bitmap circleBitmap = createCircleBitmap(pool, source);

        return BitmapResource.obtain(circleBitmap, pool);
    }

    private static Bitmap createCircleBitmap(BitmapPool pool, Bitmap inputBitmap) {
        if (inputBitmap == null) return null;
        int smallSide = Math.min(inputBitmap.getWidth(), inputBitmap.getHeight());
        // Centre crop offsets: 300x200 gives x=(300-200)/2=50 and y=0.
        Bitmap bmp = Bitmap.createBitmap(inputBitmap, (inputBitmap.getWidth() - smallSide) / 2, (inputBitmap.getHeight() - smallSide) / 2,
                smallSide, smallSide);

        // The pool may return null when nothing fits, so a fresh bitmap is created below.
        Bitmap roundedBitmap = pool.get(smallSide, smallSide, Bitmap.Config.ARGB_8888);

        if (roundedBitmap == null) {
            roundedBitmap = Bitmap.createBitmap(smallSide, smallSide, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bmp, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = smallSide / 2f;
        // The CLAMP shader maps the square's pixels 1:1, so only the circle inscribed in the
        // square keeps the image and its corners stay unpainted.
        canvas.drawCircle(r, r, r, paint);
        return roundedBitmap;
    }

    @Override
    public String getId() {
        // Glide uses this fixed id in its cache key, so every instance counts as the same
        // transformation.
        return "CropCircleTransformation()";
    }
}
