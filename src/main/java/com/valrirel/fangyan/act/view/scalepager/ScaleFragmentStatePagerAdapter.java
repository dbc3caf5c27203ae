/*
 * Supplies one ScalePagerFragment per anchor in the list. initList replaces the whole list and
 * setList appends a batch; both tell the pager to refresh.
 */
package com.valrirel.fangyan.act.view.scalepager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;

import java.util.ArrayList;
import java.util.List;

public class ScaleFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private List<WaitAppointmentAnchor> mAnchors = new ArrayList<>();


    public ScaleFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return ScalePagerFragment.newInstance(mAnchors.get(position));
    }

    @Override
    public int getCount() {
        return mAnchors.size();
    }

    public void initList(List<WaitAppointmentAnchor> mAnchors) {
        // Keeps the caller's list itself, so a later setList adds into that same list object.
        this.mAnchors = mAnchors;
        notifyDataSetChanged();
    }

    public void setList(List<WaitAppointmentAnchor> mAnchors) {
        // The list is null only when initList was given null; in that case the incoming batch is
        // adopted as it is.
        if (this.mAnchors == null)
            this.mAnchors = mAnchors;
        else
            this.mAnchors.addAll(mAnchors);
        notifyDataSetChanged();
    }

}
