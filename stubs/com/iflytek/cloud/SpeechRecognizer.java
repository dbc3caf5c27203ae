// Stand-in for the iFlytek speech SDK (not on Maven Central). There is no recogniser and no
// microphone input: a session keeps its parameters but ends at once, on the main thread, with
// error 20006 (recording could not start).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final int ERROR_AUDIO_RECORD = 20006;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    /** initListener: no engine initialisation to report, so it is not called. */
    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    /** "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener l) {
        listener = l;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == l) {
                    listener = null;
                    l.onError(new SpeechError(ERROR_AUDIO_RECORD, "audio record failed"));
                }
            }
        });
        return 0;
    }

    public void stopListening() {
        listener = null;
    }
}
