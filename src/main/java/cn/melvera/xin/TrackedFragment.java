package cn.melvera.xin;

import android.support.v4.app.Fragment;

import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;

/**
 * Base of the app's fragments: logs the page shown (10004, with getPageTag) and its time on
 * screen when hidden (10005, pageUseTime in seconds). Inside a ViewPager the page counts as shown
 * while it is resumed and is the user-visible page.
 */
public abstract class TrackedFragment extends Fragment {
    private boolean inViewPager;
    private long showTime;

    public abstract String getPageTag();

    public void setInViewPager(boolean inViewPager) {
        this.inViewPager = inViewPager;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (inViewPager && isResumed()) {
            track(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!inViewPager || getUserVisibleHint()) {
            track(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        track(false);
    }

    private void track(boolean shown) {
        if (shown == showTime > 0) {
            return;
        }
        DataAnalysis event = new DataAnalysis(shown ? 10004 : 10005);
        event.setPageTag(getPageTag());
        if (shown) {
            showTime = System.currentTimeMillis();
        } else {
            event.setPageUseTime((System.currentTimeMillis() - showTime) / 1000);
            showTime = 0;
        }
        LogManager.Companion.log(getContext(), event);
    }
}
