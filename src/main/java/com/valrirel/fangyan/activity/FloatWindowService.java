/*
 * Runs a floating overlay window that shows a balance on six digit wheels and can be dragged, then
 * slides to the nearer side edge. setupWindow, called from onCreate, adds the window, wires the
 * touch and click listeners and starts a balance request. The balance comes either from PayApi
 * responses, handed to uiHandler as message 3, or from pushed messages of type 8. Both end in
 * showBalance. Drag animation runs on a worker thread that posts message 1 steps. snapId lets a
 * later drag or onDestroy cancel a running slide. Bound clients get the service through MyBinder,
 * then set the click callback and visibility.
 */
package com.valrirel.fangyan.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.paymodel.BalanceDataResult;
import com.valrirel.fangyan.core.message.IMessageStub;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.http.PayApi;
import com.valrirel.fangyan.widget.wheel.NumericWheelAdapter;
import com.valrirel.fangyan.widget.wheel.WheelView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWindowService extends Service {

    WindowManager windowManager;

    WindowManager.LayoutParams layoutParams;

    View floatView;

    /**
     * Filled once by readScreenSize and used to pick the half of the screen a drag ended in.
     */
    private int screenWidth, screenHeight;

    View floatLayout;

    /**
     * Start and last settled position; posX is set to the target edge once a drag ends.
     */
    private int posX = 0;

    private int posY = 300;

    /**
     * False once a touch has lasted over 100 ms, so the release of a drag does not count as a
     * click.
     */
    private boolean clickable = true;

    /**
     * Generation counter: each slide thread stamps its messages with the value it started with,
     * and uiHandler drops any step whose stamp no longer matches.
     */
    private int snapId = 0;

    private WheelView digitWheel4, digitWheel5, digitWheel6, digitWheel3, digitWheel2, digitWheel1;

    FloatWheelAdapter digitAdapter1,
            digitAdapter2, digitAdapter3, digitAdapter4, digitAdapter5, digitAdapter6;

    private FloatWindowEventCallBack eventCallBack;

    private MessageImp messageImp;

    private MyBinder binder = new MyBinder();

    private String hardwareId;

    /**
     * Digit adapter with white 15 sp default-typeface text; currentValue is the last index
     * rendered by getItemText, not the selected item.
     */
    private class FloatWheelAdapter extends NumericWheelAdapter {
        int defaultValue, currentValue;

        public FloatWheelAdapter(Context context, int minValue, int maxValue, int defaultValue) {
            super(context, minValue, maxValue);
            this.defaultValue = defaultValue;
            setTextSize(15);
            setTextColor(Color.parseColor("#ffffff"));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.DEFAULT);
        }

        @Override
        public CharSequence getItemText(int index) {
            currentValue = index;
            return super.getItemText(index);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupWindow();
    }

    private void readScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }


    /**
     * In-process binder: a bound client calls getService and then talks to the service object
     * directly.
     */
    public class MyBinder extends Binder {
        public FloatWindowService getService() {
            return FloatWindowService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setEventCallBack(FloatWindowEventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    public void setupWindow() {
        readScreenSize();
        hardwareId = AppGlobalInfor.sInfor.hwId;
        messageImp = MessageImp.getInstance();
        // Pushed messages of type 8 carry a JSON body whose total_income updates the wheels.
        messageImp.addMessageRecievedListener(8, messageListener);

        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        // System-alert type draws above other apps, and not-focusable leaves key input with the
        // window underneath.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y absolute screen offsets, which the touch handler and the
        // slide rely on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = posX;
        layoutParams.y = posY;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatView = (LinearLayout)
                LayoutInflater.from(getApplication()).inflate(R.layout.view_float_window, null);
        windowManager.addView(floatView, layoutParams);

        floatLayout = (LinearLayout) floatView.findViewById(R.id.lay_float);
        digitWheel1 = (WheelView) floatView.findViewById(R.id.vertical1);
        digitWheel2 = (WheelView) floatView.findViewById(R.id.vertical2);
        digitWheel3 = (WheelView) floatView.findViewById(R.id.vertical3);
        digitWheel4 = (WheelView) floatView.findViewById(R.id.vertical4);
        digitWheel5 = (WheelView) floatView.findViewById(R.id.vertical5);
        digitWheel6 = (WheelView) floatView.findViewById(R.id.vertical6);
        setupWheels();
        // Measures with no bounds so getMeasuredWidth/Height hold the natural size before the
        // first layout pass, which the touch handler needs to centre on the finger.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        floatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Centres the window on the finger: raw (400,600) with a 120x60 layout gives x=340
                // and y=600-30-25=545.
                layoutParams.x = (int) event.getRawX() - floatLayout.getMeasuredWidth() / 2;
                layoutParams.y = (int) event.getRawY() - floatLayout.getMeasuredHeight() / 2 - 25;

                try {
                    // Time since ACTION_DOWN decides drag versus tap; every event past 100 ms
                    // moves the window.
                    if (event.getEventTime() - event.getDownTime() > 100) {
                        // A drag stops any running snap animation; a tap lets it finish.
                        snapId++;
                        posX = layoutParams.x;
                        posY = layoutParams.y;
                        clickable = false;
                        windowManager.updateViewLayout(floatView, layoutParams);
                    } else {
                        clickable = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (clickable == false) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release the target edge follows the window's left x: with screenWidth
                        // 1080, x=700 goes right to 1080 minus the view width.
                        if (layoutParams.x < screenWidth / 2) {
                            posX = 0;
                        } else {
                            posX = screenWidth - floatView.getWidth();
                        }
                        // snapToEdge reads layoutParams.x as its start, so it must run before
                        // anything else moves the window.
                        snapToEdge();
                        posY = layoutParams.y;
                    }
                }

                // Returns false so the click listener still sees the gesture; clickable filters
                // drags there.
                return false;
            }
        });

        floatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable == true) {
                    // setEventCallBack must have been called before the first tap.
                    eventCallBack.onViewClick(v);
                }
            }
        });

        requestBalance();
    }

    /**
     * Each startService call refreshes the shown balance.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        requestBalance();
    }

    /**
     * Does nothing until setupWindow has added the view; showing it also fetches a fresh balance.
     */
    public void setWindowVisible(boolean visible) {
        if (floatView != null) {
            if (!visible) {
                floatView.setVisibility(View.GONE);
            } else {
                requestBalance();
                floatView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void snapToEdge() {
        // Animates on a background thread in 2 px steps about 1 ms apart; from x=100 that is 51
        // steps. Each step posts message 1 carrying the new x, so x is set and updateViewLayout
        // runs on uiHandler's thread.
        final int startX = layoutParams.x;
        final int endX = screenWidth - floatView.getWidth();
        // Captured now so that a drag starting after this slide makes its remaining steps stale.
        final int id = snapId;
        new Thread() {
            public void run() {
                super.run();
                // Same half-screen test as the touch handler, so the slide heads to the edge
                // chosen there.
                if (startX < screenWidth / 2) {
                    for (int i = startX; i >= 0; i = i - 2) {
                        try {
                            sleep(1);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        // arg1 carries the new x and arg2 the generation id checked in uiHandler.
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, i, id));
                    }
                } else {
                    for (int i = startX; i <= endX; i = i + 2) {
                        try {
                            sleep(1);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, i, id));
                    }
                }
            }
        }.start();
    }

    /**
     * Built during service construction on the main thread, so window updates and wheel changes
     * run there. What 1 is a slide step, and what 3 is a balance result.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    if (msg.arg2 == snapId) {
                        layoutParams.x = msg.arg1;
                        windowManager.updateViewLayout(floatView, layoutParams);
                    }
                    break;

                case 3:
                    // total_amount is turned into text so showBalance can split it into digits.
                    showBalance("" + ((BalanceDataResult) msg.obj).data.total_amount);
                    break;

                default:
                    break;
            }

        }
    };


    @Override
    public void onDestroy() {
        // Invalidates queued slide steps so none updates the view after it is removed.
        snapId++;
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
        super.onDestroy();
    }

    /**
     * init wheel adapter
     */
    private void setupWheels() {
        // Each wheel holds one decimal digit, 0 to 9.
        digitAdapter1 = new FloatWheelAdapter(getApplication(), 0, 9, 0);
        digitAdapter2 = new FloatWheelAdapter(getApplication(), 0, 9, 0);
        digitAdapter3 = new FloatWheelAdapter(getApplication(), 0, 9, 0);
        digitAdapter4 = new FloatWheelAdapter(getApplication(), 0, 9, 0);
        digitAdapter5 = new FloatWheelAdapter(getApplication(), 0, 9, 0);
        digitAdapter6 = new FloatWheelAdapter(getApplication(), 0, 9, 0);

        // Wheels 4 to 1 show the thousands to units of the whole part; wheels 5 and 6 show the
        // first two decimals.
        digitWheel1.setViewAdapter(digitAdapter1);
        digitWheel2.setViewAdapter(digitAdapter2);
        digitWheel3.setViewAdapter(digitAdapter3);
        digitWheel4.setViewAdapter(digitAdapter4);
        digitWheel5.setViewAdapter(digitAdapter5);
        digitWheel6.setViewAdapter(digitAdapter6);
    }

    /**
     * MessageReceivedListener
     */
    IMessageStub.MessageRecievedListener messageListener = new IMessageStub.MessageRecievedListener() {
        @Override
        public void onMessageReceived(MessageInfor infor) {
            try {
                JSONObject jo = new JSONObject(infor.msgtext);
                totalIncome = jo.getString("total_income");
                showBalance("" + totalIncome);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    String totalIncome;
    float defaultHeight = 110.0f;

    /**
     * show balance
     */
    private void showBalance(String balance) {
        // Splits at the decimal point and needs a fractional part. Whole-part digits are placed
        // from the right: for "123.45", 1 goes to wheel3, 2 to wheel2 and 3 to wheel1. Wheel4 is
        // reset to 0, and wheels 5 and 6 get 4 and 5. A whole part longer than four digits shows
        // only its last four, because higher positions fall to default.
        String[] yuanFen = balance.split("\\.");

        char[] array1 = yuanFen[0].toCharArray();
        for (int i = 0; i < array1.length; i++) {
            int positionIndex = (array1.length - i);
            int num = Integer.valueOf("" + (array1[i])).intValue();

            // Clears the wheels above the number's length, so a shorter balance does not keep old
            // leading digits.
            if (array1.length == 3) {
                digitWheel4.setCurrentItem(0);
            } else if (array1.length == 2) {
                digitWheel4.setCurrentItem(0);
                digitWheel3.setCurrentItem(0);
            } else if (array1.length == 1) {
                digitWheel4.setCurrentItem(0);
                digitWheel3.setCurrentItem(0);
                digitWheel2.setCurrentItem(0);
            }

            switch (positionIndex) {
                case 1:
                    digitWheel1.setCurrentItem(num, true);
                    break;
                case 2:
                    digitWheel2.setCurrentItem(num, true);
                    break;
                case 3:
                    digitWheel3.setCurrentItem(num, true);
                    break;
                case 4:
                    digitWheel4.setCurrentItem(num, true);
                    break;

                default:
                    break;
            }
        }

        char[] array2 = yuanFen[1].toCharArray();

        int digit5 = Integer.valueOf("" + (array2[0])).intValue();
        // A single decimal such as "7.5" sets wheel6 to 0.
        int digit6 = array2.length >= 2 ? Integer.valueOf("" + (array2[1])).intValue() : 0;

        digitWheel5.setCurrentItem(digit5, true);
        digitWheel6.setCurrentItem(digit6, true);

    }

    /**
     * request balance data
     */
    private void requestBalance() {
        PayApi.getBalance(balanceListener, getApplicationContext(), hardwareId);
    }

    /**
     * balance request listener
     */
    private OnRequestListener balanceListener = new OnRequestListener() {
        @Override
        public void onResponse(String apiInfor, int type, Object data, int taskId,
                               Request request, Map<String, String> headers) {
            // Only type 1 responses with a BalanceDataResult update the display, and they do so
            // through uiHandler so the wheels change on its thread.
            if (type == 1) {
                if (data != null && data instanceof BalanceDataResult) {
                    BalanceDataResult result = (BalanceDataResult) data;
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, result));
                }
            }
        }
    };

    /**
     * Receives taps on the floating layout that were not drags.
     */
    public interface FloatWindowEventCallBack {
        void onViewClick(View view);
    }
}
