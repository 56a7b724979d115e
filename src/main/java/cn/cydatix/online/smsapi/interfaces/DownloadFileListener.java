package cn.cydatix.online.smsapi.interfaces;

import java.io.File;

/**
 * Progress and end of a file download (HttpUtil2.download).
 */
public interface DownloadFileListener {
    void onProgress(int percent);

    void onFinish(boolean success, File file);
}
