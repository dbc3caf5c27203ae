/*
 * Shrinks, fades and pulls in each page according to how far its centre is from the pager's
 * centre. That distance comes from the page's layout position and the pager's scroll, not from the
 * position argument.
 */
package com.valrirel.fangyan.act.view.scalepager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldevel.base.utils.DeviceUtils;

public class CustPagerTransformer implements ViewPager.PageTransformer {

    private ViewPager mViewPager;
    /**
     * 底部item透明系数
     */

    private float mAlphaCoefficient = 2;
    private int mMaxTranslateOffsetX = 40;

    /**
     * 底部item相对于当前item的缩小系数,越大则底下的item越大
     */
    private float mScaleCoefficient = 0.2f;


    public CustPagerTransformer(Context context) {

        // The 40dp maximum shift is turned into pixels once, here.
        this.mMaxTranslateOffsetX = DeviceUtils.dp2px(context, mMaxTranslateOffsetX);
    }

    @Override
    public void transformPage(View page, float position) {

        // Taken from the first page's parent, which is assumed to be the ViewPager itself.
        if (mViewPager == null) {
            mViewPager = (ViewPager) page.getParent();
        }

        //计算下view偏移的位置
        float rawOffset = (page.getLeft() - mViewPager.getScrollX() + page.getMeasuredWidth() / 2 - mViewPager.getMeasuredWidth() / 2) * mScaleCoefficient / mViewPager.getMeasuredWidth();

        float rawScale = 1 - Math.abs(rawOffset);

        float rawAlpha = 1 - Math.abs(rawOffset * mAlphaCoefficient);

        // The scale stays positive while the page is less than five pager widths away; pages
        // further out keep their previous transform.
        if (rawScale > 0) {
            page.setScaleX(rawScale);
            page.setScaleY(rawScale);
            page.setTranslationX(-rawOffset * mMaxTranslateOffsetX);
            page.setAlpha(rawAlpha);
        }

    }
}
