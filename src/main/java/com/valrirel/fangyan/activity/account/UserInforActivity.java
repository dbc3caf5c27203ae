/*
 * Shows and edits the signed-in user's profile (nickname, signature, gender, avatar, read-only
 * phone) and sends changes to the server through AccountApi. onCreate builds the views, clones the
 * global account into editAccount and fills the form; initViews also fires a user-info request
 * whose reply refills the form. All network replies come back through onResponse, which routes on
 * the request tag to the avatar, update or user-info handler. Saving validates the nickname,
 * copies the form into editAccount and posts it; on success the reply is written into the global
 * account and the screen closes. Avatar changes go from a photo dialog through onActivityResult
 * and a background crop to an upload.
 */
package com.valrirel.fangyan.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserAvatarResult;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.util.FileUtil;
import com.valrirel.fangyan.core.util.PermissionUtils;
import com.valrirel.fangyan.core.util.PhotoUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.valrirel.fangyan.widget.LengthFilter;

import java.io.File;
import java.util.Map;

public class UserInforActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, View.OnFocusChangeListener, OnRequestListener {

    private final static String TAG = UserInforActivity.class.getSimpleName();
    /**
     * Minimum width and height in pixels of a cropped avatar, also passed as the target size to
     * the photo and crop helpers.
     */
    private static final int AVATAR_SIZE = 500;
    private ImageView headImage;
    private EditText nickEdit;
    private TextView phoneText;
    private EditText signEdit;
    private ImageView saveView;
    private Button sexButton;
    /**
     * Working copy of the account that the form edits, so the global account stays unchanged until
     * the server confirms a save.
     */
    private UserAccount editAccount;
    /**
     * Set by text edits and gender toggles; cleared only by fillForm. It decides whether Back asks
     * about saving first.
     */
    private boolean modified;
    private ConfirmDialog exitDialog;
    /**
     * Current gender choice; flipped by the gender button and mapped to GENDER_MALE or
     * GENDER_FEMALE on save.
     */
    private boolean male = true;
    private PhotoUtils photoUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.user_information_fragment);
        initViews();
        // The dialog's buttons route back into onClick as dialog_btn_left (leave without saving)
        // and dialog_btn_right (save).
        exitDialog = new ConfirmDialog(this, true);
        exitDialog.setTitleText(R.string.save_before_exit).setButtonListener(this);
        // 复制一份副本
        editAccount = AppGlobalInfor.sUserAccount.clone();
        fillForm(editAccount);
        photoUtils = new PhotoUtils(this);
    }

    private void initViews() {
        headImage = (ImageView) findViewById(R.id.act_user_info_iv_head);
        nickEdit = (EditText) findViewById(R.id.act_user_info_edt_nick);
        phoneText = (TextView) findViewById(R.id.act_user_info_tv_phone_number);
        signEdit = (EditText) findViewById(R.id.act_user_info_edt_sign);
        saveView = (ImageView) findViewById(R.id.act_user_info_btn_save);
        ((View) headImage.getParent()).setOnClickListener(this);
        saveView.setOnClickListener(this);
        findViewById(R.id.act_user_info_btn_back).setOnClickListener(this);
        nickEdit.addTextChangedListener(this);
        nickEdit.setOnFocusChangeListener(this);
        signEdit.setFilters(new InputFilter[] {
            new LengthFilter(60)
        });
        sexButton = (Button) findViewById(R.id.btn_sex);
        sexButton.setOnClickListener(this);
        male = AppGlobalInfor.sUserAccount.isMale();
        Log.e(TAG, "isMale------------" + AppGlobalInfor.sUserAccount.gender);
        sexButton.setBackgroundResource(male ? R.drawable.user_boy_ic : R.drawable.user_girl_ic);
        String hardwareId = DeviceUtils.getHardwareId(this);
        // The reply arrives later in onResponse under getUserInfoUrl and replaces editAccount with
        // the server's data.
        uploadHardwareId(hardwareId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        switch (v.getId()) {

            // Left dialog button discards edits and closes.
            case R.id.dialog_btn_left:
                finish();
                break;
            case R.id.dialog_btn_right:
            // The dialog's right button and the save icon share this path. For example, a
            // 13-character nickname stops here with a toast and nothing is sent.
            case R.id.act_user_info_btn_save:
                String nick = nickEdit.getText().toString();
                String sign = signEdit.getText().toString();
                if (TextUtils.isEmpty(nick)) {
                    showToast(getString(R.string.nick_cannot_empty));
                    break;
                }
                if (nick.length() > 12) {
                    showToast(getString(R.string.nick_so_long));
                    break;
                }
                if (TextUtils.isEmpty(sign)) {
                }
                editAccount.nick = nick;
                editAccount.signature = sign;
                editAccount.gender = male ? UserAccount.GENDER_MALE
                        : UserAccount.GENDER_FEMALE;
                // The reply comes back to onResponse tagged updateAccountUrl.
                AccountApi.updateAccount(this, this, editAccount);
                break;
            case R.id.act_user_info_btn_back:
                if (modified) {
                    exitDialog.show();
                } else {
                    finish();
                }
                break;
            case R.id.act_user_info_layout_head:
                // Hides the soft keyboard before the photo dialog opens.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The photo dialog opens only if camera permission is already held; otherwise
                // nothing happens on this tap.
                if (PermissionUtils.hasCameraPermission(this)) {
                    photoUtils.showUserHeaderDialog();
                }
                break;
            case R.id.btn_sex:
                // Swaps the icon to the opposite gender before flipping the flag, and enables
                // save.
                if (male) {
                    sexButton.setBackgroundResource(R.drawable.user_girl_ic);
                } else {
                    sexButton.setBackgroundResource(R.drawable.user_boy_ic);
                }
                male = !male;
                updateSaveState(true);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to PermissionUtils.
        PermissionUtils.requestPermissionResult(this, requestCode, grantResults);
    }

    /**
     * The save icon is enabled exactly when the form counts as modified.
     */
    private void updateSaveState(boolean modify) {
        modified = modify;
        saveView.setEnabled(modified);

    }

    private void uploadHardwareId(String hardwareId) {
        AccountApi.getUserInfo(this, getApplicationContext(), hardwareId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        File mFile;
        // Request codes 100, 101 and 102 are the album pick, camera capture and crop results.
        switch (requestCode) {
            // picked from album
            case 100:
                photoUtils.requestCodePhoto(resultCode, intent, AVATAR_SIZE);
                break;
            // taken with camera
            case 101:
                mFile = new File(photoUtils.mSavePicPath);
                // A finished capture goes on to cropping; a cancelled one deletes its file.
                if (resultCode == RESULT_OK) {
                    photoUtils.startPhotoZoom(Uri.fromFile(mFile), AVATAR_SIZE, true);
                } else {
                    mFile.delete();
                }
                break;
            // cropped
            case 102:
                cropPickedPhoto(intent);
                break;
            default:
                break;
        }
    }

    private void cropPickedPhoto(final Intent intent) {
        // Cropping and decoding run on the thread pool so the UI thread is not blocked.
        ThreadPoolProxy.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Bitmap b = photoUtils.requestCodeCrop(intent, AVATAR_SIZE);
                if (b != null) {
                    Log.e(TAG, "updatePickPhoto ----- b :" + b.getWidth());
                    // Both sides must reach AVATAR_SIZE. For example, a 640x480 crop is rejected
                    // because 480 < 500, the cropped file is deleted and a toast is shown. A null
                    // bitmap does nothing.
                    if (b.getWidth() >= AVATAR_SIZE && b.getHeight() >= AVATAR_SIZE) {
                        uploadAvatar(b);
                    } else {
                        FileUtil.deleteFile(photoUtils.coverPath);
                        // The toast is posted back to the UI thread because this code runs on a
                        // pool thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.show(UserInforActivity.this, "上传失败，图片分辨率过低");
                            }
                        });
                    }
                }
            }
        });

    }

    private void uploadAvatar(Bitmap b) {
        if (b != null) {
            // Sends the file at mSavePicPath together with the bitmap; the reply is tagged
            // uploadAvatarUrl.
            AccountApi.uploadAvatar(this, getApplicationContext(), photoUtils.mSavePicPath, b);
        }
    }

    private void showToast(String toast) {
        if (toast != null) {
            Toast.show(this, toast);
        }
    }

    private void fillForm(UserAccount account) {
        // The watcher is detached while text is set from code, so filling the form does not count
        // as a user edit.
        nickEdit.removeTextChangedListener(this);
        if (account.nick != null) {
            nickEdit.setText(account.nick);
            nickEdit.setSelection(nickEdit.getText().length());
        } else {
            nickEdit.setText("");
        }
        nickEdit.addTextChangedListener(this);
        if (account.avatar != null) {
            // Skips image loading once the activity is finishing.
            if (!isFinishing()) {
                ImageLoaderProxy.getInstance().loadCircleImage(this, account.avatar, headImage);
            }
        } else {
            headImage.setImageResource(R.drawable.default_portrait);
        }

        if (!TextUtils.isEmpty(account.mobile)) {
            phoneText.setText(account.mobile);
        } else {
            phoneText.setText("");
        }

        male = account.isMale();
        sexButton.setBackgroundResource(account.isMale() ? R.drawable.user_boy_ic
                : R.drawable.user_girl_ic);
        signEdit.removeTextChangedListener(this);
        signEdit.setText(account.signature);
        signEdit.addTextChangedListener(this);

        // A freshly filled form counts as unmodified, so save is disabled until the next edit.
        updateSaveState(false);
        // Moves both cursors to the end of their text.
        onFocusChange(nickEdit, true);
        onFocusChange(signEdit, true);
    }

    @Override
    public void onResponse(String tag, int resultType, Object obj, int startIndex,
            RequestParams args,
            Map<String, String> headers) {
        // Replies that arrive after the screen starts closing are dropped.
        if (isFinishing())
            return;
        if (AppNetConfig.uploadAvatarUrl.equals(tag)) {
            onAvatarUploaded(resultType, obj);
        } else {
            if (AppNetConfig.updateAccountUrl.equals(tag)) {
                onInfoUpdated(resultType, obj);
            } else if (AppNetConfig.getUserInfoUrl.equals(tag)) {
                onUserInfoLoaded(resultType, obj);
            }
        }

    }

    private void onAvatarUploaded(int resultType, Object obj) {

        // resultType 1 with a non-null result is handled as a server reply; anything else shows a
        // generic failure toast.
        if (resultType == 1 && obj != null) {
            UserAvatarResult avatarRet = (UserAvatarResult) obj;
            if (!avatarRet.ok) {
                showToast("上传头像失败 resean : " + avatarRet.reason);
            } else {

                // A returned URL becomes the new avatar in editAccount, which enables save so it
                // can be committed with the profile.
                if (avatarRet.data.url != null) {
                    editAccount.avatar = avatarRet.data.url;
                    updateSaveState(true);
                }
                ImageLoaderProxy.getInstance().loadCircleImage(this, photoUtils.mSavePicPath,
                        headImage);
                FileUtil.deleteFile(photoUtils.coverPath);
                showToast("头像更新成功");
            }
            FileUtil.deleteFile(photoUtils.mSavePicPath);
        } else {
            showToast("上传头像失败");
        }
        // Runs on every outcome so the next pick or capture gets a fresh path.
        photoUtils.refreshPath();
    }

    private void onInfoUpdated(int resultType, Object obj) {

        if (resultType == 1 && obj != null) {
            final UserInforResult infoRet = (UserInforResult) obj;
            if (infoRet.ok) {
                // Refills the form from the server's copy, then mirrors its signature, avatar and
                // nickname into the global account. Gender is taken from editAccount rather than
                // from the reply.
                fillForm(infoRet.data);
                // 保存到全局里
                AppGlobalInfor.sUserAccount.signature = infoRet.data.signature;
                AppGlobalInfor.sUserAccount.avatar = infoRet.data.avatar;
                AppGlobalInfor.sUserAccount.nick = infoRet.data.nick;
                AppGlobalInfor.sUserAccount.gender = editAccount.gender;
                showToast("已保存修改");
                finish();
            } else {
                Toast.show(UserInforActivity.this, infoRet.err.msg);
            }
        } else if (obj != null && obj instanceof UserInforResult) {
            UserInforResult infoRet = (UserInforResult) obj;
            if (infoRet != null && !infoRet.ok) {
                showToast("修改用户信息失败 resean ： " + infoRet.reason);
            } else {
                showToast("修改用户信息失败,请检查网络");
            }
        } else {
            showToast("修改用户信息失败");
        }
    }

    private void onUserInfoLoaded(int resultType, Object obj) {
        // 失败返回
        if (obj instanceof String) {
            showToast("修改用户信息失败 resean ： " + obj);
            return;
        }

        UserInforResult userInforResult = (UserInforResult) obj;
        if (resultType == 1 && obj != null) {
            UserInforResult userInforData = (UserInforResult) obj;
            // The server copy is cloned, so later form edits do not touch the reply object. Only
            // gender is copied into the global account here.
            editAccount =  userInforData.data.clone();
            AppGlobalInfor.sUserAccount.gender = userInforData.data.gender;
            fillForm(editAccount);
        } else {
            if (userInforResult != null) {
                showToast("修改用户信息失败 resean ： " + userInforResult.reason);
                return;
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Both nickname and signature fields register this watcher. Because of the OR, modified
        // only ever turns on here; once set, later edits never clear it.
        modified |= !s.toString().equals(editAccount.nick);
        updateSaveState(modified);
        // Cuts the nickname to 12 characters. The setText re-enters this method once with exactly
        // 12 characters, so it does not loop. For example, typing a 13th character drops it and
        // shows a toast.
        if (nickEdit.getText().toString().length() > 12) {
            nickEdit.setText(nickEdit.getText().toString().substring(0, 12));
            nickEdit.setSelection(nickEdit.length());
            showToast(getString(R.string.nick_so_long));
        }

    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Only EditText views are passed here, both from the focus listener and from fillForm;
            // gaining focus moves the cursor to the end.
            EditText edit = (EditText) v;
            edit.setSelection(edit.getText().length());
        }
    }

}
