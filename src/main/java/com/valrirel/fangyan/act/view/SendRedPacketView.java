/*
 * Drives the send-red-packet panel. onFinishInflate binds the child views and caps the title
 * length, and refreshData clears the inputs and fetches the free-packet count and the coin
 * balance. A click on the send view runs checkData, and only if it passes does send post the
 * request and a delayed dismiss. Shared fields carry the state between these steps: isFree picks
 * the free mode (type 1, money "0") or the self-paid mode (type 2, typed amount), and isAudience
 * keeps an audience sender in paid mode. watcherCount, freeRPResult, balanceDataResult and blance
 * feed both the labels and the checks, and both request listeners redraw through setFreePackets.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.SendRedPacketDialog;
import com.valrirel.fangyan.act.model.redPacket.MyFreeRPResult;
import com.valrirel.fangyan.act.model.redPacket.SendRedPacketResult;
import com.valrirel.fangyan.core.paymodel.BalanceDataResult;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.http.UserInfoApi;

import java.text.DecimalFormat;
import java.util.Map;

public class SendRedPacketView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "SendRedPacketView";
    /**
     * Codes handled by mHandler: GET_FREE_PACKS redraws the balance line, RESET_TOAST re-arms the
     * title-length toast and DISMISS closes the panel through callBack.
     */
    private static final int GET_FREE_PACKS = 0x8001;
    private static final int RESET_TOAST = 0x8002;
    private static final int DISMISS = 0x8003;
    Context mContext;
    Button closeBtn;
    /**
     * True selects the free-packet mode and false the self-paid mode; changeCost, refreshData,
     * send and checkData all branch on it.
     */
    boolean isFree = true;

    BothTextEditView redPacketCount;
    BothTextEditView redPacketMoney;
    BothTextEditView redPacketComment;
    BothTextEditView sendRedPacket;
    TextView costWho;
    TextView costChange;
    TextView haveMoney;
    TextView moneyRandom;
    String groupID;

    /**
     * Free packets left, copied from freeRPResult whenever the free mode is drawn, and 0 until
     * that result arrives.
     */
    int redPackets;
    /**
     * Spendable coin balance from the balance response, 0 when the response lacks data or
     * virtualcoin_spend; checkData compares the typed amount against it.
     */
    float blance;
    /**
     * Set through setAudience; while true, changeCost does nothing and the labels show the balance
     * instead of free packets.
     */
    boolean isAudience;

    BalanceDataResult balanceDataResult;
    MyFreeRPResult freeRPResult;
    SendRedPacketDialog.ISendRedPacketCallBack callBack;
    /**
     * Guards the title-length toast so it appears at most once per 2 seconds, cleared by the
     * RESET_TOAST message.
     */
    boolean showToast = false;

    /**
     * Up to two decimals, no trailing zeros and at least one integer digit: 12.5 shows as "12.5",
     * 3.0 as "3" and 0.456 as "0.46".
     */
    DecimalFormat df = new DecimalFormat("#0.##");

    /**
     * Viewer count given to refreshData; checkData refuses to send when it is 0 or when more
     * packets are asked for than there are viewers.
     */
    int watcherCount;
    private View mViewLine;

    public SendRedPacketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SendRedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendRedPacketView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContext = getContext();
        closeBtn = (Button) this.findViewById(R.id.btn_Close);
        costWho = (TextView) this.findViewById(R.id.tv_costWho);
        redPacketCount = (BothTextEditView) this.findViewById(R.id.textEdit_redPacketCount);
        redPacketMoney = (BothTextEditView) this.findViewById(R.id.textEdit_redPacketMoney);
        redPacketComment = (BothTextEditView) this.findViewById(R.id.textEdit_redPacketComment);
        sendRedPacket = (BothTextEditView) this.findViewById(R.id.textEdit_sendRedPacket);
        mViewLine = this.findViewById(R.id.view_line);

        costChange = (TextView) this.findViewById(R.id.tv_moneyChange);
        haveMoney = (TextView) this.findViewById(R.id.tv_haveMoney);

        moneyRandom = (TextView) this.findViewById(R.id.tv_moneyRandom);

        redPacketCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        redPacketComment.setInputType(InputType.TYPE_CLASS_TEXT);
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // the title is limited to 9 characters
                if (s != null) {
                    String ss = s.toString();
                    if (ss != null && ss.length() > 9) {
                        // showToast stays true until RESET_TOAST arrives 2 seconds later, so
                        // further overflow in that window is trimmed without another toast.
                        if (!showToast) {
                            showToast = true;
                            Toast.show(mContext, "红包标题最多只能输入9个字哦");
                            mHandler.sendEmptyMessageDelayed(RESET_TOAST, 2000);
                        }
                        // Removes the final character of the text, not necessarily the one just
                        // typed; a 10-character title is cut back to 9.
                        s.delete(ss.length() - 1, ss.length());
                    }
                }

            }
        };
        redPacketComment.setTextWathcer(watcher);
        costChange.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        sendRedPacket.setOnClickListener(this);

        redPackets = 0;
        blance = 0;
        moneyRandom.setText(mContext.getString(R.string.fangyan_offer_packets));
        isFree = true;

    }

    /**
     * Fires two independent requests, one for the free-packet count and one for the coin balance.
     * Each listener stores its result and calls setFreePackets, so the labels end up right
     * whichever response arrives first. A null response or one of another type is ignored and
     * leaves the previous values in place.
     */
    private void getPacketsAndBalance() {

        RedPacketApi.getMyFreeRedPackets(new OnRequestListener() {

            @Override
            public void onResponse(String apiName, int code, Object result, int errorType,
                    RequestParams params, Map<String, String> header) {
                if (result != null && result instanceof MyFreeRPResult) {
                    freeRPResult = (MyFreeRPResult) result;
                    Log.i(TAG, "freeResult:" + freeRPResult.data.count);
                    setFreePackets();
                }

            }
        }, mContext, 1);
        UserInfoApi.getBalance(new OnRequestListener() {

            @Override
            public void onResponse(String apiName, int code, Object result, int errorType,
                    RequestParams params, Map<String, String> header) {
                if (result != null && result instanceof BalanceDataResult) {
                    balanceDataResult = (BalanceDataResult) result;
                    Log.i(TAG, "balanceDataResult:");
                    // Reset before reading so a response without data or virtualcoin_spend shows a
                    // balance of 0 rather than an older amount.
                    blance = 0;
                    if (balanceDataResult.data != null
                            && balanceDataResult.data.virtualcoin_spend != null)
                        blance = balanceDataResult.data.virtualcoin_spend.balance;
                    setFreePackets();

                }

            }
        }, mContext, DeviceUtils.getHardwareId(mContext));
    }

    /**
     * Close hides the keyboard and dismisses through callBack. Send proceeds only when checkData
     * passes, and then the panel is dismissed 200 ms later through mHandler without waiting for
     * the server reply. The cost label toggles the mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Close:
                hideInputSoftWare();
                if (callBack != null) {
                    callBack.dismiss();
                }
                break;
            case R.id.textEdit_sendRedPacket:
                hideInputSoftWare();
                if (checkData()) {
                    send();
                    mHandler.sendEmptyMessageDelayed(DISMISS, 200);
                }
                break;
            case R.id.tv_moneyChange:
                changeCost();
                break;

            default:
                break;
        }

    }

    /**
     * Hides the soft keyboard by this view's window token; nothing happens when the input service
     * is unavailable.
     */
    private void hideInputSoftWare() {
        final InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // 隐藏软键盘
            imm.hideSoftInputFromWindow((this).getWindowToken(),
                    0);
        }

    }

    /**
     * Builds the request from the current mode: type 1 with money "0" in free mode, type 2 with
     * the typed amount otherwise. A blank title falls back to one of two default strings chosen by
     * isAudience. checkData must run first, because it rejects counts that do not parse and so
     * keeps the parseInt here from throwing. Only a failed result is reported, as a toast carrying
     * the server's reason.
     */
    private void send() {
        int type;
        if (isFree) {
            type = 1;
        } else {
            type = 2;
        }
        String money = "0";
        if (!isFree) {
            money = redPacketMoney.getEditText();
        }
        String comment = "" + redPacketComment.getEditText();
        if (comment == null || comment.trim().length() == 0) {
            if (isAudience) {
                comment = mContext.getString(R.string.fly_redpackets);
            } else {
                comment = mContext.getString(R.string.comment_crazy);
            }
        }

        int num = Integer.parseInt(redPacketCount.getEditText());
        Log.i(TAG, "type:" + type + "," + "money:" + money + "," + "title:" + comment + "," + "num:"
                + num + ",groupID:" + groupID);
        RedPacketApi.sendRedPacket(new OnRequestListener() {

            @Override
            public void onResponse(String apiName, int code, Object result, int errorType,
                    RequestParams params, Map<String, String> header) {
                if (result != null && result instanceof SendRedPacketResult) {
                    SendRedPacketResult rpResult = (SendRedPacketResult) result;
                    if (!rpResult.ok) {
                        Toast.show(mContext, rpResult.reason);
                    }
                }

            }
        }, mContext, type, money, comment, "" + num, groupID);

    }

    /**
     * Toggles between the two modes, but only for a host. Switching to paid shows the amount field
     * and the balance. Switching to free hides the amount field and shows the remaining free
     * packets, taken from freeRPResult or 0 before it arrives.
     */
    private void changeCost() {

        if (!isAudience) {
            if (isFree) {
                isFree = false;
                costWho.setText(mContext.getString(R.string.redpacket_costSelf));
                redPacketMoney.setVisibility(View.VISIBLE);
                costChange.setText(Html.fromHtml("<u>" + mContext.getString(R.string.tip_selfMoney)
                        + "</u>"));
                haveMoney.setText(mContext.getString(R.string.account_blance, df.format(blance)));
                moneyRandom.setText(mContext.getString(R.string.packet_randommoney));
            } else {
                isFree = true;
                costWho.setText(mContext.getString(R.string.redpacket_costfree));
                redPacketMoney.setVisibility(View.GONE);
                costChange.setText(Html.fromHtml("<u>" + mContext.getString(R.string.tip_fangyanMoney)
                        + "</u>"));
                redPackets = freeRPResult == null ? 0 : freeRPResult.data.count;
                haveMoney.setText(mContext.getString(R.string.remain_free_packets, redPackets));
                moneyRandom.setText(mContext.getString(R.string.fangyan_offer_packets));
            }
        }
    }

    public boolean isFree() {
        return isFree;
    }

    public int getRedCount() {
        return 0;
    }

    /**
     * Checks run in order and stop at the first failure with a short toast: no viewers, then a
     * count that is 0 or does not parse, then a count above the viewer count. In paid mode it then
     * rejects an empty or unparsable amount, a missing balance or an amount above blance, and less
     * than 0.01 per packet. In free mode the count may not exceed the free packets, a check that
     * is skipped until freeRPResult arrives.
     */
    public boolean checkData() {

        if (watcherCount == 0) {
            android.widget.Toast.makeText(mContext, "当前没有观众,请稍后发红包", android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }
        String count = redPacketCount.getEditText();
        int num = 0;
        // A count that does not parse, including null, leaves num at 0, so the next check reports
        // it as a count that must be greater than 0.
        try {
            num = Integer.parseInt(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (count == null || num == 0) {
            Log.i(TAG, " redPacketCount is null or " + num);
            android.widget.Toast.makeText(mContext, "红包个数要大于0", android.widget.Toast.LENGTH_SHORT).show();
            return false;
        } else if (num > watcherCount) {
            android.widget.Toast.makeText(mContext, "红包数要小于观众数",
                    android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }
        String money = redPacketMoney.getEditText();
        if (!isFree) {
            if (money == null || money.trim().length() == 0) {
                Log.i(TAG, " redPacketMoney is null or 0");
                android.widget.Toast.makeText(mContext, "请填写金额", android.widget.Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        double moneyDou;
        if (!isFree) {
            try {
                moneyDou = Double.parseDouble(redPacketMoney.getEditText());
            } catch (NumberFormatException e) {
                android.widget.Toast.makeText(mContext, "请填写金额", android.widget.Toast.LENGTH_SHORT).show();
                return false;
            }
            if (balanceDataResult == null || balanceDataResult.data == null || moneyDou > blance) {
                android.widget.Toast.makeText(mContext, "余额不足", android.widget.Toast.LENGTH_SHORT).show();
                return false;
            } else if (moneyDou < 0.01 * num) {
                android.widget.Toast.makeText(mContext, "每个红包至少0.01元", android.widget.Toast.LENGTH_SHORT)
                        .show();
                return false;
            }

        } else if (isFree && freeRPResult != null && num > freeRPResult.data.count) {
            android.widget.Toast.makeText(mContext, mContext.getString(R.string.rp_aud_count_not_yet),
                    android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public void setCallBack(SendRedPacketDialog.ISendRedPacketCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Redraws the balance line for the current mode. An audience sender and the paid mode show
     * blance, but only once a balance response with data has arrived. The free mode shows the
     * free-packet count, 0 until it is loaded. Both request listeners call this method, so it must
     * cope with either result still missing.
     */
    public void setFreePackets() {

        if (isAudience) {
            if (balanceDataResult != null && balanceDataResult.data != null) {
                haveMoney.setText(mContext.getString(R.string.account_blance, "" + df.format(blance)));
            }
        } else {
            if (isFree) {
                redPackets = freeRPResult == null ? 0 : freeRPResult.data.count;
                haveMoney.setText(mContext
                        .getString(R.string.remain_free_packets, "" + redPackets));
                moneyRandom.setText(mContext.getString(R.string.fangyan_offer_packets));
            } else {
                if (balanceDataResult != null && balanceDataResult.data != null) {
                    haveMoney.setText(mContext
                            .getString(R.string.account_blance, "" + df.format(blance)));
                }
                moneyRandom.setText(mContext.getString(R.string.packet_randommoney));
            }
        }
    }

    /**
     * Created without a Looper, so it handles messages on the thread that builds the view; the
     * delayed RESET_TOAST and DISMISS messages land here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_FREE_PACKS:
                    setFreePackets();
                    break;
                case RESET_TOAST:
                    showToast = false;
                    break;
                case DISMISS:
                    if (callBack != null)
                        callBack.dismiss();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Prepares the panel for a new send: clears the three inputs, puts the viewer count in the
     * count hint, and reloads free packets and balance. Setting isFree to false before changeCost
     * makes a host end in free mode. An audience sender stays in paid mode because changeCost
     * skips it.
     */
    public void refreshData(int watcherCount) {
        this.watcherCount = watcherCount;
        redPacketMoney.initEditText();
        redPacketCount.initEditText();
        redPacketComment.initEditText();
        redPacketCount.setHintText(mContext.getString(R.string.now_watcher_count, watcherCount));
        isFree = false;
        changeCost();
        getPacketsAndBalance();
    }

    /**
     * Only the true case changes views: it hides the mode toggle and the random-money note and
     * shows the amount field. Call this before refreshData, whose changeCost reads isAudience to
     * decide whether to flip the mode.
     */
    public void setAudience(boolean isAudience) {
        this.isAudience = isAudience;
        if (this.isAudience) {
            costChange.setVisibility(View.INVISIBLE);
            moneyRandom.setVisibility(View.GONE);
            sendRedPacket.setVisibility(View.VISIBLE);
            redPacketMoney.setVisibility(View.VISIBLE);
            costWho.setText(mContext.getString(R.string.lucky_redpacket));
            redPacketComment.setHintText(mContext.getString(R.string.fly_redpackets));
        }
    }

    /**
     * Landscape gives the three inputs 40 dp top margins, shows the divider line and hides the
     * cost toggle while keeping its space. Portrait uses 15 dp, hides the line and removes the
     * toggle from the layout.
     */
    public void changeScreenOrientatin(boolean isLandscape){
        LinearLayout.LayoutParams redPacketCountLp = (LinearLayout.LayoutParams) redPacketCount.getLayoutParams();
        redPacketCountLp.topMargin =  DeviceUtils.dp2px(getContext(), isLandscape ? 40 :15);
        redPacketCount.setLayoutParams(redPacketCountLp);

        LinearLayout.LayoutParams redPacketMoneyLp = (LinearLayout.LayoutParams) redPacketMoney.getLayoutParams();
        redPacketMoneyLp.topMargin =  DeviceUtils.dp2px(getContext(), isLandscape ? 40 :15);
        redPacketMoney.setLayoutParams(redPacketMoneyLp);

        LinearLayout.LayoutParams redPacketCommentLp = (LinearLayout.LayoutParams) redPacketComment.getLayoutParams();
        redPacketCommentLp.topMargin =  DeviceUtils.dp2px(getContext(), isLandscape ? 40 :15);
        redPacketComment.setLayoutParams(redPacketCommentLp);

        mViewLine.setVisibility(isLandscape ? VISIBLE : GONE);
        costChange.setVisibility(isLandscape ? INVISIBLE :GONE);

    }

    /**
     * Passed unchanged to the server with every red packet sent.
     */
    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

}
