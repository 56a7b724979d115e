package cn.melvera.xin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvera.xin.adapter.ViewPagerAdapter;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.util.ConfigConstants;
import cn.melvera.xin.util.StatusBarUtil;
import cn.melvera.xin.widget.GuideView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {
    private ViewPager           viewPager;

    private LinearLayout        privacyLayout;
    private TextView            privacyText;


    private ViewPagerAdapter    pagerAdapter;
    private List<GuideView>     pages;

    private int[]               previewImages;
    private String[]            titles;
    private String[]            descriptions;
    private ImageView[]         indicators;
    private SharedPreferences   prefs;
    private long                pageStartTime;
    private int                 currentPage;
    private float               pageOffset;
    private int                 pageOffsetPixels;
    private int                 scrollState;
    private int                 shownPage;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        privacyLayout = (LinearLayout) findViewById(R.id.ll_privacy);
        privacyText = (TextView) findViewById(R.id.tv_guide_privacy);

        pagerAdapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        final ImageView indicator = (ImageView) this.findViewById(R.id.indicator1);
        indicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_indicator_dark));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
                if (currentPage == 3 && pageOffset == 0 && pageOffsetPixels == 0 && scrollState == 1
                        && state == 0) {
                    final Intent intent = new Intent();
                    intent.setClass(GuideActivity.this, HomeActivity.class);
                    startActivity(intent);

                    prefs.edit().putBoolean("pref_feature_guide_finish", true).apply();
                    prefs.edit().putString("pref_app_previous_version", StatusBarUtil.getVersionName(GuideActivity.this)).apply();
                    finish();
                }
                scrollState = state;
            }

            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPage = position;
                pageOffset = offset;
                pageOffsetPixels = offsetPixels;
            }

            public void onPageSelected(int position) {
                updateIndicators(position);
                final long enterTime = System.currentTimeMillis();
                reportPageDuration(pageStartTime, enterTime, shownPage);
                shownPage = position;
                pageStartTime = enterTime;
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(GuideActivity.this, WebActivity.class);
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", new String(ConfigConstants.privacyPolicyUrl));
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", "隐私权政策");
                startActivity(intent);

                LogManager.Companion.log(GuideActivity.this, new DataAnalysis(10043));
            }
        });
    }

    private void updateIndicators(int position) {
        final Drawable pressed = getResources().getDrawable(R.drawable.common_indicator_dark);
        final Drawable normal = getResources().getDrawable(R.drawable.common_indicator_light);

        if (indicators == null) {
            return;
        }

        for (int i = 0; i < indicators.length; i++) {
            if (position != 3) {
                privacyLayout.setVisibility(View.GONE);
            } else {
                privacyLayout.setVisibility(View.VISIBLE);
            }

            indicators[i].setBackgroundDrawable(pressed);
            if (position != i) {
                indicators[i].setBackgroundDrawable(normal);
            }
        }
    }

    private void reportPageDuration(long enterTime, long leaveTime, int position) {
        if (enterTime <= 0 || leaveTime <= enterTime || pages == null) {
            return;
        }

        if (0 > position || position >= pages.size()) {
            return;
        }

        final GuideView pageView = pages.get(position);
        final DataAnalysis event = new DataAnalysis(10038);
        event.setPageTag(pageView.getTitleText());
        event.setPageUseTime((leaveTime - enterTime) / 1000);
        LogManager.Companion.log(GuideActivity.this, event);
    }

    private void initPages() {
        pages = new ArrayList<>(4);

        previewImages = new int[] {R.mipmap.ic_preview_todo,
                R.mipmap.ic_preview_sms_manage, R.mipmap.ic_preview_card_sms,
                R.mipmap.ic_preview_safe_sms};

        titles = new String[] {getResources().getString(R.string.text_todo),
                getResources().getString(R.string.text_app_msg_manage),
                getResources().getString(R.string.text_card_sms),
                getResources().getString(R.string.text_safe_sms)};

        descriptions = new String[] {getResources().getString(R.string.text_todo_desc),
                getResources().getString(R.string.text_sms_manage_desc),
                getResources().getString(R.string.text_card_sms_desc),
                getResources().getString(R.string.text_safe_sms_desc)};

        for (int i = 0; i < previewImages.length; ++i) {
            final GuideView pageView = new GuideView(this);
            pageView.setPreviewViewBackground(previewImages[i]);
            pageView.setTitleText(titles[i]);
            pageView.setSubTitleText(descriptions[i]);
            pages.add(pageView);
        }

        indicators = new ImageView[] {(ImageView) findViewById(R.id.indicator1),
                (ImageView) findViewById(R.id.indicator2), (ImageView) findViewById(R.id.indicator3),
                (ImageView) findViewById(R.id.indicator4)};
    }

    private void checkFirstLaunch() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean firstStart = prefs.getBoolean("pref_first_cold_boot", false);
        final boolean guideFinish = prefs.getBoolean("pref_feature_guide_finish", false);
        final String previousVersion = prefs.getString("pref_app_previous_version", "");
        final boolean hasUpgrade = !StatusBarUtil.getVersionName(this).equals(previousVersion);

        if ((!firstStart || guideFinish) && !hasUpgrade) {
            final Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarUtil.setTranslucentStatus(getWindow());
        StatusBarUtil.setDarkStatusBar(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkFirstLaunch();
        setContentView(R.layout.guide_activity_layout);

        initPages();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        final long leaveTime = System.currentTimeMillis();
        reportPageDuration(pageStartTime, leaveTime, currentPage);
    }
}
