/*
 * Pager adapter over a replaceable list of MerchantsFragment pages. setFragments removes the old
 * fragments from the FragmentManager, clears the base adapter's saved state, swaps in the new list
 * and notifies. Because getItemPosition reports every page as gone, the pager then rebuilds all
 * pages.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MerchantsFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<MerchantsFragment> fragments;
    private FragmentManager fm;

    /**
     * Leaves the list null, so setFragments must be called before the pager asks for a count.
     */
    public MerchantsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    public MerchantsFragmentPagerAdapter(FragmentManager fm, List<MerchantsFragment> fragments) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // a page setFragments already removed from the manager has no state left to save
        if (((Fragment) object).isAdded()) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public MerchantsFragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: every page is rebuilt on notifyDataSetChanged()
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    public void setFragments(ArrayList<MerchantsFragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            // executePendingTransactions finishes the removals at once, so the old fragments are
            // detached before the saved state is reset and the pager rebuilds.
            ft.commit();
            fm.executePendingTransactions();
            // the base adapter forgets the removed pages and their saved states
            restoreState(new Bundle(), null);
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }
}
