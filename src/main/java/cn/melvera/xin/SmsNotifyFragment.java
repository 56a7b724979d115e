/*
 * Settings screen with two switch rows: one turns card messages on or off through SmsPlus4App, the
 * other turns push on or off through PushManager. Each switch starts from the stored state, a tap
 * anywhere on its row flips it, and each change is saved and logged under its own event code. Both
 * switches use the context captured in onAttach, so they are set up in onViewCreated, after
 * attach.
 */
package cn.melvera.xin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.push.PushManager;
import cn.melvera.xin.widget.ArrowPreference;

public class SmsNotifyFragment extends TrackedFragment {

    /**
     * Captured in onAttach and used by all switch listeners for reads, writes and logging.
     */
    private Context appContext;
    private ArrowPreference smsNotifyPref;
    private ArrowPreference pushSwitchPref;

    private void initPushSwitch() {
        final com.suke.widget.SwitchButton switchButton = pushSwitchPref.getSwitchButton();
        // The stored state is applied before the listener is attached, so restoring it neither
        // saves nor logs anything.
        switchButton.setChecked(PushManager.isPushEnabled(appContext));
        pushSwitchPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap only flips the switch; the change listener does the saving and
                // logging, so row taps and direct switch taps take the same path.
                switchButton.setChecked(!switchButton.isChecked());
            }
        });
        switchButton.setOnCheckedChangeListener(new com.suke.widget.SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.suke.widget.SwitchButton view, boolean isChecked) {
                PushManager.setPushEnabled(appContext, isChecked);
                if (isChecked) {
                    // 上报数据
                    LogManager.Companion.log(appContext, new DataAnalysis(10040));
                } else {
                    // 上报数据
                    LogManager.Companion.log(appContext, new DataAnalysis(10041));
                }
            }
        });
    }

    private void initCardSwitch() {
        // Read once at setup; later changes come only through the change listener below.
        final boolean on = SmsPlus4App.isCardEnabled(appContext);
        final com.suke.widget.SwitchButton switchButton = smsNotifyPref.getSwitchButton();
        switchButton.setChecked(on);
        smsNotifyPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButton.setChecked(!switchButton.isChecked());
            }
        });
        smsNotifyPref.getSwitchButton().setOnCheckedChangeListener(new com.suke.widget.SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.suke.widget.SwitchButton view, boolean isChecked) {
                // Checking enables card messages and logs 10007; unchecking disables them and logs
                // 10008.
                if (isChecked) {
                    SmsPlus4App.enableCardMessage(appContext);

                    // 上报数据
                    LogManager.Companion.log(appContext, new DataAnalysis(10007));
                } else {
                    SmsPlus4App.disableCardMessage(appContext);

                    // 上报数据
                    LogManager.Companion.log(appContext, new DataAnalysis(10008));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the fragment manager adds the view
        // itself.
        return inflater.inflate(R.layout.sms_notify_fragment_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        smsNotifyPref = (ArrowPreference) view.findViewById(R.id.sms_notify);
        pushSwitchPref = (ArrowPreference) view.findViewById(R.id.pushSwitch);
        initCardSwitch();
        initPushSwitch();
    }

    @Override
    public String getPageTag() {
        return "消息通知设置界面";
    }
}
