/*
 * Provides the tab pages of a prize task, one page per title, and caches each page fragment by its
 * position. All pages share the task id; page 0 is built with "a" and every other page with "b".
 */
package com.valrirel.fangyan.act.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valrirel.fangyan.act.frag.PrizeTaskWorksFragment;

import java.util.HashMap;

public class PrizeTaskTabAdapter extends FragmentPagerAdapter {

    private int taskId;
    private HashMap<Integer, PrizeTaskWorksFragment> fragments = new HashMap<>();
    private String[] titles;

    public PrizeTaskTabAdapter(FragmentManager fm, int taskId, String[] titles) {
        super(fm);
        this.taskId = taskId;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        PrizeTaskWorksFragment fragment;
        // The map hands back the same fragment for a position, so repeated getItem calls never
        // build a second page for it.
        if (fragments.get(position) == null) {
            fragment = new PrizeTaskWorksFragment(taskId, position == 0 ? "a" : "b");
            fragments.put(position, fragment);
        } else {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The title array sets the page count; two titles, for example, give page 0 with "a" and
        // page 1 with "b".
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
