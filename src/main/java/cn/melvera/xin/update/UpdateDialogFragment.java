/*
 * Shows a dialog announcing an available app update and lets the user install it, download it or
 * ignore it. Companion.newInstance packs the UpdateApp into the arguments. The lifecycle then runs
 * onCreate (style), onCreateView (inflate), onViewCreated (bind views) and onActivityCreated (fill
 * data and wire buttons), so initView must run before initData. A constraint update hides the
 * ignore button, blocks closing by an outside touch and, through the key listener set in onStart,
 * swallows Back. In that case the install button also leaves the dialog open. Clicks on both
 * buttons are reported through LogManager.
 */
package cn.melvera.xin.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydatix.online.smsapi.entity.UpdateApp;
import cn.melvera.xin.R;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;

import java.util.HashMap;

/**
 * 告诉用户当前有新版本
 */

public final class UpdateDialogFragment extends DialogFragment {

    /**
     * Single shared factory instance; the private constructor of Companion keeps callers using
     * this one.
     */
    public static final Companion companion = new Companion();
    private UpdateApp updateApp;
    private TextView tvTitle;
    private TextView tvLog;
    private TextView btnCancel;
    private TextView btnOk;
    private View dividerBtn;
    private HashMap viewCache;

    /**
     * Reads the UpdateApp that newInstance stored; with no arguments, a null app or one failing
     * isValid, the dialog dismisses itself instead of showing empty text.
     */
    private final void initData() {
        Bundle bundle = getArguments();
		if (bundle == null) {
			dismiss();
			return;
		}

        final UpdateApp app = (UpdateApp) bundle.getParcelable("updateAPP");
        if (app != null && app.isValid()) {
            updateApp = app;
            TextView tvTitle = this.tvTitle;
            UpdateApp updateApp = this.updateApp;
            tvTitle.setText(updateApp.getTitle());
            TextView tvLog = this.tvLog;
            UpdateApp updateApp1 = this.updateApp;
            tvLog.setText(updateApp1.getUpdateLog());
            final UpdateApp updateApp2 = this.updateApp;
            // A constraint update removes the ignore path: 8 is View.GONE, so the cancel button
            // and its divider vanish, and touches outside the dialog do not close it.
            if (updateApp2.isConstraint()) {
                getDialog().setCanceledOnTouchOutside(false);
                TextView btnCancel = this.btnCancel;
                btnCancel.setVisibility(8);
                View dividerBtn = this.dividerBtn;
                dividerBtn.setVisibility(8);
            } else {
                TextView btnCancel = this.btnCancel;
                btnCancel.setVisibility(0);
                View dividerBtn = this.dividerBtn;
                dividerBtn.setVisibility(0);
                getDialog().setCanceledOnTouchOutside(true);
            }

            TextView btnOk = this.btnOk;
            btnOk.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                public final void onClick(View view) {
                    boolean succeeded;
                    String message;
                    // If the APK file is already present it is installed directly; otherwise a
                    // download is started, and a false return from startDownload is shown as the
                    // service already running. A toast duration of 0 is LENGTH_SHORT.
                    if (ApkInstaller.isDownloaded(UpdateDialogFragment.getUpdateApp(UpdateDialogFragment.this))) {
                        succeeded = ApkInstaller.install(UpdateDialogFragment.this.getContext(), UpdateDialogFragment.getUpdateApp(UpdateDialogFragment.this).getAppFile());
                        if (succeeded == false) {
                            message = "安装出错";
                            Toast.makeText(UpdateDialogFragment.this.getContext(), (CharSequence) message, 0).show();
                        }
                    } else {
                        succeeded = DownloadAppService.Companion.startDownload(UpdateDialogFragment.this.getContext(), app);
                        if (succeeded == false) {
                            message = "下载服务正在运行";
                            Toast.makeText(UpdateDialogFragment.this.getContext(), (CharSequence) message, 0).show();
                        }
                    }

                    // For a constraint update the dialog stays open, so the user can press the
                    // button again, for example after a failed install.
                    if (!app.isConstraint()) {
                        UpdateDialogFragment.this.dismiss();
                    }

                    Context context = UpdateDialogFragment.this.getContext();
					// Logging needs a Context, so a null context throws a NullPointerException
					// here instead of skipping the log call.
					if(context == null) {
						throw new NullPointerException();
					}
                    // event id of the update button
                    LogManager.Companion.log(context, new DataAnalysis(10010));
                }
            }));
            TextView btnCancel = this.btnCancel;
            btnCancel.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                public final void onClick(View view) {
                    // Stores the offered version string under the ignore key in the default shared
                    // preferences; apply writes asynchronously, so the dismiss that follows does
                    // not wait on disk.
                    PreferenceManager.getDefaultSharedPreferences(UpdateDialogFragment.this.getContext()).edit().putString("cn.melvera.xin_pref_update_ignore", UpdateDialogFragment.getUpdateApp(UpdateDialogFragment.this).getVersion()).apply();
                    UpdateDialogFragment.this.dismiss();

                    Context context = UpdateDialogFragment.this.getContext();
					if(context == null) {
						throw new NullPointerException();
					}
                    // event id of the ignore button
                    LogManager.Companion.log(context, new DataAnalysis(10011));
                }
            }));
        } else {
            dismiss();
        }
    }

    /**
     * Binds the views from dialog_update that initData later fills and wires.
     */
    private final void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvLog = view.findViewById(R.id.tv_log);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnOk = view.findViewById(R.id.btn_ok);
        dividerBtn = view.findViewById(R.id.button_divider);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title area, and the theme comes from
        // R.style.UpdateAppDialog.
        setStyle(STYLE_NO_TITLE, R.style.UpdateAppDialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Empties viewCache if it exists; onDestroyView calls this.
     */
    public void clearViews() {
        if(viewCache != null) {
			viewCache.clear();
		}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setOnKeyListener((DialogInterface.OnKeyListener) (new DialogInterface.OnKeyListener() {
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 4 is KEYCODE_BACK, and returning true consumes it, so Back closes the
                // dialog only when the update is not a constraint; every other key is passed on.
                return keyCode == 4 && UpdateDialogFragment.getUpdateApp(UpdateDialogFragment.this).isConstraint();
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    /**
     * Static accessor the listener classes use to read the current updateApp field.
     */
    public static final UpdateApp getUpdateApp(UpdateDialogFragment fragment) {
        return fragment.updateApp;
    }

    public static final class Companion {
        public final UpdateDialogFragment newInstance(UpdateApp args) {
            // Returns null for an invalid UpdateApp, so callers must check the result before
            // showing it; the key "updateAPP" must match the one initData reads.
            if (!args.isValid()) {
                return null;
            } else {
                UpdateDialogFragment fragment = new UpdateDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("updateAPP", (Parcelable) args);
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        private Companion() {
        }
    }
}
