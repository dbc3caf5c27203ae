/*
 * A four-digit PIN keypad stays hidden until showOrHideView(true, hash, vid) supplies the expected
 * SHA1 digest and a vid. Each digit click goes through enterPassword into passwords; count tracks
 * the last filled slot, and changePasswordPoint redraws the four dots. On the fourth digit the
 * code compares hashes: a match hides the view and calls correctPSW, and a mismatch goes to
 * passwordErr. After repeated failures passwordErr starts a TimeCount lockout, flips mvs_password
 * to its countdown child and stores the lockout start in mSPUtils under mVid. Showing or
 * reattaching the view later then resumes whatever time is left.
 */
package com.valrirel.fangyan.act.view.liveRoom;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.StringUtil;

public class EnterPasswordView extends LinearLayout implements
		View.OnClickListener {
	private static final String TAG = "EnterPasswordView";
	private Context mContext;

	private ViewSwitcher mvs_password;
	private ImageView miv_password1, miv_password2, miv_password3,
			miv_password4;

	private Button mbtn_keyboard_0, mbtn_keyboard_1, mbtn_keyboard_2,
			mbtn_keyboard_3, mbtn_keyboard_4, mbtn_keyboard_5, mbtn_keyboard_6,
			mbtn_keyboard_7, mbtn_keyboard_8, mbtn_keyboard_9,
			mbtn_keyboard_cancel, mbtn_keyboard_delete;

	/**
	 * correctPSW receives the plain four-digit string after a hash match. cancelEnterPassword
	 * fires on the cancel key, which neither hides nor clears the view.
	 */
	public interface PasswordListener {
		void correctPSW(String psw);

		void cancelEnterPassword();
	}

	PasswordListener mPasswordListener;

	public void setPasswordListener(PasswordListener mPasswordListener) {
		this.mPasswordListener = mPasswordListener;
	}

	public EnterPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public EnterPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EnterPasswordView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 密码
	 */
	public Integer[] passwords = new Integer[4];
	/***
	 * 最后输入位的下标，-1表示未输入
	 */
	public int count = -1;

	/**
	 * Lockout length in milliseconds, used both for the countdown and to judge whether a stored
	 * lockout start is still active.
	 */
	public static final long ERR_TIME = 60 * 1000;
	/**
	 * errCount goes 0→1→2 on the first two wrong PINs, and the third wrong PIN starts the
	 * countdown.
	 */
	public static final int ERR_COUNT = 2;

	/***
	 * 错误次数
	 */
	public int errCount = 0;

	private String mPassword;
	/**
	 * Holds the lockout start time per vid; 0 means there is no active lockout.
	 */
	private SPUtils mSPUtils;
	private String mVid;

	private void initView(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_enter_password, this);
		mvs_password = (ViewSwitcher) mView.findViewById(R.id.vs_password);
		miv_password1 = (ImageView) mView.findViewById(R.id.iv_password1);
		miv_password2 = (ImageView) mView.findViewById(R.id.iv_password2);
		miv_password3 = (ImageView) mView.findViewById(R.id.iv_password3);
		miv_password4 = (ImageView) mView.findViewById(R.id.iv_password4);
		mbtn_keyboard_0 = (Button) mView.findViewById(R.id.btn_keyboard_0);
		mbtn_keyboard_1 = (Button) mView.findViewById(R.id.btn_keyboard_1);
		mbtn_keyboard_2 = (Button) mView.findViewById(R.id.btn_keyboard_2);
		mbtn_keyboard_3 = (Button) mView.findViewById(R.id.btn_keyboard_3);
		mbtn_keyboard_4 = (Button) mView.findViewById(R.id.btn_keyboard_4);
		mbtn_keyboard_5 = (Button) mView.findViewById(R.id.btn_keyboard_5);
		mbtn_keyboard_6 = (Button) mView.findViewById(R.id.btn_keyboard_6);
		mbtn_keyboard_7 = (Button) mView.findViewById(R.id.btn_keyboard_7);
		mbtn_keyboard_8 = (Button) mView.findViewById(R.id.btn_keyboard_8);
		mbtn_keyboard_9 = (Button) mView.findViewById(R.id.btn_keyboard_9);
		mbtn_keyboard_cancel = (Button) mView
				.findViewById(R.id.btn_keyboard_cancel);
		mbtn_keyboard_delete = (Button) mView
				.findViewById(R.id.btn_keyboard_delete);
		mbtn_keyboard_0.setOnClickListener(this);
		mbtn_keyboard_1.setOnClickListener(this);
		mbtn_keyboard_2.setOnClickListener(this);
		mbtn_keyboard_3.setOnClickListener(this);
		mbtn_keyboard_4.setOnClickListener(this);
		mbtn_keyboard_5.setOnClickListener(this);
		mbtn_keyboard_6.setOnClickListener(this);
		mbtn_keyboard_7.setOnClickListener(this);
		mbtn_keyboard_8.setOnClickListener(this);
		mbtn_keyboard_9.setOnClickListener(this);
		mbtn_keyboard_cancel.setOnClickListener(this);
		mbtn_keyboard_delete.setOnClickListener(this);
		mtv_try_again = (TextView) mView.findViewById(R.id.tv_try_again);
		mtv_password_msg = (TextView) mView.findViewById(R.id.tv_password_msg);
		this.setVisibility(View.GONE);

		mSPUtils = new SPUtils("SP_LIVE_ROOM_PASSWORD_ERR", mContext);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_keyboard_0:
			enterPassword(0);
			break;
		case R.id.btn_keyboard_1:
			enterPassword(1);
			break;
		case R.id.btn_keyboard_2:
			enterPassword(2);
			break;
		case R.id.btn_keyboard_3:
			enterPassword(3);
			break;
		case R.id.btn_keyboard_4:
			enterPassword(4);
			break;
		case R.id.btn_keyboard_5:
			enterPassword(5);
			break;
		case R.id.btn_keyboard_6:
			enterPassword(6);
			break;
		case R.id.btn_keyboard_7:
			enterPassword(7);
			break;
		case R.id.btn_keyboard_8:
			enterPassword(8);
			break;
		case R.id.btn_keyboard_9:
			enterPassword(9);
			break;
		case R.id.btn_keyboard_cancel:
			if (mPasswordListener != null) {
				mPasswordListener.cancelEnterPassword();
			}
			break;
		case R.id.btn_keyboard_delete:
			deletePassword();
			break;

		}

	}

	private void enterPassword(int pw) {
		mtv_password_msg.setText(mContext
				.getString(R.string.lr_enter_password));
		// A full slot 3 is always followed by a clear or an error reset, and both set count back
		// to -1.
		if (count < 3) {
			count++;
			passwords[count] = pw;
			changePasswordPoint();
			if (count == 3) {
				// Concatenating onto an empty string keeps the digits in order, so 1,2,3,4 becomes
				// "1234". If mPassword was never set, the comparison fails and counts as an error.
				String psw = "" + passwords[0] + passwords[1] + passwords[2]
						+ passwords[3];
				Log.e(TAG, "enterPassword");
				if (StringUtil.SHA1(psw).equals(mPassword)) {
					clearPasswrod();
					this.setVisibility(View.GONE);
					if (mPasswordListener != null) {
						mPasswordListener.correctPSW(psw);
					}
				} else {
					passwordErr();
				}
			}
		}
	}

	private void deletePassword() {
		// Delete on an empty entry just restores the default message and plain dots. Otherwise it
		// nulls the last slot and steps count back.
		if (count == -1) {
			clearPasswrod();
		} else {
			passwords[count] = null;
			count--;
			changePasswordPoint();
		}
	}

	/**
	 * Resets the entry like clearPasswrod, but marks every dot with the error drawable and keeps
	 * the error message set by passwordErr.
	 */
	private void errPasswrod() {
		passwords = new Integer[4];
		count = -1;
		miv_password1.setBackgroundResource(R.drawable.password_error);
		miv_password2.setBackgroundResource(R.drawable.password_error);
		miv_password3.setBackgroundResource(R.drawable.password_error);
		miv_password4.setBackgroundResource(R.drawable.password_error);
	}

	private void clearPasswrod() {
		mtv_password_msg.setText(mContext
				.getString(R.string.lr_enter_password));
		passwords = new Integer[4];
		count = -1;
		miv_password1.setBackgroundResource(R.drawable.lr_password);
		miv_password2.setBackgroundResource(R.drawable.lr_password);
		miv_password3.setBackgroundResource(R.drawable.lr_password);
		miv_password4.setBackgroundResource(R.drawable.lr_password);
	}

	public void passwordErr() {
		passwordErr(ERR_TIME);
	}

	/**
	 * time is the length of the countdown: ERR_TIME for a fresh lockout, or what is left when
	 * showOrHideView resumes one.
	 */
	public void passwordErr(long time) {
		mtv_password_msg.setText(mContext
				.getString(R.string.lr_password_error));
		if (errCount < ERR_COUNT) {
			errCount++;

			errPasswrod();
		} else {
			// Cancelling the running timer first keeps a single countdown active when a lockout is
			// resumed.
			if (mTimeCount != null) {
				mTimeCount.cancel();
				mTimeCount = null;
			}
			// Stores when the full lockout began. A fresh lockout stores now; resuming with 40 000
			// ms left stores now - 20 000, the same start as before, so the deadline never moves.
			mSPUtils.put(mVid, System.currentTimeMillis() - ERR_TIME + time);
			mTimeCount = new TimeCount(time, 1000);
			mTimeCount.start();
			// Advances only from the keypad child, so a resumed lockout does not flip past the
			// countdown child.
			if (mvs_password.getDisplayedChild() == 0) {
				mvs_password.showNext();
			}
			errPasswrod();

		}
	}

	/**
	 * Fills count + 1 dots with the pressed drawable, so count 1 fills the first two; count -1
	 * shows all four plain.
	 */
	private void changePasswordPoint() {
		if (count == 0) {
			miv_password1.setBackgroundResource(R.drawable.lr_password_press);
			miv_password2.setBackgroundResource(R.drawable.lr_password);
			miv_password3.setBackgroundResource(R.drawable.lr_password);
			miv_password4.setBackgroundResource(R.drawable.lr_password);
		} else if (count == 1) {
			miv_password1.setBackgroundResource(R.drawable.lr_password_press);
			miv_password2.setBackgroundResource(R.drawable.lr_password_press);
			miv_password3.setBackgroundResource(R.drawable.lr_password);
			miv_password4.setBackgroundResource(R.drawable.lr_password);
		} else if (count == 2) {
			miv_password1.setBackgroundResource(R.drawable.lr_password_press);
			miv_password2.setBackgroundResource(R.drawable.lr_password_press);
			miv_password3.setBackgroundResource(R.drawable.lr_password_press);
			miv_password4.setBackgroundResource(R.drawable.lr_password);
		} else if (count == 3) {
			miv_password1.setBackgroundResource(R.drawable.lr_password_press);
			miv_password2.setBackgroundResource(R.drawable.lr_password_press);
			miv_password3.setBackgroundResource(R.drawable.lr_password_press);
			miv_password4.setBackgroundResource(R.drawable.lr_password_press);
		} else {
			miv_password1.setBackgroundResource(R.drawable.lr_password);
			miv_password2.setBackgroundResource(R.drawable.lr_password);
			miv_password3.setBackgroundResource(R.drawable.lr_password);
			miv_password4.setBackgroundResource(R.drawable.lr_password);
		}

	}

	/**
	 * 显示或隐藏输入密码的view
	 * 
	 * @param isShow
	 * @param password
	 * @param vid
	 */
	public void showOrHideView(boolean isShow, String password, String vid) {
		// mVid is set even when hiding, so onAttachedToWindow can still find it.
		mVid = vid;
		if (isShow) {
			this.setVisibility(View.VISIBLE);

			mPassword = password;
			// A missing entry defaults to 0, which makes diff_time huge, so no lockout applies. If
			// a lockout started 20 000 ms ago, errCount is forced to ERR_COUNT and passwordErr(40
			// 000) resumes the countdown.
			long errTime = (Long) mSPUtils.get(mVid, (long) 0);
			long diff_time = System.currentTimeMillis() - errTime;
			if (diff_time < ERR_TIME) {
				errCount = ERR_COUNT;
				passwordErr(ERR_TIME - diff_time);
			}
		} else {
			this.setVisibility(View.GONE);
			stopTimeCount();
		}
	}

	/**
	 * Acts only while a countdown runs. It forgives the failures and returns to the keypad, but
	 * the stored start remains, so the next show resumes the lockout.
	 */
	private void stopTimeCount() {
		if (mTimeCount != null) {
			mTimeCount.cancel();
			mTimeCount = null;
			errCount = 0;
			if (mvs_password.getDisplayedChild() != 0) {
				mvs_password.showPrevious();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts any remaining lockout, since onDetachedFromWindow stopped the timer.
		if (getVisibility() == View.VISIBLE && mVid != null) {
			showOrHideView(true, mPassword, mVid);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTimeCount();
		super.onDetachedFromWindow();
	}

	private View mView;
	private TextView mtv_try_again;
	private TextView mtv_password_msg;
	private TimeCount mTimeCount;

	/**
	 * Runs the lockout with one tick per second. stopTimeCount cancels it, and so does passwordErr
	 * before it starts a new one.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			errCount = 0;
			// Ends the lockout: failures and entry are reset, the keypad returns, and the stored
			// start is set to 0 so a later show does not lock.
			clearPasswrod();
			mvs_password.showPrevious();
			mSPUtils.put(mVid, (long) 0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns 45 300 ms into 45, and the last partial second shows 0.
			mtv_try_again.setText(mContext.getString(R.string.lr_try_again,
					millisUntilFinished / 1000));
			SpannableStringBuilder style = new SpannableStringBuilder(
					mtv_try_again.getText().toString());
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffe971"));
			// The highlight starts at index 1 and covers two characters for two-digit seconds or
			// one for a single digit.
			if (millisUntilFinished / 1000 > 9) {
				style.setSpan(span, 1, 3,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}else{
				style.setSpan(span, 1, 2,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			mtv_try_again.setText(style);
		}
	}
}
