/*
 * Banner page holder for the carousel. createView builds one FIT_XY ImageView per holder, and
 * UpdateUI loads the banner's img into it through Glide with full disk caching, using banner_bg as
 * both placeholder and error image.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.IndexBanner;

public class NetworkImageHolderView implements Holder<IndexBanner> {

	private ImageView imageView;

	@Override
	public View createView(Context context) {
		// UpdateUI draws into this field, so createView must run first for each holder.
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, IndexBanner data) {
		Glide.with(context).load(data.img).diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.banner_bg).error(R.drawable.banner_bg)
				.into(imageView);
	}
}
