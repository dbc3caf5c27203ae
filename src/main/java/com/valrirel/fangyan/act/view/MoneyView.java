/*
 * Shows an amount as a ticket icon followed by cyclic digit wheels and a decimal point, or shows a
 * login prompt in their place. Amounts come from two sources, both ending in changeMoney(double).
 * One is OtherApi.getTicketIncome, which answers through onResponse. The other is
 * InVirtualMoneyChange messages from BackendBridge, which arrive through mCallback while the view
 * is attached. mWheelViews holds one view per character of the formatted amount, with index 0 as
 * the rightmost character. changeMoney expects loadMoney to have put the icon at child 0, so that
 * child 1 is the leftmost wheel.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.TicketIncome;
import com.valrirel.fangyan.act.model.TicketIncomeResult;
import com.valrirel.fangyan.http.OtherApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.InVirtualMoneyChange;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.widget.wheel.NumericWheelAdapter;
import com.valrirel.fangyan.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 展现金额的地方，4位自适应切换滚轮
 */
public class MoneyView extends LinearLayout implements OnRequestListener {
    private static final String      TAG                  = MoneyView.class.getSimpleName();

    /**
     * Answers true only for an InVirtualMoneyChange whose check() passes; the instanceof test
     * already rejects a null body, and every other body gets false.
     */
    private BackendBridge.MessageCallback mCallback       = new BackendBridge.MessageCallback() {

                                                              @Override
                                                              public boolean handleMessageReceived(MessagePacket packet,
                                                                                                   MsgBody body) {
                                                                  return body != null && body instanceof InVirtualMoneyChange ? MoneyView.this.onMessageReceived((InVirtualMoneyChange ) body)
                                                                          : false;
                                                              }
                                                          };

    private Context                  mContext;
    private LinearLayout.LayoutParams   mPointParams;
    private LinearLayout.LayoutParams   mDigitalParams;
    private boolean                  isAddIcon;

    /**
     * Views ordered from the rightmost character. With mPointIndex 2, the default four entries
     * read digit, digit, point, digit from right to left, which is the shape of "0.00".
     */
    private List<View>               mWheelViews          = new ArrayList<View>();

    /**
     * 小数点所在位置
     */
    private int                      mPointIndex          = 2;

    /**
     * Given in dp; initView converts this and the two sizes below to pixels in place, so
     * converting twice on one instance would scale them again.
     */
    private float                    mDigitHeight         = 15;
    private float                    mRightMargin         = 2;
    private float                    mPointHeight         = 17.5f;

    private String                   mShowText            = "";
    /**
     * Set by initFourthView and cleared by the first changeMoney call that adds wheels. While it
     * is true, that growing call jumps the older wheels to their digits without animation.
     * showDefaultText rebuilds the default four views only once it is false.
     */
    private boolean                  isInitializeInit    = false;

    private TextView                 mLogin;

	public MoneyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only this constructor converts the sizes and builds the views; the one- and two-argument
		// constructors reach it through this(...).
		initView(context, attrs);
	}

    @SuppressLint("NewApi")
    public MoneyView(Context context, AttributeSet attrs, int defStyle, int def) {
        super(context, attrs, defStyle, def);
    }

    public MoneyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoneyView(Context context) {
        this(context, null);
    }

	private void initView(Context context, AttributeSet attrs) {
		this.mContext = context;
		/*
		 * 转换为像素
		 */
		mDigitHeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mDigitHeight, this.mContext
						.getResources().getDisplayMetrics());
		mRightMargin = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mRightMargin, this.mContext
						.getResources().getDisplayMetrics());
		mPointHeight = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mPointHeight, this.mContext
						.getResources().getDisplayMetrics());
		// Digits and the point get separate row heights: 15dp for digits, 17.5dp for the point.
		mDigitalParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) mDigitHeight);
		mPointParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) mPointHeight);

		mLogin = new TextView(mContext);
		mLogin.setText(R.string.need_login);
		mLogin.setTextColor(Color.WHITE);
		mLogin.setTextSize(12);

        initFourthView();
    }

    /**
     * Builds the four default views only while isInitializeInit is false. The position equal to
     * mPointIndex gets a "." TextView and the others get cyclic 0–9 wheels set to 0. The views are
     * created here but attached later by addFourthView.
     */
    private void initFourthView() {

        if (!isInitializeInit) {
            isInitializeInit = true;
            mWheelViews.clear();
            for (int i = 0; i < 4; i++) {
                // 处理中间的点
                if (i == mPointIndex) {
                    TextView rWheelView = new TextView(mContext);
                    rWheelView.setText(".");
                    rWheelView.setTextColor(Color.WHITE);
                    rWheelView.setGravity(Gravity.BOTTOM);
                    mWheelViews.add(rWheelView);
                } else {
                    // 数字处理
                    WheelView rWheelView = getNewWheelView(mContext);
                    rWheelView.setViewAdapter(new MoneyDigitAdatper(mContext, 0, 9));
                    rWheelView.setCurrentItem(0);
                    mWheelViews.add(rWheelView);
                }

            }
        }

	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and removing in onDetachedFromWindow means money messages reach the
        // view only while it is in a window.
        BackendBridge.getInstance().addCallback(mCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BackendBridge.getInstance().removeCallback(mCallback);
    }

    /**
     * 処理票副变化消息
     * 
     * @param body
     */
    public boolean onMessageReceived(InVirtualMoneyChange body) {

        Log.v(TAG, "income changed: " + body);
        // A body that fails check() leaves the display unchanged and is reported as not handled.
        if (body.check()) {

            changeMoney(body.income_income);

            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onResponse(String action, int code, Object payload, int what, RequestParams rawParams,
            Map<String, String> rawMap) {
        Log.v(TAG, "read income: " + payload);
        // Only code 1 with a TicketIncomeResult payload updates the amount; any other code or
        // payload type is just logged.
        if (code == 1) {
            if (payload != null && payload instanceof TicketIncomeResult) {
                Log.v(TAG, "read income money: " + ((TicketIncomeResult) payload).data.income);
                changeMoney(((TicketIncomeResult) payload).data);
            }
        }

    }

    /**
     * Swaps every child for the login TextView and resets isAddIcon, so the next loadMoney adds
     * the icon and wheels again; meanwhile getText returns the login text.
     */
    public void showDefaultText () {
        mShowText = mLogin.getText().toString();
        isAddIcon = false;
        removeAllViews();

        initFourthView();
        addView(mLogin);
        requestLayout();
    }

    /**
     * Drops the login prompt, attaches the icon and wheels if they are missing, then requests the
     * income; the answer comes back through onResponse.
     */
    public void loadMoney () {
        removeView(mLogin);
        checkTicketIcon();
        OtherApi.getTicketIncome(this, getContext());
    }

    /**
     * 添加门票图标
     */
    private void checkTicketIcon() {
        // Keeps repeated loadMoney calls from adding the icon and wheels twice.
        if (!isAddIcon) {
            isAddIcon = true;
            Drawable d = getResources().getDrawable(R.drawable.icon_ticket);
            // The icon takes the drawable's minimum size, and mRightMargin spaces it from the
            // first wheel.
            LinearLayout.LayoutParams vTicketParams = new LinearLayout.LayoutParams(d.getMinimumWidth(),
                    d.getMinimumHeight());
            vTicketParams.rightMargin = (int) mRightMargin;
            View v = new View(mContext);
            // 必须高于16才可以
            v.setBackground(d);
            addView(v, vTicketParams);
            addFourthView();

        }
    }

    /**
     * 添加数字滚轮和小数点
     */
    private void addFourthView() {
        // 添加，注意顺序
        for (int i = mWheelViews.size() - 1; i >= 0; --i) {
            // Walking from the top index down appends the leftmost character first, so index 0
            // lands rightmost. A view that already has a parent is detached first, because addView
            // rejects a child that has a parent.
            View v = mWheelViews.get(i);

            if (v.getParent() != null) {
                removeView(v);
            }

            if (i == mPointIndex) {
                addView(v, mPointParams);
            } else {
                addView(v, mDigitalParams);
            }

        }

        requestLayout();
    }

    /**
     * Posting moves the wheel update onto the UI thread, whatever thread onResponse ran on. Null
     * data is ignored.
     */
    private void changeMoney(TicketIncome data) {
        if (data != null) {
            post(new Runnable() {

                @Override
                public void run() {
                    changeMoney(data.income);
                }
            });
        }
    }

    public String getText() {
        return mShowText;
    }

    /**
     * StringUtils.formartAmout output sets the wheel count, and character i from the right drives
     * mWheelViews[i]. Wheels are removed or added at the left end, and the digits are then set.
     */
    public void changeMoney(double money) {
        final String text = StringUtils.formartAmout(money);
        mShowText = text;
        final int length = text.length();

        // 位数变少，需要删除高位
        if (length < mWheelViews.size()) {
            // Shrinking removes the top list entries, which are the leftmost characters, and
            // removeViewAt(1) drops the matching child right after the icon. For example, going
            // from 5 characters to 4 removes entry 4 and child 1.
            for (int i = mWheelViews.size() - 1; i >= length; i--) {
                mWheelViews.remove(i);
                removeViewAt(1);
            }

            // 位数变多，补充高位
        } else if (length > mWheelViews.size()) {

            // Example with "123.45" against four views: diff is 2. At i=0 the new list index 4
            // reads text index 1 ('2'); at i=1 index 5 reads text index 0 ('1'). Each wheel is
            // inserted at child 1, so '1' ends up leftmost.
            final int diff = length - mWheelViews.size();
            for (int i = 0; i < diff; i++) {

                // 数字处理
                WheelView rWheelView = getNewWheelView(mContext);
                rWheelView.setViewAdapter(new MoneyDigitAdatper(mContext, 0, 9));
                mWheelViews.add(rWheelView);

                rWheelView.setCurrentItem(
                        Integer.parseInt(text.substring(diff - i - 1, diff - i)));

                addView(mWheelViews.get(mWheelViews.size() - 1), 1, mDigitalParams);
            }

            // 初始化
            if (isInitializeInit) {
                // On the first growth after initialisation, the older wheels jump to their digits
                // and the method returns before the animated pass. Clearing the flag makes later
                // updates animate.
                isInitializeInit = false;

                final int size = mWheelViews.size();
                // Covers only the views that existed before growing (size - diff); the new wheels
                // got their digit when they were created.
                for (int i = 0; i < size - diff; i++) {

                    if (i != mPointIndex) {
                        WheelView w = (WheelView ) mWheelViews.get(i);

                        String current = text.substring(size - i - 1, size - i);

                        int ciDigit = -1;
                        try {
                            ciDigit = Integer.parseInt(current);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ciDigit != -1) {
                            w.setCurrentItem(ciDigit);
                        }

                    }
                }
                return;
            }
        }

        // Animated pass, also reached when the length stayed the same or shrank. Index mPointIndex
        // is skipped, and a character that does not parse as a digit gives -1 and leaves its wheel
        // as it was.
        for (int i = 0; i < length; i++) {

            if (i != mPointIndex) {

                String current = text.substring(length - i - 1, length - i);

                int ciDigit = -1;
                try {
                    ciDigit = Integer.parseInt(current);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ciDigit != -1) {
                    final WheelView wheelView = (WheelView ) mWheelViews.get(i);
                    final int ciNum = ciDigit;
                    // The delay of (length - i) * 100 ms starts the left wheels first. With 5
                    // characters, index 4 scrolls after 100 ms and index 0 after 500 ms, a ripple
                    // from left to right.
                    wheelView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            wheelView.scrollToItem(ciNum, true);
                        }
                    }, (length - i) * 100);
                }
            }

        }
    }

    private WheelView getNewWheelView(Context context) {
        WheelView w = new WheelView(context);
        // Cyclic, so the item list wraps around from 9 to 0.
        w.setCyclic(true);
        return w;
    }

    /**
     * Adapter over digits 0–9 drawn as white text of size 12 in the default typeface, the same
     * size and colour as the login prompt.
     */
    private class MoneyDigitAdatper extends NumericWheelAdapter {

        public MoneyDigitAdatper(Context context, int minValue, int maxValue) {
            super(context, minValue, maxValue);
            setTextSize(12);
            setTextColor(Color.WHITE);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.DEFAULT);
        }

    }

}
