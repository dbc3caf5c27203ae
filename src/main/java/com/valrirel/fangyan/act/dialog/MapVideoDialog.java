/*
 * Dialog that lists the live videos behind a map marker and launches the player for the one
 * tapped. The list holds either a single marker item or every item of a map cluster. The items are
 * copied into mLiveMarkerItems, which the adapter shares, so a list position indexes the same item
 * in both.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.clusterutil.clustering.Cluster;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.MapVideoAdapter;
import com.valrirel.fangyan.act.model.map.MapVideoModel;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.videoMap.LiveMarkerItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapVideoDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = MapVideoDialog.class.getSimpleName();

    private Context mContext;

    private List<LiveMarkerItem> mLiveMarkerItems;

    public MapVideoDialog(Context context) {
        super(context);
    }

    public MapVideoDialog(Context context, LiveMarkerItem liveMarkerItem) {
        super(context, R.style.DownToUpDialogDimStyle);
        mContext = context;
        mLiveMarkerItems = new ArrayList<>();
        mLiveMarkerItems.add(liveMarkerItem);
        // The constructors that take marker items are the ones that set the content view and the
        // list.
        initView();
    }

    public MapVideoDialog(Context context, Cluster<LiveMarkerItem> cluster) {
        super(context, R.style.DownToUpDialogDimStyle);
        mContext = context;
        mLiveMarkerItems = new ArrayList<>();
        // Copies the cluster's items in its iteration order, which becomes the order shown in the
        // list.
        for (Iterator<LiveMarkerItem> iterator = cluster.getItems().iterator(); iterator.hasNext();) {
            LiveMarkerItem liveMarkerItem = iterator.next();
            mLiveMarkerItems.add(liveMarkerItem);
        }
        initView();
    }

    private ListView mLvMapVideos;

    private void initView() {
        setContentView(R.layout.dialog_map_video);
        mLvMapVideos = (ListView) findViewById(R.id.lv_map_videos);
        MapVideoAdapter mapVideoAdapter = new MapVideoAdapter(mContext, mLiveMarkerItems);
        mLvMapVideos.setAdapter(mapVideoAdapter);
        mLvMapVideos.setOnItemClickListener(this);
        findViewById(R.id.ly_map_live).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the tapped item's map model into VideoData for the player, then closes the
        // dialog.
        MapVideoModel mapVideoModel = mLiveMarkerItems.get(position).getMapVideoModel();
        CommonUtil.handleLunchPlayer(mContext, mapVideoModel.toVideoData());
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping ly_map_live closes the dialog without opening any video.
            case R.id.ly_map_live:
                dismiss();
                break;
        }
    }
}
