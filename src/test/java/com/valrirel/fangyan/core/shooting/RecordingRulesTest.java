/*
 * Tests the shooting core's rules, one per test: the recorder chosen for a mode and scheme, the
 * parameters a mode and network give, and how a recorder reports errors when the camera or
 * encoders fail. It also covers how a serialized direction command toggles the arrows on the
 * anchor's control panel, and how many camera frames the discarder lets through. The tests run
 * under Robolectric. ShadowMediaCodec.addEncoder makes encoders fail on configure, and the small
 * monitors at the end record each reported error and state in lists that the asserts then read.
 */
package com.valrirel.fangyan.core.shooting;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;

import com.weldevel.base.utils.JacksonUtils;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.ControlPanel2;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.core.shooting.dravilix.FYRecorder;
import com.valrirel.fangyan.core.shooting.filter.FrameDiscarder;
import com.valrirel.fangyan.core.shooting.msg.CmdMsg;
import com.valrirel.fangyan.core.shooting.zego.ZegoRecorder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the shooting screens rest on: which recorder a mode gets, the recording parameters a
 * mode and network give, what a recorder with no camera reports, how a viewer's direction command
 * reaches the anchor's control panel, and which camera frames go on to the encoder.
 */
public class RecordingRulesTest extends AppTestCase {

    /**
     * Only the pair MODE_LIVE with ZEGO_SCHEME yields a ZegoRecorder; changing either the mode or
     * the scheme gives an FYRecorder.
     */
    @Test
    public void onlyLiveWithTheZegoSchemeGetsTheZegoRecorder() {
        assertTrue(RecorderFactory.getRecorder(RuntimeEnvironment.getApplication(),
                AbsRecorder.MODE_LIVE, RecorderFactory.ZEGO_SCHEME) instanceof ZegoRecorder);
        assertTrue(RecorderFactory.getRecorder(RuntimeEnvironment.getApplication(),
                AbsRecorder.MODE_LIVE, RecorderFactory.FY_SCHEME) instanceof FYRecorder);
        // VOD ignores the scheme: even ZEGO_SCHEME gives an FYRecorder here.
        assertTrue(RecorderFactory.getRecorder(RuntimeEnvironment.getApplication(),
                AbsRecorder.MODE_VOD, RecorderFactory.ZEGO_SCHEME) instanceof FYRecorder);
    }

    @Test
    public void liveParametersFollowTheNetworkWhileVodKeepsItsOwn() {
        Params params = new Params();
        // The mode is set before resetByNetwork because the live and VOD branches give different
        // values for the same network.
        params.setMode(AbsRecorder.MODE_LIVE);
        params.resetByNetwork(NetworkMonitor.NETWORK_2G);
        assertEquals(Constants.FRAME_RATE_LIVE_2G, params.frameRate);
        assertEquals(Constants.FRAME_BIT_RATE_LIVE_2G, params.frameBitRate);
        // Switching to Wi-Fi in live mode replaces the 2G bit rate, so the values follow the
        // latest network, not the first one.
        params.resetByNetwork(NetworkMonitor.NETWORK_WIFI);
        assertEquals(Constants.FRAME_BIT_RATE_LIVE_WIFI, params.frameBitRate);

        // After switching to VOD, a 2G network still gives the VOD constants, so the network has
        // no effect on VOD.
        params.setMode(AbsRecorder.MODE_VOD);
        params.resetByNetwork(NetworkMonitor.NETWORK_2G);
        assertEquals(Constants.FRAME_RATE_VOD, params.frameRate);
        assertEquals(Constants.FRAME_BIT_RATE_VOD, params.frameBitRate);
    }

    @Test
    public void withNoCameraTheRecorderReportsACameraErrorAndNeverRecords() {
        // Filled by monitorInto: every error code and every new state the recorder reports, in
        // order.
        final List<Integer> errors = new ArrayList<Integer>();
        final List<Integer> states = new ArrayList<Integer>();
        Recorder recorder = new Recorder(AbsRecorder.MODE_LIVE);
        recorder.setMonitor(monitorInto(errors, states));

        // Under Robolectric there is no camera to open, so start() is expected to fail and report
        // through the monitor before it returns.
        recorder.start();
        // Exactly one error is expected, with code 1; a second report or a different code fails
        // the test.
        assertEquals(Collections.singletonList(1), errors);
        // Only the last state is checked, so intermediate states reported before STATE_ERROR don't
        // matter.
        assertEquals(Recorder.STATE_ERROR, (int) states.get(states.size() - 1));
        // Once in the error state, startRecord() is expected to refuse and return false, and no
        // recording begins.
        assertFalse(recorder.startRecord());
        assertFalse(recorder.isRecording());
    }

    @Test
    public void anAudioEncoderThatCannotStartEndsEitherRecordingWithASystemError() {
        // From here on, the audio MIME type maps to a codec whose configure throws, so the audio
        // encoder cannot start.
        ShadowMediaCodec.addEncoder(Constants.AUDIO_MIME_TYPE, rejectingCodec());
        final List<Integer> errors = new ArrayList<Integer>();
        Recorder recorder = new Recorder(AbsRecorder.MODE_LIVE);
        recorder.setMonitor(monitorInto(errors, new ArrayList<Integer>()));

        // The muxer has started for a recording that is waiting for it.
        recorder.setState(Recorder.STATE_RECORD_PREPARING);
        // onMuxStart is called directly, as the muxer would call it, so the encoders start without
        // any network.
        recorder.onMuxStart("rtmp://live.example/stream");

        assertFalse(recorder.isRecording());
        // The failed audio encoder is expected to produce exactly one ERR_SYSTEM and to leave
        // isRecording() false.
        assertEquals(Collections.singletonList(AbsRecorder.ERR_SYSTEM), errors);

        // The same for the recorder the shooting screen gets.
        errors.clear();
        // The same failure is checked through FYRecorder, with -1 as the second constructor
        // argument.
        FYRecorder fyRecorder = new FYRecorder(AbsRecorder.MODE_LIVE, -1);
        fyRecorder.setRecordMonitor(new IRecordMonitor() {
            @Override
            public void handleShutdownCommand() {
            }

            @Override
            public void onError(int mode, int cameraId, int type, String msg) {
                errors.add(type);
            }

            @Override
            public void onStateChanged(int mode, int cameraId, int oldState, int newState) {
            }

            @Override
            public void onFragment(int mode, int fragment, String path) {
            }

            @Override
            public void updateLiveQuality(int level) {
            }

            @Override
            public void onTimeUpdate(int mode, int recordTime) {
            }
        });
        // As with Recorder above, the state is put into STATE_RECORD_PREPARING before the muxer
        // callback is fired.
        fyRecorder.setRecordState(AbsRecorder.STATE_RECORD_PREPARING);
        // ReflectionHelpers reads the private mMuxer field so the test can invoke its onMuxStarted
        // callback directly.
        com.valrirel.fangyan.core.shooting.dravilix.IMuxCallback muxer =
                ReflectionHelpers.getField(fyRecorder, "mMuxer");
        muxer.onMuxStarted("rtmp://live.example/stream");
        // advance(0) lets work queued for the current time run, so an error delivered
        // asynchronously is in the list before the asserts.
        advance(0);

        assertFalse(fyRecorder.isRecording());
        assertEquals(Collections.singletonList(AbsRecorder.ERR_SYSTEM), errors);
    }

    @Test
    public void aScreenLiveThatCannotStartReportsAnError() {
        final List<Integer> errors = new ArrayList<Integer>();
        // Built with the microphone as its audio source and an rtmp output path, so startMuxer has
        // a target.
        ScreenRecorder recorder = new ScreenRecorder(MediaRecorder.AudioSource.MIC);
        recorder.setOutputPath("rtmp://live.example/stream");
        recorder.setMonitor(new ScreenRecorder.ScreenRecordMonitor() {
            @Override
            public void onTimeUpdate(int seconds) {
            }

            @Override
            public void onError(int muxerType, String message) {
                errors.add(muxerType);
            }
        });

        // The muxer library answers every start with an error here.
        recorder.startMuxer();
        // One error with type 4 is expected from the failed start alone.
        assertEquals(Collections.singletonList(4), errors);

        // A muxer that starts while neither encoder can.
        ShadowMediaCodec.addEncoder(Constants.AUDIO_MIME_TYPE, rejectingCodec());
        ShadowMediaCodec.addEncoder(Constants.FRAME_MIME_TYPE, rejectingCodec());
        // Both encoders now reject their format, yet the list grows by only one more 4: onStarted
        // reports the failure once, not once per encoder.
        recorder.onStarted("rtmp://live.example/stream");
        assertEquals(Arrays.asList(4, 4), errors);
    }

    @Test
    public void aDirectionCommandShowsItsArrowOnTheAnchorsPanel() {
        // The live record layout is inflated so that the panel and its arrow views share one
        // hierarchy, found by id.
        View record = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.shooting_task_live_record, null);
        ControlPanel2 panel = (ControlPanel2) record.findViewById(R.id.control_panel_2);

        MessageInfor msg = new MessageInfor();
        msg.msgtype = MessageInfor.MESSAGE_TYPE_CMD;
        // The command is serialized with the same Jackson helper the panel's parser is expected to
        // read; value 3 is the one checked against the left arrow.
        msg.msgtext = JacksonUtils.shareJacksonUtils().parseObj2Json(new CmdMsg("anchor-1", 3));
        panel.onMessageReceived(msg);

        // Only the left arrow becomes visible; the up arrow stays INVISIBLE, so one command shows
        // one arrow.
        assertEquals(View.VISIBLE, record.findViewById(R.id.ctrl_msg_left).getVisibility());
        assertEquals(View.INVISIBLE, record.findViewById(R.id.ctrl_msg_up).getVisibility());
        // After 3000 ms of clock time the arrow is hidden again.
        advance(3000);
        assertEquals(View.INVISIBLE, record.findViewById(R.id.ctrl_msg_left).getVisibility());

        // Text that is not a command JSON must leave the arrows hidden and not throw out of
        // onMessageReceived.
        msg.msgtext = "not a command";
        panel.onMessageReceived(msg);
        assertEquals(View.INVISIBLE, record.findViewById(R.id.ctrl_msg_left).getVisibility());
    }

    @Test
    public void theDiscarderPassesTheExpectedShareOfCameraFrames() {
        FrameDiscarder discarder = new FrameDiscarder();
        // With 10 wanted out of 25 per period, 25 calls to discard() should return false 10 times
        // and true 15 times.
        discarder.setParameters(10, 25);
        int kept = 0;
        for (int i = 0; i < 25; i++) {
            if (!discarder.discard()) {
                kept++;
            }
        }
        assertEquals(10, kept);

        // When the wanted rate equals the source rate (25 of 25), no frame is dropped, checked
        // over 5 calls.
        discarder.setParameters(25, 25);
        for (int i = 0; i < 5; i++) {
            assertFalse(discarder.discard());
        }
    }

    /** A codec that rejects any format it is configured with, as a device codec may. */
    private static ShadowMediaCodec.CodecConfig rejectingCodec() {
        // process does nothing, and onConfigured throws an IllegalStateException, so any configure
        // call on this codec fails.
        return new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalStateException("the codec rejects the format");
            }
        });
    }

    /** A monitor that keeps each error and each new state the recorder reports. */
    private static Recorder.RecordMonitor monitorInto(final List<Integer> errors, final List<Integer> states) {
        // onTimeUpdate and onFinished are ignored; only errors and new states are collected.
        return new Recorder.RecordMonitor() {
            @Override
            public void onError(int mode, int camid, int error, String message) {
                errors.add(error);
            }

            @Override
            public void onStateChanged(int mode, int camid, int oldState, int newState) {
                states.add(newState);
            }

            @Override
            public void onTimeUpdate(int seconds) {
            }

            @Override
            public void onFinished(int mode, int camid, String url) {
            }
        };
    }
}
