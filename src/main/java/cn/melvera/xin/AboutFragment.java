/*
 * Shows the app's about screen inside the settings host: the version label, the time of the last
 * cache refresh, an update check, a feature intro entry and a privacy link. onAttach stores the
 * context and a Handler on the main looper. onViewCreated binds the views and click listeners.
 * onActivityCreated then creates the UpdateCheckTask, which the update item's click needs. A cache
 * refresh runs CacheService.updateCache on a new thread and signals cacheHandler, which clears
 * clearingCache and redraws the timestamp on the UI thread. Update results return through
 * onUpdateChecked.
 */
package cn.melvera.xin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydatix.online.smsapi.entity.UpdateApp;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.service.CacheService;
import cn.melvera.xin.update.UpdateCheckTask;
import cn.melvera.xin.update.UpdateDialogFragment;
import cn.melvera.xin.util.ConfigConstants;
import cn.melvera.xin.util.DateUtil;
import cn.melvera.xin.util.StatusBarUtil;
import cn.melvera.xin.widget.ArrowPreference;

import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

/**
 * 关于软件
 */
public class AboutFragment extends TrackedFragment implements UpdateCheckTask.UpdateCallback {

    /**
     * Set in onAttach and used by every listener; onResume casts it to SettingActivity.
     */
    private Context context;
    private TextView versionText;
    private ArrowPreference cacheItem;
    private ArrowPreference featureItem;
    private ArrowPreference updateItem;
    private DilatingDotsProgressBar dotProgress;
    /**
     * Set true by the refresh thread and false by cacheHandler; cache clicks are ignored while it
     * is true.
     */
    private boolean clearingCache;
    private Handler cacheHandler;
    private TextView privacyText;
    /**
     * Null until onActivityCreated runs logStart, so the update click depends on that call.
     */
    private UpdateCheckTask updateChecker;

    /**
     * Places fragment in R.id.setting_container and sets the title on the host. The cast requires
     * the host returned by getActivity() to be a SettingActivity.
     */
    private void showFragment(Fragment fragment, String title) {
        // Adding to the back stack lets back return here, and onResume then puts the about title
        // back.
        getFragmentManager().beginTransaction().replace(R.id.setting_container, fragment)
                .addToBackStack(null).commit();
        ((SettingActivity) getActivity()).setTitle(title);
    }

    /**
     * Reads the stored millisecond time of the last refresh. A missing key gives -1, and the
     * current time is used instead, so a first launch shows "now" rather than the epoch.
     */
    private long getCacheUpdateTime(Context context) {
        long timestamp = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("cn.melvera.xin.service.CacheService.UPDATE_CACHE_TIME", -1);
        if (timestamp == -1) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }

    private void logStart() {
        // Built here rather than in initViews, so the update item only works after the activity is
        // created.
        updateChecker = new UpdateCheckTask(getActivity());
        updateVersionItem(updateChecker.hasNewVersion());
    }

    private void logStop() {
        // Undoes the dots and empty summary set by the cache click once the refresh has finished.
        dotProgress.hide();
        cacheItem.setSummary(DateUtil.formatDate(getCacheUpdateTime(context), "yyyy-MM-dd HH:mm"));
    }

    private void updateVersionItem(boolean findNew) {
        if (findNew) {
            updateItem.setSubSummary(context.getString(R.string.text_find_new_version));
            updateItem.setBadgeVisibility(true);
        } else {
            updateItem.setSubSummary(context.getString(R.string.text_latest_version));
            updateItem.setBadgeVisibility(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_fragment_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The Handler is made on the thread running onAttach (the UI thread), so handleMessage can
        // touch views that the worker thread cannot.
        cacheHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                clearingCache = false;
                logStop();
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View rootView) {
        versionText = rootView.findViewById(R.id.app_version);
        dotProgress = rootView.findViewById(R.id.dot_progress);
        cacheItem = rootView.findViewById(R.id.item_update_cache);
        featureItem = rootView.findViewById(R.id.item_feature_introduce);
        updateItem = rootView.findViewById(R.id.item_update_version);
        privacyText = rootView.findViewById(R.id.tv_privacy);
        String version = StatusBarUtil.getVersionName(context);
        // Joins the app name, " V" and the version name that StatusBarUtil reports.
        versionText.setText(getString(R.string.text_app_name) + " V" + version);
        dotProgress.hide();

        cacheItem.setSummary(DateUtil.formatDate(getCacheUpdateTime(context), "yyyy-MM-dd HH:mm"));
        // Starts with no badge; logStart replaces this with hasNewVersion once the activity
        // exists.
        updateVersionItem(false);

        cacheItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearingCache) {
                    return;
                }
                // The summary stays empty while the dots run; logStop writes the new formatted
                // time back.
                cacheItem.setSummary("");
                dotProgress.show();
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        clearingCache = true;
                        CacheService.updateCache(context);
                        // Posting the message hands completion back to the UI thread; the payload
                        // 0 is not read.
                        cacheHandler.sendEmptyMessage(0);
                    }
                };
                thread.start();
                // Logs event 10006 as soon as the thread starts, not when the refresh ends.
                LogManager.Companion.log(context, new DataAnalysis(10006));
            }
        });

        featureItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new FeatureIntroFragment(), context.getString(R.string.text_feature_introduce));
            }
        });

        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back asynchronously through onUpdateChecked on this fragment.
                updateChecker.checkUpdate(AboutFragment.this);
                LogManager.Companion.log(context, new DataAnalysis(10009));
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The URL and title go under the same extra keys that WebActivity.onCreate reads.
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", new String(ConfigConstants.PRIVACY_POLICY_URL));
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", "隐私权政策");
                getActivity().startActivity(intent);
                LogManager.Companion.log(context, new DataAnalysis(10043));
            }
        });
    }

    @Override
    public String getPageTag() {
        // A fixed label returned as this page's tag.
        return "关于界面";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingActivity) context).setTitle(context.getString(R.string.text_app_about));
    }

    @Override
    public void onUpdateChecked(boolean hasNewVersion, UpdateApp updateApp) {
        // When isAdded() is false the result is dropped and nothing below runs.
        if (!isAdded()) {
            return;
        }
        // On a new version the badge is shown and an UpdateDialogFragment is opened for updateApp.
        // Otherwise the badge is cleared and a "latest version" toast is shown.
        updateVersionItem(hasNewVersion);
        if (hasNewVersion) {
            UpdateDialogFragment.companion.newInstance(updateApp)
                    .show(getActivity().getSupportFragmentManager(), "UpdateDialogFragment");
        } else {
            Toast.makeText(context, getString(R.string.text_latest_version), Toast.LENGTH_SHORT).show();
        }
    }
}
