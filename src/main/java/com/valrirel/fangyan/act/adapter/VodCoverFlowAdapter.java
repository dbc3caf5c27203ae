/*
 * Loads cover images from URLs through Glide and serves the decoded bitmaps to a cover-flow view.
 * addData starts one 250x250 bitmap load per URL and keeps each target, so recycleData can cancel
 * them later. Bitmaps are appended in the order the loads finish, not the order of the calls. Once
 * more than five have arrived, every further arrival tells the listener that it is ready and
 * refreshes the view.
 */
package com.valrirel.fangyan.act.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valrirel.fangyan.act.view.imagecoverflow.CoverFlowAdapter;

import java.util.ArrayList;
import java.util.List;

public class VodCoverFlowAdapter extends CoverFlowAdapter {
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	/**
	 * Kept so that recycleData can clear every load that was started, including loads still
	 * pending.
	 */
	private List<SimpleTarget<Bitmap>> mTargets = new ArrayList<SimpleTarget<Bitmap>>();
	OnCoverFlowReady mCoverFlowReady;
	private FragmentActivity mActivity;
	/**
	 * Set by recycleData; after that, addData starts no new loads.
	 */
	private boolean isDestory = false;
	
	public VodCoverFlowAdapter(FragmentActivity activity) {
		mActivity = activity;
	}

	public void addData(String url) {
		if(!isDestory){
			mTargets.add(Glide.with(mActivity).load(url).asBitmap().into(new SimpleTarget<Bitmap>(250,250) {

				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					mBitmaps.add(resource);
					// The first refresh happens on the sixth arrival. Arrivals one to five are
					// stored but not shown, and from then on each arrival calls isReady again.
					if(mBitmaps.size()>5){
						if(mCoverFlowReady!=null){
							mCoverFlowReady.isReady();
						}
						notifyDataSetChanged();

					}
				}

			}));	
			
		}

	}

	@Override
	public int getCount() {
		return mBitmaps.size();
	}

	@Override
	public Bitmap getImage(int position) {

		// Positions past the end are clamped to the last bitmap; for example, with 6 bitmaps,
		// position 9 returns index 5.
		if (position >= mBitmaps.size()) {
			return mBitmaps.get(mBitmaps.size() - 1);
		}

		return mBitmaps.get(position);
	}

	/**
	 * Marks the adapter destroyed so later addData calls start no loads, then removes and recycles
	 * every bitmap from the end, and hands the loads back to Glide.
	 */
	public void recycleData() {
		isDestory = true;
		for (int i = mBitmaps.size(); i > 0; i--) {
			mBitmaps.remove(i - 1);
		}
		for (SimpleTarget<Bitmap> target : mTargets) {
			Glide.clear(target);
		}
		mTargets.clear();
	}

	public void setCoverFlowReady(OnCoverFlowReady coverFlowReady) {
		this.mCoverFlowReady = coverFlowReady;
	}

	public interface OnCoverFlowReady {
		public void isReady();
	}
}
