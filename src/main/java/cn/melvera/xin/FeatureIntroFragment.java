package cn.melvera.xin;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvera.xin.adapter.ViewPagerAdapter;
import cn.melvera.xin.widget.GuideView;

import java.util.ArrayList;
import java.util.List;

/** The feature introduction opened from About: the guide's four pages in a ViewPager. */
public class FeatureIntroFragment extends TrackedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int[] previews = {R.mipmap.ic_preview_todo, R.mipmap.ic_preview_sms_manage,
                R.mipmap.ic_preview_card_sms, R.mipmap.ic_preview_safe_sms};
        int[] titles = {R.string.text_todo, R.string.text_app_msg_manage, R.string.text_card_sms, R.string.text_safe_sms};
        int[] descriptions = {R.string.text_todo_desc, R.string.text_sms_manage_desc,
                R.string.text_card_sms_desc, R.string.text_safe_sms_desc};
        List<GuideView> pages = new ArrayList<>(4);
        for (int i = 0; i < previews.length; i++) {
            GuideView page = new GuideView(getContext());
            page.setPreviewViewBackground(previews[i]);
            page.setTitleText(getString(titles[i]));
            page.setSubTitleText(getString(descriptions[i]));
            pages.add(page);
        }
        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new ViewPagerAdapter(pages));
        return pager;
    }

    @Override
    public String getPageTag() {
        return getString(R.string.text_feature_introduce);
    }
}
