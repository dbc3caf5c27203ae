/*
 * Centered dialog that rolls a random four-digit password, shows each digit in its own
 * PasswordScrollView, and hands the final string to a RandomPasswordListener when confirmed.
 * Touches outside the window do not close it. The constructor draws a first password without
 * animation. Each tap on the dice background replays the dice animation and draws a new password
 * with rolling digits. setNewPassword lets a caller impose a password instead, which the confirm
 * button then reports.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.PasswordScrollView;

import java.security.SecureRandom;
import java.util.Random;

public class LivePasswordDialog extends Dialog implements View.OnClickListener {

    private AnimationDrawable iv_dice;
    private ImageView iv_randomBg;
    private TextView tv_passwdOk;
    private PasswordScrollView mPasswdOne;
    private PasswordScrollView mPasswdTwo;
    private PasswordScrollView mPasswdThree;
    private PasswordScrollView mPasswdFour;

    /**
     * The current four-character password, which is what the confirm button reports.
     */
    private String mPassword;
    private RandomPasswordListener mGetPassword;

    public LivePasswordDialog(Context c) {
        super(c, R.style.NoTitleTransparentStyle);
        setContentView(R.layout.dialog_live_password);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);

        initView();
        generatePassword(true);
    }

    private void initView() {
        iv_randomBg = (ImageView) findViewById(R.id.iv_randomBg);
        iv_randomBg.setOnClickListener(this);

        iv_dice = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_dice)).getBackground();

        mPasswdOne = (PasswordScrollView) findViewById(R.id.passwd_1);
        mPasswdTwo = (PasswordScrollView) findViewById(R.id.passwd_2);
        mPasswdThree = (PasswordScrollView) findViewById(R.id.passwd_3);
        mPasswdFour = (PasswordScrollView) findViewById(R.id.passwd_4);

        tv_passwdOk = (TextView) findViewById(R.id.tv_passwdOk);
        tv_passwdOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_passwdOk:
                if (mGetPassword != null) {
                    mGetPassword.randomPassword(mPassword);
                }
                dismiss();
                break;
            case R.id.iv_randomBg:
                // Stopping first lets start replay the frame animation from the beginning even
                // while it is still running.
                iv_dice.stop();
                iv_dice.start();
                generatePassword(false);
                break;
        }
    }

    private void generatePassword(boolean isInitial) {
        // Each digit is drawn independently from 0 to 9 and kept as a string, so leading zeros
        // survive: draws of 0, 4, 2 and 7 give "0427".
        Random rm = new SecureRandom();
        String one = rm.nextInt(10) + "";
        String two = rm.nextInt(10) + "";
        String three = rm.nextInt(10) + "";
        String four = rm.nextInt(10) + "";

        mPassword = one + two + three + four;
        startAnimate(isInitial, one, two, three, four);
    }

    private void startAnimate(boolean isInitial, String one, String two, String three, String four) {
        // The first password is set in place; later ones play the scroll animation to each new
        // digit.
        if (isInitial) {
            mPasswdOne.setInitText(one);
            mPasswdTwo.setInitText(two);
            mPasswdThree.setInitText(three);
            mPasswdFour.setInitText(four);
        } else {
            mPasswdOne.start(one);
            mPasswdTwo.start(two);
            mPasswdThree.start(three);
            mPasswdFour.start(four);
        }
    }

    public interface RandomPasswordListener {
        void randomPassword(String psd);
    }

    public void setPasswordListener(RandomPasswordListener rpl) {
        mGetPassword = rpl;
    }

    public void setNewPassword(String psd) {
        // A string that is not exactly four characters is ignored and the old password is kept.
        // The characters are not checked to be digits, and each goes to one scroll view, so "8153"
        // animates to 8, 1, 5 and 3.
        if (psd != null && psd.length() == 4) {
            mPassword = psd;
            String one = psd.substring(0, 1);
            String two = psd.substring(1,2);
            String three = psd.substring(2,3);
            String four = psd.substring(3,4);
            startAnimate(false, one, two, three, four);
        }
    }
}
