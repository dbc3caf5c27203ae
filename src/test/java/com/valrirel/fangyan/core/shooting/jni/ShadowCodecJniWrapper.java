package com.valrirel.fangyan.core.shooting.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Skips the loading of the transcoder's native libraries under Robolectric; with the jni package
 * instrumented, its native calls answer their default values.
 */
@Implements(CodecJniWrapper.class)
public class ShadowCodecJniWrapper {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
