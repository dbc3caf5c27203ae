/*
 * Previews the just-recorded video at the host's video path before it is kept or deleted. The
 * video view reports buffering, state and position through VideoMonitor callbacks, which drive the
 * loading view, the play icon, the seek bar and the playing flag. Play resumes, pauses or reloads
 * depending on that flag, and delete takes two clicks, armed through deleteEnabled and disarmed by
 * other actions. Ok stops playback and confirms the video, and playback follows the lifecycle:
 * start on resume, pause on pause, release when the view is destroyed.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.AbsVideoView;
import com.valrirel.fangyan.core.util.Toast;

@SuppressLint("InflateParams")
public class TaskPreviewVodFragment extends TaskShootingFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		VideoView.VideoMonitor {

	private final String logTag = TaskPreviewVodFragment.class.getSimpleName();

	private VideoView videoView;
	private SeekBar progressBar;
	private View playButton;
	private View deleteButton;
	private LoadingView loadingView;

	/**
	 * True from PREPARING or PREPARED until IDLE, COMPLETE or ERROR; it decides whether play
	 * toggles pause or reloads the URI.
	 */
	private boolean playing;
	/**
	 * True means delete is not armed yet; false means the next delete click deletes the file.
	 */
	private boolean deleteEnabled = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shooting_task_vod_preview, null);
		videoView = (VideoView) view.findViewById(R.id.video);
		progressBar = (SeekBar) view.findViewById(R.id.progress);
		loadingView = (LoadingView) view.findViewById(R.id.loading);
		playButton = view.findViewById(R.id.play);
		deleteButton = view.findViewById(R.id.del);

		videoView.changeRatio(AbsVideoView.SURFACE_FILL_ALL);
		videoView.setMonitor(this);
		progressBar.setOnSeekBarChangeListener(this);

		playButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		view.findViewById(R.id.ok).setOnClickListener(this);

		videoView.setVideoURI(Uri.parse(activity.getVideoPath()));
		// Loaded paused here; onResume starts it.
		videoView.pause();
		Log.v(logTag, "onCreateView");
		return view;
	}

	@Override
	public String getPageName() {
		return "无任务录制预览";
	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		videoView.release();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.play:
			setDeleteMode(true);
			// While a clip is loaded, play toggles pause; after completion or an error the URI is
			// set again and the loading view restarts.
			if (playing) {
				if (videoView.isPaused()) {
					videoView.start();
				} else {
					videoView.pause();
				}
			} else {
				loadingView.restartLoading();
				videoView.setVideoURI(Uri.parse(activity.getVideoPath()));
			}
			break;
		case R.id.del:
			// first click arms the delete button, second click deletes
			if (deleteEnabled) {
				setDeleteMode(false);
			} else {
				// Stops playback, deletes the file at the host's path, then returns to the prepare
				// screen.
				videoView.stop();
				activity.deleteVideo(activity.getVideoPath());
				activity.showPrepare(false);
			}
			break;
		case R.id.ok:
			// Confirming disarms delete so the button shows its normal icon.
			setDeleteMode(true);
			videoView.stop();
			activity.confirmVideo();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Log.v(logTag, "########### progress changed: " + progress + "  "
				+ fromUser);
		// Only user drags seek, and never before the first onPositionChanged sets a max; with max
		// 8000, dragging to 4000 seeks to 4000 in the same units as the position.
		if (fromUser && seekBar.getMax() > 0) {
			setDeleteMode(true);
			videoView.seekTo((int) progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onBuffering(boolean buffering, int percent) {
		// The loading view is shown only while buffering and gets the percent.
		setViewVisible(loadingView, buffering);
		loadingView.showLoading(buffering, percent);
	}

	@Override
	public void onStateChanged(int state) {
		Log.v(logTag, "######## state changed: " + state);
		switch (state) {
		case AbsVideoView.STATE_ERROR:
			playing = false;
			Toast.show(getActivity(), R.string.err_play);
			break;
		case AbsVideoView.STATE_IDLE:
		case AbsVideoView.STATE_COMPLETE:
			playing = false;
			playButton.setBackgroundResource(R.drawable.btn_shooting_vod_play);
			break;
		case AbsVideoView.STATE_PREPARING:
		case AbsVideoView.STATE_PREPARED:
			playing = true;
			break;
		case AbsVideoView.STATE_PLAYING:
			// PLAYING shows the pause icon; PAUSED, IDLE and COMPLETE show play; ERROR leaves the
			// icon and shows a toast.
			playButton
					.setBackgroundResource(R.drawable.btn_shooting_vod_pause);
			break;
		case AbsVideoView.STATE_PAUSED:
			playButton.setBackgroundResource(R.drawable.btn_shooting_vod_play);
			break;
		}
	}
	
	@Override
	public void onPositionChanged(int duration, int position) {
		// The max is reset on every update so the bar's range tracks the duration; updateTime then
		// gets the position.
		progressBar.setMax(duration);
		progressBar.setProgress(position);
		updateTime(position);
	}

	private void setViewVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void setDeleteMode(boolean ok) {
		// Does nothing when already in the requested mode, so the icon is only changed on an
		// actual switch.
		if (ok != deleteEnabled) {
			if (ok) {
				deleteEnabled = true;
				deleteButton
						.setBackgroundResource(R.drawable.btn_shooting_vod_del);
			} else {
				deleteEnabled = false;
				deleteButton
						.setBackgroundResource(R.drawable.btn_shooting_vod_del2);
			}
		}
	}

}
