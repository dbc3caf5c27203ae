/*
 * Builds the share step after recording: a title field capped at 18 characters, a cover picker fed
 * by frames captured from the record, and a location row with retry and delete. setupCapture()
 * starts VideoHandler on the record; each capture is appended to captureList and to the adapter,
 * and the first ready signal from the adapter shows the cover flow and sets coverReady. Upload is
 * ignored until coverReady, then submit() passes the title, the chosen capture and the location to
 * vodActivity.prepareUpload(). The location row moves between loading, success and error states
 * through the LocationView callbacks and the two show methods.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.VodCoverFlowAdapter;
import com.valrirel.fangyan.act.view.LocationView;
import com.valrirel.fangyan.act.view.imagecoverflow.CoverFlowView;
import com.valrirel.fangyan.core.util.DateUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.core.util.VideoHandler;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class VodShareFragment extends VodFragment implements TextWatcher, View.OnClickListener, 
					View.OnFocusChangeListener, LocationView.ILocationCallBack
{
	private CoverFlowView 			coverFlow;
	private EditText 				description;
	private ImageView 				coverLoading;
	private LocationView  			locationView;
	/**
	 * One instance drives both spinners, the cover loader and the location loader.
	 */
	Animation 						loadingAnim;
	private ImageView 				locationLoadingIcon;
	private LinearLayout 			locationLoading;
	private LinearLayout locationLayout;
	private TextView reLocText;
	private View delLocView;
	private VodCoverFlowAdapter 	adapter;
	private TextView 				coverTip;
	
	/**
	 * Set once, when the adapter first reports ready; it gates upload and the cover tip.
	 */
	private boolean 		coverReady = false;
	/**
	 * Tracks whether coverTip is faded in, so touch events fade it only on a change.
	 */
	private boolean         tipShowing = false;
	/**
	 * Capture strings in arrival order; submit() indexes it by the cover flow's top position, and
	 * the adapter receives the same strings in the same order.
	 */
	private List<String>    captureList = new ArrayList<String>();
	private String initialTitle = "";

	public VodShareFragment() 
	{
		super();
	}
	
	public VodShareFragment(String title)
	{
		// Stored as given; initViews() cuts it to 18 characters when filling the title field.
		initialTitle = title;
	}
	
	public VodShareFragment(Object... params) 
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View root = inflater.inflate(R.layout.shooting_vod_share, null);
		
		initViews(root);
		
		setupCapture();
		
		return root;
	}
	
	private void initViews(View root)
	{
		root.findViewById(R.id.common_title_back).setOnClickListener(this);
		TextView upload = (TextView) root.findViewById(R.id.common_title_button);
		upload.setText(R.string.upload);
		upload.setOnClickListener(this);
		TextView title = (TextView) root.findViewById(R.id.common_title_text);
		title.setText(R.string.vod_share_title);
		
		coverFlow = (CoverFlowView) root.findViewById(R.id.img_cover_flow);
		coverLoading = (ImageView) root.findViewById(R.id.iv_cover_loading);
		coverTip = (TextView) root.findViewById(R.id.tv_cover_tip);
		fadeView(coverTip, 0, View.INVISIBLE);
		description = (EditText) root.findViewById(R.id.description);
		// A 20-character title becomes its first 18 characters; shorter titles are kept whole.
		description.setText(initialTitle.length() <= 18 ? initialTitle : initialTitle.substring(0, 18));
		MyInputFilter.install(description);
		description.setOnFocusChangeListener(this);
		description.requestFocus();
		description.addTextChangedListener(this);
		// Focus and keyboard are requested here and again in onResume().
		vodActivity.setSoftInputVisible(true, description);
		locationLoading = (LinearLayout) root.findViewById(R.id.ly_location_loading);
		locationLoadingIcon = (ImageView) root.findViewById(R.id.iv_loading);
		locationLayout = (LinearLayout) root.findViewById(R.id.ly_location);
		locationView =  (LocationView) root.findViewById(R.id.location_view);
		reLocText = (TextView) root.findViewById(R.id.tv_re_loc);
		delLocView = root.findViewById(R.id.del_loc);
		
		loadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
		loadingAnim.setInterpolator(new LinearInterpolator());
		
		// The location row starts in the loading state until locationSuccess() or locationErr() is
		// called back.
		showLocationLoading(true);
	}
	
	private void setupCapture()
	{
		reLocText.setOnClickListener(this);
		locationView.setLocationCallBack(this);
		delLocView.setOnClickListener(this);
		
		coverLoading.startAnimation(loadingAnim);
		
		// 开始抓拍
		VideoHandler videoHandler = new VideoHandler();
		// Captures add covers; nothing happens on finish, so the cover loader stops only when the
		// adapter reports ready.
		videoHandler.start(vodActivity.getRecordFile(), new VideoHandler.Callback()
		{
			@Override
			public void onCapture(String output) 
			{
				addCapture(output);
			}
			
			@Override
			public void onFinish() 
			{
				
			}
		});
		
		// 触摸时隐藏封面提示，松开后再显示
		coverFlow.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Press and move hide the tip and any other action, such as up or cancel, brings
				// it back, both only once covers are ready.
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				{
					if (tipShowing && coverReady)
					{
						tipShowing = false;
						fadeView(coverTip, 300, View.INVISIBLE);
					}
				}
				break;
				default:
				if (!tipShowing && coverReady)
				{
					tipShowing = true;
					fadeView(coverTip, 300, View.VISIBLE);
				}
				}
				
				// Returns false so the cover flow still receives the event and can scroll.
				return false;
			}
		});
	}
	
	private void addCapture(String info)
	{
		// The adapter is created on the first capture.
		if (adapter == null) adapter = new VodCoverFlowAdapter(getActivity());
		
		captureList.add(info);
		adapter.addData(info);	
		
		// The ready callback is registered again on every capture, but coverReady lets only its
		// first call attach the adapter and stop the loader.
		adapter.setCoverFlowReady(new VodCoverFlowAdapter.OnCoverFlowReady() 
		{
			@Override
			public void isReady() 
			{
				if (!coverReady)
				{
					coverReady = true;
					tipShowing = true;
					coverFlow.setAdapter(adapter);
					coverLoading.clearAnimation();
					coverLoading.setVisibility(View.GONE);
					fadeView(coverTip, 300, View.VISIBLE);
					coverFlow.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		description.requestFocus();
		vodActivity.setSoftInputVisible(true, description);
	}
	
	@Override
	public void onDestroy()
	{
		if (adapter != null)
		{
			// Releases the adapter's data before destruction; adapter stays null if no capture
			// arrived.
			adapter.recycleData();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.common_title_back:
		{
			// 返回键
			vodActivity.onBackPressed();
		}
		break;
		case R.id.common_title_button: // 上传
		{
			// Taps before the first cover is ready do nothing; once ready, at least one capture
			// has been added, so captureList is not empty in submit().
			if (coverReady)
			{
				submit();
			}
		}
		break;
		case R.id.location_view:
			//出错状态点击显示错误提示信息。
			checkLocation();
			break;
		case R.id.tv_re_loc:
			//重新定位
			showLocationLoading(true);
			locationView.requestLocation();
			break;
		case R.id.del_loc:
			//用户主动删除位置信息，显示red error；
			locationView.setLocation(1.0, 1.0, "火星", "火星", "火星");
			showLocationError(true);
			break;
		}
	}
	
	@Override
	public boolean onBackPressed() 
	{
		// Always true, whereas the preview screen's answer depends on its back button.
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Pasting 4 characters into 17 gives 21, so a toast appears and the text is cut to 18 with
		// the cursor at the end; that setText re-enters here with 18 characters and stops.
		if(s.length() > 18)
		{
			// 提示标题不能超过18个字
			Toast.show(vodActivity, "标题不能超过18个字");
			CharSequence newSeq = s.subSequence(0, 18);
			description.setText(newSeq);
			description.setSelection(18);
		}
	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// The soft keyboard follows the field's focus.
		vodActivity.setSoftInputVisible(hasFocus, v);
	}

	private void submit()
	{
		// 我的标题
		String title = description.getText().toString().trim();
		
		// A title of only spaces trims to empty and is replaced by the current date, a fixed
		// joining character and the vod string.
		if (title == null || title.length() == 0) 
		{
			title = DateUtil.getCurrentDate() + "的" + getString(R.string.vod);
		}
		
		// 封面
		int index = coverFlow.getTopImageIndex();
		// An index of -1 falls back to the first capture, position 0.
		String imgName = captureList.get((index == -1 ? 0 : index));
		
		// Location comes straight from locationView and may be null, as checkLocation() allows
		// for; the third argument is an empty string.
		vodActivity.prepareUpload(title, imgName, "", locationView.getLocation());
	}
	
	@Override
	public void locationSuccess() 
	{
		//定位成功
		showLocationLoading(false);
		showLocationError(false);
	}

	@Override
	public void locationErr() 
	{
		//定位失败
		showLocationLoading(false);
		showLocationError(true);
	}
	
	private void checkLocation()
	{
		// Only a null location produces a message.
		if(locationView.getLocation()==null)
			Toast.show(getActivity(), R.string.location_invalid_2);
	}
	
	private void showLocationLoading(boolean show){
		// Loading hides the location row and its delete control and spins the icon; ending it
		// reverses all three.
		if(show)
		{
			locationLoadingIcon.startAnimation(loadingAnim);
			locationLayout.setVisibility(View.GONE);
			delLocView.setVisibility(View.GONE);
			locationLoading.setVisibility(View.VISIBLE);
		}else
		{
			locationLoadingIcon.clearAnimation();
			locationLayout.setVisibility(View.VISIBLE);
			delLocView.setVisibility(View.VISIBLE);
			locationLoading.setVisibility(View.GONE);
		}
	}
	private void showLocationError(boolean show){
		// Error swaps delete for the retry link and turns the text red; success swaps back and
		// uses blue.
		if(show)
		{
			delLocView.setVisibility(View.GONE);
			reLocText.setVisibility(View.VISIBLE);
			locationView.setTextColor(Color.parseColor("#f43d3d"));
		}else
		{
			reLocText.setVisibility(View.GONE);
			delLocView.setVisibility(View.VISIBLE);
			locationView.setTextColor(Color.parseColor("#56a2f7"));
		}
	}
	
	/**
	 * Same alpha-only fade as the recording screen: visibility only picks the direction, and
	 * fillAfter keeps the final alpha without changing the view's visibility.
	 */
	private void fadeView(View view, int duration, int visibility)
	{
		AlphaAnimation animation;
		
		if (visibility == View.VISIBLE)
		{
			animation = new AlphaAnimation(0, 1);
		}
		else
		{
			animation = new AlphaAnimation(1, 0);
		}
		
		animation.setDuration(duration);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
