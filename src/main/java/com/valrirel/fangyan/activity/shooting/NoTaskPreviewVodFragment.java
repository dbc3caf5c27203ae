/*
 * Previews the recorded video at activity.getVideoPath() with play and pause, seeking, a time
 * label, a buffering indicator, and confirm or delete. The video view reports through
 * VideoMonitor: onStateChanged tracks whether a source is loaded and swaps the play icon,
 * onPositionChanged drives the seek bar and time, and onBuffering drives the loading view.
 * Deleting takes two taps: the first arms it and changes the icon, the second deletes the file and
 * restarts the activity; play, seek and ok disarm it.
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
import com.valrirel.fangyan.core.util.Toast;

@SuppressLint("InflateParams")
public class NoTaskPreviewVodFragment extends NoTaskShootingFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoView.VideoMonitor {
	private VideoView videoView;
	private SeekBar progressBar;
	private TextView timeText;
	private LoadingView loadingView;
	private View playButton;
	private View deleteButton;

	/**
	 * True from preparing until idle, complete or error; the play button only toggles pause while
	 * it is true and otherwise reloads the source.
	 */
	private boolean playing;

	private final String TAG = NoTaskPreviewVodFragment.class.getSimpleName();

	/**
	 * True means delete is not armed; false means the next delete tap removes the file.
	 */
	private boolean deletable = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.shooting_no_task_vod_preview,
				null);

		videoView = (VideoView) root.findViewById(R.id.video);
		progressBar = (SeekBar) root.findViewById(R.id.progress);
		loadingView = (LoadingView) root.findViewById(R.id.loading);
		playButton = root.findViewById(R.id.play);
		deleteButton = root.findViewById(R.id.del);
		timeText = (TextView) root.findViewById(R.id.time);

		videoView.changeRatio(AbsVideoView.SURFACE_FILL_ALL);

		videoView.setMonitor(this);
		progressBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		root.findViewById(R.id.ok).setOnClickListener(this);

		// The source is set and paused here; onResume starts playback.
		videoView.setVideoURI(Uri.parse(activity.getVideoPath()));
		videoView.pause();

		Log.v(TAG, "onCreateView");
		return root;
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

		// The player is released with the view; onCreateView builds a new one next time.
		videoView.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			setDeletable(true);

			if (playing) {
				if (videoView.isPaused()) {
					videoView.start();
				} else {
					videoView.pause();
				}
			} else {
				// No source is loaded, so the path is set again and playback restarts with the
				// loader shown.
				loadingView.restartLoading();
				videoView.setVideoURI(Uri.parse(activity.getVideoPath()));
				videoView.start();
			}

			break;

		case R.id.del:
			if (deletable) {
				setDeletable(false);
			} else {
				// Playback stops first, then the file is deleted and the activity restarts with
				// false.
				videoView.stop();

				activity.deleteVideo(activity.getVideoPath());
				activity.restart(false);
			}
			break;

		case R.id.ok:
			setDeletable(true);
			videoView.stop();

			activity.confirmVideo();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser excludes the setProgress calls from onPositionChanged, so position updates
		// never seek; a max of 0 means no duration is known.
		if (fromUser && seekBar.getMax() > 0) {
			setDeletable(true);

			videoView.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onBuffering(boolean loading, int percent) {
		setViewVisible(loadingView, loading);
		loadingView.showLoading(loading, percent);
	}

	@Override
	public void onStateChanged(int state) {
		Log.v(TAG, "######## state changed: " + state);
		switch (state) {
		case AbsVideoView.STATE_PREPARING:
		case AbsVideoView.STATE_PREPARED:
			playing = true;
			break;

		case AbsVideoView.STATE_IDLE:
		case AbsVideoView.STATE_COMPLETE:
			playing = false;
			playButton.setBackgroundResource(R.drawable.btn_shooting_vod_play);
			break;

		case AbsVideoView.STATE_PLAYING:
			playButton.setBackgroundResource(R.drawable.btn_shooting_vod_pause);
			break;

		case AbsVideoView.STATE_PAUSED:
			playButton.setBackgroundResource(R.drawable.btn_shooting_vod_play);
			break;

		case AbsVideoView.STATE_ERROR:
			// The icon is left unchanged, but playing is reset so the next play tap reloads the
			// source.
			playing = false;

			Toast.show(getActivity(), R.string.err_play);
			break;
		}
	}

	@Override
	public void onPositionChanged(int totalTime, int currentTime) {
		// Max and progress use the units of totalTime and currentTime, so seekTo receives a
		// position in those units.
		progressBar.setMax(totalTime);
		progressBar.setProgress(currentTime);

		showTime(currentTime);
	}

	/**
	 * The position as played time, at most six characters as in the vod preview.
	 */
	private void showTime(int currentTime) {
		String time = StringUtils.parseDurationMillisecond(currentTime);
		// Only text longer than six characters is cut, keeping its leading six; the format comes
		// from StringUtils.
		if (time.length() > 6) {
			time = time.substring(0, 6);
		}
		timeText.setText(time);
	}

	private void setViewVisible(View view, boolean visible) {
		// INVISIBLE keeps the view's space in the layout instead of collapsing it.
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void setDeletable(boolean value) {
		// The background changes only when the armed state really changes.
		if (value != deletable) {
			if (value) {
				deletable = true;
				deleteButton.setBackgroundResource(R.drawable.btn_shooting_vod_del);
			} else {
				deletable = false;
				deleteButton.setBackgroundResource(R.drawable.btn_shooting_vod_del2);
			}
		}
	}
}
