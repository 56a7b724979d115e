package cn.melvera.xin.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.cydatix.online.smsapi.entity.UpdateApp;
import cn.cydatix.online.smsapi.interfaces.DownloadFileListener;
import cn.cydatix.online.util.HttpUtil2;

import java.io.File;

/** Downloads the new APK (UpdateApp.url to UpdateApp.getAppFile) and then opens the installer. */
public class DownloadAppService extends Service {
    public static final Companion Companion = new Companion();
    private static boolean running;

    public static final class Companion {
        private Companion() {
        }

        /** False when a download is already running. */
        public boolean startDownload(Context context, UpdateApp app) {
            if (running) {
                return false;
            }
            running = true;
            context.startService(new Intent(context, DownloadAppService.class).putExtra("updateAPP", app));
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final UpdateApp app = intent.getParcelableExtra("updateAPP");
        new Thread("DownloadAppService") {
            @Override
            public void run() {
                HttpUtil2.download(app.getUrl(), app.getAppFile().getAbsolutePath(), new DownloadFileListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFinish(boolean success, File file) {
                        if (success) {
                            ApkInstaller.install(DownloadAppService.this, file);
                        }
                        running = false;
                        stopSelf(startId);
                    }
                });
            }
        }.start();
        return START_NOT_STICKY;
    }
}
