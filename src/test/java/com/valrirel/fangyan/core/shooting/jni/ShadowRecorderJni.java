package com.valrirel.fangyan.core.shooting.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The recorder's native libraries (openh264, ffmpeg, muxer) can't be loaded under Robolectric:
 * this shadow skips their loading. With the jni package instrumented, the native calls answer
 * their default values (0, not JNI_SUCC), so the muxer never starts and no frame is written.
 */
@Implements(RecorderJni.class)
public class ShadowRecorderJni {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
