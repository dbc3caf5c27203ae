/*
 * Wraps one MapVideoModel as a cluster item for the Baidu cluster manager, with a marker icon
 * drawn from an inflated view that shows the video's title and cover image. addOverlay fills the
 * item's fields and starts an asynchronous Glide load. The view is snapshotted into a
 * BitmapDescriptor, and the item added to the cluster manager, only when that load succeeds or
 * fails, and only if no item with the same vid is already there. Each add happens under a lock on
 * the cluster manager, the same monitor MapController holds while it creates items.
 */
package com.valrirel.fangyan.core.videoMap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.map.MapVideoModel;

/**
 * The item holds nothing until addOverlay runs: position, icon, view and model are null and the
 * video type is 0 before then.
 */
public class LiveMarkerItem<T extends ClusterItem> implements ClusterItem {

    private LatLng mPosition;
    private BitmapDescriptor mBitmapDescriptor;
    private int mVideoType;

    private View mView;
    private MapVideoModel mMapLiveVideo;

    private Context mContext;

    public LiveMarkerItem(Context context) {
        mContext = context;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        return mBitmapDescriptor;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public int getVideoType() {
        return mVideoType;
    }

    public MapVideoModel getMapVideoModel() {
        return mMapLiveVideo;
    }

    /**
     * The status is handed to the cluster manager after the item is added; MapController passes
     * null here when the request did not come from a settled map move.
     */
    public void addOverlay(final MapVideoModel video, final ClusterManager clusterManager, final MapStatus status) {
        // Only 0 or 1 is kept: vtype 0 gives 0 and any other vtype, e.g. 2, gives 1.
        mVideoType = video.vtype == 0 ? 0 : 1;
        mMapLiveVideo = video;
        mPosition = new LatLng(video.latitude, video.longitude);
        // The marker view is inflated with no parent; the icon is later drawn from it by
        // BitmapDescriptorFactory.fromView.
        mView = View.inflate(mContext, R.layout.map_video_marker, null);
        ImageView image = (ImageView) mView.findViewById(R.id.iv_video_img);
        TextView note = (TextView) mView.findViewById(R.id.tv_video_dec);
        note.setText(video.title);
        // The application context ties the request to the application rather than to the activity,
        // and crossFade(0) sets the cross-fade duration to zero.
        Glide.with(mContext.getApplicationContext()).load(video.imgurl).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade(0).into(new GlideDrawableImageViewTarget(image) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                // super puts the loaded image into the ImageView first, so the snapshot taken next
                // includes the cover image.
                super.onResourceReady(resource, animation);
                mBitmapDescriptor = BitmapDescriptorFactory.fromView(mView);
                // Locks the same monitor MapController.addVideoMarker holds, so the duplicate
                // check and the add form one step against other items' callbacks.
                synchronized (clusterManager) {
                    boolean exist = false;
                    if (clusterManager != null) {
                        for (Object item : clusterManager.getItems()) {
                            // Duplicates are judged by vid alone: if two responses hold the same
                            // video, it is added once.
                            if (((LiveMarkerItem) item).getMapVideoModel().vid.equals(video.vid)) {
                                exist = true;
                                break;
                            }
                        }

                        if (!exist) {
                            clusterManager.addItem(LiveMarkerItem.this);
                            // Reclusters right after each add so the new marker shows without
                            // waiting for the map to move.
                            clusterManager.onMapStatusChange(status);
                        }
                    }
                }

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // On a failed load the marker is still added, showing the title and the layout's
                // own image. A video whose vid is already present is not added a second time.
                mBitmapDescriptor = BitmapDescriptorFactory.fromView(mView);
                if (clusterManager != null) {
                    synchronized (clusterManager) {
                        for (Object item : clusterManager.getItems()) {
                            if (((LiveMarkerItem) item).getMapVideoModel().vid.equals(video.vid)) {
                                return;
                            }
                        }
                        clusterManager.addItem(LiveMarkerItem.this);
                        clusterManager.onMapStatusChange(status);
                    }
                }
            }
        });
    }
}
