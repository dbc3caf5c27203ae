/*
 * Circular image view for user avatars. When inflated from XML it turns off the border, sets its
 * selector colours and shows the default portrait. setAvatar loads an image source through Glide
 * into this view, with full disk caching and a fallback drawable on error.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.weldevel.base.widget.CircularImageView;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrirel.fangyan.R;

public class AvatarView extends CircularImageView {

    /**
     * Kept for Glide.with in setAvatar.
     */
    private Context context;

    @SuppressLint("NewApi")
    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AvatarView(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        // The styling runs only when the view is inflated from XML; a view built with a
        // constructor in code keeps the superclass defaults.
        super.onFinishInflate();
        setHasBorder(false);
        setBorderColor(Color.argb(0x88, 0xff, 0xff, 0xff));
        setBorderWidth(2);
        setHasSelector(true);
        setSelectorColor(Color.argb(0x22, 0xaa, 0xaa, 0xaa));
        setSelectorStrokeColor(Color.argb(0x88, 0x88, 0x88, 0x88));
        setSelectorStrokeWidth(2);
        showDefaultAvatar();
    }

    public void setAvatar(String src) {
        // src must not be null, because endsWith is called on it; DiskCacheStrategy.ALL caches
        // both the source data and the transformed result.
        DrawableRequestBuilder<String> request = Glide.with(context).load(src).diskCacheStrategy(DiskCacheStrategy.ALL);
        if (src.endsWith(".gif"))
            request.error(R.drawable.person_centent_avatar).into(this);
        else
            request.error(R.drawable.person_centent_avatar).into(this);
    }

    /**
     * Shows the placeholder portrait; the overload below takes any drawable resource id instead.
     */
    public void showDefaultAvatar() {
        setImageResource(R.drawable.default_portrait);
    }

    public void showDefaultAvatar(int defaultRid) {
        setImageResource(defaultRid);
    }
}
