/*
 * Content for the task rating popup. The constructor finds the title, nick, avatar and rating bar
 * and makes the ok button dismiss the popup. Callers set the title, show one user from the task,
 * then read the rating after dismissal.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.http.data.TaskDetailData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class TipsRating extends Tips implements View.OnClickListener {
	private TextView titleView;
	private TextView nickView;
	private ImageView avatarView;
	private RatingBar ratingBar;

	/**
	 * Avatars are cached on disk and in memory and drawn with a corner radius of 100 pixels.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(100))
			.build();

	public TipsRating(Activity context, View contentView) {
		super(context, contentView);
		contentView.findViewById(R.id.ok).setOnClickListener(this);
		titleView = (TextView) contentView.findViewById(R.id.title);
		nickView = (TextView) contentView.findViewById(R.id.nick);
		avatarView = (ImageView) contentView.findViewById(R.id.avatar);
		ratingBar = (RatingBar) contentView.findViewById(R.id.rate);
	}
	
	public void setRatingTitle(boolean endedByMessage) {
		// An ended-by-message session shows R.string.rating2, and any other session shows
		// R.string.rating.
		if (endedByMessage) {
			titleView.setText(R.string.rating2);
		} else {
			titleView.setText(R.string.rating);
		}
	}
	
	public void showUser(TaskDetailData task, boolean imHost) {
		if (task != null) {
			// With imHost true the task's avatar and nick are shown, and with false its accAvator
			// and accNick. A null task leaves the views unchanged.
			if (imHost) {
				ImageLoader.getInstance().displayImage(task.avatar, avatarView, displayOptions);
				nickView.setText(task.nick);
			} else {
				ImageLoader.getInstance().displayImage(task.accAvator, avatarView, displayOptions);
				nickView.setText(task.accNick);
			}
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	int getRating() {
		// The fractional part is dropped, so 4.5 stars becomes 4.
		return (int) ratingBar.getRating();
	}

}
