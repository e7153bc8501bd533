/*
 * Feeds a ViewPager one ZizhuanImageFragment per image URL from the list given to setItems, and
 * reports zero pages until a list is set.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WebViewImageAdapter  extends FragmentStatePagerAdapter {

    
    List<String> imgUrls;
    
    
    public WebViewImageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return imgUrls == null ? 0 : imgUrls.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment, and the URL travels in that fragment's arguments.
        return ZizhuanImageFragment.newInstance( imgUrls.get(position));
    }
    
    /**
     * Only the reference is stored. The pager sees a changed count after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setItems(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

}
