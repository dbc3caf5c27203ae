/*
 * Shows live rooms in a list that uses recycled row holders and loads cover images through
 * Universal Image Loader with shared static display options. A one-element list whose only entry
 * is null shows a loading placeholder in place of a room. Tapping a cover runs in order through a
 * phone-binding check, a camera probe and a stored camera opt-in, and any step that fails shows a
 * dialog and stops. The tapped row position is saved in an adapter field, so openLiveRoom opens
 * that row whether it is called directly or later from a dialog's continue button. The opt-in is
 * loaded from the "setting" preferences in the constructor and saved when the user continues in
 * the open-camera dialog.
 */
package com.valrirel.fangyan.act.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.dialog.CheckPhoneDialog;
import com.valrirel.fangyan.act.dialog.SettingViewDialog;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomList;
import com.valrirel.fangyan.act.view.AvatarView;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.activity.shooting.LiveRoomActivity;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class SearchLiveRoomAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private List<LiveRoomList> rooms;
    private List<List<LiveRoomList>> roomGroups;
    private JSPlugin jsPlugin;
    /**
     * These flags stop a repeated tap from opening a second dialog of the same kind. Either button
     * of that dialog clears its flag in dialogCallback.
     */
    boolean allowCameraDialogShowing = false;
    boolean openCameraDialogShowing = false;
    /**
     * Type codes passed to SettingViewDialog and handed back in its callbacks, so the shared
     * callback can tell the two dialogs apart.
     */
    int noDialogType = -1;
    int allowCameraDialogType = 1;
    int openCameraDialogType = 2;
    /**
     * Holds the loading view of the row being inflated when position 0 is requested. Later rebinds
     * of recycled rows do not change it.
     */
    public NoDataLoadingView loadingView;

    /**
     * Written by a row holder on tap and read by openLiveRoom, which may run later from the
     * open-camera dialog's continue button.
     */
    private int selectedPosition;
    private int selectedViewId;

    private static final BitmapFactory.Options headDecodeOptions = new BitmapFactory.Options();
    private static final BitmapFactory.Options coverDecodeOptions = new BitmapFactory.Options();
    private static final DisplayImageOptions headImageOptions;
    private static final DisplayImageOptions coverImageOptions;
    private static final DisplayImageOptions defaultImageOptions;
    private static final View.OnAttachStateChangeListener imageAttachListener;

    static {
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving bitmap
        // memory but dropping alpha.
        headDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        coverDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Each load waits 300 ms before starting, and images are cached in memory and on disk. A
        // 360-pixel corner radius rounds head images into a circle up to 720 pixels across, while
        // covers below get a 6-pixel radius.
        headImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.video_item_head_img)
                .showImageForEmptyUri(R.drawable.video_item_head_img)
                .showImageOnFail(R.drawable.video_item_head_img)
                .delayBeforeLoading(300)
                .decodingOptions(headDecodeOptions)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        coverImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaut_liveroom)
                .showImageForEmptyUri(R.drawable.defaut_liveroom)
                .showImageOnFail(R.drawable.defaut_liveroom)
                .delayBeforeLoading(300)
                .decodingOptions(coverDecodeOptions)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
        // Uses the same decode options as covers but no rounding displayer.
        defaultImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.video_item_moren)
                .showImageForEmptyUri(R.drawable.video_item_moren)
                .showImageOnFail(R.drawable.video_item_moren)
                .delayBeforeLoading(300)
                .decodingOptions(coverDecodeOptions)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Acts only on ImageViews with one of the five listed ids. On attach it reloads from the
        // URL held in the view's tag, which must be a String. On detach it cancels the load and
        // resets the placeholder.
        imageAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                if (v instanceof ImageView) {
                    if (R.id.iv_head_img == v.getId()) {
                        clearImage((ImageView) v, R.drawable.video_item_head_img);
                    } else if (R.id.iv_video_img == v.getId()) {
                        clearImage((ImageView) v, R.drawable.video_item_moren);
                    }else if (R.id.iv_video_img1 == v.getId()) {
                        clearImage((ImageView) v, R.drawable.video_item_moren);
                    }else if (R.id.iv_video_img2 == v.getId()) {
                        clearImage((ImageView) v, R.drawable.video_item_moren);
                    }else if (R.id.iv_liveroom_cover == v.getId()) {
                        clearImage((ImageView) v, R.drawable.defaut_liveroom);
                    }
                }
            }
            @Override
            public void onViewAttachedToWindow(View v) {
                if (v instanceof ImageView) {
                    if (R.id.iv_head_img == v.getId()) {
                        // When the tag is null, the URL is null, and these options then show their
                        // empty-URI placeholder.
                        loadImage((ImageView) v, (String) v.getTag(), headImageOptions);
                    } else if (R.id.iv_video_img == v.getId()) {
                        loadImage((ImageView) v, (String) v.getTag(), coverImageOptions);
                    }else if (R.id.iv_video_img1 == v.getId()) {
                        loadImage((ImageView) v, (String) v.getTag(), coverImageOptions);
                    }else if (R.id.iv_video_img2 == v.getId()) {
                        loadImage((ImageView) v, (String) v.getTag(), coverImageOptions);
                    }else if (R.id.iv_liveroom_cover == v.getId()) {
                        loadImage((ImageView) v, (String) v.getTag(), coverImageOptions);
                    }
                }
            }
        };
    }

    /**
     * The context must be a BaseActivity because JSPlugin receives it through a cast. The stored
     * camera opt-in is read into the static flag and defaults to false.
     */
    public SearchLiveRoomAdapter(Context context, List<LiveRoomList> rooms) {
        super();
        this.context = context;
        jsPlugin = new JSPlugin((BaseActivity) context);
        this.rooms = rooms;
        settings = new SPUtils("setting", this.context);
        allowCamera = (Boolean) settings.get("liveroom_allow_camera", false);
    }

    /**
     * Camera.open returns null when there is no back-facing camera and throws when the camera is
     * busy or not permitted; both cases give false. On success the camera is released at once so
     * the live room can open it later.
     */
    public boolean isCameraAvailable() {
        boolean canUse = false;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            if (mCamera != null) {
                canUse = true;
                mCamera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canUse;
    }

    /**
     * Keeps the given list itself and redraws. A position saved by an earlier tap is later read
     * against this new list.
     */
    public void setRooms(List<LiveRoomList> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    public List<LiveRoomList> getRoomGroup(int position) {
        return roomGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row looks up its views once and stores them in a holder kept in the row's tag, and
        // recycled rows get the holder back from that tag.
        RoomViewHolder holder;
        if (convertView == null) {
            holder = new RoomViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.liveroom_adapter, null);
            holder.roomLayout = (RelativeLayout) convertView.findViewById(R.id.ry_video);
            holder.smallLayout = (LinearLayout) convertView.findViewById(R.id.ry_small);
            holder.video1Layout = (RelativeLayout)convertView.findViewById(R.id.ry_video1);
            holder.video2Layout = (RelativeLayout)convertView.findViewById(R.id.ry_video2);

            holder.loadingRoomView = (NoDataLoadingView) convertView.findViewById(R.id.view_no_data_loading);
            if (position == 0) {
                loadingView = holder.loadingRoomView;
            }

            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_liveroom_cover);
            holder.peoplesIcon = (ImageView) convertView.findViewById(R.id.iv_peoples);
            holder.peopleCountView = (TextView) convertView.findViewById(R.id.tv_people_count);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock);
            holder.nameButton = (Button) convertView.findViewById(R.id.btn_liveroom_name);
            holder.numberButton = (Button) convertView.findViewById(R.id.btn_liveroom_no);
            holder.creatorAvatar = (AvatarView) convertView.findViewById(R.id.creater_head);

            holder.cover1View = (ImageView) convertView.findViewById(R.id.iv_liveroom_cover1);
            holder.peoples1Icon = (ImageView) convertView.findViewById(R.id.iv_peoples1);
            holder.peopleCount1View = (TextView) convertView.findViewById(R.id.tv_people_count1);
            holder.lock1Icon = (ImageView) convertView.findViewById(R.id.iv_lock1);
            holder.name1Button = (Button) convertView.findViewById(R.id.btn_liveroom_name1);

            holder.cover2View = (ImageView) convertView.findViewById(R.id.iv_liveroom_cover2);
            holder.peoples2Icon = (ImageView) convertView.findViewById(R.id.iv_peoples2);
            holder.peopleCount2View = (TextView) convertView.findViewById(R.id.tv_people_count2);
            holder.lock2Icon = (ImageView) convertView.findViewById(R.id.iv_lock2);
            holder.name2Button = (Button) convertView.findViewById(R.id.btn_liveroom_name2);

            // The holder is the click listener, so a tap reads the position the holder was last
            // bound to.
            holder.coverView.setOnClickListener(holder);
            holder.cover1View.setOnClickListener(holder);
            holder.cover2View.setOnClickListener(holder);

            convertView.setTag(holder);
            // When a recycled row leaves the window its cover load is cancelled and the
            // placeholder is shown, and when it returns the image is reloaded from the URL in its
            // tag.
            holder.coverView.addOnAttachStateChangeListener(imageAttachListener);
            holder.cover1View.addOnAttachStateChangeListener(imageAttachListener);
            holder.cover2View.addOnAttachStateChangeListener(imageAttachListener);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }

        final LiveRoomList room = rooms.get(position);

        // Rebinding a recycled holder to a new position updates this, so taps always act on the
        // room now shown.
        holder.position = position;

        // A single null entry acts as the loading placeholder and hides the room layout.
        if (rooms.size() == 1 && room == null) {
            holder.loadingRoomView.setVisibility(View.VISIBLE);
            holder.roomLayout.setVisibility(View.GONE);
        } else {
            holder.roomLayout.setVisibility(View.VISIBLE);
            holder.smallLayout.setVisibility(View.GONE);
            holder.loadingRoomView.setVisibility(View.GONE);

            // The URL is stored in the tag before loading so the attach listener can reload the
            // same image after a detach has cleared it.
            holder.coverView.setTag(room.pic_url);
            loadImage(holder.coverView, room.pic_url, coverImageOptions);

            holder.peoplesIcon.setImageResource(R.drawable.ic_liveroom_peoples_large);
            holder.peopleCountView.setText(room.user_count + "");

            holder.lockIcon.setVisibility(View.VISIBLE);
            // A lock shows when need_passwd is 1 and user_enter is 0, and an unlock shows when
            // both are 1. Any other combination hides the icon; for example, need_passwd 0 hides
            // it whatever user_enter is.
            if (room.need_passwd == 1 && room.user_enter == 0) {
                holder.lockIcon.setImageResource(R.drawable.ic_liveroom_lock_large);
            } else if (room.need_passwd == 1 && room.user_enter == 1) {
                holder.lockIcon.setImageResource(R.drawable.ic_liveroom_unlock_large);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            holder.nameButton.setText(room.room_name);
            String numberPrefix = context.getResources().getText(R.string.live_room_no_pre)
                    .toString();
            holder.numberButton.setText(numberPrefix + room.rid);
            holder.creatorAvatar.setAvatar(room.create_avatar);
            // A new listener is made on each bind and captures that bind's room, so a recycled row
            // opens the current creator's detail page.
            holder.creatorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("user", room.create_uid);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    class RoomViewHolder implements View.OnClickListener {
        RelativeLayout roomLayout;
        LinearLayout smallLayout;
        RelativeLayout video1Layout;
        RelativeLayout video2Layout;

        ImageView coverView;
        ImageView peoplesIcon;
        TextView peopleCountView;
        ImageView lockIcon;
        Button nameButton;
        Button numberButton;
        AvatarView creatorAvatar;

        ImageView cover1View;
        ImageView peoples1Icon;
        TextView peopleCount1View;
        ImageView lock1Icon;
        Button name1Button;

        ImageView cover2View;
        ImageView peoples2Icon;
        TextView peopleCount2View;
        ImageView lock2Icon;
        Button name2Button;

        NoDataLoadingView loadingRoomView;
        int position;

        @Override
        public void onClick(View v) {

            // An unbound phone shows CheckPhoneDialog and stops before the position is saved or
            // the camera is probed.
            if (!FilterUtil.isBind()) {
                CheckPhoneDialog.getInstance(context).show();
                return;
            }

            // Saved before the camera checks, so a continue click in the open-camera dialog opens
            // this row's room.
            selectedPosition = this.position;
            selectedViewId = v.getId();

            // The camera is probed on every tap, so a camera that was busy earlier is detected on
            // a later tap.
            if (!isCameraAvailable()) {
                if (!allowCameraDialogShowing) {
                    showAllowCameraDialog();
                }
                return;
            }

            if (!allowCamera) {
                if (!openCameraDialogShowing) {
                    showOpenCameraDialog();
                }
                return;
            }

            openLiveRoom();
        }
    }

    /**
     * Cancels any pending load for this view before setting the placeholder.
     */
    private static void clearImage(ImageView imageView, int defId) {
        FangYanApplication.getImageLoader(imageView.getContext()).cancelDisplayTask(imageView);
        imageView.setImageResource(defId);
    }

    private static void loadImage(ImageView imageView, String url, DisplayImageOptions options) {
        FangYanApplication.getImageLoader(imageView.getContext()).displayImage(url, imageView, options);
    }

    SPUtils settings;

    /**
     * Either button clears the showing flag of its dialog. The allow dialog's right button
     * launches the settings app when a launch intent exists. The open dialog's right button saves
     * the opt-in and opens the room at the saved position.
     */
    private SettingViewDialog.DialogClickCallBack dialogCallback = new SettingViewDialog.DialogClickCallBack() {
        @Override
        public void leftClick(int type) {
            if (type == allowCameraDialogType) {
                allowCameraDialogShowing = false;
            } else if (type == openCameraDialogType) {
                openCameraDialogShowing = false;
            }
        }

        @Override
        public void rightClick(int type) {
            if (type == allowCameraDialogType) {
                allowCameraDialogShowing = false;
                Intent settingsIntent = getSettingsIntent();
                if (settingsIntent != null) {
                    context.startActivity(settingsIntent);
                }
            } else if (type == openCameraDialogType) {
                openCameraDialogShowing = false;
                allowCamera = true;
                settings.put("liveroom_allow_camera", allowCamera);
                openLiveRoom();
            }
        }
    };

    public void showOpenCameraDialog() {
        // The flag is set before show so that a tap arriving before the user answers finds it
        // already set.
        openCameraDialogShowing = true;
        SettingViewDialog dlg = new SettingViewDialog(context, false, openCameraDialogType);
        dlg.setTitleText(R.string.lr_can_opencamera);
        dlg.setButtonText(R.string.lr_cancel, R.string.lr_continue);
        dlg.setButtonListener(dialogCallback);
        dlg.show();
    }

    public void showAllowCameraDialog() {
        allowCameraDialogShowing = true;
        SettingViewDialog dlg = new SettingViewDialog(context, false, allowCameraDialogType);
        dlg.setTitleText(R.string.lr_set_allowcamera);
        dlg.setButtonText(R.string.lr_cancel, R.string.lr_set);
        dlg.setButtonListener(dialogCallback);
        dlg.show();
    }

    /**
     * Static, so every adapter instance in the process shares one opt-in. Once it is true, the
     * open-camera dialog is skipped for all of them.
     */
    private static boolean allowCamera = false;
    public void openLiveRoom() {
        // Reads the room at the position saved by the last tap, against whatever list is current
        // when this runs.
        LiveRoomList room = rooms.get(selectedPosition);
        LiveRoomActivity.startAsViewer(context, room);
    }

    public Intent getSettingsIntent() {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, and the caller checks for that.
        return context.getPackageManager().getLaunchIntentForPackage("com.android.settings");
    }
}
