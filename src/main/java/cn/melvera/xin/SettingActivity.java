package cn.melvera.xin;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import cn.cydatix.online.util.DisplayUtil;
import cn.melvera.xin.widget.CommonTitleBar;

public class SettingActivity extends StatusBarActivity {

    private CommonTitleBar titleBar;

    private void initTitleBar() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.getLeftCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The 18dp base, converted by DisplayUtil, is scaled by sizeRatio and set in pixels so it
     * isn't scaled again. If the base converts to 36px, a ratio of 1.5 gives 54px. Does nothing
     * before initTitleBar runs.
     */
    protected void setTitleSize(float sizeRatio) {
        if (titleBar != null) {
            float titleSizeBase = DisplayUtil.dpToPx(getApplicationContext(), 18);
            titleBar.getCenterTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSizeBase * sizeRatio);
        }
    }

    protected void setTitle(String title) {
        if (titleBar != null) {
            titleBar.getCenterTextView().setText(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_setting_layout);
        // The layout must be set first, or R.id.titlebar can't be found.
        initTitleBar();
        getSupportFragmentManager().beginTransaction().add(R.id.setting_container, new SettingsFragment()).commit();
    }
}
