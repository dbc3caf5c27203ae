/*
 * A compound view showing one user's avatar and nickname. Its child views are looked up after
 * inflation, and setUser fills them from a UserData.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.http.data.UserData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserView extends LinearLayout {
	private ImageView avatarView;
	private TextView nickView;
	
	/**
	 * These avatars are cached on disk and in memory with no rounded displayer.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.build();
	
	public UserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		avatarView = (ImageView) this.findViewById(R.id.avatar);
		nickView = (TextView) this.findViewById(R.id.nick);
	}

	public void setUser(UserData user) {
		// A null user clears only the nickname, and the previous avatar image stays in place.
		if (user == null) {
			nickView.setText("");
		} else {
			ImageLoader.getInstance().displayImage(user.avatar, avatarView, displayOptions);
			nickView.setText(user.nick);
		}
	}
}
