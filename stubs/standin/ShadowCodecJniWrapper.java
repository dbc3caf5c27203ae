/*
 * Stand-in for the transcoder's native libraries (ffmpeg-7neon and transcode, which
 * core/shooting/jni/CodecJniWrapper loads), which can't be had on this host. A Robolectric shadow,
 * applied to every run (tests and the start command) by src/test/resources/robolectric.properties:
 *  - CodecJniWrapper's static initializer loads no library;
 *  - CodecJniWrapper, being shadowed, is instrumented, so each of its native methods answers its
 *    type's default: init, preview and release do nothing, a preview image has size 0 (a clip gives
 *    no frames, so no thumbnail is made) and a concat task answers false (fragments are not joined).
 */
package standin;

import com.valrirel.fangyan.core.shooting.jni.CodecJniWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CodecJniWrapper.class)
public class ShadowCodecJniWrapper {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
