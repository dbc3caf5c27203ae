/*
 * Recharge page that works out from the launch intent whether it was opened because of a balance
 * shortfall, reloads the account balance on every resume, lets the user pick a preset amount or
 * type one, and starts a payment through PayManager with type 1 or 2. selectAmount keeps
 * mSelectedTextView pointing at the chosen child, and pay() reads that child's text, so a
 * selection must exist before a pay button can work. pay() also does nothing until the balance
 * response has set hasReadBalanceData. An ACTION_CLOSE_VIEW broadcast or a successful payment
 * finishes the host activity.
 */
package com.valrirel.fangyan.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.paymodel.BalanceDataResult;
import com.valrirel.fangyan.core.pay.OnPayListener;
import com.valrirel.fangyan.core.pay.PayManager;
import com.valrirel.fangyan.core.util.DateUtil;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.http.PayApi;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 充值页面
 */

public class PayFragment extends PageFragment {

    /**
     * Broadcast action that makes receiver below finish the host activity.
     */
    public static final String ACTION_CLOSE_VIEW = "ACTION_CLOSE_VIEW";

    private final String TAG = PayFragment.class.getSimpleName();
    private Button mAliPayButton;
    private Button mWxPayButton;
    private ViewGroup mValuesViewGroup;
    private TextView mValueTextView;
    private TextView mSelectedTextView;

    private ImageView mBackImageView;
    private EditText mValuEditText;
    private PayManager mPayManager;
    private Handler mHandler;
    private TextView mTvBalance;
    /**
     * Last parsed balance response; it is null while a request is pending or after an error, and
     * pay() then goes to onBalanceDataError.
     */
    private BalanceDataResult balanceData;

    /**
     * False from getBalance() until onResponse runs, whether or not the response succeeded; pay()
     * returns silently while it is false, so taps during loading do nothing.
     */
    private boolean hasReadBalanceData;
    private String hwId;
    private TextView tv_lack_balance;
    /**
     * Set when the page was opened because of a shortfall; pay() then refuses amounts below the
     * shortfall.
     */
    private boolean isLackBalance = false;
    /**
     * The ACTION_AMOUNT extra kept as a string; pay() and the balance callback both parse it with
     * Float.valueOf.
     */
    private String videoAmount;

    /**
     * Registered in onCreatePage and unregistered in onDestroy; those two calls must stay paired,
     * because unregistering a receiver that was never registered throws.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CLOSE_VIEW.equals(intent.getAction())) {
                getActivity().finish();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates to onCreatePage so the view is built on one path.
        return onCreatePage(inflater, container);
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        // The handler is created on the thread that builds the view, so runnables posted from
        // network or payment callbacks run on that UI thread.
        mHandler = new Handler();
        mPayManager = new PayManager();
        // Inflated without a parent; the result is returned to the fragment framework as the page
        // content.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.pay_withdraw_layout, null);

        mAliPayButton = (Button) contentView.findViewById(R.id.id_pay_alipay_btn);
        mWxPayButton = (Button) contentView.findViewById(R.id.id_pay_wx_btn);
        mValueTextView = (TextView) contentView.findViewById(R.id.id_pay_tips3);
        mValuesViewGroup = (ViewGroup) contentView.findViewById(R.id.id_pay_withdraw_value_layout);
        mBackImageView = (ImageView) contentView.findViewById(R.id.id_pay_withdraw_back_bt);
        mValuEditText = (EditText) contentView.findViewById(R.id.id_pay_withdraw_value_more);
        mTvBalance = (TextView) contentView.findViewById(R.id.id_balance);
        tv_lack_balance = (TextView) contentView.findViewById(R.id.tv_lack_balance);

        // Extras are read from the host activity's launch intent, not from fragment arguments.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            String intent = extras.getString("ACTION_ISLACK");
            String mes = extras.getString("ERR_MES");
            // Both branches have the same effect: the shortfall label is shown and the amount
            // stored when ACTION_ISLACK equals ERR.BALANCE_NOT_ENOUGH, or when an ERR_MES extra is
            // present.
            if ("ERR.BALANCE_NOT_ENOUGH".equals(intent)) {
                tv_lack_balance.setVisibility(View.VISIBLE);
                videoAmount = extras.getString("ACTION_AMOUNT");
                isLackBalance = true;
            } else {
                if (mes != null) {
                    tv_lack_balance.setVisibility(View.VISIBLE);
                    videoAmount = extras.getString("ACTION_AMOUNT");
                    isLackBalance = true;
                }
            }
        }
        // The receiver is registered on the activity, so it keeps listening while the fragment is
        // hidden, until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE_VIEW);
        getActivity().registerReceiver(receiver, intentFilter);
        // Base setup runs only after every view field has been looked up.
        super.onCreatePage(inflater, container);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is fetched again on every resume, which also resets the loading flag.
        getBalance();
        // The keyboard is hidden after a 300 ms delay; the isAdded check skips this if the
        // fragment was detached in the meantime.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mValuEditText.getWindowToken(), 0);
            }
        }, 300);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard tied to the amount field's window whenever the page pauses.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mValuEditText.getWindowToken(), 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This button pays with type 2; the button in mAliPayButton below uses type 1.
        mWxPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(2);
            }
        });

        // Every child of the amount group, whether a preset or the typed field, sends its clicks
        // to selectAmount.
        setOnValueclickListener();
        // Result code 1 is set up front, so it is returned to the caller however the page is left.
        getActivity().setResult(1);
        // Messages go through showToast, which posts to mHandler, so these callbacks can run on
        // any thread; getActivity() is checked because the fragment may be detached when the
        // result arrives.
        mPayManager.setPayListener(new OnPayListener() {
            @Override
            public void onPayFinish(int status, String result) {
                Log.e(TAG, "onPayFinish : " + result);
                if (getActivity() != null) {
                    showToast(result);

                    getActivity().setResult(1);
                    // Success is detected by comparing the message with the pay_msg_success
                    // string; only then is the activity finished, and any other message only shows
                    // as a toast.
                    if (getString(R.string.pay_msg_success).equals(result)) {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onPayBegin() {
                showToast(R.string.pay_msg_starting_pay);

            }
        });
        // Preselects the first child so that mSelectedTextView is set before any pay button is
        // pressed.
        selectAmount(mValuesViewGroup.getChildAt(0));

        mAliPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(1);
            }
        });

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mValuEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every action, so the field consumes all editor actions, not
                // only Done.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mValuEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mValuEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
        });

        mValuEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the typed-amount field selects it, which makes its text the amount
                // pay() reads.
                if (hasFocus) {
                    selectAmount(v);
                }
            }
        });

        mValuEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the tip line in step with the typed text; clearing the field in
                // selectAmount also fires this, so selectAmount rewrites the tip afterwards.
                mValueTextView.setText(getString(R.string.pay_tips3, mValuEditText.getText()));
            }
        });
    }

    /**
     * Starts a payment for the selected amount; pType is 1 from mAliPayButton or 2 from
     * mWxPayButton and is passed to PayManager.pay unchanged.
     */
    private void pay(int pType) {
        if (!hasReadBalanceData) {
            Log.v(TAG, "reading balance data");
            return;
        }
        if (balanceData != null && balanceData.data != null) {
            // Preset labels carry a 元 suffix, and stripping it leaves a number: "50元" becomes "50"
            // and parses to 50.0.
            String m = mSelectedTextView.getText().toString();
            m = m.replace("元","");
            Log.e(TAG, "@@@@@@@@@ pay: type=" + pType + "  m=" + m + "  amount=" + videoAmount +"  total="+ balanceData.data.total_amount + "  freeze="+ balanceData.data.freeze_amount);

            Float val = null;
            try {
                // An empty or non-numeric typed amount throws here, and the tap is then ignored
                // apart from a log line.
                val = Float.valueOf(m);
            }catch (Exception e){
                Log.e(TAG, "pay amount error: "+m);
                return;
            }

            // The available balance is total_amount minus freeze_amount, so 10 and 3 give 7; the
            // minimum is DateUtil.subFloat of videoAmount and that value, and a smaller amount is
            // refused with a toast.
            if (isLackBalance && val < DateUtil.subFloat(Float.valueOf(videoAmount), balanceData.data.total_amount - balanceData.data.freeze_amount)) {
                Toast.makeText(getActivity(), getString(R.string.pay_err_pay_lack_money), Toast.LENGTH_LONG).show();
                return;
            }

            if(2 == pType){
                // The payment starts only if the app with package com.tencent.mm is installed;
                // otherwise a toast is shown and nothing is sent.
                if (!PhoneUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                    Toast.makeText(getActivity(), getString(R.string.pay_no_wx), Toast.LENGTH_LONG).show();
                    return;
                }
                // The amount is parsed again from the same string as a Double, and hwId is read
                // from global state at this moment rather than taken from the value stored by
                // getBalance.
                mPayManager.pay(getActivity(), AppGlobalInfor.sInfor.hwId,
                        pType,
                        Double.valueOf(m));

            }else {
                // Every type other than 2 takes this branch and requires the package
                // com.eg.android.AlipayGphone.
                if (!PhoneUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
                    Toast.makeText(getActivity(), getString(R.string.pay_no_alipay), Toast.LENGTH_LONG).show();
                    return;
                }
                mPayManager.pay(getActivity(), AppGlobalInfor.sInfor.hwId,
                        pType,
                        Double.valueOf(m));
            }
        }else {
            // Reached when a failed response or an error has cleared balanceData; it shows the
            // system error toast.
            Log.v(TAG, "no balance data");
            onBalanceDataError();
        }
    }

    /**
     * Highlights the child whose id matches v, resets every other child except tv_lack_balance,
     * and stores v as the source of the amount for pay().
     */
    private void selectAmount(View v) {
        int id = v.getId();
        int count = mValuesViewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mValuesViewGroup.getChildAt(i);
            // Children are cast to TextView, so each child of the group must be a TextView or a
            // subclass of it, such as the EditText.
            if (child.getId() == id) {
                child.setBackgroundResource(R.drawable.pay_value_selected_bg);
                ((TextView) child).setTextColor(Color.parseColor("#ffffff"));
            } else {
                if (child.getId() != R.id.tv_lack_balance) {
                    child.setBackgroundResource(R.drawable.pay_value_normal_bg);
                    ((TextView) child).setTextColor(Color.parseColor("#333333"));
                }
            }

            // Choosing anything other than the typed field clears that field and hides the
            // keyboard; the check sits inside the loop and gives the same result on each pass.
            if(id != mValuEditText.getId()){
                mValuEditText.setText("");
                InputMethodManager imm = (InputMethodManager) mValuEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mValuEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // This is set last, after the clear above has updated the tip, so the tip ends up showing
        // the chosen amount.
        mSelectedTextView = (TextView) v;
        mValueTextView.setText(getString(R.string.pay_tips3, mSelectedTextView.getText()));
    }

    /**
     * A single shared listener that setOnValueclickListener installs on every amount child.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectAmount(v);
        }
    };

    private void setOnValueclickListener() {
        int count = mValuesViewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mValuesViewGroup.getChildAt(i);
            child.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public String getPageTitle() {
        return "充值";
    }

    @Override
    public int getPageIcon() {
        // Returns -1 in place of a drawable resource id.
        return -1;
    }

    @Override
    public void onIntoPage() {
        Log.v(TAG, "onIntoPage");
    }

    @Override
    public void onLeavePage() {
        Log.v(TAG, "onLeavePage");
        // Leaving the page through the page framework also hides the keyboard.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mValuEditText.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        // Matches the registerReceiver call in onCreatePage.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Empty messages are dropped and all others are posted to mHandler, so callers need not be on
     * the UI thread; mHandler exists only after onCreatePage has run.
     */
    private void showToast(final String txt) {
        if (!StringUtils.isEmpty(txt)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Variant that takes a resource id and always posts, with no emptiness check.
     */
    private void showToast(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clearing both fields first keeps pay() idle until this request answers; the answer arrives
     * in mOnRequestListener.
     */
    private void getBalance() {
        hasReadBalanceData = false;
        balanceData = null;
        hwId = AppGlobalInfor.sInfor.hwId;
        PayApi.getBalance(mOnRequestListener, getActivity(), hwId);
    }

    private OnRequestListener mOnRequestListener = new OnRequestListener() {
        @Override
        public void onResponse(String url, int statusCode, final Object result, int reqId, Request request, Map<String, String> requestHeadres) {
            // Set before success is checked, so a failed response also unlocks pay(), which then
            // reports the error through onBalanceDataError.
            hasReadBalanceData = true;
            // Status code 1 is the only code treated as success, and the result must already be
            // parsed into a BalanceDataResult.
            if (statusCode == 1 && result != null && (result instanceof BalanceDataResult)) {
                balanceData = (BalanceDataResult) result;

                if (balanceData == null) {
                    onBalanceDataError();
                } else {
                    // View updates are posted to the main thread and skipped if the fragment was
                    // removed before they run.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded()){
                                // Shows total_amount, not the amount left after freeze_amount.
                                String text = String.format(getString(R.string.pay_yuan), balanceData.data.total_amount);
                                mTvBalance.setText(text);

                                // On a shortfall launch, the sixth child (index 5) is relabelled
                                // with the shortfall and selected, so pay() defaults to exactly
                                // that amount.
                                if (videoAmount != null) {
                                    TextView amountView = (TextView) mValuesViewGroup.getChildAt(5);
                                    DecimalFormat df = new DecimalFormat("##0.00");
                                    // The label is the bare number with no 元 suffix; pay() can
                                    // still parse it, because replace leaves it unchanged.
                                    amountView.setText("" + DateUtil.subFloat(Float.valueOf(videoAmount), balanceData.data.total_amount - balanceData.data.freeze_amount));
                                    selectAmount(amountView);
                                }
                            }
                        }
                    });
                }
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onBalanceDataError();
                    }
                });
            }
        }
    };

    /**
     * Clears the cached data so that pay() keeps coming here until a new response arrives; the
     * toast is skipped once the fragment is detached.
     */
    private void onBalanceDataError() {
        balanceData = null;
        if (isAdded()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.pay_err_system), Toast.LENGTH_LONG).show();
        }
    }
}
