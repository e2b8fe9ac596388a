package com.cyvetro.lumi.utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvetro.lumi.fragment.StuntPageFragment;

import java.util.List;

/**
 * Serves pages from a list of fragments held by reference, so changes to that list change what the
 * pager sees.
 */
public class StuntPagerAdapter extends FragmentStatePagerAdapter {
    private List<StuntPageFragment> fragments;

    public StuntPagerAdapter(FragmentManager fm, List<StuntPageFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Sets whether the fragment views are touchable or not.
     *
     * @param touchable
     *          True, to make the pages touchable;
     *          False, to make them not touchable
     * @param isFirstPageOnly
     *          True, to apply the setting to the first page only
     */
    public void setViewTouchable(boolean touchable, boolean isFirstPageOnly) {
        for (StuntPageFragment fragment : fragments) {
            fragment.setViewTouchable(touchable);

            // Stops after the first fragment. An empty list changes nothing.
            if (isFirstPageOnly) {
                break;
            }
        }
    }

    @Override
    public StuntPageFragment getItem(int pos) {
        // Returns the existing instance rather than building a new one.
        return fragments.get(pos);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
