/*
 * Lets the user pick one of five font scale steps on an IndicatorSeekBar and previews the choice
 * on three title texts. initView binds the views and calls initData, which turns the stored
 * "font_size_pref" scale into a slider position. Releasing the slider runs snapProgress,
 * selectScaleIndex and applyFontScale in that order and updates current_scale. onPause compares
 * current_scale with the stored value and, only after the user has released the slider at least
 * once, hands the new scale to the application and reports it.
 */
package cn.melvera.xin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class FontSizeFragment extends TrackedFragment{
    private TextView title_demo,title_tip1,title_tip2,small_size,normal_size,big_size;
    private IndicatorSeekBar indicator_seek_bar;

    private final String title_cont1 = "拖动下方的滑块，可以设置界面中的字体大小";
    private final String title_cont2 = "设置字体大小";
    private final String title_cont3 = "设置后，会改变短信管理和菜单中的字体大小";


    /**
     * font_size and font_progress are parallel: index i pairs a scale with a slider fraction, e.g.
     * index 3 pairs 1.2 with 0.75, which is progress 75.
     */
    private float[] font_size = {0.8f, 0.9f,1.0f,1.2f, 1.4f };
    private float[] font_progress = {0.0f, 0.25f, 0.5f, 0.75f, 1.0f};

    /**
     * Last released slider position, expected between 0 and 100.
     */
    private int progress = 0;
    //初始化
    private float current_scale = 1.0f;
    /**
     * Set on the first slider release; without it onPause neither applies nor reports a scale,
     * even when the values differ.
     */
    private boolean isChanged = false;

    //得到当前字体的缩放比例
    private float getCurrentFontScale(Context context) {
        //从默认的SharedPreferences中取出保持的缩放比例
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields 0, which is mapped to the normal scale 1.0.
        float currentScale = sp.getFloat("font_size_pref", 0);
        //如果得到的比例为0，则返回正常缩放比例
        return currentScale == 0 ? 1.0f : currentScale;
    }

    private void initData() {
        current_scale = getCurrentFontScale(getActivity());
        int fontIndex = 0;
        for (int i = 0; i < font_size.length; i++) {
            // Matches by exact float equality; a stored scale not in font_size leaves fontIndex at
            // 0, so the slider starts at the smallest step.
            if (font_size[i] == current_scale) {
                fontIndex = i;
                break;
            }
        }

        // For a stored 1.2 this gives 0.75 * 100 = 75.
        int progress = (int) (font_progress[fontIndex] * 100);
        indicator_seek_bar.setProgress(progress);
    }

    private void initView(View view) {
        //绑定视图
        title_demo = (TextView) view.findViewById(R.id.tv_font_item1);
        title_tip1 = (TextView) view.findViewById(R.id.tv_font_item2);
        title_tip2 = (TextView) view.findViewById(R.id.tv_font_item3);
        small_size = (TextView) view.findViewById(R.id.small_size);
        normal_size = (TextView) view.findViewById(R.id.normal_size);
        big_size = (TextView) view.findViewById(R.id.big_size);
        // Bound before initData runs below, which sets its progress.
        indicator_seek_bar = (IndicatorSeekBar) view.findViewById(R.id.indicator_seekbar);
        //绑定文本显示内容
        title_demo.setText(title_cont1);
        title_tip1.setText(title_cont2);
        title_tip2.setText(title_cont3);

        //获取配置
        Configuration configuration = getResources().getConfiguration();
        //重置字体大小
        small_size.setTextSize(10 / configuration.fontScale);
        // Dividing by the system fontScale cancels the scaling TextView applies to sp sizes, so
        // the three sample labels stay at 10, 15 and 22. With fontScale 1.25, 10 / 1.25 = 8 sp
        // renders like 10 sp at scale 1.
        normal_size.setTextSize(15 / configuration.fontScale);
        big_size.setTextSize(22 / configuration.fontScale);

        //初始化字体大小
        initData();

        indicator_seek_bar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Only a release commits a choice; dragging alone changes nothing.
                isChanged = true;
                progress = seekBar.getProgress();
                snapProgress(progress);
            }
        });

    }

    /** 根据进度适配字体的大小 */
    private void snapProgress(int progress) {
        int snapProgress;
        // Snaps to the nearest quarter: 0–12 gives 0, 13–37 gives 25, 38–62 gives 50, 63–87 gives
        // 75 and 88–100 gives 100, while anything outside 0–100 falls back to 0. For example, a
        // release at 40 becomes 50, and every snapped value then goes to selectScaleIndex.
        if (progress >= 0 && progress <= 12) {//0到12对应最小一档
            snapProgress = 0;
        }
        else if (progress > 12 && progress <= 37) {
            snapProgress = 25;
        }
        else if (progress > 37 && progress <= 62) {
            snapProgress = 50;
        }
        else if (progress > 62 && progress <= 87) {
            snapProgress = 75;
        }
        else if (progress > 87 && progress <= 100) {
            snapProgress = 100;
        }
        else {
            snapProgress = 0;
        }
        switch (snapProgress) {
            case 0:
                selectScaleIndex(snapProgress);
                break;
            case 25:
                selectScaleIndex(snapProgress);
                break;
            case 50:
                selectScaleIndex(snapProgress);
                break;
            case 75:
                selectScaleIndex(snapProgress);
                break;
            case 100:
                selectScaleIndex(snapProgress);
                break;
        }
    }
    private void selectScaleIndex(int progress) {
        // Maps a snapped value to a font_size index: 75 / 100 * 4 = 3, which selects 1.2. Only the
        // snapped values 0, 25, 50, 75 and 100 keep the index within 0–4.
        int index = (int) (progress / 100.0f * 4);
        float sc = font_size[index];
        // Skips the restyle when the step is unchanged, and records the new scale only after the
        // preview has been applied.
        if (current_scale != sc) {
            applyFontScale(index);
            current_scale = sc;
        }
    }

    /** 更改字体的缩放比 */
    private void applyFontScale(int index) {
        //重置配置以获得原始字体大小
        Resources resources = getResources();
        Configuration conf = resources.getConfiguration();
        // Setting fontScale to 1.0 and pushing it with updateConfiguration makes the sp sizes
        // below render without system scaling. Index 0 to 4 then sets all three titles to 10, 13,
        // 15, 19 or 22 sp, and any other index leaves them as they are.
        conf.fontScale = 1.0f;
        resources.updateConfiguration(conf, resources.getDisplayMetrics());

        //根据索引进行字体大小调整
        if (index == 0) {
            //小
            title_demo.setTextSize(10);
            title_tip1.setTextSize(10);
            title_tip2.setTextSize(10);

        }
        else if (index == 1) {
            //较小
            title_demo.setTextSize(13);
            title_tip1.setTextSize(13);
            title_tip2.setTextSize(13);
        }
        else if (index == 2) {
            //正常//默认使用
            title_demo.setTextSize(15);
            title_tip1.setTextSize(15);
            title_tip2.setTextSize(15);
        }
        else if (index == 3) {
            //大
            title_demo.setTextSize(19);
            title_tip1.setTextSize(19);
            title_tip2.setTextSize(19);
        }
        else if (index == 4) {
            //超大
            title_demo.setTextSize(22);
            title_tip1.setTextSize(22);
            title_tip2.setTextSize(22);
        }
    }

    /**
     * Stored in onAttach and used as the context for the log call in onPause.
     */
    Context  context;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.font_size_fragment_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //得到保存的缩放比例
        float oldFontScale = sp.getFloat("font_size_pref", 1.0f);
        // The default here is 1.0, matching the fallback that getCurrentFontScale uses for a
        // missing key.
        if (current_scale != oldFontScale) {
            // When the user has released the slider, MyApplication.setFontScale receives the new
            // scale, and a DataAnalysis 10027 entry carries the old and new scales as strings.
            if(isChanged){
                //应用到全局
                MyApplication.setFontScale(current_scale);
                //字体大小修改数据上报
                DataAnalysis dataAnalysis = new DataAnalysis(10027);
                dataAnalysis.setOldFontScale(oldFontScale + "");
                dataAnalysis.setNewFontScale(current_scale + "");
                LogManager.Companion.log(context,dataAnalysis);
            }

        }
    }

    @Override
    public String getPageTag() {
        return "字体大小设置界面";
    }

}
