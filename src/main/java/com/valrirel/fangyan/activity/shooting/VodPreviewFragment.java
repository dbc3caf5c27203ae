/*
 * Plays back the recorded clip that vodActivity holds, with a seek bar, an elapsed-time label, a
 * play/pause button and two ways back. Each time a source is set, getPlayUrl() first has
 * VideoHandler generate the fragment concat file for the record, then returns the record's
 * playUrl. The player reports through the VideoMonitor callbacks: state changes drive the playing
 * and reloading flags and the button icon, position updates drive the seek bar and time label, and
 * buffering drives the loading view. Playback follows the fragment lifecycle: started in onResume,
 * paused in onPause and released in onDestroyView.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.core.util.VideoHandler;

@SuppressLint("InflateParams")
public class VodPreviewFragment extends VodFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, 
	AbsVideoView.VideoMonitor
{
	private final String tag = VodPreviewFragment.class.getSimpleName();
	private VideoView videoView;
	private SeekBar seekBar;
	private TextView timeText;
	private View playButton;
	private LoadingView loadingView;
	private View getBackButton;
	/**
	 * True only while the in-screen back button is calling vodActivity.onBackPressed(), so
	 * onBackPressed() below answers differently for that path than for any other back press.
	 */
	private boolean backPressed;
	/**
	 * Set true in the preparing and prepared states and false on idle or error; the play button
	 * uses it to choose between toggling pause and loading the source again.
	 */
	private boolean playing;
	/**
	 * Set by restartPlayback() and cleared when the playing state arrives, so buffering reports
	 * during an automatic replay leave the loading view as it is.
	 */
	private boolean reloading;
	
	public VodPreviewFragment()
	{
	}
	
	public VodPreviewFragment(Object... params)
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View root = inflater.inflate(R.layout.shooting_vod_preview, null);
		
		videoView = (VideoView) root.findViewById(R.id.video);
		seekBar = (SeekBar) root.findViewById(R.id.progress);
		loadingView = (LoadingView) root.findViewById(R.id.loading);
		
		root.findViewById(R.id.back).setOnClickListener(this);
		playButton = root.findViewById(R.id.play);
		getBackButton = root.findViewById(R.id.getback);
		timeText = (TextView) root.findViewById(R.id.time);
		
		videoView.changeRatio(AbsVideoView.SURFACE_FILL_ALL);
		videoView.setMonitor(this);
		seekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);
		getBackButton.setOnClickListener(this);
		root.findViewById(R.id.ok).setOnClickListener(this);
		
		videoView.setVideoURI(Uri.parse(getPlayUrl()));
		// The source is loaded but held paused here; onResume() calls start(), so playback begins
		// once the fragment is resumed.
		videoView.pause();
		
		Log.v(tag, "onCreateView");
		
		return root;
	}

	@Override
	public String getTitle() 
	{
		return "录制预览";
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		videoView.start();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		videoView.pause();
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		
		videoView.release();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.back:
		{
			backPressed = true;
			
			vodActivity.onBackPressed();
			
			backPressed = false;
		}
		break;
		case R.id.ok:
		{
			// Playback is stopped before vodActivity is asked to show the share step.
			videoView.stop();
			
			vodActivity.showShare();
		}
		break;
		case R.id.play:
		{
			// While a source is loaded the button toggles pause; otherwise it restarts the loading
			// view and loads the source again, which also regenerates the concat file.
			if (playing)
			{
				if (videoView.isPaused())
				{
					videoView.start();
				}
				else
				{
					videoView.pause();
				}
			}
			else
			{
				loadingView.restartLoading();
				videoView.setVideoURI(Uri.parse(getPlayUrl()));
				videoView.start();
			}
		}
		break;
		case R.id.getback:
		{
			// Unlike the back button, this path leaves backPressed false, so onBackPressed()
			// answers false while vodActivity handles it; playback is stopped first.
			backPressed = false;
			videoView.stop();
			vodActivity.onBackPressed();
		}
		default:
			break;
		}
	}
	
	@Override
	public boolean onBackPressed() 
	{
		// True only during the back-button call in onClick(); every other back press sees false.
		return backPressed;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Progress set from code in onPositionChanged() arrives with fromUser false and is
		// ignored, so it never seeks the player; the max check skips seeks when the reported
		// duration is not positive.
		if (fromUser)
		{
			if (seekBar.getMax() > 0)
			{
				videoView.seekTo(progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public void onBuffering(boolean isBuffering, int percentage) 
	{
		if (!reloading)
		{
			setViewVisible(loadingView, isBuffering);
			loadingView.showLoading(isBuffering, percentage);
		}
	}
	
	@Override
	public void onStateChanged(int state) 
	{
		Log.v(tag, "######## state changed: " + state);
		
		switch (state)
		{
		// State -1 shows err_play and state 7 reloads the source. The other listed states only
		// update the playing and reloading flags or the play/pause icon.
		case AbsVideoView.STATE_ERROR:
			playing = false;
			Toast.show(getActivity(), R.string.err_play);
			break;
		case AbsVideoView.STATE_IDLE:
			playing = false;
			playButton.setBackgroundResource(R.drawable.btn_shooting_vod_play);
			break;
		case AbsVideoView.STATE_PREPARING:
		case AbsVideoView.STATE_PREPARED:
			playing = true;
			break;
		case AbsVideoView.STATE_PLAYING:
			reloading = false;
			playButton.setBackgroundResource(R.drawable.btn_shooting_vod_pause);
			break;
		case AbsVideoView.STATE_PAUSED:
			playButton.setBackgroundResource(R.drawable.btn_shooting_vod_play);
			break;
		case AbsVideoView.STATE_COMPLETE:
			restartPlayback();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on completion to loop the clip: reloading is set first so buffering callbacks leave the
	 * loading view alone until the playing state clears it, then the source is rebuilt through
	 * getPlayUrl().
	 */
	public void restartPlayback()
	{
		reloading = true;
		videoView.setVideoURI(Uri.parse(getPlayUrl()));
		videoView.start();
	}
	
	@Override
	public void onPositionChanged(int duration, int currPositionMillisecond) 
	{
		// Max and progress take the player's values directly, so a seek bar position is in the
		// unit the player reports and goes to seekTo() unchanged.
		seekBar.setMax(duration);
		seekBar.setProgress(currPositionMillisecond);
		
		String time = StringUtils.parseDurationMillisecond(currPositionMillisecond);
		
		// Keeps at most the first six characters of the formatted time.
		if (time.length() > 6)
		{
			time = time.substring(0, 6);
		}
		
		timeText.setText(time);
	}

	private void setViewVisible(View view, boolean visible)
	{
		// Hidden views become INVISIBLE rather than GONE, so the layout does not shift when the
		// loading view toggles.
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	private String getPlayUrl()
	{
		// The concat file is generated on every call, before the record's playUrl is read.
		RecordFile recordFile = vodActivity.getRecordFile();
		
		VideoHandler.generateFragmentsConcatFile(recordFile);
		
		return recordFile.playUrl;
	}
}
