/*
 * Pager adapter that serves tutorial pages straight from a caller-owned list. Page position is the
 * list index, and the page count is the list size.
 */
package com.cyvetro.lumi.utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvetro.lumi.fragment.TutorialPageFragment;

import java.util.List;

/**
 * Serves the pages of a tutorial from a list of fragments held by reference.
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to the list are what the adapter
     * sees.
     */
    private List<TutorialPageFragment> fragments;

    public TutorialPagerAdapter(FragmentManager fm, List<TutorialPageFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public TutorialPageFragment getItem(int pos) {
        // pos must lie in 0..size-1; the pager only asks within getCount.
        return fragments.get(pos);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
