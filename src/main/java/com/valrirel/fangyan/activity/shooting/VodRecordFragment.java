/*
 * Drives the recording screen: the record button starts and stops recording through vodActivity,
 * progress callbacks grow a BlockBar of recorded parts and a blinking elapsed-time label, and the
 * delete button removes the last part in two taps. The minimum length before the enter button may
 * appear is durationLimit, chosen by updateTimeTip() from two static limits that
 * requestRecordTime() can overwrite with server values. partList holds the parts shown by blockBar
 * and currentPart is its last entry; resetState() empties the list and returns every flag and
 * control to the empty screen. fadeView() only animates alpha, so enabled state is set separately
 * wherever a control must stop responding.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.RecordTimeResult;
import com.valrirel.fangyan.act.view.BlockBar;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class VodRecordFragment extends VodFragment implements View.OnClickListener 
{
	/**
	 * Defaults in milliseconds; being static, values fetched by one instance stay in place for
	 * later instances.
	 */
	private static int taskDurationMs = 30000;
	private static int commonDurationMs = 8000;
	
	private View recordView;
	private TextView timeText;
	private View enterView;
	private ImageView enterDeleteView;
	private View deleteView;
	private View nullTipView;
	private BlockBar blockBar;
	private TextView timeTipText;
	private Drawable timeIcon;
	private View cameraView;
	private View flashView;
	
	/**
	 * Passed to blockBar by setBlockProgress(); each later change to the list or its entries is
	 * followed by blockBar.notifyDataChange().
	 */
	private List<BlockBar.BlockPartInfo> partList = new ArrayList<BlockBar.BlockPartInfo>();
	private boolean hasRecorded;
	/**
	 * True once the current take has passed durationLimit; stopRecording() enables the enter
	 * button only then.
	 */
	private boolean enterEnabled;
	/**
	 * Whether the time tip is faded in; updateCurrentTime() flips it so each fade runs once per
	 * crossing of the limit.
	 */
	private boolean tipShown;
	private boolean recording;
	/**
	 * Last entry of partList, or null when none remain; its status is 0 normally and 1 while
	 * marked for deletion.
	 */
	BlockBar.BlockPartInfo currentPart;
	/**
	 * Chosen between the two limits by updateTimeTip(), depending on vodActivity.isTaskMode().
	 */
	private int durationLimit = commonDurationMs;
	
	private Animation nullTipAnim;

	
	public VodRecordFragment()
	{
		super();
	}
	
	public VodRecordFragment(Object... params) 
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View root = inflater.inflate(R.layout.shooting_vod_record, null);
		
		initViews(root);
		
		// 重置
		resetState();
		
		// Asynchronous; the limit set by updateTimeTip() in initViews() may be replaced when the
		// response arrives.
		requestRecordTime();
		
		bindClicks(root);
		
		return root;
	}
	
	private void initViews(View root)
	{
		timeTipText = (TextView) root.findViewById(R.id.tv_time_tip);
		blockBar = (BlockBar) root.findViewById(R.id.block_Bar);
		nullTipView = root.findViewById(R.id.view_null_tip);
		deleteView = root.findViewById(R.id.delete);
		enterDeleteView = (ImageView) root.findViewById(R.id.enter_delete);
		enterView = root.findViewById(R.id.enter);
		timeText = (TextView) root.findViewById(R.id.time);
		flashView = root.findViewById(R.id.flash);
		cameraView = root.findViewById(R.id.camera);
		
		// Left compound drawable of the time label, blinked by updateCurrentTime() and restored by
		// reset().
		timeIcon = timeText.getCompoundDrawables()[0];
		recordView = root.findViewById(R.id.record);
		
		nullTipAnim = AnimationUtils.loadAnimation(vodActivity, R.anim.record_null_tip_anim);
		
		updateTimeTip();
	}
	
	public void resetState()
	{
		hasRecorded = false;
		enterEnabled = false;
		tipShown = false;
		recording = false;
		
		partList.clear();
		blockBar.notifyDataChange();
		
		nullTipView.setVisibility(View.VISIBLE);
		nullTipView.startAnimation(nullTipAnim);
		
		// A zero-duration fade takes effect at once; enter and delete are also disabled because
		// the fade alone leaves them clickable.
		fadeView(timeTipText, 0, View.INVISIBLE);
		
		deleteView.setEnabled(false);
		fadeView(deleteView, 0, View.INVISIBLE);
		enterView.setEnabled(false);
		fadeView(enterView, 0, View.INVISIBLE);
		
		timeText.setText(StringUtils.parseDurationMillisecond(0));
		
		recordView.setBackgroundResource(R.drawable.btn_shooting_vod_start);
	}
	
	private void requestRecordTime()
	{
		VideoApi.getRecordTime(new OnRequestListener() 
		{
			@Override
			public void onResponse(String url, int code, Object succinctResult, int messageId, RequestParams params, Map<String, String> result) 
			{
				if (succinctResult != null && succinctResult instanceof RecordTimeResult)
				{
					RecordTimeResult res = (RecordTimeResult) succinctResult;
					// A zero common value rejects the whole response and leaves both defaults
					// untouched; seconds become milliseconds, so common 10 gives 10000.
					if (res.ok && res.code == 0 && res.data.common != 0)
					{
						commonDurationMs = res.data.common * 1000;
						taskDurationMs = res.data.task * 1000;
						
						// The limit is refreshed only while nothing is recorded, so a take already
						// under way keeps the limit it started with.
						if (partList.size() == 0)
						{
							updateTimeTip();
						}
					}
				}
			}
		}, vodActivity);
	}
	
	@Override
	public String getTitle() 
	{
		return "录制";
	}

	private void bindClicks(View root)
	{
		root.findViewById(R.id.back).setOnClickListener(this);
		deleteView.setOnClickListener(this);
		enterView.setOnClickListener(this);
		cameraView.setOnClickListener(this);
		flashView.setOnClickListener(this);
		recordView.setOnClickListener(this);
	}
	
	private void updateTimeTip()
	{
		if (vodActivity.isTaskMode())
		{
			durationLimit = taskDurationMs;
		}
		else
		{
			durationLimit = commonDurationMs;
		}
		
		// The tip shows whole seconds, so a 30000 ms limit is formatted as 30.
		timeTipText.setText(getString(R.string.vod_time_tip, (durationLimit / 1000)));
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		vodActivity.updateFlashButton(flashView);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.enter:
		{
			vodActivity.showPreview();
		}
		break;
		case R.id.back:
		{
			vodActivity.onBackPressed();
		}
		break;
		case R.id.flash:
		{
			vodActivity.toggleFlash(v);
		}
		break;
		case R.id.camera:
		{
			vodActivity.switchCamera();
			// The flash button is refreshed after the switch, as it is in onResume().
			vodActivity.updateFlashButton(flashView);
		}
		break;
		case R.id.delete:
		{
			onDeleteClick();
		}
		break;
		case R.id.record:
		{
			onRecordClick();
		}
		break;
		default:
			break;
		}
	}
	
	private void onDeleteClick() 
	{
		// 第一次点击将当前块标记为待删除状态，再次点击时删除最后一块
		if (currentPart.status == 0)
		{
			currentPart.status = 1;
			// The marker is tinted with blockBar's current block color so it matches the block
			// marked for deletion.
			GradientDrawable drawable = (GradientDrawable) enterDeleteView.getBackground();
			drawable.setColor(blockBar.getCurrBlockColor());
			enterDeleteView.setVisibility(View.VISIBLE);
			blockBar.notifyDataChange();
		}
		else if (vodActivity.deleteLastFragment())
		{
			// The local part is removed only after vodActivity reports the fragment deleted,
			// keeping partList in step with the activity's list.
			partList.remove(partList.size() - 1);
			currentPart = partList.size() != 0 ? partList.get(partList.size() - 1) : null;
			blockBar.notifyDataChange();
			enterDeleteView.setVisibility(View.GONE);
			
			// Emptiness is read from the activity's fragment list; when it is empty the limit is
			// refreshed, picking up any server value, and the screen returns to its initial state.
			if (!hasSavedParts())
			{
				// 已没有块了
				partList.clear();
				blockBar.notifyDataChange();
				
				updateTimeTip();
				
				resetState();
			}
		}
	}
	
	private void onRecordClick()
	{
		if (recording)
		{
			// 停止录制
			if (vodActivity.stopRecording())
			{
				// The UI changes only if vodActivity reports the stop succeeded; otherwise the
				// button stays in the recording state.
				stopRecording();
			}
		}
		else 
		{
			// Starting goes through vodActivity.onLiveDataReceived(null); a false result leaves
			// the screen idle.
			if (!recording && vodActivity.onLiveDataReceived((LiveData) null))
			{
				startRecording();
			}
		}
	}
	
	public void stopRecording()
	{
		recording = false;
		
		// 停止录制相关UI
		deleteView.setEnabled(true);
		// Undoes the recording-time dimming of the bar and lock on delete.
		blockBar.setAlpha(1);
		recordView.setBackgroundResource(R.drawable.btn_shooting_vod_start);
		
		// Enter becomes usable only if the take has already passed durationLimit.
		if (enterEnabled)
		{
			enterView.setEnabled(true);
		}
	}

	public void startRecording()
	{
		recording = true;
		
		if (currentPart != null)
		{
			// 删除录制，如果进一步进行拍摄，将当前块设置为正常状态
			if (currentPart.status == 1) 
			{
				currentPart.status = 0;
				enterDeleteView.setVisibility(View.GONE);
				blockBar.notifyDataChange();
			}
		}
		
		recordView.setBackgroundResource(R.drawable.btn_shooting_vod_stop);
		deleteView.setEnabled(false);
		// Dims the bar and locks delete and enter so parts cannot change during a take.
		blockBar.setAlpha(0.5f);
		
		if (enterEnabled)
		{
			enterView.setEnabled(false);
		}
		
		// On the first take only, the empty-screen hint is stopped and removed and the delete
		// button fades in.
		if (!hasRecorded)
		{
			hasRecorded = true;
			
			nullTipView.clearAnimation();
			nullTipView.setVisibility(View.GONE);
			fadeView(deleteView, 500, View.VISIBLE);
		}
	}
	
	
	@Override
	void onRecordProgress(int recordTimeMs, int blockIndex) 
	{
		super.onRecordProgress(recordTimeMs, blockIndex);
		
		updateBlocks(recordTimeMs, blockIndex);
		updateCurrentTime(recordTimeMs);
	}
	
	private void updateCurrentTime(int recordTimeMs)
	{
		// A zero time is skipped, so the label, blink and tip stay as they are until the first
		// real progress.
		if (recordTimeMs == 0) return;
		
		// 更新录制时间
		if (timeText != null)
		{
			String time = StringUtils.parseDurationMillisecond(recordTimeMs);
			
			if (time.length() > 6) time = time.substring(0, 6);
			
			timeText.setText(time);
			
			// Blinks once per second: 1500 ms gives 1, odd, so alpha 0; 2000 ms gives 2, so alpha
			// 255.
			timeIcon.setAlpha((recordTimeMs / 1000) % 2 == 0 ? 255 : 0);
		}
		
		// 录制时间是否未达到时长限制的提示
		if (recordTimeMs > durationLimit)
		{
			// Only a time strictly above the limit counts: with 8000 ms, a time of 8000 keeps the
			// tip and 8001 hides it and fades enter in; enterView stays disabled until
			// stopRecording().
			if (tipShown)
			{
				tipShown = false;
				enterEnabled = true;
				fadeView(timeTipText, 500, View.INVISIBLE);
				fadeView(enterView, 500, View.VISIBLE);
			}
		}
		else
		{
			// Because resetState() clears tipShown, the first nonzero time at or under the limit
			// shows the tip and hides and disables enter at once.
			if (!tipShown)
			{
				tipShown = true;
				enterEnabled = false;
				
				fadeView(timeTipText, 500, View.VISIBLE);
				
				enterView.setEnabled(false);
				fadeView(enterView, 0, View.INVISIBLE);
			}
		}
	}
	
	private void updateBlocks(int recordTimeMs, int blockIndex)
	{
		if (blockIndex == 0) // 说明是新块
		{
			// A block index of 0 starts a new part with size 0, which becomes currentPart.
			currentPart = new BlockBar.BlockPartInfo(blockIndex, 0);
			partList.add(currentPart);
			blockBar.setBlockProgress(partList);
		}
		else
		{
			// Any nonzero value is stored as the current part's size rather than creating a part.
			currentPart.size = blockIndex;
			blockBar.notifyDataChange();
		}
	}
	
	@Override
	void reset() 
	{
		// Puts the blinking time icon back to fully opaque; the null check covers calls before
		// initViews() has run.
		if (timeIcon != null)
		{
			timeIcon.setAlpha(255);
		}
	}
	
	private boolean hasSavedParts()
	{
		return vodActivity.getFragmentList().size() > 0;
	}
	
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
		
		// Only the animation direction depends on visibility; the view's visibility property is
		// never changed, and setFillAfter keeps the end alpha, so a faded-out view still takes its
		// space and must be disabled to stop responding.
		animation.setDuration(duration);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
