package cn.melvera.xin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.melvera.xin.model.ScheduleClip;
import cn.melvera.xin.widget.CommonTitleBar;

/**
 * Adds a reminder (AddCategoryFragment, then a form) or, given the extra "clipData", edits that
 * clip in its form.
 */
public class AddScheduleEventActivity extends StatusBarActivity {
    private CommonTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addevent_activity_layout);
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.getLeftCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.getRightCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment form = getSupportFragmentManager().findFragmentById(R.id.addevent_container);
                if (form instanceof ClipEditFragment) {
                    ((ClipEditFragment) form).confirm();
                }
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.addevent_container, firstFragment((ScheduleClip) getIntent().getSerializableExtra("clipData")))
                    .commit();
        }
    }

    private Fragment firstFragment(ScheduleClip clip) {
        if (clip == null) {
            return new AddCategoryFragment();
        } else if (clip.getClipId() == 104) {
            return new AddPlainFragment();
        } else if (clip.getClipId() == 103) {
            return new AddTrainFragment();
        } else if (clip.getDisplayType() == 200001) {
            return new AddPaymentFragment();
        } else if (getString(R.string.add_category_hotel).equals(clip.getClipUrl())) {
            return new AddHotelFragment();
        }
        return new AddTravelFragment();
    }

    public void setTitleText(String title) {
        titleBar.getCenterTextView().setText(title);
    }

    public void showCancelInsteadOfBack(boolean cancel) {
        ((TextView) titleBar.getLeftCustomView()).setText(cancel ? "取消" : "返回");
    }

    public void setConfirmVisible(boolean visible) {
        titleBar.getRightCustomView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
