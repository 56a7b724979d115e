/*
 * Feeds a list of GuideView pages to a ViewPager and uses each page view itself as that page's key
 * object.
 */
package cn.melvera.xin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.melvera.xin.widget.GuideView;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<GuideView> pages;

    public ViewPagerAdapter(List<GuideView> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added.
        container.removeView(pages.get(position));
    }


    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GuideView guideView = pages.get(position);
        // Adds the page view to the container and returns it as the key that isViewFromObject
        // compares against.
        container.addView(guideView);
        return guideView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches only by identity, which works because each page's key is its own view.
        return view == o;
    }
}
