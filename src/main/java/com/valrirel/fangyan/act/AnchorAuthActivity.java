/*
 * Collects an anchor verification request made of a real name, an ID number, three ID card photos
 * and a reason, then submits it through AccountApi. On creation it requests the application
 * conditions and the current status. Responses reach onResponse, which stores each result and
 * posts a message so messageHandler updates the views. Tapping a card slot fixes its index and a
 * fresh file path, then a dialog leads to the camera or gallery. onActivityResult saves or reloads
 * that image and uploads it, and the upload message records the returned address in mCards at that
 * index. Typed text, photo paths and uploaded addresses stay in static fields across instances
 * until a submit succeeds.
 */
package com.valrirel.fangyan.act;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.FileUtil;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.MD5Util;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.AuthConditionResult;
import com.valrirel.fangyan.activity.account.SelectPicDialog;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.service.upload.UploadLiveCover;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.io.File;
import java.util.Map;

/**
 * Acts both as click listener for the back button, the three card slots and the submit button, and
 * as the response listener for every AccountApi request it issues.
 */
public class AnchorAuthActivity extends BaseActivity implements View.OnClickListener,
        OnRequestListener {
    /** 图片上传成功 */
    private static final int UPLOAD_COMPLETE = UploadLiveCover.MSG_UPLOAD_DONE;
    /**
     * Message codes posted by onResponse; handleMessage matches case 1 and case 3 by literal
     * value, which equal START_REGIST and REGISTED.
     */
    private static final int START_REGIST = 1;
    private static final int REGISTED = 3;
    private static final int SEND_CODE = 2;
    private static final String TAG = "AnchorAuthActivity";
    /** application保存用户资料目录 */
    public static final String cardImageDir = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/fangyan/user/img/";

    private LinearLayout authLayout;
    // 提示
    /** 申请条件 */
    private TextView conditionText;
    /** 主播特权 */
    private TextView privilegeText;
    // 认证资料
    /** 真实姓名 */
    private EditText realNameInput;
    /** 身份证号码 */
    private EditText idCardInput;
    /** 身份证图片拍摄或选择布局 */
    private RelativeLayout card1Layout;
    private RelativeLayout card2Layout;
    private RelativeLayout card3Layout;
    /** 申请理由 */
    private EditText reasonInput;
    /** 提交,等待审核 */
    private Button submitButton;
    // 身份证图片
    private ImageView card1View;
    private ImageView card2View;
    private ImageView card3View;
    private LinearLayout loading1Layout;
    private LinearLayout loading2Layout;
    private LinearLayout loading3Layout;

    private AccountApi accountApi;

    /** 缓存当前页面已上传的身份证图片地址 */
    private static String[] mCards;
    /** 身份证图片路径 */

    private String card1Path = cardImageDir + "card1.png";
    private String card2Path = cardImageDir + "card2.png";
    private String card3Path = cardImageDir + "card3.png";
    private Bitmap card1Bitmap;
    private Bitmap card2Bitmap;
    private Bitmap card3Bitmap;
    /**
     * Static copies of typed text and image paths outlive this activity instance, so reopening the
     * screen in the same process refills the form through restoreState; onPause clears the paths
     * after a successful submit.
     */
    private static String savedRealName;
    private static String savedIdCard;
    private static String savedReason;
    private static String savedCard1Path;
    private static String savedCard2Path;
    private static String savedCard3Path;
    /** 申请条件 */
    private AuthConditionResult authCondition;
    /** 申请结果 */
    private BaseResult conditionResult;
    /** 提交申请结果 */
    private BaseResult submitResult;
    /** 当前正在上传的身份证图片位置 */
    private int currentCardIndex;
    /**
     * Set only when the submit result is ok; onPause then deletes the image files and resets the
     * cached state instead of saving the text.
     */
    private boolean authSucceeded = false;
    
    
    
    
    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so it is bound to the main looper and handleMessage may touch views.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 获取认证条件
            case 1:
                // Only the data part is shown; a response without data leaves both hint texts as
                // laid out.
                if (authCondition.data != null) {
                    privilegeText.setText(authCondition.data.right);
                    conditionText.setText(authCondition.data.condition);
                }
                break;
            // 认证提交结果
            case 3:
                // finish leads to onPause, which sees authSucceeded and clears the cached images
                // and paths.
                if (submitResult.ok) {
                    authSucceeded = true;
                    Toast.show(getApplicationContext(), R.string.auth_auth_ok);
                    finish();
                } else {
                    Toast.show(AnchorAuthActivity.this, R.string.auth_auth_err);
                }
                break;
            // 图片上传成功
            case UPLOAD_COMPLETE:
                // Upload messages carry the slot index in arg1 and the uploaded address in obj,
                // and a null obj means failure; on failure the spinner is hidden for
                // currentCardIndex, the slot last tapped.
                if (msg.obj == null) {
                    showUploadLoading(currentCardIndex, false);
                    Toast.show(AnchorAuthActivity.this, R.string.auth_upload_err);
                } else {
                    showCardImage(msg.arg1);
                    // This address is what attemptSubmit checks and joins; an upload for slot 1
                    // fills mCards[1].
                    mCards[msg.arg1] = msg.obj.toString();
                    Log.e(TAG, "WHAT_UPLOAD_COMPLETE  : " + msg.arg1 + "   "
                            + msg.obj.toString());
                }
                break;

            default:
                break;
            }
        }
    };
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
    	return super.onCreateView(name, context, attrs);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountApi = new AccountApi(this);
        // mCards is static, so an array left by an earlier instance is reused and keeps uploads
        // done before the screen was closed.
        if(mCards == null)
        	mCards = new String[3];
        initViews();
        // Runs after initViews, so restoreState has already used the default or static paths;
        // these values matter for the camera result, which reloads the file at the path of
        // currentCardIndex.
        if (savedInstanceState != null) {
            currentCardIndex = savedInstanceState.getInt("currentCardIndex", currentCardIndex);
            card1Path = savedInstanceState.getString("card1Path", card1Path);
            card2Path = savedInstanceState.getString("card2Path", card2Path);
            card3Path = savedInstanceState.getString("card3Path", card3Path);
        }
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    };
    
    @Override
    protected void onResume() {
    	super.onResume();
    };

    /**
     * 恢复当前页面状态
     */
    private void restoreState() {
        // TextView treats a null text as empty, so on the first launch the fields show blank.
        idCardInput.setText(savedIdCard);
        realNameInput.setText(savedRealName);
        reasonInput.setText(savedReason);
        if(savedCard1Path != null)
        	card1Path = savedCard1Path;
        if(savedCard2Path != null)
        	card2Path = savedCard2Path;
        if(savedCard3Path != null)
        	card3Path = savedCard3Path;
        
        try {
        	//防止读取null图片。
        	if(mCards[0] != null){
	        	// An image is shown only for slots whose upload address is cached, and it is read
	        	// from the static saved path.
	        	card1Bitmap = BitmapUtils.getBmpFromFile(savedCard1Path, -1, Bitmap.Config.ARGB_4444, true, true);
	        	showCardImage(0);
	        	Log.e(TAG, "authNew  idCard  :" + mCards[0] + "   " + savedCard1Path);
        	}
        	if(mCards[1] != null){
	        	card2Bitmap = BitmapUtils.getBmpFromFile(savedCard2Path, -1, Bitmap.Config.ARGB_4444, true, true);
	        	showCardImage(1);
        	}
        	if(mCards[2] != null){
	        	card3Bitmap = BitmapUtils.getBmpFromFile(savedCard3Path, -1, Bitmap.Config.ARGB_4444, true, true);
	        	showCardImage(2);
        	}
        } catch (Exception e) {
        	// A decoding failure stops the remaining slots but keeps the text already restored.
        	e.printStackTrace();
        }
	}
	@Override
	protected void onPause() {
    	// Text is saved on every pause, so it survives leaving for the camera or gallery as well
    	// as closing the screen.
    	if(!authSucceeded){
	        savedIdCard = idCardInput.getText().toString();
	        savedRealName = realNameInput.getText().toString();
	        savedReason = reasonInput.getText().toString();
    	}else{
    		// After a successful submit the local images are removed and the upload cache becomes
    		// an empty array, so the next instance starts blank.
    		FileUtil.deleteFile(card1Path);
    		FileUtil.deleteFile(card2Path);
    		FileUtil.deleteFile(card3Path);
    		savedCard1Path = null;
    		savedCard2Path = null;
    		savedCard3Path = null;
    		mCards = new String[3];
    	}
    	super.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The system may recreate this activity while the camera app is in front; the camera
        // writes to the chosen path, and onActivityResult needs the same index and path
        // afterwards.
        outState.putInt("currentCardIndex", currentCardIndex);
        outState.putString("card1Path", card1Path);
        outState.putString("card2Path", card2Path);
        outState.putString("card3Path", card3Path);
    }
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    
    
    

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setContentView(R.layout.activity_anchor_auth);
        
        findViewById(R.id.id_phone_check_back_bt).setOnClickListener(this);
        
        authLayout = (LinearLayout) findViewById(R.id.ly_auth);
        // 提示
        conditionText = (TextView) findViewById(R.id.tv_apply);
        privilegeText = (TextView) findViewById(R.id.tv_v_privilege);
        // 认证资料
        realNameInput = (EditText) findViewById(R.id.et_real_name);
        idCardInput = (EditText) findViewById(R.id.et_id_card);
        card1Layout = (RelativeLayout) findViewById(R.id.ly_id_card_1);
        card1Layout.setOnClickListener(this);
        card2Layout = (RelativeLayout) findViewById(R.id.ly_id_card_2);
        card2Layout.setOnClickListener(this);
        card3Layout = (RelativeLayout) findViewById(R.id.ly_id_card_3);
        card3Layout.setOnClickListener(this);
        reasonInput = (EditText) findViewById(R.id.et_reason);
        submitButton = (Button) findViewById(R.id.btn_auth);
        submitButton.setOnClickListener(this);
        // 身份证图片
        card1View = (ImageView) findViewById(R.id.iv_card1);
        card2View = (ImageView) findViewById(R.id.iv_card2);
        card3View = (ImageView) findViewById(R.id.iv_card3);
        loading1Layout = (LinearLayout) findViewById(R.id.ly_loading1);
        loading2Layout = (LinearLayout) findViewById(R.id.ly_loading2);
        loading3Layout = (LinearLayout) findViewById(R.id.ly_loading3);
        
        // Both requests answer through onResponse; the condition response fills the privilege and
        // condition texts.
        loadAuthCondition();// 请求申请条件
        loadAuthStatus();
        // Runs last because it writes into the views bound above.
        restoreState();
    }

    /**
     * 请求申请条件
     */
    private void loadAuthCondition() {
        accountApi.getAuthCondition(this);
    }

    private void loadAuthStatus() {
    	accountApi.getAuthStatus(this);
    }

    /**
     * 提交参数
     * 
     * @param sid
     * @param srn
     * @param uft
     * @param rea
     */
    private void submitAuth(String sid, String srn, String uft, String rea) {
        // Parameter order is ID number, real name, the comma-joined image addresses, then the
        // reason, as attemptSubmit passes them.
        accountApi.submitAuth(this, sid, srn, uft, rea);
    }

    /**
     * 启动{@link AnchorAuthActivity}
     * 
     * @param context
     */
    public static final void start(Context context) {
        // Plain explicit intent with no extras; the screen rebuilds its form from the static
        // cache.
        context.startActivity(new Intent(context, AnchorAuthActivity.class));
    }

    @Override
    public void onResponse(String url, int id, Object result, int fn,
            Request req, Map<String, String> hds) {
        // Results are told apart by type, and BaseResult ones by request URL; a null result is
        // dropped without touching the views.
        if (result == null) return;
        if (result instanceof AuthConditionResult) {
            authCondition = (AuthConditionResult) result;
            // The field is written here and read in handleMessage, so the view update itself
            // happens on the main looper.
            messageHandler.sendEmptyMessage(START_REGIST);
        } else if (result instanceof BaseResult
                && AppNetConfig.certificationsQueryUrl.equals(url)) {
            conditionResult = (BaseResult) result;
            messageHandler.sendEmptyMessage(SEND_CODE);
        } else if (result instanceof BaseResult
                && AppNetConfig.certificationsUrl.equals(url)) {
            submitResult = (BaseResult) result;
            messageHandler.sendEmptyMessage(REGISTED);
        }
    }
    /** 相册选图请求码 */
    private static final int WHAT_ON_REDIRECT_SELECT_PHOTOS = 100;
    /** 拍照请求码 */
    private static final int WHAT_ON_REDIRECT_SELECT_CAMERA = 101;
    /** 弹出拍照相册对话框 */
    private void showSelectPicDialog(final String imgPath) {
    	// imgPath is the camera's output file; the gallery branch ignores it, and saveCardImage
    	// later writes to the slot's path.
    	SelectPicDialog selectpic = new SelectPicDialog(this);
    	selectpic.setOnSelectPicListener(new SelectPicDialog.OnSelectPicListener() {
			
			@Override
			public void onSelectPicClick(int feedBackType) {
				switch (feedBackType) {
				case SelectPicDialog.SELECT_CAMERA:
					redirectSelectCamera(imgPath);
					break;
				case SelectPicDialog.SELECT_PHOTOS:
					redirectSelectPhotos();
					break;
				}
				
			}
		});
    	selectpic.show();
    	
    }
    /** 相册 */
    private void redirectSelectPhotos() {
        Log.v(TAG, "redirectSelectPhotos");
        try {
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setType("image/*");
            /* 使用Intent.ACTION_GET_CONTENT这个Action */
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Any exception while starting the picker, such as no app handling image content,
            // shows a toast instead.
            this.startActivityForResult(intent, WHAT_ON_REDIRECT_SELECT_PHOTOS);
        } catch (Exception e) {
            Toast.show(this.getApplicationContext(), "未找到相册");
        }
    }
    /** 
     * 相册 onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case WHAT_ON_REDIRECT_SELECT_PHOTOS:
            // The gallery branch checks only for returned data, not resultCode.
            if (data != null) {
                Log.e(TAG, String.valueOf(data.getData()));
                saveCardImage(getBitmapFromIntent(data));
            }
            break;
        case WHAT_ON_REDIRECT_SELECT_CAMERA:
            // The photo is read back from the file that redirectSelectCamera passed as
            // EXTRA_OUTPUT.
            if(resultCode==RESULT_OK){  	  
	      	   Log.e(TAG, "onActivityResult   RESULT_OK------");
	      	   
			try {
				reloadCardImage();
			} catch (Exception e) {
				e.printStackTrace();
			}  
          }
            break;
        }
    }
    /**
     * 相册 获得 Bitmap，从Intent
     */
    private Bitmap getBitmapFromIntent(Intent intent) {
        if (intent == null) return null;
        // Some pickers return a small bitmap in the data extra; otherwise the URI is decoded,
        // content and file URIs through the resolver helper and any other scheme as a plain file
        // path. Null is returned when nothing can be decoded.
        Bitmap bitmap = intent.getParcelableExtra("data");
        if (bitmap == null) {
            Uri resolver = intent.getData();
            if (null == resolver) return null;
            String scheme = resolver.getScheme();
            try {
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                        || ContentResolver.SCHEME_FILE.equals(scheme)) {
                    bitmap = BitmapUtils.getBmpFromUri(this, resolver, -1,
                            Bitmap.Config.ARGB_4444, true, true, false);
                } else {
                    bitmap = BitmapUtils.getBmpFromFile(resolver.toString(), -1,
                            Bitmap.Config.ARGB_4444, true, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                return null;
            }
            return bitmap;
        }
        return bitmap;
    }
    /**
     * 保存所选图片并上传
     */
    private void saveCardImage(Bitmap bitmap){
		// currentCardIndex, set when the slot was tapped, selects the target path; the PNG is
		// written first so the upload finds a file at that path.
		switch (currentCardIndex) {
		case 0:
			BitmapUtils.saveBmpToPng(bitmap, card1Path,0);
			card1Bitmap = bitmap;
			uploadCardImage(card1Path, currentCardIndex);
			break;
		case 1:
			BitmapUtils.saveBmpToPng(bitmap, card2Path,0);
			card2Bitmap = bitmap;
			uploadCardImage(card2Path, currentCardIndex);
			break;

		case 2:
			BitmapUtils.saveBmpToPng(bitmap, card3Path,0);
			card3Bitmap = bitmap;
			uploadCardImage(card3Path, currentCardIndex);
			break;
		}
    }
    
    
    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(idCardInput.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(reasonInput.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(realNameInput.getWindowToken(), 0);
    }
    /**
     * 恢复Bitmap
     * @throws Exception 
     */
    private Bitmap reloadCardImage() throws Exception{
    	Bitmap bitmap = null;
	  	// Mirrors saveCardImage, but decodes the file the camera wrote instead of writing one,
	  	// then uploads it.
	  	switch (currentCardIndex) {
			case 0:
				bitmap = BitmapUtils.getBmpFromFile(card1Path, -1, Bitmap.Config.ARGB_4444, true, true);
				card1Bitmap = bitmap;
				uploadCardImage(card1Path, currentCardIndex);
				break;
			case 1:
				bitmap = BitmapUtils.getBmpFromFile(card2Path, -1, Bitmap.Config.ARGB_4444, true, true);
				card2Bitmap = bitmap;
				uploadCardImage(card2Path, currentCardIndex);
				break;
			case 2:
				bitmap = BitmapUtils.getBmpFromFile(card3Path, -1, Bitmap.Config.ARGB_4444, true, true);
				card3Bitmap = bitmap;
				uploadCardImage(card3Path, currentCardIndex);
				break;
		}
	  	return bitmap;
    }

    /**
     * 
     * @param index : ["int"] 显示的图片坐标
     */
    private void showCardImage(int index) {
        // Hides the slot's spinner, shows the bitmap and records the path statically, so
        // restoreState can show this image again in a later instance; indexes outside 0 to 2 do
        // nothing.
        switch (index) {
        case 0:
        	Log.e(TAG, "showCardImg bt_card1 : " + card1Bitmap);
        	showUploadLoading(0, false);
    		card1View.setVisibility(View.VISIBLE);
    		card1View.setBackground(new BitmapDrawable(card1Bitmap));
    		savedCard1Path = card1Path;
            break;
        case 1:
            showUploadLoading(1, false);
            card2View.setVisibility(View.VISIBLE);
    		card2View.setBackground(new BitmapDrawable(card2Bitmap));
    		savedCard2Path = card2Path;
            break;
        case 2:
            showUploadLoading(2, false);
            card3View.setVisibility(View.VISIBLE);
    		card3View.setBackground(new BitmapDrawable(card3Bitmap));
    		savedCard3Path = card3Path;
            break;
        }
    }

    /**
     * 上传身份证图片
     * 
     * @param path
     * @param index
     */
    private void uploadCardImage(String path, int index) {
        // The spinner is shown for the slot once the upload is started; the UPLOAD_COMPLETE
        // message hides it again.
        if (path != null){
        	new UploadLiveCover(this, path, messageHandler, index).run();
        	
        	showUploadLoading(index, true);
        }
    }

    /**
     * 照相
     * 
     * @param path
     */
    private void redirectSelectCamera(String path) {
        Log.v(TAG, "redirectSelectCamera");
        try {
            // Uri.fromFile hands the camera a file URI for the chosen path, and the camera app
            // writes the photo there.
            File file = new File(path);
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, WHAT_ON_REDIRECT_SELECT_CAMERA);
        } catch (Exception e) {
        	e.printStackTrace();
            Toast.show(this, "未找到照相机");
        }
    }

    @Override
    public void onClick(View v) {
        hideSoftInput();
        switch (v.getId()) {
        case R.id.id_phone_check_back_bt:
        	finish();
        	break;
        case R.id.ly_id_card_1:
            // 上传身份证头像面
        	currentCardIndex = 0; 
        	// The index is set before the path and the dialog because the result callbacks carry
        	// no slot of their own and read currentCardIndex; a fresh path per tap gives each new
        	// photo its own file name.
        	generateCardPath(currentCardIndex);
        	showSelectPicDialog(card1Path);
            break;
        case R.id.ly_id_card_2:
        	currentCardIndex = 1;
        	generateCardPath(currentCardIndex);
        	showSelectPicDialog(card2Path);
            break;
        case R.id.ly_id_card_3:
        	currentCardIndex = 2;
        	generateCardPath(currentCardIndex);
        	showSelectPicDialog(card3Path);
            break;
        case R.id.btn_auth:
            attemptSubmit();
            break;
        }
    }
    
    private void generateCardPath(int index) {
		switch (index) {
		case 0:
			// The name is the first 16 characters of the MD5 string of the time, the slot tag and
			// the user id, giving cardImageDir plus 16 characters plus ".png", distinct per tap.
			card1Path = cardImageDir+MD5Util.getMD5String(System.currentTimeMillis() +"_card1_"+(AppGlobalInfor.sInfor.userId)).substring(0, 16)+".png";
			break;

		case 1:
			card2Path = cardImageDir+MD5Util.getMD5String(System.currentTimeMillis()+"_card2_"+(AppGlobalInfor.sInfor.userId)).substring(0, 16)+".png";
			break;
			
		case 2:
			card3Path = cardImageDir+MD5Util.getMD5String(System.currentTimeMillis()+"_card3_"+(AppGlobalInfor.sInfor.userId)).substring(0, 16)+".png";
			break;
		}
	}
    /**
     * show=true swaps the slot's image for its spinner and clears the old background; false only
     * reverses the visibility, so the caller sets the background. Indexes outside 0 to 2 change
     * nothing.
     */
    private void showUploadLoading(int index,boolean show) {
		
    	Log.e(TAG, "showUplodaLoading ------ --------"+show);
		View loading = null;
		View cardView = null;
		switch (index) {
		case 0:
			loading = loading1Layout;
			cardView = card1View;
			break;
		case 1:
			loading = loading2Layout;
			cardView = card2View;
			break;
		case 2:
			loading = loading3Layout;
			cardView = card3View;
			break;
		}
		if(loading != null && cardView != null){
			if(show){
				loading.setVisibility(View.VISIBLE);
				cardView.setBackground(null);
				cardView.setVisibility(View.GONE);
			}else{
				loading.setVisibility(View.GONE);
				cardView.setVisibility(View.VISIBLE);
			}
		}
	}
    /**
     * 提交申请
     */
    private void attemptSubmit() {
        // Checks run in a fixed order and only the first failing one is reported: name, ID number,
        // all three uploaded addresses present and non-empty, then reason.
        if ("".equals(realNameInput.getText().toString())) {
            Toast.show(this, getString(R.string.auth_need_name));
        } else if ("".equals(idCardInput.getText().toString())) {
            Toast.show(this, getString(R.string.auth_need_idcard));
        } else if ("".equals(mCards[0]) || "".equals(mCards[1])
                || "".equals(mCards[2]) || mCards[0] == null
                || mCards[1] == null || mCards[2] == null) {
            Toast.show(this, getString(R.string.auth_need_upload));
        } else if ("".equals(reasonInput.getText().toString())) {
            Toast.show(this, getString(R.string.auth_need_reason));
        } else {
            // The three addresses are joined with commas in slot order, e.g. "a,b,c" for mCards
            // {a, b, c}.
            submitAuth(idCardInput.getText().toString(), realNameInput
                    .getText().toString(), mCards[0] + "," + mCards[1] + ","
                    + mCards[2], reasonInput.getText().toString());
        }
    }

}
