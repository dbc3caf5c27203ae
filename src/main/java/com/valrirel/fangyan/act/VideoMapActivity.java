/*
 * Shows a map with a one-line status message above it. MapController, created with this activity,
 * the map and mHandler, drives the map content. mHandler turns WHAT_CHANGE_TYPE messages, with a
 * SHOW_TYPE code in arg1 and optional text in obj, into setLocText calls. Location updates come
 * through a callback that initData registers with BackendBridge and onDestroy removes; they are
 * forwarded to the controller. Before teardown, onDestroy saves the map centre, zoom and radius to
 * MapDataUtils.
 */
package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.core.discovery.DiscoverMapUtils;
import com.valrirel.fangyan.core.util.PermissionUtils;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.videoMap.MapController;
import com.valrirel.fangyan.core.videoMap.MapDataUtils;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.loc.Location;

public class VideoMapActivity extends BaseActivity implements
        MapController.IStub {
    /**
     * The SHOW_TYPE codes are the values setLocText switches on. Any other value only resets the
     * text colour and leaves the text unchanged.
     */
    public static final int SHOW_TYPE_LOADING = 1;
    public static final int SHOW_TYPE_SEARCH = 2;
    public static final int SHOW_TYPE_SEARCH_EMPTY = 3;
    public static final int SHOW_TYPE_SEARCH_SUC = 4;
    public static final int SHOW_TYPE_LOC_ERR = 5;
    public static final int WHAT_CHANGE_TYPE = 1;
    private MapView mMapView;
    private MapController mMapController;
    private BaiduMap mBaiduMap;
    private TextView mTvLocMessage;
    /**
     * Stays false through the first onResume, so resumeRefresh is skipped on first start and runs
     * on every later resume.
     */
    private boolean isCanReq = false;

    /**
     * Set by the loading state and cleared by the first location error. The error text therefore
     * appears at most once for each time loading is shown.
     */
    private boolean canShowRequestLocationError = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtils.hasLocationPermission(this);
        setContentView(R.layout.activity_location);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Controls, 3D buildings, rotation and tilt gestures are turned off, so gestures never
        // rotate or tilt the map.
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        mBaiduMap.setBuildingsEnabled(false);
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mTvLocMessage = (TextView) findViewById(R.id.tv_loc_message);
        initData();
    }

    private void initData() {
        // The controller is created before the callback is registered, because mLocCallback
        // forwards every location to mMapController.
        mMapController = new MapController(this, this, mBaiduMap, mHandler);
        BackendBridge.getInstance().addCallback(mLocCallback);
    }

    private void setLocText(int type, String text) {
        // The colour is reset to dark grey on every call, so the red set for SHOW_TYPE_LOC_ERR
        // does not carry over into later messages.
        mTvLocMessage.setTextColor(Color.parseColor("#333333"));
        switch (type) {
            case SHOW_TYPE_LOADING:
                canShowRequestLocationError = true;
                mTvLocMessage.setText(getString(R.string.map_loc_msg_loading));
                break;
            case SHOW_TYPE_SEARCH:
                // Each search state has separate live and non-live (vod) strings, chosen by the
                // controller's isLive().
                if (mMapController.isLive()) {
                    mTvLocMessage
                            .setText(getString(R.string.map_loc_msg_search));
                } else {
                    mTvLocMessage.setText(getString(R.string.map_loc_msg_search_vod));
                }
                break;
            case SHOW_TYPE_SEARCH_EMPTY:
                if (mMapController.isLive()) {
                    mTvLocMessage.setText(getString(
                            R.string.map_loc_msg_search_err));
                } else {
                    mTvLocMessage.setText(getString(R.string.map_loc_msg_search_err_vod));
                }
                break;
            case SHOW_TYPE_SEARCH_SUC:
                if (mMapController.isLive()) {
                    // The text from the message is formatted into the string resource and may be
                    // null when the message carried no obj.
                    mTvLocMessage.setText(getString(
                            R.string.map_loc_msg_search_suc, text));
                } else {
                    mTvLocMessage.setText(getString(R.string.map_loc_msg_search_suc_vod, text));
                }
                break;
            case SHOW_TYPE_LOC_ERR:
                mTvLocMessage.setTextColor(Color.parseColor("#f64545"));
                mTvLocMessage.setText(getString(R.string.map_loc_msg_loc_err));
                // The dialog is shown only when PhoneUtils.openGps returns true and either the SDK
                // is below M or checkLocationPermission fails. For example, on Android M or later
                // with the permission granted, only the red text appears.
                if (PhoneUtils.openGps(this)
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !PermissionUtils.checkLocationPermission(this))) {
                    showLocErrDialog();
                }
                break;
        }
    }
    public void showLocErrDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(VideoMapActivity.this , true);
        dialog.setTitleText("无法获取你的位置信息");
        dialog.setTitle2Text("请到手机系统的[设置] > [隐私] > [定位服务] 中打开定位服务，并允许放眼使用定位服务。");
        dialog.setButtonText("取消" , "确定");
        // Only the second button ("确定") is visible, and the listener set here just dismisses the
        // dialog.
        dialog.setButtonVisible(false , true);
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onResume() {
        mMapView.onResume();
        if (isCanReq) {
            mMapController.resumeRefresh();
        }
        isCanReq = true;
        super.onResume();

    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The centre, zoom and radius are read from the live map, so they must be saved before
        // mMapView.onDestroy.
        MapDataUtils mapDataUtils = MapDataUtils.getInstance(this);
        mapDataUtils.setLastLocation(
                mBaiduMap.getMapStatus().target.longitude,
                mBaiduMap.getMapStatus().target.latitude,
                mBaiduMap.getMapStatus().zoom,
                (float) DiscoverMapUtils.getRadius(
                        this, mBaiduMap.getProjection()));
        // mMapView is set to null so that a late location callback, which checks mMapView != null,
        // skips setMyLocation.
        mMapController.onDestroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        BackendBridge.getInstance().removeCallback(mLocCallback);
        super.onDestroy();
    }

    /**
     * Created in a field initializer on the thread that builds the activity, so handleMessage runs
     * on that thread's looper, where setLocText can change views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CHANGE_TYPE:
                    // A non-null obj is converted with toString; a null obj stays null.
                    setLocText(msg.arg1, msg.obj == null ? null : msg.obj
                            .toString());
                    break;
            }
        }
    };

    /**
     * 定位事件监听
     */
    private BackendBridge.LocationCallback mLocCallback = new BackendBridge.LocationCallback() {
        @Override
        protected void handleLocationChanged(Location loc) {
            super.handleLocationChanged(loc);
            if (loc != null && mMapView != null) {
                mMapController.setMyLocation(loc);
            }
        }

        @Override
        public boolean needLocationWhenRegister() {
            return false;
        }

        @Override
        protected void handleLocationError(){
            // Clearing the flag first means repeated errors show the error state only once, until
            // SHOW_TYPE_LOADING sets the flag again.
            if(canShowRequestLocationError){
                canShowRequestLocationError = false;
                setLocText(SHOW_TYPE_LOC_ERR,null);
            }
        }
    };

    public static void startActivity(Context ctx) {
        ctx.startActivity(new Intent(ctx, VideoMapActivity.class));
    }

    /**
     * The map controller looks views up through MapController.IStub, whose lookup returns a plain
     * View; this is the activity's own lookup in that form.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
