/*
 * Shows a four-page image guide in a ViewPager next to a profile editor for avatar, nickname and
 * gender, and keeps that profile in step with an account service. When the view is created it asks
 * for the user record of this device, and ResponseListener receives every AccountApi reply,
 * choosing a branch by the command string. UI work goes to the main thread through handler, either
 * by post or by MessageHandler messages. A new avatar goes from the source dialog to the camera or
 * the gallery, through onActivityResult and an optional crop, into extractBitmap on a worker pool,
 * and then to uploadAvatar. The guide ends when the last page is dragged with no page movement, or
 * when confirm is pressed.
 */
package com.valrirel.fangyan.act.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.DeviceUuidFactory;
import com.weldevel.base.utils.FileUtil;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.SdcardUtil;
import com.weldevel.base.utils.ThreadPoolManagerNormal;
import com.weldevel.base.utils.ThreadPoolManagerQuick;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.account.PhoneCheckActivity;
import com.valrirel.fangyan.activity.account.SelectPicDialog;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserAvatarResult;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.Map;

public class UserGuideFragmentBackup extends BaseFragment implements View.OnClickListener {
    private final String TAG = UserGuideFragmentBackup.class.getSimpleName();
    /**
     * Image-loader URIs for the guide pages. GuideAdapter takes its page count from this array's
     * length, so each added entry adds a page.
     */
    private static final String[] GUIDE_IMAGES = new String[]{
            "assets://guide0.png",
            "assets://guide1.png",
            "assets://guide2.png",
            "assets://guide3.png"
    };

    private GuideAdapter guideAdapter;

    private ViewPager pager;
    private CirclePageIndicator indicator;

    /**
     * Created in onCreateView, which binds it to the thread running that call. Every post and
     * sendMessage from worker threads and network replies needs it set first, so the first request
     * is sent only from onViewCreated.
     */
    private Handler handler;
    private AccountApi accountApi;
    private ResponseListener responseListener;

    /**
     * The camera writes its photo here. The same path goes to uploadAvatar and is decoded again,
     * then deleted, once an upload reply arrives.
     */
    private String photoPath;

    /**
     * Latest server record. Nickname edits and upload results are written into its data, and
     * confirm sends that data.
     */
    private UserInforResult userInfor;
    /**
     * Clone of the fetched record, used as the baseline when hasAccountChanged checks for edits.
     */
    private UserAccount userAccount;

    private Context appContext;
    private ImageView avatarView;
    private EditText nicknameEdit;
    private RadioButton maleButton;
    private RadioButton femaleButton;

    /**
     * Edge length in pixels for square crops, and the decode target used in extractBitmap.
     */
    private final int avatarSize = 128;

    /**
     * Both finish paths skip this callback when it is null; the swipe path then also skips opening
     * PhoneCheckActivity.
     */
    private OnFinishGuideListener onFinishGuideListener;

    public static interface OnFinishGuideListener {
        void onGuideFinished();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();

        View inlfated = inflater.inflate(R.layout.user_guide, null);
        guideAdapter = new GuideAdapter();
        pager = (ViewPager) inlfated.findViewById(R.id.pager);
        pager.setAdapter(guideAdapter);
        // Keeps pages up to two away from the current one alive. With four pages, from page 1 or 2
        // every page stays instantiated.
        pager.setOffscreenPageLimit(2);


        indicator = (CirclePageIndicator) inlfated.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Registered on the indicator, not the pager, because the indicator takes over the pager's
        // page events once bound by setViewPager and forwards them here.
        indicator.setOnPageChangeListener(pageChangeListener);

        Log.v(TAG, "onCreateView");
        handler = new MessageHandler();
        accountApi = new AccountApi(appContext);
        responseListener = new ResponseListener();
        photoPath = SdcardUtil.getSDPath() + "/user_take_pic.jpg";

        return inlfated;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String deviceUuid = getDeviceUuid2();
        fetchUserInfo(deviceUuid);
    }

    /**
     * The device identifier is the key used to look up this user's record.
     */
    private String getDeviceUuid2() {
        return new DeviceUuidFactory(getActivity().getApplicationContext()).getDeviceUuid();
    }

    private void startPhoneCheck(){
        startActivity(new Intent(appContext, PhoneCheckActivity.class));
    }


    /**
     * The reply comes back to ResponseListener under MODIFY_USER_INFO.
     */
    private void updateAccount(UserAccount newPswd) {
        accountApi.updateAccount(responseListener, appContext, newPswd);
    }

    /**
     * Downloads on the normal pool and sets the image on the main thread through handler. A null
     * or empty url does nothing, and any exception is printed and dropped.
     */
    private void loadAvatarFromUrl(final String url) {
        ThreadPoolManagerNormal.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (url == null || url.length() == 0) {
                    } else {
                        final Bitmap bitmap = BitmapUtils.createBitmapFromUrl(url);
                        if (bitmap != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    avatarView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchUserInfo(String deviceUuid) {
        accountApi.getUserInfo(responseListener, appContext, deviceUuid);
    }


    /**
     * Asks a camera app to write the photo to photoPath. The result comes back as REQUEST_CAMERA
     * and is then cropped by cropPhoto. A missing camera app makes startActivityForResult throw;
     * that is caught here and a toast is shown.
     */
    private void startCamera() {
        Log.v(TAG, "redirectSelectCamera");
        try {
            File out = new File(photoPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(appContext, "未找到照相机", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The picker is asked for a 1:1 crop of avatarSize pixels, returned inline through
     * return-data. Its result uses REQUEST_CROP directly, so it skips the camera and crop steps.
     */
    private void startGallery() {
        Log.v(TAG, "redirectSelectPhotos");
        try {
            Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
            innerIntent.setType("image/*");
            innerIntent.putExtra("crop", "true");
            innerIntent.putExtra("aspectX", 1);
            innerIntent.putExtra("aspectY", 1);
            innerIntent.putExtra("outputX", avatarSize);
            innerIntent.putExtra("outputY", avatarSize);
            innerIntent.putExtra("return-data", true);
            startActivityForResult(innerIntent, REQUEST_CROP);
        } catch (Exception e) {
            Toast.makeText(appContext, "未找到相册", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_CROP:
                handleCropResult(data);
                break;

            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    cropPhoto();
                }
                break;
        }
    }

    /**
     * Crops the camera file into a square. It reuses REQUEST_CROP, so camera and gallery results
     * meet in handleCropResult.
     */
    protected void cropPhoto() {
        try {
            File out = new File(photoPath);
            Intent innerIntent = new Intent("com.android.camera.action.CROP");
            innerIntent.setDataAndType(Uri.fromFile(out), "image/*");
            innerIntent.putExtra("crop", "true");
            innerIntent.putExtra("aspectX", 1);
            innerIntent.putExtra("aspectY", 1);
            innerIntent.putExtra("outputX", avatarSize);
            innerIntent.putExtra("outputY", avatarSize);
            innerIntent.putExtra("return-data", true);
            startActivityForResult(innerIntent, REQUEST_CROP);
        } catch (Exception e) {
            Toast.makeText(appContext, "", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes on the quick pool, then starts the upload back on the handler thread. A null bitmap
     * ends the flow without any message.
     */
    private void handleCropResult(final Intent intent) {
        ThreadPoolManagerQuick.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = extractBitmap(intent);
                if (bitmap != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadAvatarBitmap(bitmap);
                        }
                    });
                }

            }
        });
    }

    /**
     * Recreates accountApi if it is missing. photoPath is sent along with the bitmap.
     */
    private void uploadAvatarBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (accountApi == null) {
                accountApi = new AccountApi(appContext);
            }
            accountApi.uploadAvatar(responseListener, appContext, photoPath, bitmap);
        }
    }

    /**
     * First tries the inline "data" extra, which return-data asks for. Otherwise it falls back to
     * the intent's Uri: content and file schemes are decoded through the context, and any other
     * Uri is read as a file path string. Both decode to avatarSize in ARGB_4444, and decode errors
     * leave the result null.
     */
    private Bitmap extractBitmap(Intent intent) {
        Bitmap bitmap = null;
        if (intent == null) {
            // no op
        } else {
            bitmap = intent.getParcelableExtra("data");
            if (bitmap == null) {
                Uri imageUri = intent.getData();
                if (imageUri == null) {
                    // no op
                } else {
                    String scheme = imageUri.getScheme();
                    try {
                        if ("content".equals(scheme) || "file".equals(scheme)) {
                            bitmap = BitmapUtils.getBmpFromUri(appContext, imageUri, avatarSize, Bitmap.Config.ARGB_4444, true, true, false);
                        } else {
                            bitmap = BitmapUtils.getBmpFromFile(imageUri.toString(), avatarSize, Bitmap.Config.ARGB_4444, true, true);
                        }
                    } catch (Exception e) {
                        // no op
                    }
                    if (bitmap == null) {
                        // no op
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Dialog index SELECT_CAMERA opens the camera and SELECT_PHOTOS opens the gallery; any other
     * index does nothing.
     */
    private void showPhotoSourceDialog() {
        SelectPicDialog dialog = new SelectPicDialog(getActivity());
        dialog.setOnSelectPicListener(new SelectPicDialog.OnSelectPicListener() {

            @Override
            public void onSelectPicClick(int index) {
                switch (index) {
                    case SelectPicDialog.SELECT_CAMERA:
                        startCamera();
                        break;
                    case SelectPicDialog.SELECT_PHOTOS:
                        startGallery();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * One listener serves every AccountApi call made by this fragment. Replies are told apart by
     * command, and UI changes are routed through handler.
     */
    class ResponseListener implements OnRequestListener {

        @Override
        public void onResponse(String command, final int retCode, final Object data, int id, Request req,
                               Map<String, String> params) {
            // On a successful upload it stores the new URL in userInfor, decodes the local photo
            // again at the avatar view's width, and sends it as MSG_ID_UPLOAD_AVATAR_RESULT.
            if (AppNetConfig.UPLOAD_AVATAR.equals(command)) {
                if (retCode == 1 && data != null) {
                    UserAvatarResult result = (UserAvatarResult) data;
                    if (!result.ok) {
                        showToast("上传头像失败 resean : " + result.reason);
                    } else {
                        if (data instanceof String) {
                            showToast(data.toString());
                        } else {
                            if (result.data.url != null) {
                                userInfor.data.avatar = result.data.url;
                            }

                            Bitmap bitmap = null;
                            try {
                                bitmap = BitmapUtils.getBmpFromFile(photoPath, avatarView.getWidth(), Bitmap.Config.ARGB_8888);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Message msg = new Message();
                            msg.what = MSG_ID_UPLOAD_AVATAR_RESULT;
                            msg.obj = bitmap;
                            handler.sendMessage(msg);
                        }
                    }
                    // Runs after the decode above, so the file is read before it is removed. The
                    // file is deleted whether result.ok is true or false.
                    FileUtil.deleteFile(photoPath);
                } else {
                    showToast("上传头像失败");
                }

            } else if (AppNetConfig.MODIFY_USER_INFO.equals(command)) {
                // On success the payload is passed on as MSG_ID_MODIFY_USERINFO_RESULT2, which
                // applyUserInfor handles. Otherwise result.ok chooses between the FAILED and OK
                // message ids.
                if (retCode == 1 && data != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = MSG_ID_MODIFY_USERINFO_RESULT2;
                            msg.obj = data;
                            handler.sendMessage(msg);


                        }
                    });
                } else {
                    UserInforResult result = (UserInforResult) data;

                    if (result == null || !result.ok) {
                        showToast("修改用户信息失败 resean ： " + (result == null ? "数据为空" : result.reason));
                        handler.sendEmptyMessage(MSG_ID_MODIFY_USERINFO_FAILED);
                    } else {
                        handler.sendEmptyMessage(MSG_ID_MODIFY_USERINFO_OK);
                    }
                }

            } else if (AppNetConfig.GET_USER_INFO.equals(command)) {
                // A String payload is treated as error text and shown instead of being cast.
                if (data instanceof String) {
                    showToast("修改用户信息失败 resean ： " + data);
                } else {
                    final UserInforResult result = (UserInforResult) data;
                    if (retCode == 1 && data != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On the main thread, stores the record, clones the baseline and
                                // publishes it to AppGlobalInfor, then notifies login listeners.
                                userInfor = result;
                                userAccount = userInfor.data.clone();

                                AppGlobalInfor.sUserAccount = result.data;
                                AppGlobalInfor.sInfor.userId = result.data.user_id;
                                AppGlobalInfor.sInfor.avatar = result.data.avatar;
                                if (result.data.gender != null) {
                                    // A gender equal to GENDER_MALE gives sex 0 and any other
                                    // non-null value gives 1; a null gender leaves sex unchanged.
                                    AppGlobalInfor.sInfor.sex = UserAccount.GENDER_MALE.equals(result.data.gender ) ? 0 : 1 ;
                                }

                                MessageImp.getInstance().notifyUserLogin(AppGlobalInfor.sInfor);

                                // The widgets are filled only when the nickname field exists. Any
                                // gender that is not male, including null, checks the female
                                // button.
                                if (nicknameEdit != null) {
                                    if (result.data.nick != null) {
                                        nicknameEdit.setText(result.data.nick);
                                    }

                                    if (UserAccount.GENDER_MALE.equals(result.data.gender)){
                                        maleButton.setChecked(true);
                                    }else {
                                        femaleButton.setChecked(true);
                                    }

                                    if (result.data.avatar != null) {
                                        loadAvatarFromUrl(result.data.avatar);
                                    }
                                }
                            }
                        });
                    } else {
                        showToast("修改用户信息失败 resean ： " + (result == null ? "数据为空" : result.reason));
                    }
                }

            } else if (AppNetConfig.CREATE_RANDOM_USER.equals(command)) {
                // userInfor must already hold a record from GET_USER_INFO, because its avatar and
                // nick are overwritten in place.
                final UserInforResult result = (UserInforResult) data;
                if (retCode == 1 && data != null) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            userInfor.data.avatar = result.data.avatar;
                            userInfor.data.nick = result.data.nick;

                            if (nicknameEdit != null) {
                                nicknameEdit.setText(result.data.nick);
                                loadAvatarFromUrl(result.data.avatar);
                            }
                        }
                    });
                } else {
                    showToast("生成随机用户失败 : " + (result == null ? "数据为空" : result.reason));
                }
            }
        }
    }

    /**
     * One page per GUIDE_IMAGES entry, each inflated fresh and added to the pager. The inflated
     * view is itself the page key, which is why isViewFromObject compares identity.
     */
    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GUIDE_IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(View parent, int position) {

            View itemView;
            Log.i(TAG, "instantiateItem position:" + position);
            itemView = getLayoutInflater(null).inflate(R.layout.user_guide_item, null);
            ImageView view = (ImageView) itemView.findViewById(R.id.image_guide);
            // The image loader resolves the assets URI and loads the picture asynchronously into
            // the page.
            FangYanApplication.getImageLoader(parent.getContext()).displayImage(GUIDE_IMAGES[position], view);

            ((ViewPager) parent).addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Detects a drag past the last page. On the last page there is no next page, so onPageScrolled
     * keeps reporting 0 pixels. Example: on page 3 of 4, a swipe left leaves the total at 0, and
     * the idle state then ends the guide. A swipe right toward page 2 adds positive pixels, so
     * nothing happens.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        int totalScrollPixels = 0;
        int selectedPosition = 0;

        @Override
        public void onPageSelected(int position) {
            Log.i(TAG, "OnPageChangeListener onPageSelected position = " + position);
            selectedPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.i(TAG, "OnPageChangeListener onPageScrolled position = " + position + "  positionOffset = " + positionOffset + "  positionOffsetPixels = " + positionOffsetPixels);
            totalScrollPixels += positionOffsetPixels;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.i(TAG, "OnPageChangeListener onPageScrollStateChanged state = " + state);
            // 滑动到最后一页，且手指滑动方向向左，goto Register Page
            if (selectedPosition == guideAdapter.getCount() - 1 && totalScrollPixels == 0 && state == 0) {


                Log.e(TAG, "OnPageChangeListener onPageScrollStateChanged goto register page !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                if (onFinishGuideListener != null) {
                    startPhoneCheck();
                    onFinishGuideListener.onGuideFinished();
                }
            }
            // Reset on every state change, so the total covers only the scroll callbacks since the
            // last change.
            totalScrollPixels = 0;
        }
    };

    /**
     * The camera result goes on to cropping, and both crop sources return under REQUEST_CROP.
     */
    private final int REQUEST_CROP = 100;
    private final int REQUEST_CAMERA = 101;

    /**
     * The random-create button asks for a random user with the device id and the chosen gender.
     * Confirm sends userInfor.data only if it differs from the baseline, then finishes without
     * waiting for the reply.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_register_random_create_bt:
                String uuid = new DeviceUuidFactory(getActivity()).getDeviceUuid();
                registerWithCredentials(uuid, getSelectedGender());
                break;
            case R.id.id_register_portrait:
                showPhotoSourceDialog();
                break;
            case R.id.id_register_edit_nickname_bt:
                toggleNicknameEdit();
                break;
            case R.id.id_register_gender_male:
                Log.i(TAG, "onClick");
                break;
            case R.id.id_register_gender_female:
                Log.i(TAG, "onClick");
                break;
            case R.id.id_register_confirm_bt:
                Log.i(TAG, "onClick");
                if (hasAccountChanged()) {
                    updateAccount(userInfor.data);
                }

                if (onFinishGuideListener != null) {
                    onFinishGuideListener.onGuideFinished();
                }
                break;
        }
    }

    /**
     * Returns female whenever the male button is unchecked, including when neither button is
     * checked.
     */
    private String getSelectedGender() {
        return maleButton.isChecked() ? UserAccount.GENDER_MALE : UserAccount.GENDER_FEMALE;
    }

    /**
     * onClick passes the device id and the selected gender in these two parameters. The reply
     * arrives under CREATE_RANDOM_USER.
     */
    private void registerWithCredentials(String newName, String newPswd) {
        accountApi.createRandomUser(responseListener, appContext, newName, newPswd);
    }

    /**
     * Enabling makes the field focusable and left-aligned, opens the keyboard and selects all the
     * text. Disabling blocks input, centres the text and hides the keyboard.
     */
    private void toggleNicknameEdit(){
        if (nicknameEdit != null){
            // 切换 编辑状态
            nicknameEdit.setEnabled(!nicknameEdit.isEnabled());

            if (nicknameEdit.isEnabled()){
                nicknameEdit.setFocusable(true);
                nicknameEdit.setFocusableInTouchMode(true);
                nicknameEdit.requestFocus();

                nicknameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
                nicknameEdit.setGravity(Gravity.LEFT);
                InputMethodManager inputMethodManager = (InputMethodManager) nicknameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput toggles rather than shows, so a keyboard that is already visible
                // is hidden by this call.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                nicknameEdit.selectAll();
            }else{
                nicknameEdit.setRawInputType(InputType.TYPE_NULL);
                nicknameEdit.setGravity(Gravity.CENTER);
                nicknameEdit.setFocusable(false);
                nicknameEdit.setFocusableInTouchMode(false);

                InputMethodManager inputMethodManager = (InputMethodManager) nicknameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    /**
     * Stays false until GET_USER_INFO has filled both fields, and depends on UserAccount.equals.
     */
    private boolean hasAccountChanged() {
        return userAccount != null && userInfor != null && !userAccount.equals(userInfor.data);
    }

    private final int MSG_ID_MODIFY_USERINFO_OK = 3;
    private final int MSG_ID_MODIFY_USERINFO_FAILED = 4;
    private final int MSG_ID_RESERVED = 5;
    private final int MSG_ID_UPLOAD_AVATAR_RESULT = 6;
    private final int MSG_ID_MODIFY_USERINFO_RESULT2 = 7;

    /**
     * Copies each text change into userInfor.data.nick so that confirm sees the edit. This needs
     * userInfor to be loaded already.
     */
    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (nicknameEdit != null) {
                userInfor.data.nick = nicknameEdit.getText().toString();
            }
        }
    };

    /**
     * Created with the default constructor, so it runs on the looper of the thread that built it
     * in onCreateView.
     */
    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_UPLOAD_AVATAR_RESULT:
                    if (msg.obj == null) {
                        showAvatar(null);
                    } else {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        showAvatar(bitmap);
                    }

                    break;
                case MSG_ID_MODIFY_USERINFO_RESULT2:
                    applyUserInfor((UserInforResult) msg.obj);
                    break;
            }
        }
    }

    /**
     * Replaces userInfor but keeps the userAccount baseline, so later change checks still compare
     * against the first fetch.
     */
    private void applyUserInfor(UserInforResult result) {
        this.userInfor = result;

        if (nicknameEdit != null) {
            if (result.data.nick != null) {
                nicknameEdit.setText(result.data.nick);
            }
            if (result.data.avatar != null){
                loadAvatarFromUrl(result.data.avatar);
            }
        }
    }

    /**
     * Posts through handler so it can be called from any thread; a null message is ignored.
     */
    private void showToast(String msg) {
        if (msg != null) {
            final String msg1 = msg;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg1, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The success toast appears even when the bitmap is null, because the upload itself succeeded.
     */
    private void showAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
        showToast("头像更新成功");
    }
}
