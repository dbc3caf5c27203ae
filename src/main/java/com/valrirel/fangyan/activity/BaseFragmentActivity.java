package com.valrirel.fangyan.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens of this package that host support fragments. The screens set their own
 * content view and fragments; this class only gives them the support FragmentActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
