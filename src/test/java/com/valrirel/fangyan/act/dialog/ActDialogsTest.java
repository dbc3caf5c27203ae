/*
 * Opens each act dialog on a fresh host activity and drives it through its views. Clicks, checks
 * and picker values go in, and the test reads what reaches the listener, callback or Handler given
 * to the dialog, and whether the dialog is still showing. Every test builds its own dialog and
 * host, so no state carries over between them. The dialogs that animate get the test clock
 * advanced before their results are read.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.redPacket.AnchorRedPacketDetail;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The act dialogs: each opens with its own layout and its buttons do what their handlers say.
 */
public class ActDialogsTest extends AppTestCase {

    /**
     * Each call builds a new plain Activity through its create, start and resume steps. Every
     * dialog therefore gets a live window owner of its own, and no two tests share a host.
     */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Casts the view with this id to TextView and returns its text as a String. If the id is
     * absent or the view is not a TextView, the test fails with an exception instead of an
     * assertion.
     */
    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmDialogHandsTheTappedButtonToItsListenerAndCloses() {
        // An AtomicReference holds the clicked view because the anonymous listener can only
        // capture effectively final locals. It stays null if the listener never runs, so
        // tapped.get().getId() would then throw.
        final AtomicReference<View> tapped = new AtomicReference<View>();
        ConfirmDialog dialog = new ConfirmDialog(host(), true);
        dialog.setTitleText("delete?").setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapped.set(v);
            }
        });
        dialog.show();
        assertEquals("delete?", text(dialog, R.id.dialog_title));

        dialog.findViewById(R.id.dialog_btn_right).performClick();

        // The listener receives the right button's own view, so its id tells which button was
        // pressed. The same click also dismisses the dialog.
        assertEquals(R.id.dialog_btn_right, tapped.get().getId());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkableConfirmDialogReportsTheTick() {
        // A one-slot array is the mutable holder that the listener writes into. It starts false,
        // so the assertion passes only if the listener was called with true.
        final boolean[] checked = {false};
        CheckableConfirmDialog dialog = new CheckableConfirmDialog(host(), false);
        dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                checked[0] = isChecked;
            }
        });
        dialog.show();

        ((CheckBox) dialog.findViewById(R.id.dialog_checkbox)).setChecked(true);

        // Checking the box in code still fires the listener that the dialog passes to its
        // checkbox.
        assertTrue(checked[0]);
    }

    @Test
    public void inputDialogKeepsOpenOnAnEmptyTitleAndCutsLongOnes() {
        final boolean[] confirmed = {false};
        InputDialog dialog = new InputDialog(host(), true);
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0] = true;
            }
        });
        dialog.show();

        // While the title is still empty, the confirm press is refused: the dialog stays open and
        // the listener is not called.
        dialog.findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(confirmed[0]);

        EditText title = (EditText) dialog.findViewById(R.id.dialog_title);
        title.setText("0123456789abcdefghij");
        // Twenty characters go in but only 18 remain, "0123456789abcdefgh", so the field caps its
        // length at 18. The shortened title is then accepted on confirm.
        assertEquals(18, title.getText().length());
        dialog.findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(confirmed[0]);
    }

    @Test
    public void settingViewDialogTellsWhichDialogWasConfirmed() {
        final int[] confirmed = {0};
        // The last argument, 3, is the show id that rightClick hands back, so a caller using one
        // callback for several dialogs can tell which one was confirmed.
        SettingViewDialog dialog = new SettingViewDialog(host(), true, 3);
        dialog.setButtonListener(new SettingViewDialog.DialogClickCallBack() {
            @Override
            public void leftClick(int showID) {
            }

            @Override
            public void rightClick(int showID) {
                confirmed[0] = showID;
            }
        });
        dialog.show();

        dialog.findViewById(R.id.dialog_btn_right).performClick();

        assertEquals(3, confirmed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deleteDialogConfirmsTheDeletion() {
        final boolean[] deleted = {false};
        DeleteDialog dialog = new DeleteDialog(host());
        dialog.setCallBack(new DeleteDialog.DeleteDialogCallBack() {
            @Override
            public void confirmDelete() {
                deleted[0] = true;
            }
        });
        dialog.show();

        // A press on the delete button both runs confirmDelete and closes the dialog.
        dialog.findViewById(R.id.btn_delete).performClick();

        assertTrue(deleted[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bonusLabelDialogClosesOnItsCloseButton() {
        BonusLabelDialog dialog = new BonusLabelDialog(host());
        dialog.show();

        dialog.findViewById(R.id.iv_close).performClick();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogsSpinTheirIcon() {
        AmTaskLoadingDialog amTask = new AmTaskLoadingDialog(host());
        amTask.show();
        // The spin is a view animation that is set while the dialog shows and cleared on dismiss.
        // For the red packet dialog, only the showing state is checked.
        assertNotNull(amTask.findViewById(R.id.iv_loading_ic).getAnimation());
        amTask.dismiss();
        assertNull(amTask.findViewById(R.id.iv_loading_ic).getAnimation());

        RedPacketLoadingDialog redPacket = new RedPacketLoadingDialog(host());
        redPacket.show();
        assertNotNull(redPacket.findViewById(R.id.iv_loading).getAnimation());
    }

    @Test
    public void payVodDialogShowsThePriceAndEntersOnConfirm() {
        final String[] pressed = {null};
        // setPayPrice and setButtonListener each return the dialog, so the chain ends in the
        // configured instance.
        PayVodDialog dialog = new PayVodDialog(host(), true).setPayPrice("12").setButtonListener(
                new PayVodDialog.OnButtonListener() {
                    @Override
                    public void cancel() {
                        pressed[0] = "cancel";
                    }

                    @Override
                    public void enter() {
                        pressed[0] = "enter";
                    }
                });
        dialog.show();
        // The price appears inside the description text rather than as its whole content, hence
        // contains.
        assertTrue(text(dialog, R.id.tv_pay_vod_desc).contains("12"));

        dialog.findViewById(R.id.btn_pay_vod_enter).performClick();

        assertEquals("enter", pressed[0]);
    }

    @Test
    public void livePasswordDialogHandsOnItsFourDigitPassword() {
        final String[] password = {null};
        LivePasswordDialog dialog = new LivePasswordDialog(host());
        dialog.setPasswordListener(new LivePasswordDialog.RandomPasswordListener() {
            @Override
            public void randomPassword(String psd) {
                password[0] = psd;
            }
        });
        dialog.show();
        // The password is set after show(), once the dialog's views exist. The OK press hands the
        // set value, 4711, to the listener unchanged.
        dialog.setNewPassword("4711");

        dialog.findViewById(R.id.tv_passwdOk).performClick();

        assertEquals("4711", password[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rewardRandomDialogSendsThePickedReward() {
        final Object[] sent = {null};
        // A main-looper Handler keeps only messages whose what is 5 and ignores any others.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 5) {
                    sent[0] = msg.obj;
                }
            }
        };
        // Both offered amounts are 1.5, so the shown amount and the sent object are 1.5 whichever
        // one the dialog picks.
        RewardRandomDialog dialog = new RewardRandomDialog(host(), new String[]{"1.5", "1.5"}, handler, 2f);
        dialog.show();
        assertEquals("1.5", text(dialog, R.id.tv_memory));

        dialog.findViewById(R.id.btn_ok).performClick();
        // The pick travels through the Handler's queue, so the clock must advance before the
        // message is handled and sent[0] is set.
        advance(10);

        assertEquals("1.5", sent[0]);
    }

    @Test
    public void rpReceiveDetailDialogShowsTheCountsOrTheEmptyPanel() {
        AnchorRedPacketDetail detail = new AnchorRedPacketDetail();
        detail.nick = "anchor";
        detail.title = "happy";
        detail.total = 5;
        // With total 5 and get 0, the counter reads 0/5. Because nothing was received, the list is
        // hidden and the empty panel is shown in its place.
        detail.get = 0;
        RPReceiveDetailDialog dialog = new RPReceiveDetailDialog(host(), detail);
        dialog.show();

        assertTrue(text(dialog, R.id.tv_name).contains("anchor"));
        assertEquals("0/5", text(dialog, R.id.tv_received));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ly_no_data).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lv_received).getVisibility());
    }

    @Test
    public void getRedPacketDialogShowsTheWatchersPacket() {
        InNewRedPacket packet = new InNewRedPacket();
        packet.nick = "sender";
        packet.title = "good luck";
        packet.avatar = "";
        // The packet is set before show(), and the dialog's texts are filled from it: the tips
        // line carries the sender's nick and the comment line the title.
        GetRedPacketDialog dialog = new GetRedPacketDialog(host(), false);
        dialog.setWatcherRedPacket(packet);
        dialog.show();

        assertTrue(text(dialog, R.id.tv_tips).contains("sender"));
        assertEquals("good luck", text(dialog, R.id.tv_comment));
        dialog.findViewById(R.id.btn_Close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void animaMenuDialogPassesMenuTapsOn() {
        final List<Integer> taps = new ArrayList<Integer>();
        AnimaMenuDialog dialog = new AnimaMenuDialog(host());
        dialog.setMenuClickListener(new AnimaMenuDialog.MenuClickListener() {
            @Override
            public boolean onMenuClick(View v) {
                taps.add(v.getId());
                return true;
            }
        });
        dialog.show();
        // The menu opens with an animation, so the clock is advanced by 300 before the tap.
        advance(300);

        dialog.findViewById(R.id.menu_share).performClick();

        // Exactly one tap reaches the listener, and it carries the share item's id.
        assertEquals(1, taps.size());
        assertEquals(R.id.menu_share, (int) taps.get(0));
    }

    @Test
    public void setDisturbTimeDialogGivesTheChosenTimeAsTwoDigits() {
        final String[] time = new String[2];
        SetDisturbTimeDialog dialog = new SetDisturbTimeDialog(host(), true);
        dialog.setSetResultListener(new SetDisturbTimeDialog.SetResultListener() {
            @Override
            public void setTime(String hour, String mintue) {
                time[0] = hour;
                time[1] = mintue;
            }
        });
        dialog.show();
        ((NumberPicker) dialog.findViewById(R.id.disturb_time_hour)).setValue(7);
        ((NumberPicker) dialog.findViewById(R.id.disturb_time_minute)).setValue(5);

        dialog.findViewById(R.id.dialog_btn_right).performClick();

        // Picker values 7 and 5 come back padded to two digits, "07" and "05", and the confirm
        // press closes the dialog.
        assertEquals("07", time[0]);
        assertEquals("05", time[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void screenLiveMaskStopsTheLiveAndCloses() {
        Activity activity = host();
        final List<String> asked = new ArrayList<String>();
        ScreenLiveMaskDialog dialog = new ScreenLiveMaskDialog(activity, new ScreenLiveMaskDialog.IMaskCallback() {
            @Override
            public void onStopLive() {
                asked.add("stop");
            }

            @Override
            public void onReturnHome() {
                asked.add("home");
            }
        });
        dialog.show();
        View stop = new View(activity);
        stop.setId(R.id.ib_stopLive);

        // The dialog's onClick is called directly with a bare View given the stop button's id, so
        // the test depends only on the id the handler checks. Only onStopLive runs, and the dialog
        // closes.
        dialog.onClick(stop);

        assertEquals("[stop]", asked.toString());
        assertFalse(dialog.isShowing());
    }
}
