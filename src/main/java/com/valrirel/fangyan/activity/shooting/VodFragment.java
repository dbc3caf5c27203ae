/*
 * Base for the video shooting fragments, holding the host as a VodActivity from onAttach until
 * onDetach; a host of any other type fails the cast.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;

import com.weldevel.base.utils.Log;

/**
 * 视频片段
 *
 */
public class VodFragment extends ShootingFragment {

  private final String tag = VodFragment.class.getSimpleName();
  protected VodActivity vodActivity;

  public VodFragment() {}

  public VodFragment(Object... args) {}

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Log.v(tag, "onAttach");
    this.vodActivity = (VodActivity) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    Log.v(tag, "onDetach");
    vodActivity = null;
  }

  /**
   * Does nothing here; subclasses override it to react to recording progress.
   */
  void onRecordProgress(int recordTimeMs, int blockIndex) {
  }
}
