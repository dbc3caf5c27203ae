/*
 * Pages a list of ads in a ViewPager, showing each ad's title and image. Tapping the image opens
 * the prize task details for that ad's id. Each page view is its own key object, and destroyItem
 * clears the image before removing the view.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.PrizeTaskDetailsActivity;
import com.valrirel.fangyan.act.model.CateTaskAd;

import java.util.List;

public class AdAdapter extends PagerAdapter {

    private List<CateTaskAd> ads;
    private Context context;

    public AdAdapter(Context context, List<CateTaskAd> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        Log.i("", "instantiateItem position:" + position);
        final CateTaskAd ad = ads.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; the page is added to the pager by hand below.
        View view = inflater.inflate(R.layout.task_ad_item, null);
        ((Button) view.findViewById(R.id.btn_title)).setText(ad.title);
        ImageView ivAd = (ImageView) view.findViewById(R.id.iv_ad_photo);
        ivAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ad.id must be a decimal integer string, or Integer.valueOf throws when the image
                // is tapped.
                PrizeTaskDetailsActivity.startActivity(context, Integer.valueOf(ad.id));

            }
        });

        FangYanApplication.getImageLoader(context).displayImage(ad.recomd_img, ivAd);
        ((ViewPager) container).addView(view);
        // The view itself is the key returned to the pager, which is why isViewFromObject compares
        // by identity.
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (object instanceof View) {
            final ImageView ivAd = (ImageView) ((View) object).findViewById(R.id.iv_ad_photo);
            ivAd.setImageBitmap(null);
            // A Bitmap held in the image view's tag is recycled and the tag cleared; with no tag
            // only the image is cleared.
            Bitmap bitamp = (Bitmap) ivAd.getTag();
            if (bitamp != null) {
                bitamp.recycle();
                ivAd.setTag(null);
            }
        }
        ((ViewPager) container).removeView((View) object);
    }

}
