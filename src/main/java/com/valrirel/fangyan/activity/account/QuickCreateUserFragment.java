/*
 * Runs the quick account-setup screen for the user identified by this device's hardware id. Once
 * its view exists, it loads the user's info. The user can then change gender, nickname and avatar,
 * or ask the server for a random user, and finally submit the edited account. Every server call
 * goes through AccountApi with one shared AccountResponseListener, which tells replies apart by
 * method URL and moves view work onto the MessageHandler's thread. userInfo is the shared record
 * that edits write into. The avatarUpdated and nicknameEdited flags stop random-user replies from
 * overwriting the user's own choices. An avatar goes from camera or gallery, through crop and
 * off-thread decoding, to upload.
 */
package com.valrirel.fangyan.activity.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.SdcardUtil;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserAvatarResult;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.io.File;
import java.util.Map;

public class QuickCreateUserFragment extends Fragment implements
        View.OnClickListener {

    private final String logTag = QuickCreateUserFragment.class
            .getSimpleName();

    private Context appContext;
    private View rootView;

    /**
     * Set in onCreateView to one fixed file on external storage. The camera writes here, cropPhoto
     * crops it, the upload sends it with the bitmap, the preview is re-read from it, and onDestroy
     * deletes it.
     */
    private String photoPath;

    /**
     * Side length in pixels asked of the crop activity for both width and height. It is also the
     * target size when extractBitmap must decode from a URI or path.
     */
    private final int outputSize = 128;

    // 如果true,服务器端随机生成的头像就不生效了。
    private boolean avatarUpdated = false;

    // 如果true,服务器端随机生成的名字就不生效了。
    private boolean nicknameEdited = false;

    /**
     * Null until a getUserInfo reply is applied. The gender listener, nickname watcher, Enter
     * handler and random-user reply all write into its data only once it is set.
     */
    private UserInforResult userInfo;
    /**
     * Clone of userInfo.data taken when info loads. isNicknameValid only checks that it is
     * non-null, so confirm works only after a successful load.
     */
    private UserAccount accountCopy;

    private ImageView portraitView;
    private EditText nicknameEdit;
    private TextView nicknameText;
    private ImageView editNicknameButton;
    private RadioGroup genderGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private ImageButton imageButton;

    /**
     * One listener serves every request, so replies are routed inside it by method URL rather than
     * per call.
     */
    private AccountResponseListener responseListener;

    private Handler handler;

    /**
     * Kept in a field so onDestroyView can detach and recycle it.
     */
    private Bitmap backgroundBitmap;

    // ///////////////////操作回调/////////////////////

    private final int cropRequestCode = 100;

    /**
     * onActivityResult routes on these codes. A camera result leads to cropPhoto, whose result
     * comes back under cropRequestCode, the same code a gallery pick uses.
     */
    private final int cameraRequestCode = 101;

    // ///////////////////消息处理/////////////////////

    private final int msgInfoSaved = 3;
    private final int msgInfoFailed = 4;
    private final int msgGenerateFailed = 5;
    /**
     * Carries the re-decoded avatar bitmap, or null if decoding failed, from the upload reply to
     * MessageHandler.
     */
    private final int msgAvatarUpdated = 6;
    /**
     * Carries a successful updateUserInfo payload. Handling it refreshes the nickname and
     * portrait, then finishes the host activity.
     */
    private final int msgUserInfoLoaded = 7;

    // ///////////////////消息处理/////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is used for API calls, toasts and asset loading, and it outlives
        // the fragment's activity.
        this.appContext = getActivity().getApplicationContext();
        // Each new photo overwrites the previous one at this single path.
        photoPath = SdcardUtil.getSDPath() + "/user_take_pic.jpg";

        responseListener = new AccountResponseListener();
        handler = new MessageHandler();
        // Keeps the keyboard hidden when the screen opens; only showNicknameEditor brings it up.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = getLayoutInflater(null).inflate(R.layout.user_register_guide_item, null);
        // background
        backgroundBitmap = BitmapUtils.loadBitmapFromAssets(appContext,
                "assets://memberinfo_bg.png");
        rootView.setBackground(new BitmapDrawable(backgroundBitmap));

        // click action
        rootView.findViewById(R.id.id_register_random_create_bt).setOnClickListener(
                this);
        rootView.findViewById(R.id.id_register_edit_nickname_bt).setOnClickListener(
                this);
        rootView.findViewById(R.id.id_register_gender_male)
                .setOnClickListener(this);
        // Each gender button is tagged with the other one. onClick only logs for them; selection
        // changes are handled by the RadioGroup listener below.
        rootView.findViewById(R.id.id_register_gender_male).setTag(
                rootView.findViewById(R.id.id_register_gender_female));
        rootView.findViewById(R.id.id_register_gender_female)
                .setOnClickListener(this);
        rootView.findViewById(R.id.id_register_gender_female).setTag(
                rootView.findViewById(R.id.id_register_gender_male));
        rootView.findViewById(R.id.id_register_confirm_bt).setOnClickListener(
                this);
        rootView.findViewById(R.id.id_register_portrait).setOnClickListener(this);

        // element view
        portraitView = (ImageView) rootView.findViewById(R.id.id_register_portrait);
        nicknameEdit = (EditText) rootView.findViewById(R.id.id_register_nickname);
        editNicknameButton = (ImageView) rootView.findViewById(R.id.id_register_edit_nickname_bt);
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        // Returning true consumes every editor action, so the IME action key does nothing here.
        // onEnterKey is the public hook for Enter key events.
        nicknameEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        return true;
                    }
                });
        maleRadio = (RadioButton) rootView.findViewById(R.id.id_register_gender_male);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.id_register_gender_female);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.id_register_gender_layout);
        // This also fires when a getUserInfo reply checks a different button than before. Applying
        // loaded info can therefore send an updateGender request too.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Before info loads, a change is neither stored nor sent.
                if (userInfo != null && userInfo.data != null) {
                    if (checkedId == R.id.id_register_gender_male) {
                        userInfo.data.gender = UserAccount.GENDER_MALE;
                        // currentGender reads the radio buttons, which already match checkedId at
                        // this point.
                        updateUser(DeviceUtils.getHardwareId(getActivity()),
                                currentGender());
                    } else if (checkedId == R.id.id_register_gender_female) {
                        userInfo.data.gender = UserAccount.GENDER_FEMALE;
                        updateUser(DeviceUtils.getHardwareId(getActivity()),
                                currentGender());
                    }
                }
            }
        });
        nicknameText = (TextView) rootView.findViewById(R.id.id_register_infor_nickname);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detached before recycling so the view never draws the recycled bitmap.
        rootView.setBackground(null);
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here, after the views exist, because the reply writes into them.
        fetchUserInfo(DeviceUtils.getHardwareId(getActivity()));
    }

    private TextWatcher nicknameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }


        @Override
        public void afterTextChanged(Editable s) {
            // Text typed before info loads stays only in the view until a later change or Enter
            // copies it.
            if (nicknameEdit != null && userInfo != null && userInfo.data != null) {
                userInfo.data.nick = nicknameEdit.getText().toString();
            }
        }
    };

    /**
     * Sends the same object userInfo.data, which already holds every edit from the watcher and the
     * gender listener.
     */
    private void submitAccount(UserAccount account) {
        AccountApi.updateAccount(responseListener, appContext, account);
    }

    private void loadPortrait(String url) {
        // Skips image loading once the activity is finishing.
        if (!getActivity().isFinishing()) {
            ImageLoaderProxy.getInstance().loadCircleImage(getActivity(),url,portraitView);
        }
    }

    private void fetchUserInfo(String user_id) {
        AccountApi.getUserInfo(responseListener, appContext, user_id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is only consulted for the camera. A crop result with no intent gives no
        // bitmap, so nothing is uploaded.
        switch (requestCode) {
            case cropRequestCode:
                handleCropResult(data);
                break;
            case cameraRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    cropPhoto();
                }
                break;
        }
    }

    /**
     * Asks an activity handling the CROP action to cut photoPath to a square outputSize image
     * (128x128). The image is returned in the result's data extra, which extractBitmap reads
     * first.
     */
    protected void cropPhoto() {
        try {
            File temp = new File(photoPath);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(temp), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputSize);
            intent.putExtra("outputY", outputSize);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            Toast.makeText(appContext, "", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decoding runs on the thread pool, and only the upload is posted back to the handler's
     * thread. When no bitmap is found, nothing happens.
     */
    private void handleCropResult(final Intent intent) {
        ThreadPoolProxy.getInstance().submit(new Runnable() {

            @Override
            public void run() {
                final Bitmap result = extractBitmap(intent);
                if (result != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            uploadAvatar(result);
                        }
                    });
                }
            }
        });
    }

    private void uploadAvatar(Bitmap result) {
        if (result != null) {
            AccountApi.uploadAvatar(responseListener, appContext, photoPath,
                    result);
        }
    }

    /**
     * First takes the small bitmap from the data extra. If it is absent, it decodes from the
     * result URI: content and file schemes go through getBmpFromUri, and any other URI string goes
     * to getBmpFromFile. Both decode at outputSize in ARGB_4444. Any decoding exception yields
     * null, so the caller skips the upload.
     */
    private Bitmap extractBitmap(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bitmap result = null;
        result = (Bitmap) intent.getParcelableExtra("data");
        if (result == null) {
            Uri uri = intent.getData();
            if (uri == null) {
                return null;
            }
            String scheme = uri.getScheme();
            try {
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                        || ContentResolver.SCHEME_FILE.equals(scheme)) {
                    result = BitmapUtils.getBmpFromUri(appContext, uri,
                            outputSize, Bitmap.Config.ARGB_4444, true, true,
                            false);
                } else {
                    String fileParth = uri.toString();
                    result = BitmapUtils.getBmpFromFile(fileParth, outputSize,
                            Bitmap.Config.ARGB_4444, true, true);
                }
            } catch (Exception e) {
                result = null;
            }
            if (result == null) {
                return null;
            }
        }
        return result;
    }

    /**
     * Camera leads to the capture-then-crop path. Album leads to a gallery pick that returns
     * straight to the crop handling.
     */
    private void showSelectPicDialog() {
        SelectPicDialog dialog = new SelectPicDialog(getActivity());
        dialog.setOnSelectPicListener(new SelectPicDialog.OnSelectPicListener() {

            @Override
            public void onSelectPicClick(int tag) {
                switch (tag) {
                    case SelectPicDialog.SELECT_CAMERA:// 照相
                        takePhoto();
                        break;
                    case SelectPicDialog.SELECT_PHOTOS:// 相册
                        pickPhoto();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * The camera writes a full-size photo to photoPath. On RESULT_OK only that file is used, by
     * cropPhoto, and the result intent is ignored.
     */
    private void takePhoto() {
        Log.v(logTag, "redirectSelectCamera");
        try {
            File temp = new File(photoPath);
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,
                    null);
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
            startActivityForResult(photoIntent, cameraRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(appContext, "未找到照相机", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the same crop extras to the picker. Its result skips cropPhoto and goes directly to
     * handleCropResult under cropRequestCode.
     */
    private void pickPhoto() {
        Log.v(logTag, "redirectSelectPhotos");
        try {
            Intent photoPickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
            photoPickIntent.setType("image/*");
            photoPickIntent.putExtra("crop", "true");
            photoPickIntent.putExtra("aspectX", 1);
            photoPickIntent.putExtra("aspectY", 1);
            photoPickIntent.putExtra("outputX", outputSize);
            photoPickIntent.putExtra("outputY", outputSize);
            photoPickIntent.putExtra("return-data", true);
            startActivityForResult(photoPickIntent, cropRequestCode);
        } catch (Exception e) {
            Toast.makeText(appContext, "未找到相册", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the hardware id and current gender through updateGender.
            case R.id.id_register_random_create_bt:
                updateUser(DeviceUtils.getHardwareId(getActivity()),
                        currentGender());
                break;
            case R.id.id_register_confirm_bt:
                Log.i(logTag, "onClick");
                // Needs loaded info (accountCopy set) and a nickname that is not blank after
                // trimming; for example, "  " is rejected.
                if (isNicknameValid()) {
                    submitAccount(userInfo.data);
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.check_toast_error_info),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_register_portrait:
                showSelectPicDialog();
                break;
            case R.id.id_register_edit_nickname_bt:
                showNicknameEditor();
                // Set as soon as the editor opens, even if the text is left unchanged, so later
                // random-user replies keep the current nickname.
                nicknameEdited = true;
                break;
            case R.id.id_register_gender_male:
                Log.i(logTag, "onClick");
                break;
            case R.id.id_register_gender_female:
                Log.i(logTag, "onClick");
                break;
        }
    }

    /**
     * Anything other than male checked, including neither button checked, counts as female.
     */
    private String currentGender() {
        return maleRadio.isChecked() ? UserAccount.GENDER_MALE
                : UserAccount.GENDER_FEMALE;
    }

    /**
     * Swaps the label and edit button for the EditText, focuses it and toggles the keyboard.
     * Setting the text to itself fires nicknameWatcher, which copies it into userInfo if info has
     * loaded.
     */
    private void showNicknameEditor() {
        if (nicknameEdit != null) {
            nicknameEdit.setText(nicknameEdit.getText());
            editNicknameButton.setVisibility(View.GONE);
            nicknameText.setVisibility(View.GONE);
            nicknameEdit.setVisibility(View.VISIBLE);
            nicknameEdit.setFocusable(true);
            nicknameEdit.setFocusableInTouchMode(true);
            nicknameEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) nicknameEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the temporary photo when the fragment is destroyed.
        FileUtil.deleteFile(photoPath);
    }

    /**
     * Reads the EditText rather than userInfo.data.nick; nicknameWatcher normally keeps the two
     * equal.
     */
    private boolean isNicknameValid() {
        return (accountCopy != null && userInfo != null
                && !"".equals(nicknameEdit.getText().toString().trim()));
    }

    /**
     * Posting to the handler lets this be called from any thread. A null message is ignored.
     */
    private void showToast(final String msg) {
        if (msg != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Routes each reply by its method URL. A reply counts as successful only when respCode is 1
     * and the payload is non-null.
     */
    class AccountResponseListener implements OnRequestListener {

        @Override
        public void onResponse(String method, int respCode, final Object payload,
                               int requestId, RequestParams params, Map<String, String> extParams) {
            // On success, stores the returned URL in userInfo and sets avatarUpdated so
            // random-user replies keep it. It then re-decodes photoPath at the portrait's width
            // for the preview. A decode failure still sends the message, with a null bitmap.
            if (AppNetConfig.uploadAvatarUrl.equals(method)) {
                if (respCode != 1 || payload == null) {
                    showToast("上传头像失败");
                    return;
                }
                UserAvatarResult result = (UserAvatarResult) payload;
                if (!result.ok) {
                    showToast("上传头像失败 resean : " + result.reason);
                    return;
                }
                if (payload instanceof String) {
                    showToast(payload.toString());
                    return;
                }
                if (result.data.url != null && userInfo != null && userInfo.data != null) {
                    userInfo.data.avatar = result.data.url;
                }
                avatarUpdated = true;
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtils.getBmpFromFile(photoPath,
                            portraitView.getWidth(), Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.what = msgAvatarUpdated;
                msg.obj = bitmap;
                handler.sendMessage(msg);

            } else if (AppNetConfig.updateUserInfoUrl.equals(method)) {
                // The post puts the message on the handler queue, where MessageHandler applies it
                // and finishes the activity.
                if (respCode == 1 && payload != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = msgUserInfoLoaded;
                            msg.obj = payload;
                            handler.sendMessage(msg);
                        }
                    });
                } else {
                    // Reached when respCode is not 1 or the payload is null. The payload's reason
                    // is shown, or the empty-data text when it is null.
                    UserInforResult result = (UserInforResult) payload;
                    if (result == null || !result.ok) {
                        showToast("修改用户信息失败 resean ： "
                                + (result == null ? "数据为空" : result.reason));
                        handler.sendEmptyMessage(msgInfoFailed);
                    } else {
                        handler.sendEmptyMessage(msgInfoSaved);
                    }
                }

            } else if (AppNetConfig.getUserInfoUrl.equals(method)) {
                // A String payload is shown as error text before any cast is tried.
                if (payload instanceof String) {
                    showToast("修改用户信息失败 resean ： " + payload);
                    return;
                }
                final UserInforResult result = (UserInforResult) payload;
                if (respCode != 1 || payload == null) {
                    showToast("修改用户信息失败 resean ： "
                            + (result == null ? "数据为空" : result.reason));
                } else {
                    // Applied on the handler's thread in this order: keep the reply as userInfo,
                    // clone its data into accountCopy, publish it in AppGlobalInfor, then fill
                    // nickname, gender and portrait. Because userInfo is set first, checking a
                    // radio button here passes the gender listener's guard.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            UserInforResult respData = (UserInforResult) payload;
                            userInfo = respData;
                            accountCopy = userInfo.data.clone();
                            AppGlobalInfor.sUserAccount = respData.data;
                            if (nicknameEdit != null) {
                                if (respData.data.nick != null) {
                                    nicknameEdit.setText(respData.data.nick);
                                    nicknameText.setText(respData.data.nick);
                                }
                                if (UserAccount.GENDER_MALE
                                        .equals(respData.data.gender)) {
                                    maleRadio.setChecked(true);
                                } else {
                                    femaleRadio.setChecked(true);
                                }
                                if (respData.data.avatar != null) {
                                    loadPortrait(respData.data.avatar);
                                }
                            }
                        }
                    });

                }

            } else if (AppNetConfig.randomUserUrl.equals(method)) {
                if (payload instanceof String) {
                    showToast("生成随机用户失败 : " + (String) payload);
                    return;
                }
                final UserInforResult result = (UserInforResult) payload;
                if (respCode != 1 || payload == null) {
                    showToast("生成随机用户失败 : "
                            + (result == null ? "数据为空" : result.reason));
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Nothing is taken before user info has loaded, as for a gender change.
                        if (userInfo == null || userInfo.data == null)
                            return;
                        // User choices win. After a successful upload only the nickname is
                        // replaced; after the editor was opened only the avatar is replaced.
                        if (!avatarUpdated)
                            userInfo.data.avatar = result.data.avatar;
                        if (!nicknameEdited)
                            userInfo.data.nick = result.data.nick;
                        // Shows the merged values, not just the reply's values.
                        if (nicknameEdit != null) {
                            nicknameEdit.setText(userInfo.data.nick);
                            nicknameText.setText(userInfo.data.nick);
                            loadPortrait(userInfo.data.avatar);
                        }
                    }
                });
            }
        }

    }

    /**
     * Created in onCreateView on the main thread, so its messages and posted runnables run there.
     * Any other message code falls to default.
     */
    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgAvatarUpdated:
                    Log.e("star", "HANDLER_ALTER_USER_HEAD_SUC : " + msg.obj);
                    if (msg.obj == null) {
                        onAvatarUploaded((Bitmap) null);
                    } else {
                        Bitmap srcBitmap = (Bitmap) msg.obj;
                        onAvatarUploaded(srcBitmap);
                    }
                    break;
                case msgUserInfoLoaded:
                    onUserInfoLoaded((UserInforResult) msg.obj);
                    // The screen closes right after a successful updateUserInfo reply is applied.
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null bitmap keeps the current image but still shows the success toast.
     */
    private void onAvatarUploaded(Bitmap bitmap) {
        if (bitmap != null) {
            portraitView.setImageBitmap(bitmap);
        }
        showToast("头像更新成功");
    }

    /**
     * Replaces userInfo with the reply but leaves accountCopy and the gender buttons as they were.
     */
    private void onUserInfoLoaded(UserInforResult respData) {
        userInfo = respData;
        if (nicknameEdit != null) {
            if (respData.data.nick != null) {
                nicknameEdit.setText(respData.data.nick);
                nicknameText.setText(respData.data.nick);
            }
            if (respData.data.avatar != null) {
                loadPortrait(respData.data.avatar);
            }
        }
    }

    /**
     * Public hook for key events. On Enter, it hides the keyboard, copies the typed nickname into
     * userInfo if loaded, and hides the editor again.
     */
    public void onEnterKey(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
            }
            if (userInfo != null && userInfo.data != null) {
                userInfo.data.nick = nicknameEdit.getText().toString();
            }
            // The net effect of these three calls is that the label is visible and the EditText is
            // gone.
            nicknameEdit.setVisibility(View.VISIBLE);
            nicknameText.setVisibility(View.VISIBLE);
            nicknameEdit.setVisibility(View.GONE);
        }
    }

    /**
     * The second argument goes to updateGender as the gender value.
     */
    private void updateUser(String user_id, String field) {
        AccountApi.updateGender(responseListener, appContext, user_id, field);
    }

}
