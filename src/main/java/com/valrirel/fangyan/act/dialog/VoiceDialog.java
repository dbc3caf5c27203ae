/*
 * Runs a full-screen push-to-talk dictation dialog with the com.iflytek.cloud SpeechRecognizer and
 * hands the recognized text to a MessageInput listener. startRecord, a MikeView callback, vibrates
 * and posts a delayed message. The handler for that message mutes the music stream, shows the
 * dialog, slides the action view down and starts listening. Recognizer callbacks drive the volume
 * view, switch the tip state and append each parsed fragment to speakText. sendRecord and
 * cancelRecord set the toSend and upCancel flags before dismissing, and dismiss unmutes the
 * stream, restores the action view and stops the recognizer.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.MikeView;
import com.valrirel.fangyan.act.view.MikeVolumeView;
import com.valrirel.fangyan.act.view.VoiceToast;
import com.valrirel.fangyan.activity.shooting.MessageInput;
import com.valrirel.fangyan.core.util.XunfeiParserUtil;

import java.util.ArrayList;

public class VoiceDialog extends Dialog implements MikeView.MikeStateInterface {

    public static final String TAG = VoiceDialog.class.getSimpleName();
    /**
     * Text handed to the listener is cut to at most this many characters.
     */
    public static final int MAX_TEXT_LENGTH = 36;
    /**
     * Recognizer error code that selects the no_open_mac message instead of the generic
     * recognize_failed text.
     */
    public static final int OPEN_MAC_FAILED = 20006;

    private Context mContext;
    private ImageView mPressMike;
    private ImageView mSpeakMike;
    private TextView mTips;
    private MikeVolumeView volume_view;
    private View mActionView;
    private View mRootView;

    private VoiceToast mVoiceToast;
    private int mState;
    private MessageInput.MessageInputListener mBarrListener;
    /**
     * Screen width and screen height, each minus the press mike's measured height; computed once
     * in the constructor and exposed through getAboveBound.
     */
    private float[] mAboveBound = new float[2];

    private SpeechRecognizer mIat;

    /**
     * Sent as strings for the vad_bos and vad_eos parameters in initRecognize.
     */
    private int VAD_BOS = 10000;
    private int VAD_EOS = 10000;
    /**
     * Set only by sendRecord and read in getResult; a final result is sent only while it is true.
     */
    private boolean toSend = false;
    /**
     * Set only by cancelRecord; while true, recognizer errors produce no toast and no second
     * dismiss.
     */
    private boolean upCancel = false;

    private String mEngineType = "cloud";
    private ArrayList<String> speakText = new ArrayList<>();
    /**
     * Any message starts recording. The only sender is vibrator (what 0), and dismiss removes
     * pending what-0 messages.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            _startRecord();
        }
    };

    public VoiceDialog(Context context) {
        super(context, R.style.DialogConfirm2);
        setCanceledOnTouchOutside(false);
        mContext = context;
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.voice_dialog, null);
        // Measures the root view at the exact screen size so mPressMike.getMeasuredHeight returns
        // a real value below, before the dialog is ever laid out.
        mRootView.measure(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height,
                        View.MeasureSpec.EXACTLY));
        setContentView(mRootView);
        // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
        getWindow().setLayout(-1,-1);
        mPressMike = (ImageView) mRootView.findViewById(R.id.iv_pressMike);
        mSpeakMike = (ImageView) mRootView.findViewById(R.id.mike_view);
        mTips = (TextView) mRootView.findViewById(R.id.tv_tips);
        volume_view = (MikeVolumeView) mRootView.findViewById(R.id.volumn_view);
        mAboveBound[0] = width - mPressMike.getMeasuredHeight();
        mAboveBound[1] = height - mPressMike.getMeasuredHeight();

        mVoiceToast = new VoiceToast(mContext);
        mVoiceToast.setImage(R.drawable.icon_voice_exception);
    }

    /**
     * Resets the per-session flags and text and builds a new recognizer for each session;
     * startRecognize calls it before every startListening.
     */
    public void initRecognize(){
        speakText.clear();
        toSend = false;
        upCancel = false;
        // 使用SpeechRecognizer对象
        mIat = SpeechRecognizer.createRecognizer(mContext, null);
        // 清空参数
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", mEngineType);
        // 设置听写结果格式为json
        mIat.setParameter("result_type", "json");

        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");

        mIat.setParameter("vad_bos", ""+VAD_BOS);
        mIat.setParameter("vad_eos", ""+VAD_EOS);
    }

    public float[] getAboveBound() {
        return mAboveBound;
    }

    private void startRecognize(){

        initRecognize();
        mIat.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                Log.i(TAG, "volumn:" + i);
                volume_view.setVolume(i);
            }

            @Override
            public void onBeginOfSpeech() {
                Log.i(TAG, "onBeginOfSpeech");
                // Moves the UI to state 1, the normal mike with the "scroll up to cancel" tip,
                // once speech begins.
                onStateChanged(1,1);
            }

            @Override
            public void onEndOfSpeech() {
                Log.i(TAG, "onEndOfSpeech");
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                Log.i(TAG, "onResult-----isLast:"+isLast);
                getResult(recognizerResult, isLast);
            }

            @Override
            public void onError(SpeechError speechError) {
                Log.i(TAG, "SpeechError:" + speechError.getErrorDescription() + "," + speechError.getErrorCode());
                // After a user cancel the error is dropped silently; otherwise the toast shows the
                // chosen message and the dialog closes.
                if (!upCancel) {
                    String error = mContext.getString(R.string.recognize_failed);
                    if (speechError.getErrorCode() == OPEN_MAC_FAILED) {
                        error = mContext.getString(R.string.no_open_mac);
                    }
                    mVoiceToast.setText(error);
                    mVoiceToast.show();
                    dismiss();
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

            }
        });
    }


    /**
     * Each fragment is appended in arrival order. For example, "你好" then "世界" with isLast true
     * gives "你好世界". A 40-character result is cut to its first 36 characters before it is sent.
     */
    private void getResult(RecognizerResult recognizerResult, boolean isLast) {

        String speak = XunfeiParserUtil.parseIatResult(recognizerResult.getResultString());
        speakText.add(speak);
        Log.i(TAG, "speakText:"+getSpeakText());
        if (toSend && isLast && mBarrListener != null) {

            String text = getSpeakText();
            if (text != null && text.length() > MAX_TEXT_LENGTH) {
                text = text.substring(0, MAX_TEXT_LENGTH);
            }
            if (text != null) {
                mBarrListener.onSendMessage(text, false);
            }
        }

    }

    /**
     * Concatenates every fragment collected so far; an empty list gives "".
     */
    private String getSpeakText() {

        String value = "";
        for (String text : speakText) {
            value += text;
        }
        return value;
    }


    /**
     * Acts only when the state changes. State 1 shows the volume view and a white tip, state 2
     * hides it and shows the delete icon with a red tip, and other values only update mState.
     * endSpeak resets mState to 0 so the next session's state 1 redraws.
     */
    private void changeState(int newState){
        if (newState != mState) {
            switch (newState) {
                case 1:// move to notSend
                    volume_view.setVisibility(View.VISIBLE);
                    mSpeakMike.setImageResource(R.drawable.icon_mike_normal);
                    mTips.setTextColor(mContext.getResources().getColor(R.color.white));
                    mTips.setText(R.string.scroll_up_cancel);
                    break;
                case 2:// move to Cancel
                    volume_view.setVisibility(View.GONE);
                    mSpeakMike.setImageResource(R.drawable.icon_voice_delete);
                    mTips.setTextColor(mContext.getResources().getColor(R.color.red_3));
                    mTips.setText(R.string.pointer_up_cancel);
                    break;
                default:
                    break;
            }
            mState = newState;
        }
    }

    @Override
    public void startRecord() {

        // Only vibrates here; the session itself starts 40 ms later through mHandler.
        vibrator();
    }

    private void _startRecord() {

        // Mutes the music stream for the session; endSpeak unmutes it through setNormal.
        setSilent();
        show();
        if (mActionView != null) {
            // Slides the action view down by its own height; endSpeak slides it back to 0.
            mActionView.animate().translationY(mActionView.getHeight()).setDuration(500L).start();
        }

        startRecognize();
    }

    private void vibrator(){
        Vibrator vibrator =(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);
        mHandler.sendEmptyMessageDelayed(0, 40);
    }

    private void setSilent(){

        AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    private void setNormal(){

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    @Override
    public void onStateChanged(int state, int distance) {

        // The distance argument is ignored.
        changeState(state);
    }

    @Override
    public void sendRecord() {

        // toSend must be set before dismiss, because a final result that arrives after
        // stopListening is sent only when this flag is already true.
        toSend = true;
        dismiss();
        Log.i(TAG, "sendRecord:"+getSpeakText());
    }

    @Override
    public void cancelRecord() {
        toSend = false;
        upCancel = true;
        dismiss();
        Log.i(TAG, "cancelRecord:"+getSpeakText());
    }

    @Override
    public void dismiss() {
        // Drops a pending start, so dismissing within the 40 ms delay keeps _startRecord from
        // showing the dialog afterwards.
        mHandler.removeMessages(0);
        endSpeak();
        super.dismiss();
    }

    private void endSpeak() {

        setNormal();
        if (mActionView != null) {
            mActionView.animate().translationY(0).setDuration(500L).start();
        }
        // mIat is null before the first session and after an earlier dismiss, so a repeated
        // dismiss only unmutes and resets state.
        if (mIat != null) {
            mIat.stopListening();
            mIat = null;
        }
        mState = 0;
    }

    public void setActionView(View mActionView) {
        this.mActionView = mActionView;
    }

    public void setBarrListener(MessageInput.MessageInputListener mBarrListener) {
        this.mBarrListener = mBarrListener;
    }

    public void setPortrait(boolean isPortrait) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPressMike.getLayoutParams();
        // Sets the mike's right margin to 95 dp in portrait and 49 dp otherwise.
        layoutParams.rightMargin = DeviceUtils.dp2px(getContext(), (isPortrait ? 95 : 49));
    }
}
