/*
 * Stand-in for the recorder's native libraries (openh264, the ffmpeg library and the muxer library
 * that core/shooting/jni/RecorderJni loads), which can't be had on this host. A Robolectric shadow,
 * applied to every run (tests and the start command) by src/test/resources/robolectric.properties:
 *  - RecorderJni's static initializer loads no library and calls no native init;
 *  - RecorderJni, being shadowed, is instrumented, so each of its native methods answers its type's
 *    default: the muxer's calls (setParameters, start, stop, release, send*) answer 0, JNI_ERROR, so
 *    the muxer never starts, no mux callback comes and no frame is written; the pixel and audio
 *    helpers answer 0, which their wrappers read as done, the data staying as it was.
 */
package standin;

import com.valrirel.fangyan.core.shooting.jni.RecorderJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RecorderJni.class)
public class ShadowRecorderJni {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
