/*
 * An input bar with a text field, a send button and a toggle for float danmu mode. Sending by
 * button or by the keyboard's send action trims the text. If the text is not empty and a listener
 * is set, it hides the soft keyboard and passes the text and the current float flag to the
 * listener. Sending does not clear the field; resetInput clears it or switches float mode back
 * off. The field gets MyInputFilter installed when it is inflated.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.http.data.VideoData;

public class MessageInput extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView inputText;
    private View sendButton;
    /**
     * Current send mode, off by default; toggleDanmu keeps the button icon and the input hint in
     * step with it.
     */
    private boolean floatDanmu = false;
    private ImageView danmuSelect;
    private MessageInputListener messageInputListener;
    /**
     * Kept to look up the InputMethodManager when sending.
     */
    private Context context;
    /**
     * Set by setVideoDdata.
     */
    private VideoData videoData;

    public MessageInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MessageInput(Context context) {
        super(context);
        this.context = context;
    }

    @SuppressLint("NewApi")
    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires the layout to contain the input, send and float_danmu_select ids.
        inputText = (TextView) findViewById(R.id.input);
        inputText.setOnEditorActionListener(this);
        MyInputFilter.install(inputText);
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        danmuSelect = (ImageView) findViewById(R.id.float_danmu_select);
        danmuSelect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.float_danmu_select:
                toggleDanmu();
                break;
            case R.id.send:
                sendMessage(floatDanmu);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only for the send action from inputText, so that action is not handled
        // further; every other action returns false.
        if (EditorInfo.IME_ACTION_SEND == actionId) {
            if (v == inputText) {
                sendMessage(floatDanmu);
                return true;
            }
        }
        return false;
    }

    public interface MessageInputListener {
        void onSendMessage(String message, boolean floatd);
    }

    public void setMessageInputListener(MessageInputListener l) {
        messageInputListener = l;
    }

    public View getInputText() {
        return inputText;
    }

    public void hideDanmuButton() {
        danmuSelect.setVisibility(View.GONE);
    }

    private void toggleDanmu() {
        // Flips the mode, then updates the icon and the hint from the new value.
        floatDanmu = !floatDanmu;
        danmuSelect.setImageResource(floatDanmu ? R.drawable.float_danmu_on : R.drawable.float_danmu_off);
        inputText.setHint(floatDanmu ? R.string.input_float_hint : R.string.input_hint);
    }

    private void sendMessage(boolean floatd) {
        // Whitespace-only text sends nothing; for example, "  hi " is sent as "hi".
        String message = inputText.getText().toString().trim();
        if (message.length() > 0) {
            // With no listener set, nothing happens and the keyboard stays open.
            if (messageInputListener != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                messageInputListener.onSendMessage(message, floatd);
            }
        }
    }

    public void setVideoDdata(VideoData data) {
        videoData = data;
    }

    /**
     * Float mode on with both flags false switches float mode off and keeps the text. dismissSoft
     * true clears the text and leaves the mode as it is. Any other combination does nothing.
     */
    public void resetInput(boolean dismissSoft, boolean defaultMode) {
        if (floatDanmu && !dismissSoft && !defaultMode) {
            toggleDanmu();
        } else if (dismissSoft) {
            inputText.setText("");
        }
    }
}
