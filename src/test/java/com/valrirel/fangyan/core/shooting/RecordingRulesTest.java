package com.valrirel.fangyan.core.shooting;

import android.view.LayoutInflater;
import android.view.View;

import com.weldevel.base.utils.JacksonUtils;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.ControlPanel2;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.core.shooting.dravilix.FYRecorder;
import com.valrirel.fangyan.core.shooting.jni.ShadowRecorderJni;
import com.valrirel.fangyan.core.shooting.msg.CmdMsg;
import com.valrirel.fangyan.core.shooting.zego.ZegoRecorder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the shooting screens rest on: which recorder a mode gets, and how a viewer's
 * direction command reaches the anchor's control panel.
 */
@Config(shadows = ShadowRecorderJni.class, instrumentedPackages = "com.valrirel.fangyan.core.shooting.jni")
public class RecordingRulesTest extends AppTestCase {

    @Test
    public void onlyLiveWithTheZegoSchemeGetsTheZegoRecorder() {
        assertTrue(RecorderFactory.getRecorder(RuntimeEnvironment.getApplication(),
                AbsRecorder.MODE_LIVE, RecorderFactory.ZEGO_SCHEME) instanceof ZegoRecorder);
        assertTrue(RecorderFactory.getRecorder(RuntimeEnvironment.getApplication(),
                AbsRecorder.MODE_LIVE, RecorderFactory.FY_SCHEME) instanceof FYRecorder);
        assertTrue(RecorderFactory.getRecorder(RuntimeEnvironment.getApplication(),
                AbsRecorder.MODE_VOD, RecorderFactory.ZEGO_SCHEME) instanceof FYRecorder);
    }

    @Test
    public void aDirectionCommandShowsItsArrowOnTheAnchorsPanel() {
        View record = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.shooting_task_live_record, null);
        ControlPanel2 panel = (ControlPanel2) record.findViewById(R.id.control_panel_2);

        MessageInfor msg = new MessageInfor();
        msg.msgtype = MessageInfor.MESSAGE_TYPE_CMD;
        msg.msgtext = JacksonUtils.shareJacksonUtils().parseObj2Json(new CmdMsg("anchor-1", 3));
        panel.onMessageReceived(msg);

        assertEquals(View.VISIBLE, record.findViewById(R.id.ctrl_msg_left).getVisibility());
        assertEquals(View.INVISIBLE, record.findViewById(R.id.ctrl_msg_up).getVisibility());
        advance(3000);
        assertEquals(View.INVISIBLE, record.findViewById(R.id.ctrl_msg_left).getVisibility());

        msg.msgtext = "not a command";
        panel.onMessageReceived(msg);
        assertEquals(View.INVISIBLE, record.findViewById(R.id.ctrl_msg_left).getVisibility());
    }
}
