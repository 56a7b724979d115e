/*
 * Shows the settings list and routes each entry. Font size, message notification and about open as
 * sub-pages inside the host's setting_container. The evaluation entry starts WebActivity with a
 * page URL and title and logs the tap. The host activity must be a SettingActivity, because titles
 * are set through casts to it. onResume restores the list's title and its size from the stored
 * "font_size_pref" whenever the list becomes visible again, including after returning from a
 * sub-page.
 */
package cn.melvera.xin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.util.ConfigConstants;
import cn.melvera.xin.widget.ArrowPreference;

/**
 * 短信设置界面
 * 显示设置选项列表，包括字体大小、短信通知、功能评价等
 */
public class SettingsFragment extends TrackedFragment {
    
    private ArrowPreference fontSizeItem, msgNotifyItem, evaluateItem, aboutItem;
    /**
     * Set in onAttach; the click handlers and onResume use it for strings and for the title casts.
     */
    Context  context;
    /**
     * Replaces the container's content and adds the transaction to the back stack, so Back returns
     * to this list; the title then switches to the sub-page's name.
     */
    private void showFragment( Fragment fragment , String title){
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_container, fragment)
                .addToBackStack(null)
                .commit();
        ((SettingActivity)getActivity()).setTitle(title);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_fragment_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Fragment创建视图完成后调用
     * 初始化所有控件并设置点击事件
     * @param view Fragment根视图
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化
        fontSizeItem = view.findViewById(R.id.item_font_size);
        // Each id must exist in setting_fragment_layout, or the setOnClickListener calls below
        // throw NullPointerException.
        msgNotifyItem = view.findViewById(R.id.item_msg_notify);
        evaluateItem = view.findViewById(R.id.item_feature_evaluate);
        aboutItem = view.findViewById(R.id.item_about);

        /*** 设置对应点击效果 */
        //字体大小设置
        fontSizeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sub-page instance is created on every tap.
                showFragment(new FontSizeFragment() , context.getString(R.string.text_app_font_size));
            }
        });
        //短信通知设置
        msgNotifyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SmsNotifyFragment() , context.getString(R.string.text_sms_notify));
            }
        });
        //功能评价
        evaluateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The page URL and title travel as string extras under these two keys.
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", new String(ConfigConstants.EVALUATE_SETTINGS_URL));
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE","功能评价");
                // The page is started first, then the tap is logged as DataAnalysis 10039.
                getActivity().startActivity(intent);
                //日志上报
                LogManager.Companion.log(getContext() ,new DataAnalysis(10039));
            }
        });
        //关于短信
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new AboutFragment() , context.getString(R.string.text_app_about));
            }
        });

    }

    @Override
    public String getPageTag() {
        return "设置界面";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingActivity)context).setTitle(context.getString(R.string.text_app_setting));

        // Runs on every resume, so the title a sub-page set through showFragment is replaced
        // again; the title size uses the stored scale, defaulting to 1.0 when none is saved.
        SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(context);
        ((SettingActivity)context).setTitleSize(sp2.getFloat("font_size_pref", 1.0f));

    }
}
