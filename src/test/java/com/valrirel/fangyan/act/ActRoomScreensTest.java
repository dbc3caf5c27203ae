package com.valrirel.fangyan.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The act screens of live rooms and copyright videos, which lean on the shooting screens and the
 * upload service: each opens with its own layout and does what its buttons say.
 */
public class ActRoomScreensTest extends AppTestCase {

    /**
     * A null extras gives an empty intent; otherwise the caller's intent is reused with its
     * component set to cls, so its extras reach the screen. setup creates, starts and resumes it.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent extras) {
        Intent i = extras == null ? new Intent() : extras;
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Sets phone number, device id and user id on the static account in place, without saving
     * them, so only the in-memory login changes.
     */
    private static void logIn() {
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        AppGlobalInfor.sUserAccount.hw_id = "hw-1";
        AppGlobalInfor.sUserAccount.user_id = "7";
    }

    @Test
    public void liveRoomListShowsItsTitle() {
        LiveRoomActivity a = open(LiveRoomActivity.class, new Intent().putExtra("TITLE_NAME", "rooms"));
        assertEquals("rooms", ((TextView) a.findViewById(R.id.tv_live_title)).getText().toString());
        a.findViewById(R.id.go_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void liveRoomPrepareShowsTheRoomForm() {
        logIn();
        LiveRoomPrepareActivity a = open(LiveRoomPrepareActivity.class, null);
        assertNotNull(a.findViewById(R.id.et_RoomName));
        assertNotNull(a.findViewById(R.id.btn_start));
    }

    @Test
    public void coverPickedFromTheAlbumShowsOnTheRoomForm() throws Exception {
        logIn();
        LiveRoomActivity rooms = open(LiveRoomActivity.class, new Intent().putExtra("TITLE_NAME", "rooms"));
        // Robolectric records a started activity without opening it, so the recorded intent is
        // taken and built into the form screen here.
        rooms.findViewById(R.id.btn_create_chat).performClick();
        LiveRoomPrepareActivity a = Robolectric.buildActivity(LiveRoomPrepareActivity.class,
                shadowOf(rooms).getNextStartedActivity()).setup().get();
        // the app's start made its folders in the background meanwhile
        waitFor(() -> new File(LiveRoomPrepareActivity.coverDir).isDirectory());
        a.findViewById(R.id.ly_shooting_cover).performClick();
        // The cover tap opens a dialog whose album button must start an ACTION_PICK for a result,
        // as the next lines check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(a.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An 8×8 PNG in the cache directory comes back as the pick's data URI, as a gallery's
        // would.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // the cropper writes the cut picture where it is told to
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        Uri cut = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copying the picked PNG to the EXTRA_OUTPUT path plays the cropper's part, so the form
        // loads an 8-pixel-wide bitmap.
        Files.copy(picture.toPath(), new File(cut.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The cast holds only if the form sets a BitmapDrawable; the width of 8 ties the shown
        // image to the picked file.
        android.graphics.drawable.BitmapDrawable shown = (android.graphics.drawable.BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_cover)).getDrawable();
        assertEquals(8, shown.getBitmap().getWidth());
    }

    @Test
    public void copyrightScreenShowsItsTitle() {
        logIn();
        CopyrightActivity a = open(CopyrightActivity.class, null);
        assertEquals(a.getString(R.string.title_copyright), ((TextView) a.findViewById(R.id.common_title_text)).getText().toString());
    }

    @Test
    public void roomStartThatTheServerRefusesWithoutAPasswordShowsItsMessage() throws Exception {
        logIn();
        // Stored before any screen opens, so the start request below gets code 3001 and the
        // message that the dialog must show.
        api.storeEnvelope(com.valrirel.fangyan.http.LiveRoomApi.canPlayUrl,
                "{\"code\":3001,\"reason\":\"password\",\"err\":{\"msg\":\"rooms need a password\"}}");
        LiveRoomActivity rooms = open(LiveRoomActivity.class, new Intent().putExtra("TITLE_NAME", "rooms"));
        rooms.findViewById(R.id.btn_create_chat).performClick();
        LiveRoomPrepareActivity a = Robolectric.buildActivity(LiveRoomPrepareActivity.class,
                org.robolectric.Shadows.shadowOf(rooms).getNextStartedActivity()).setup().get();
        org.robolectric.shadows.ShadowActivity screen = org.robolectric.Shadows.shadowOf(a);
        ((TextView) a.findViewById(R.id.et_RoomName)).setText("night talk");
        // a cover photo from the camera, cropped by the cropper into the file the screen names
        a.findViewById(R.id.ly_shooting_cover).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // The camera result carries no data intent, so the form goes on from its own file; the
        // next started activity is the cropper.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent crop = screen.getNextStartedActivity();
        android.net.Uri cut = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.FileOutputStream png = new java.io.FileOutputStream(cut.getPath())) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        }
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        // the password switched on and off again: no password
        a.findViewById(R.id.tb_offPasswd).performClick();
        a.findViewById(R.id.tb_offPasswd).performClick();
        a.findViewById(R.id.btn_start).performClick();
        // Runs the main looper for up to 5 s until the answer has been handled and a
        // SettingViewDialog is the latest dialog.
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.valrirel.fangyan.act.dialog.SettingViewDialog));
        assertTrue(visibleTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("rooms need a password"));
        // After the refusal the start button is enabled again, so another start can be tried.
        assertTrue(a.findViewById(R.id.btn_start).isEnabled());
    }
}
