/*
 * Binds a list of live rooms to a list view, one row per room, with cover image, viewer count,
 * lock icon, name, room number and creator avatar. Tapping a row's cover runs a chain of checks.
 * The user must have a bound phone, a camera must open, and the user must agree once to camera
 * use, a choice kept in the "setting" preferences. Then joinRoom either shows an error dialog
 * built from the last CanStartResult or opens the room as a viewer. Every dialog reports back
 * through dialogCallback, keyed by the dialog-type integers, which also clears the flags that stop
 * a dialog from being stacked twice. Image views cancel their load when they leave the window and
 * reload from their tag when they return, through one static listener shared by all rows.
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
import com.valrirel.fangyan.act.AccountActivity;
import com.valrirel.fangyan.act.dialog.SecondCheckPhoneDialog;
import com.valrirel.fangyan.act.dialog.SettingViewDialog;
import com.valrirel.fangyan.act.model.CanStartResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomList;
import com.valrirel.fangyan.act.view.AvatarView;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.activity.shooting.LiveRoomActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class LiveRoomAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final String TAG = LiveRoomAdapter.class.getSimpleName();
    private Context context;
    private List<LiveRoomList> rooms;
    /**
     * Both decode configs use RGB_565, which stores 2 bytes per pixel instead of the 4 of
     * ARGB_8888, halving bitmap memory at the cost of alpha.
     */
    private static final BitmapFactory.Options headDecodeOptions = new BitmapFactory.Options();
    private static final BitmapFactory.Options coverDecodeOptions = new BitmapFactory.Options();
    private static final DisplayImageOptions headImageOptions;
    private static final DisplayImageOptions coverImageOptions;
    private static final DisplayImageOptions defaultImageOptions;
    private static final View.OnAttachStateChangeListener imageAttachListener;
    /**
     * Static, so one value is shared by every adapter instance; the constructor reloads it from
     * preferences and the open-camera dialog sets it to true.
     */
    private static boolean allowCamera = false;
    private SPUtils prefs;
    /**
     * Compared with canStartResult.code in joinRoom; a match on a room without a password turns
     * the join into an error dialog.
     */
    final int requestCode = 3001;
    /**
     * Written by ViewHolder.onClick and read later by joinRoom, which may run after a dialog
     * closes, so it must hold the tapped row until then.
     */
    private int selectedPosition;
    private int clickedViewId;
    /**
     * Each type is handed to SettingViewDialog and passed back unchanged to dialogCallback, which
     * uses it to tell the dialogs apart.
     */
    int noneType = -1, allowCameraDialogType = 1, openCameraDialogType = 2, errorDialogType = 3;
    /**
     * Set when a dialog is shown and cleared by either of its buttons, so a second tap while it is
     * up does not open another one.
     */
    boolean allowCameraDialogShowing = false, openCameraDialogShowing = false;
    private List<List<LiveRoomList>> roomGroups;
    /**
     * Set in onClick only when the camera check passes; joinRoom reads its need_passwd to decide
     * whether canStartResult applies.
     */
    LiveRoomList selectedRoom;
    /**
     * Supplied from outside through setCanStartResult; while null, joinRoom always starts the room
     * as a viewer.
     */
    private CanStartResult canStartResult;

    static {
        headDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        coverDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Head images wait 300 ms before loading, are cached in memory and on disk, and use a 360
        // px corner radius, which rounds any image up to 720 px across into a circle.
        headImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.video_item_head_img)
                .showImageForEmptyUri(R.drawable.video_item_head_img).showImageOnFail(R.drawable.video_item_head_img)
                .delayBeforeLoading(300).decodingOptions(headDecodeOptions).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360)).build();
        // Cover images share the head settings but have a 6 px corner radius and the default
        // live-room drawable for loading, empty and failed states.
        coverImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaut_liveroom)
                .showImageForEmptyUri(R.drawable.defaut_liveroom).showImageOnFail(R.drawable.defaut_liveroom)
                .delayBeforeLoading(300).decodingOptions(coverDecodeOptions).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
        defaultImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.video_item_moren)
                .showImageForEmptyUri(R.drawable.video_item_moren).showImageOnFail(R.drawable.video_item_moren)
                .delayBeforeLoading(300).decodingOptions(coverDecodeOptions).cacheInMemory(true).cacheOnDisk(true)
                .build();
        // Cancels loading when an image leaves the window and reloads it from its tag when it comes back
        imageAttachListener = new View.OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Only the five listed ids are handled. Any other ImageView passes through
                // unchanged.
                if (v instanceof ImageView) {
                    // Each branch picks the placeholder that matches the image's role: a head
                    // drawable for avatars, a video drawable for video thumbnails, the live-room
                    // drawable for the cover.
                    if (R.id.iv_head_img == v.getId()) {
                        resetImageView((ImageView) v, R.drawable.video_item_head_img);
                    } else if (R.id.iv_video_img == v.getId()) {
                        resetImageView((ImageView) v, R.drawable.video_item_moren);
                    } else if (R.id.iv_video_img1 == v.getId()) {
                        resetImageView((ImageView) v, R.drawable.video_item_moren);
                    } else if (R.id.iv_video_img2 == v.getId()) {
                        resetImageView((ImageView) v, R.drawable.video_item_moren);
                    } else if (R.id.iv_liveroom_cover == v.getId()) {
                        resetImageView((ImageView) v, R.drawable.defaut_liveroom);
                    }
                }
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                // The URL comes from the view's tag, which getView sets before the first load, so
                // a reattached view shows the same image again, usually from the memory cache. A
                // null tag reaches the loader as an empty URI and shows the empty-URI drawable.
                if (v instanceof ImageView) {
                    if (R.id.iv_head_img == v.getId()) {
                        loadImage((ImageView) v, (String) v.getTag(), headImageOptions);
                    } else if (R.id.iv_video_img == v.getId()) {
                        loadImage((ImageView) v, (String) v.getTag(), coverImageOptions);
                    } else if (R.id.iv_video_img1 == v.getId()) {
                        loadImage((ImageView) v, (String) v.getTag(), coverImageOptions);
                    } else if (R.id.iv_video_img2 == v.getId()) {
                        loadImage((ImageView) v, (String) v.getTag(), coverImageOptions);
                    } else if (R.id.iv_liveroom_cover == v.getId()) {
                        loadImage((ImageView) v, (String) v.getTag(), coverImageOptions);
                    }
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        // position indexes rooms, matching getCount, so this returns a single room.
        return rooms.get(position);
    }

    /**
     * Reads the stored camera consent, default false, into the static allowCamera, so building a
     * new adapter resets the value that every instance sees.
     */
    public LiveRoomAdapter(Context context, List<LiveRoomList> rooms) {
        this.context = context;
        this.rooms = rooms;
        prefs = new SPUtils("setting", context);
        allowCamera = (boolean) prefs.get("liveroom_allow_camera", Boolean.valueOf(false));
    }

    /**
     * Probes the camera by opening the default one and releasing it at once. Camera.open returns
     * null when there is no back-facing camera, and any exception (camera busy, permission
     * refused) also yields false.
     */
    public boolean isCameraAvailable() {
        boolean available = false;
        try {
            Camera camera = Camera.open();
            if (camera != null) {
                available = true;
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then asks the list view to rebind its
     * visible rows.
     */
    public void updateRooms(List<LiveRoomList> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    public List<LiveRoomList> getRoomGroup(int groupPosition) {
        return roomGroups.get(groupPosition);
    }

    /**
     * The id is just the position, so ids are not stable when the list is replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row looks up its views, hooks up clicks and registers the attach listener once; a
        // recycled row takes its holder from the tag, so no listener is added twice.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the layout parameters of the layout's root
            // element.
            convertView = LayoutInflater.from(context).inflate(R.layout.liveroom_adapter, null);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.ry_video);
            holder.smallLayout = (LinearLayout) convertView.findViewById(R.id.ry_small);
            holder.video1Layout = (RelativeLayout) convertView.findViewById(R.id.ry_video1);
            holder.video2Layout = (RelativeLayout) convertView.findViewById(R.id.ry_video2);
            holder.loadingView = (NoDataLoadingView) convertView
                    .findViewById(R.id.view_no_data_loading);
            holder.coverImage = (ImageView) convertView
                    .findViewById(R.id.iv_liveroom_cover);
            holder.peopleIcon = (ImageView) convertView.findViewById(R.id.iv_peoples);
            holder.peopleCountText = (TextView) convertView.findViewById(R.id.tv_people_count);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock);
            holder.roomNameButton = (Button) convertView.findViewById(R.id.btn_liveroom_name);
            holder.roomNoButton = (Button) convertView.findViewById(R.id.btn_liveroom_no);
            holder.creatorAvatar = (AvatarView) convertView.findViewById(R.id.creater_head);
            holder.coverImage1 = (ImageView) convertView
                    .findViewById(R.id.iv_liveroom_cover1);
            holder.peopleIcon1 = (ImageView) convertView.findViewById(R.id.iv_peoples1);
            holder.peopleCountText1 = (TextView) convertView.findViewById(R.id.tv_people_count1);
            holder.lockIcon1 = (ImageView) convertView.findViewById(R.id.iv_lock1);
            holder.roomNameButton1 = (Button) convertView.findViewById(R.id.btn_liveroom_name1);
            holder.coverImage2 = (ImageView) convertView
                    .findViewById(R.id.iv_liveroom_cover2);
            holder.peopleIcon2 = (ImageView) convertView.findViewById(R.id.iv_peoples2);
            holder.peopleCountText2 = (TextView) convertView.findViewById(R.id.tv_people_count2);
            holder.lockIcon2 = (ImageView) convertView.findViewById(R.id.iv_lock2);
            holder.roomNameButton2 = (Button) convertView.findViewById(R.id.btn_liveroom_name2);

            // The holder itself is the click listener and reads its own position field, which
            // every bind rewrites, so a recycled row always acts on the room it currently shows.
            holder.coverImage.setOnClickListener(holder);
            holder.coverImage1.setOnClickListener(holder);
            holder.coverImage2.setOnClickListener(holder);
            convertView.setTag(holder);
            holder.coverImage.addOnAttachStateChangeListener(imageAttachListener);
            holder.coverImage1.addOnAttachStateChangeListener(imageAttachListener);
            holder.coverImage2.addOnAttachStateChangeListener(imageAttachListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A list holding a single null entry is the loading marker: the loading view is shown and
        // the room layout hidden.
        final LiveRoomList room = rooms.get(position);
        holder.position = position;
        if (rooms.size() == 1 && room == null) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);
        } else {
            holder.videoLayout.setVisibility(View.VISIBLE);
            // The small layout stays hidden for every real room; the second and third cover views
            // are looked up but not bound here.
            holder.smallLayout.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);

            // The tag is set before loading so the attach listener can reload this exact URL after
            // the row scrolls back in.
            holder.coverImage.setTag(room.pic_url);
            loadImage(holder.coverImage, room.pic_url, coverImageOptions);
            holder.peopleIcon.setImageResource(R.drawable.ic_liveroom_peoples_large);
            // Appending "" turns the count into text, so a numeric count never reaches the
            // setText(int) overload, which treats its argument as a resource id.
            holder.peopleCountText.setText(room.user_count + "");

            // The lock is made visible first because a recycled row may have hidden it.
            // need_passwd 1 with user_enter 0 shows a closed lock, need_passwd 1 with user_enter 1
            // an open one, and any other pair hides it.
            holder.lockIcon.setVisibility(View.VISIBLE);
            if (room.need_passwd == 1 && room.user_enter == 0) {
                holder.lockIcon.setImageResource(R.drawable.ic_liveroom_lock_large);
            } else if (room.need_passwd == 1 && room.user_enter == 1) {
                holder.lockIcon.setImageResource(R.drawable.ic_liveroom_unlock_large);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            holder.roomNameButton.setText(room.room_name);
            String prefix = context.getResources().getText(R.string.live_room_no_pre).toString();
            holder.roomNoButton.setText(prefix + room.rid);
            holder.creatorAvatar.setAvatar(room.create_avatar);
            // A fresh listener on each bind captures this row's room, so tapping the avatar opens
            // the creator of the room shown now, not of an earlier bind.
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

    /**
     * Holds the views of one row and handles cover taps; as an inner class it reads and writes the
     * adapter's selection and dialog state directly.
     */
    class ViewHolder implements View.OnClickListener {
        ImageView coverImage;
        ImageView peopleIcon;
        TextView peopleCountText;
        ImageView lockIcon;
        Button roomNameButton;
        Button roomNoButton;
        AvatarView creatorAvatar;
        ImageView coverImage1;
        ImageView peopleIcon1;
        TextView peopleCountText1;
        ImageView lockIcon1;
        Button roomNameButton1;
        ImageView coverImage2;
        ImageView peopleIcon2;
        TextView peopleCountText2;
        ImageView lockIcon2;
        Button roomNameButton2;
        RelativeLayout videoLayout;
        LinearLayout smallLayout;
        RelativeLayout video1Layout;
        RelativeLayout video2Layout;
        NoDataLoadingView loadingView;
        int position;

        @Override
        public void onClick(View v) {
            // Without a bound phone the check dialog opens and nothing about the tap is recorded.
            if (!FilterUtil.isBind()) {
                SecondCheckPhoneDialog phoneDialog = new SecondCheckPhoneDialog(context, true);
                phoneDialog.show();
                return;
            }
            // Position and view id are saved before any dialog, because joinRoom may run later
            // from the dialog callback.
            selectedPosition = position;
            clickedViewId = v.getId();
            // If no camera can be opened, the user is sent towards system settings instead, and
            // selectedRoom is left as it was.
            if (!isCameraAvailable()) {
                if (!allowCameraDialogShowing) {
                    showAllowCameraDialog();
                }
            } else {
                selectedRoom = rooms.get(selectedPosition);
                // Without stored consent the open-camera dialog asks first; its confirm button
                // stores consent and joins. With consent already stored the join happens at once.
                if (!allowCamera) {
                    if (!openCameraDialogShowing) {
                        showOpenCameraDialog();
                    }
                } else {
                    joinRoom();
                }
            }
        }
    }

    /**
     * Cancelling the display task keeps a late download from landing on a view that has left the
     * window, and the placeholder replaces the old bitmap.
     */
    private static void resetImageView(ImageView iv, int defaultRes) {
        ImageLoader imageLoader = FangYanApplication.getImageLoader(iv.getContext());
        imageLoader.cancelDisplayTask(iv);
        iv.setImageResource(defaultRes);
    }

    /**
     * Caching, placeholders and the rounded display all come from the options passed in.
     */
    private static void loadImage(ImageView iv, String url,
                                  DisplayImageOptions options) {
        ImageLoader imageLoader = FangYanApplication.getImageLoader(iv.getContext());
        imageLoader.displayImage(url, iv, options);
    }

    /**
     * The flag is set before showing and is cleared in dialogCallback by either button.
     */
    public void showOpenCameraDialog() {
        openCameraDialogShowing = true;
        SettingViewDialog dialog = new SettingViewDialog(context, false, openCameraDialogType);
        dialog.setTitleText(R.string.lr_can_opencamera);
        dialog.setButtonText(R.string.lr_cancel, R.string.lr_continue);
        dialog.setButtonListener(dialogCallback);
        dialog.show();
    }

    public void showAllowCameraDialog() {
        allowCameraDialogShowing = true;
        SettingViewDialog dialog = new SettingViewDialog(context, false, allowCameraDialogType);
        dialog.setTitleText(R.string.lr_set_allowcamera);
        dialog.setButtonText(R.string.lr_cancel, R.string.lr_set);
        dialog.setButtonListener(dialogCallback);
        dialog.show();
    }


    /**
     * The error dialog appears only when a room is selected, it has no password, and the last
     * result's code is 3001. For example, need_passwd 0 with code 3001 shows err.msg, while
     * need_passwd 1 goes straight to the room whatever the code.
     */
    public void joinRoom() {
        if (selectedRoom != null && selectedRoom.need_passwd == 0 && canStartResult != null
                && canStartResult.code == requestCode) {
            SettingViewDialog dialog = new SettingViewDialog(context, true, errorDialogType);
            dialog.setTitleText(canStartResult.err.msg);
            dialog.setButtonText(R.string.cancel, R.string.ok2);
            dialog.setButtonListener(dialogCallback);
            dialog.show();
        } else {
            // The room is taken again from selectedPosition, which onClick set together with
            // selectedRoom.
            LiveRoomList room = rooms.get(selectedPosition);
            LiveRoomActivity.startAsViewer(context, room);
        }
    }

    /**
     * Left buttons only clear the showing flag of their dialog; the error dialog's left button
     * does nothing here.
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
                // getLaunchIntentForPackage returns null when the settings package has no
                // launchable activity, hence the check before starting it.
                Intent settingsIntent = getSettingsIntent();
                if (settingsIntent != null) {
                    context.startActivity(settingsIntent);
                }
            } else if (type == openCameraDialogType) {
                // Consent is saved both in the static field and in preferences, then the join
                // continues with the selection saved in onClick.
                openCameraDialogShowing = false;
                allowCamera = true;
                prefs.put("liveroom_allow_camera", allowCamera);
                joinRoom();
            } else if (type == errorDialogType) {
                // Confirming the error dialog opens the account screen only if the phone is still
                // unbound; otherwise nothing happens.
                if (!FilterUtil.isBind()) {
                    CommonUtil.openActivity(context, AccountActivity.class);
                }
            }
        }
    };

    public Intent getSettingsIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(
                "com.android.settings");
    }

    /**
     * The result is read on the next joinRoom call, so it must be set before the user taps a room
     * for it to take effect.
     */
    public void setCanStartResult(CanStartResult canStartResult) {
        this.canStartResult = canStartResult;
    }
}
