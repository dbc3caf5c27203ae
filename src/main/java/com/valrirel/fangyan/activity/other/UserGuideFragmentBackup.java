/*
 * Shows a four-page swipeable guide of asset images and, once the user drags past the last page,
 * starts phone verification and tells a finish listener the guide is done. On view creation it
 * asks AccountApi for the user record tied to the device UUID. Every server reply lands in
 * ResponseListener, which branches on the request id and moves UI work onto the main thread
 * through the handler. Avatar changes follow one chain: the camera writes to a temp file, the
 * image is cropped, decoded off the main thread, uploaded, and the reply updates the avatar view.
 * Profile edits are checked against a snapshot before being sent.
 */
package com.valrirel.fangyan.activity.other;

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
import android.support.v4.app.Fragment;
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

public class UserGuideFragmentBackup extends Fragment implements View.OnClickListener{
	private final String TAG = UserGuideFragmentBackup.class.getSimpleName();
	private ViewPager pager ;
	private CirclePageIndicator indicator ;
	private GuidePagerAdapter adapter ;
		
	/**
	 * Asset URIs handed to the image loader. The array length is the adapter's page count, so
	 * index 3 is the last page that can finish the guide.
	 */
	private static final String[] guideImages = {
		"assets://guide0.png",
		"assets://guide1.png",
		"assets://guide2.png",
		"assets://guide3.png"
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// The application context, not the Activity, is stored and reused for toasts, API calls
		// and the phone-check intent.
		context = getActivity().getApplicationContext();
		View v = inflater.inflate(R.layout.user_guide, null);
		//get image slide view
		
		pager = (ViewPager) v.findViewById(R.id.pager);
		
		adapter = new GuidePagerAdapter();
		
		pager.setAdapter(adapter);
		// Keeps up to two pages on each side of the current one alive, so in this four-page guide
		// most pages stay instantiated while swiping.
		pager.setOffscreenPageLimit(2);
		indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// The listener is set on the indicator, not the pager, because setViewPager makes the
		// indicator the pager's own listener and it forwards page events from there.
		indicator.setOnPageChangeListener(pageChangeListener);
		
		Log.v(TAG, "onCreateView");
		// The handler and request listener are made here, before onViewCreated sends the first
		// request, so the reply finds both ready. The handler is created on the main thread, so
		// its messages and posts run there.
		handler = new GuideHandler();
		requestListener = new ResponseListener();
		// One fixed temp file is shared by camera output, crop input and avatar upload. It is
		// deleted once an upload reply arrives.
		photoPath = SdcardUtil.getSDPath() + "/user_take_pic.jpg";
		
		return v;
	}
	
	 @Override
	 public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String uuid = getDeviceUuid5();
		submitUuid(uuid);
	}

	private String getDeviceUuid5() {
		return new DeviceUuidFactory(getActivity().getApplicationContext()).getDeviceUuid();
	}
	
	private void startPhoneCheck() {
		Intent intent = new Intent(context, PhoneCheckActivity.class);
		startActivity(intent);
	}
	
	private void submitAccount(UserAccount account) {
		AccountApi.updateAccount(requestListener, context, account);
	}
	
	private String photoPath ;
	/**
	 * Decodes the URL on the normal pool thread and posts the bitmap to the handler, because the
	 * view may only be touched on the main thread. A null or empty URL does nothing, and
	 * exceptions are printed and dropped.
	 */
	private void loadAvatar(final String url) {
		ThreadPoolManagerNormal.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if(url == null || url.length() == 0) {
						return;
					}
					final Bitmap bitmap = BitmapUtils.createBitmapFromUrl(url);
					if(bitmap != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								avatarView.setImageBitmap(bitmap);
							}
							
						});
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Despite its name, this requests the user info for the UUID. The reply is handled in the
	 * GET_USER_INFO branch of ResponseListener.
	 */
	private void submitUuid(String uuid) {
		AccountApi.getUserInfo(requestListener, context, uuid);
		
	}
	 
	/**
	 * A crop result is handled whatever the resultCode. On cancel the data is usually null, and
	 * decodeBitmap then returns null, so nothing is uploaded. A camera result (code 101) goes on
	 * to cropping only on RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case cropRequestCode:
			handleCropResult(data);
			break;
		case cameraRequestCode:
			if (resultCode == Activity.RESULT_OK) {
				startCrop();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the system crop activity to crop the camera photo at photoPath to 1:1, 128×128 px.
	 * return-data asks for the bitmap in the "data" extra, which decodeBitmap reads first. If no
	 * activity can start, a toast with empty text is shown.
	 */
	protected void startCrop() {
		try {
			File f = new File(photoPath);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			// aspectY aspectX 分别表示裁剪框的宽高比例
			intent.putExtra("aspectY", 1);
			// outputX OutputY 分别表示裁剪后所保存图片的像素大小
			intent.putExtra("outputX", outputSize);
			intent.putExtra("outputY", outputSize);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, cropRequestCode);
		} catch (Exception e) {
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Decoding runs on the quick pool. Only a non-null bitmap is posted back to the main thread
	 * for upload.
	 */
	private void handleCropResult(final Intent intent) {
		ThreadPoolManagerQuick.execute(new Runnable() {
			
			@Override
			public void run() {
				final Bitmap bmap = decodeBitmap(intent);
				if(bmap != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							uploadAvatar(bmap);
						}
					});
				}
			}
		});
		
	}
	
	private void uploadAvatar(Bitmap bitmap) {
		if(bitmap != null) {
			// Both the temp path and the bitmap go to the upload call.
			AccountApi.uploadAvatar(requestListener, context, photoPath, bitmap);
		}
	}
	
	/**
	 * 把数据转换成bitmap对象
	 */
	private Bitmap decodeBitmap(final Intent data) {
		// A cancelled or failed pick gives null data, which ends the chain here.
		if (data == null) {
			return null;
		}
		Bitmap bitmap = null;
		// Cropped results returned inline take priority; the URI is only read when no "data"
		// bitmap is present.
		bitmap = (Bitmap) data.getParcelableExtra("data");
		if (bitmap != null) {
			return bitmap;
		}
		Uri u = data.getData();
		if (u == null) {
			return null;
		}
		String tmpuri = u.getScheme();
		try {
			// content and file URIs are decoded through the URI helper. Any other scheme has its
			// full URI string treated as a file path. Both decode to 128 px in ARGB_4444.
			if ("content".equals(tmpuri) || "file".equals(tmpuri)) {
				bitmap = BitmapUtils.getBmpFromUri(context, u, outputSize,
						Bitmap.Config.ARGB_4444, true, true, false);
			} else {
				bitmap = BitmapUtils.getBmpFromFile(u.toString(), outputSize,
						Bitmap.Config.ARGB_4444, true, true);
			}
		} catch (Exception e) {
		}
		// Any decode exception is swallowed, so the caller sees null and skips the upload.
		return bitmap;
	}
	
	private void showPictureSourceDialog() {
		SelectPicDialog dialog = new SelectPicDialog(getActivity());

		// The dialog reports 1 for camera and 2 for album. Other values do nothing.
		dialog.setOnSelectPicListener(new SelectPicDialog.OnSelectPicListener() {

			@Override
			public void onSelectPicClick(int i) {
				// 1: camera, 2: photo album
				switch (i) {
				case 1:
					openCamera();
					break;
				case 2:
					openGallery();
					break;
				default:
					break;
				}
			}
		});

		dialog.show();
	}
	
	private void openCamera() {
		Log.v(TAG, "redirectSelectCamera");
		File f;
		try {
			f = new File(photoPath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// The camera writes its full-size image to photoPath. onActivityResult then crops that
			// file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(intent, cameraRequestCode);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "未找到照相机", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The picker is started with cropRequestCode directly, so a picked image skips startCrop and
	 * goes straight to handleCropResult. The crop extras ask the picker itself to crop to 128×128.
	 */
	private void openGallery() {
		Log.v(TAG, "redirectSelectPhotos");
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			// aspectY aspectX 分别表示裁剪框的宽高比例
			intent.putExtra("aspectY", 1);
			// outputX OutputY 分别表示裁剪后所保存图片的像素大小
			intent.putExtra("outputX", outputSize);
			intent.putExtra("outputY", outputSize);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, cropRequestCode);
		} catch (Exception e) {
			Toast.makeText(context, "未找到相册", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Request codes are 100 (crop) and 101 (camera). Because they are compile-time constants, they
	 * can be switch case labels.
	 */
	private final int cropRequestCode = 100;
	private final int cameraRequestCode = cropRequestCode + 1;
	private final int outputSize = 128;
	private Context context;
	
	private UserInforResult userInfo;
	private ImageView avatarView ;
	private EditText nickEdit;
	private RadioButton maleRadio ;
	private RadioButton femaleRadio ;
	
	/**
	 * Despite its name, this asks the server for a random user for this UUID and gender. The reply
	 * is handled in the CREATE_RANDOM_USER branch.
	 */
	private void updateUserInfo(String uuid, String gender) {
		AccountApi.createRandomUser(requestListener, context, uuid, gender);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.id_register_random_create_bt:
			// The UUID factory here gets the Activity rather than the application context used by
			// getDeviceUuid5.
			updateUserInfo(new DeviceUuidFactory(getActivity()).getDeviceUuid(), getSelectedGender());
			break;
		case R.id.id_register_portrait:
			showPictureSourceDialog();
			break;
		case R.id.id_register_edit_nickname_bt:
			toggleNickEdit();
			break;
		case R.id.id_register_gender_male:
			Log.i(TAG, "onClick");
			break;
		case R.id.id_register_gender_female:
			Log.i(TAG, "onClick");
			break;
		case R.id.id_register_confirm_bt:
			Log.i(TAG, "onClick");
			// The account is only sent when it differs from the snapshot. The finish listener is
			// called right away, without waiting for the update reply.
			if(isAccountChanged()) {
				submitAccount(userInfo.data);
			}
			if(finishListener != null) {
				finishListener.onGuideFinished();
			}
			break;
		default:
			break;
		}
	}
	
	private String getSelectedGender() {
		// Any state other than male checked, including neither checked, counts as female.
		return maleRadio.isChecked() ? UserAccount.GENDER_MALE : UserAccount.GENDER_FEMALE;
	}
	
	private void toggleNickEdit() {
		if(nickEdit != null) {
			// Enabled is flipped first, so the branch below reads the new state. Enabling makes
			// the field focusable, shows the keyboard and selects all text. Disabling blocks text
			// input, centres the text and hides the keyboard.
			nickEdit.setEnabled(!nickEdit.isEnabled());
			if(nickEdit.isEnabled()) {
				nickEdit.setFocusable(true);
				nickEdit.setFocusableInTouchMode(true);
				nickEdit.requestFocus();
				nickEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
				nickEdit.setGravity(Gravity.LEFT);
				InputMethodManager imm = (InputMethodManager) nickEdit.getContext()
				        .getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				nickEdit.selectAll();
			}else {
				nickEdit.setRawInputType(InputType.TYPE_NULL);
				nickEdit.setGravity(Gravity.CENTER);
				nickEdit.setFocusable(false);
				nickEdit.setFocusableInTouchMode(false);
				InputMethodManager imm = (InputMethodManager) nickEdit.getContext()
				        .getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nickEdit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);	
			}
		}
	}
	
	/**
	 * Each text change copies the nickname into userInfo.data, which makes isAccountChanged true
	 * once it differs from the snapshot. It relies on userInfo having been loaded.
	 */
	private TextWatcher nickWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(nickEdit != null) {
				userInfo.data.nick = nickEdit.getText().toString();
			}
		}
	};
	
	/**
	 * False when either the snapshot or the loaded info is missing. Otherwise it compares against
	 * the clone taken when GET_USER_INFO succeeded.
	 */
	private boolean isAccountChanged() {
		return originalAccount != null && userInfo != null && !originalAccount.equals(userInfo.data);
	}
	
	private UserAccount originalAccount ;
	
	public interface OnFinishGuideListener{
		public void onGuideFinished();
	}
	
	private OnFinishGuideListener finishListener ;
	
	/**
	 * scrollOffset adds up the pixel offsets between scroll-state changes and is reset on each
	 * change. Example: swiping from page 2 to page 3, the settle reports positive pixels, so the
	 * following IDLE sees scrollOffset > 0 and does not finish. A later drag on page 3 cannot move
	 * the pager, so only zero offsets arrive. The next IDLE then sees 0 and finishes the guide.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		int scrollOffset = 0;
		int selectedPosition;
		
		@Override
		public void onPageSelected(int position) {
			Log.i(TAG, "OnPageChangeListener onPageSelected position = " + position );
			selectedPosition  = position;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			Log.i(TAG, "OnPageChangeListener onPageScrolled position = " + position 
					+ "  positionOffset = " + positionOffset +
					"  positionOffsetPixels = " + positionOffsetPixels);
			scrollOffset += positionOffsetPixels;
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			Log.i(TAG, "OnPageChangeListener onPageScrollStateChanged state = " + state);
			if(selectedPosition == adapter.getCount() - 1 && scrollOffset == 0 && state == ViewPager.SCROLL_STATE_IDLE) {
				Log.e(TAG, "OnPageChangeListener onPageScrollStateChanged goto register page !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				// Phone check is started only when a finish listener is set, just before it is
				// notified.
				if(finishListener != null) {
					startPhoneCheck();
					finishListener.onGuideFinished();
				}
				
			}
			scrollOffset = 0;
		}
	};
	
	/**
	 * Uses the View-based instantiateItem and destroyItem overloads. The page view itself is
	 * returned as the key object, so isViewFromObject is a plain identity check.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		
		public int getCount() {
			return guideImages.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public Object instantiateItem(View view, int position) {
			Log.i(TAG, "instantiateItem position:" + position);
			View imageLayout = getLayoutInflater(null).inflate(R.layout.user_guide_item,
					null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_guide);
			// Each page's asset image is loaded through the app's image loader into the page's
			// ImageView.
			FangYanApplication.getImageLoader(view.getContext()).displayImage(guideImages[position], imageView);
			((ViewPager) view).addView(imageLayout);

			return imageLayout;
		}

		public void destroyItem(View container, int position, Object object) {
			if(object instanceof View) {
				ImageView imageView = (ImageView) ((View)object).findViewById(R.id.image_guide);
				// The drawable is cleared before the page is removed, so the detached view no
				// longer holds the guide bitmap.
				imageView.setImageDrawable(null);
			}
			((ViewPager)container).removeView((View)object);
		}

	}
	
	/**
	 * Posts to the handler so it can be called from request callback threads. A null text is
	 * ignored.
	 */
	private void showToast(final String s) {
		if(s != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	class ResponseListener implements OnRequestListener {

		@Override
		public void onResponse(String requestId, int action, final Object data, int arg3, Request arg4, Map<String, String> arg5) {
			if(AppNetConfig.UPLOAD_AVATAR.equals(requestId)) { //上传头像
				if(action == 1 && data != null) {
					UserAvatarResult result = (UserAvatarResult) data;
					if(!result.ok) {
						showToast("上传头像失败 resean : " + result.reason);
					}else {
						if(data instanceof String) {
							showToast(data.toString());
						}else {
							// On an ok upload, the returned URL replaces the stored avatar. The
							// local photo is decoded at the avatar view's width and sent as
							// msgAvatarUpdated, so the view shows the new image without
							// downloading it.
							if(result.data.url != null) {
								userInfo.data.avatar = result.data.url;
							}
							Bitmap bitmap = null;
							try {
								bitmap = BitmapUtils.getBmpFromFile(photoPath, avatarView.getWidth(), Bitmap.Config.ARGB_8888);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = msgAvatarUpdated;
							msg.obj = bitmap;
							handler.sendMessage(msg);
						}
					}
					//delete temp file
					FileUtil.deleteFile(photoPath);
				}else {
					// Reached when the action is not 1 or no data came back. The temp file is kept
					// in this case.
					showToast("上传头像失败");
				}
			}else if(AppNetConfig.UPDATE_USER_INFO.equals(requestId)) { //更基本信息
				if(action == 1 && data != null) {
					// Two hops: the post runs on the main thread and then queues msgUserInfo,
					// which ends in applyUserInfo.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = msgUserInfo;
							msg.obj = data;
							handler.sendMessage(msg);
						}
					});
				}else {
					// On this path data may be null, which is reported as empty data. An ok result
					// sends msgUpdateSuccess, anything else sends msgUpdateFailed.
					UserInforResult result = (UserInforResult) data;
					if(result == null || !result.ok) {
						showToast("修改用户信息失败 resean ： " + (result == null ? "数据为空" : result.reason));
						handler.sendEmptyMessage(msgUpdateFailed);
					}else {
						handler.sendEmptyMessage(msgUpdateSuccess);
					}
				}
			}else if(AppNetConfig.GET_USER_INFO.equals(requestId)) { //获取用户信息
				// A String payload carries an error text instead of a parsed result.
				if(data instanceof String) {
					showToast("修改用户信息失败 resean ： " + data);
				}else {
					final UserInforResult result = (UserInforResult) data;
					if(action == 1 && data != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								//parse data
								userInfo = result;
								// The clone is the baseline for isAccountChanged. The account is
								// also published globally: sex becomes 0 for male and 1 for any
								// other gender, and stays unchanged when gender is null.
								originalAccount = userInfo.data.clone();
								AppGlobalInfor.sUserAccount = result.data;
								AppGlobalInfor.sInfor.userId = result.data.user_id;
								AppGlobalInfor.sInfor.avatar = result.data.avatar;
								if(result.data.gender != null) {
									AppGlobalInfor.sInfor.sex = UserAccount.GENDER_MALE.equals(result.data.gender) ? 0 : 1;
								}
								MessageImp.getInstance().notifyUserLogin(AppGlobalInfor.sInfor);
								
								//update UI
								if(nickEdit != null) {
									if(result.data.nick != null) {
										nickEdit.setText(result.data.nick);
									}
									// A null or non-male gender checks the female radio.
									if(UserAccount.GENDER_MALE.equals(result.data.gender)) {
										maleRadio.setChecked(true);
									}else {
										femaleRadio.setChecked(true);
									}
									if(result.data.avatar != null) {
										loadAvatar(result.data.avatar);
									}
								}
							}
						});
					}else {
						showToast("修改用户信息失败 resean ： " + (result == null ? "数据为空" : result.reason));
					}
				}
			}else if(AppNetConfig.CREATE_RANDOM_USER.equals(requestId)) { 
				//生成随机用户
				final UserInforResult result = (UserInforResult) data;
				if(action == 1 && data != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							//parse data
							userInfo.data.avatar = result.data.avatar;
							userInfo.data.nick = result.data.nick;
							
							//update UI
							if(nickEdit != null) {
								nickEdit.setText(result.data.nick);
								loadAvatar(result.data.avatar);
							}
						}
					});
						
				}else {
					showToast("生成随机用户失败 : " + (result == null ? "数据为空" : result.reason));
				}
			}
		}
	}
	
	/**
	 * Codes carried in msg.what. GuideHandler has cases only for 6 and 7; any other code falls
	 * through its switch.
	 */
	private final int msgUpdateSuccess = 3;
	private final int msgUpdateFailed = 4;
	private final int msgUnused = 5;
	private final int msgAvatarUpdated = 6;
	private final int msgUserInfo = 7;
	
	private Handler handler;
	private ResponseListener requestListener;
	
	/**
	 * Runs on the thread that created it in onCreateView, which is the main thread.
	 */
	class GuideHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case msgAvatarUpdated:
				if(msg.obj == null) {
					onAvatarUpdated(null);
				}else {
					Bitmap bitmap = (Bitmap) msg.obj;
					onAvatarUpdated(bitmap);
				}
				
				break;
			case msgUserInfo:
				applyUserInfo((UserInforResult)msg.obj);
				break;
			}
		}
	}
	
	/**
	 * The success toast shows even when the local decode gave null, since the upload itself
	 * succeeded.
	 */
	private void onAvatarUpdated(Bitmap bitmap) {
		if(bitmap != null) {
			avatarView.setImageBitmap(bitmap);
		}
		showToast("头像更新成功");
	}
	
	private void applyUserInfo(UserInforResult result) {
		// Replaces userInfo wholesale but leaves originalAccount alone, so later changes are still
		// measured against the snapshot from GET_USER_INFO.
		userInfo = result;
		if(nickEdit != null) {
			
			if(userInfo.data.nick != null) {
				nickEdit.setText(userInfo.data.nick);
			}
			if(userInfo.data.avatar != null) {
				loadAvatar(userInfo.data.avatar);
			}
		}
	}
}
