package cn.melvera.xin;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import cn.melvera.xin.util.DisplayUtils;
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
     * The 18dp base, converted by DisplayUtils, is scaled by sizeRatio and set in pixels so it
     * isn't scaled again. If the base converts to 36px, a ratio of 1.5 gives 54px. Does nothing
     * before initTitleBar runs.
     */
    protected void setTitleSize(float sizeRatio) {
        if (titleBar != null) {
            float titleSizeBase = DisplayUtils.dpToPxRounded(getApplicationContext(), 18.0F);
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
        getSupportFragmentManager().a().a(R.id.setting_container, new SettingsFragment()).d();
    }
}
