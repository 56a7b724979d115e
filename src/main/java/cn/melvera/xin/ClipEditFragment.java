package cn.melvera.xin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melvera.xin.model.ScheduleClip;
import cn.melvera.xin.model.ScheduleSceneManager;

/**
 * Base of the add-reminder forms in AddScheduleEventActivity. Given the activity's "clipData"
 * extra the form edits that clip and returns 101 with newClipData and oldClipData; otherwise
 * confirm adds a new clip through ScheduleSceneManager.
 */
public abstract class ClipEditFragment extends TrackedFragment {
    protected Context context;

    protected abstract void initViews(View view);

    protected abstract void bindClipData(ScheduleClip scheduleClip);

    protected abstract ScheduleClip collectClipData();

    protected abstract void logStart();

    /** The save-time check; false when a required field is empty. */
    protected abstract boolean logStop();

    private ScheduleClip editedClip() {
        return (ScheduleClip) getActivity().getIntent().getSerializableExtra("clipData");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        if (editedClip() != null) {
            bindClipData(editedClip());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AddScheduleEventActivity activity = (AddScheduleEventActivity) getActivity();
        activity.showCancelInsteadOfBack(true);
        activity.setConfirmVisible(true);
        if (editedClip() != null) {
            activity.setTitleText(getPageTag());
        }
    }

    /** Runs when the title bar's confirm is pressed. */
    public void confirm() {
        if (!logStop()) {
            return;
        }
        ScheduleClip clip = collectClipData();
        if (clip == null) {
            return;
        }
        logStart();
        ScheduleClip old = editedClip();
        if (old == null) {
            new ScheduleSceneManager(context).addClip(clip);
        } else {
            getActivity().setResult(101, new Intent().putExtra("newClipData", clip).putExtra("oldClipData", old));
        }
        getActivity().finish();
    }
}
