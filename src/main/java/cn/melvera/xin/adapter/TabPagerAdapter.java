/*
 * Pager adapter for two tabs whose titles come from string resources and whose pages come from the
 * supplied fragment array, matched by position.
 */
package cn.melvera.xin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.melvera.xin.R;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    private Fragment[] fragments;

    private TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Titles are built from two string resources, and the page count follows them, so the
     * fragments array needs at least two entries.
     */
    public TabPagerAdapter(FragmentManager fm, Context context, String[] titles, Fragment[] fragments) {
        this(fm);
        this.titles = new String[]{
                context.getString(R.string.text_todo),
                context.getString(R.string.text_app_msg_manage)};
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        // The count depends only on titles; getItem and getPageTitle index their arrays with the
        // same positions.
        return titles != null ? titles.length : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
