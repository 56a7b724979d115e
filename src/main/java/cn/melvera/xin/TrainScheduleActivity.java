/*
 * Shows a train's schedule as HTML fetched for the train number in the "train_number" extra.
 * onCreate reads the extra and calls initViews. initViews configures the WebView, starts a
 * HandlerThread and posts message 100 to requestHandler. On that worker the schedule URL is POSTed
 * with trainNo, and the body, or "" on error, goes as message 200 to htmlHandler, which loads it
 * into the WebView. loadFailed, set by the worker or by main-frame WebView errors, decides in
 * onPageFinished whether the page or emptyView is shown.
 */
package cn.melvera.xin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvera.xin.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;
import cn.melvera.xin.widget.CommonTitleBar;

import java.util.HashMap;
import java.util.Map;

public class TrainScheduleActivity extends StatusBarActivity {

    private WebView webView;
    private TextView emptyView;
    private CommonTitleBar titleBar;
    private String trainNumber;
    /**
     * Written from the worker thread and from WebViewClient callbacks, and read in onPageFinished.
     */
    private boolean loadFailed;
    private ProgressBar progressBar;
    private HandlerThread handlerThread;
    private Handler requestHandler;
    /**
     * Held per instance and set in initViews; the worker posts its result to this activity's
     * handler.
     */
    private Handler htmlHandler;

    /**
     * Being static, it holds only the WebView and not the activity. It is created on the main
     * thread, so it loads pages there, and it ignores every message except 200.
     */
    static class HtmlLoadHandler extends Handler {
        WebView webView;
        public HtmlLoadHandler(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                // msg.obj must be a String. A null base URL is used because the HTML comes from a
                // POST body, not a page address.
                webView.loadDataWithBaseURL(null, (String) msg.obj, "text/html", "UTF-8", null);
            }
        }
    }

    private void initViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.empty_view);
        titleBar = findViewById(R.id.titlebar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        progressBar.setIndeterminate(true);
        titleBar.getLeftCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Example: the POST throws, content stays "", loadFailed becomes true, the empty
                // page finishes loading, and the empty view replaces the WebView.
                if (loadFailed) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count, so a broken image or script on a loaded page
                // does not hide it.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    loadFailed = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        handlerThread = new HandlerThread("trainSchedule");
        handlerThread.start();
        // Bound to the worker's looper, so the blocking HttpUtil2.post runs off the main thread.
        requestHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    String content="";
                    String url = new String(ConfigConstants.TRAIN_SCHEDULE_URL);
                    Map<String, String> paramMap = new HashMap<String, String>();
                    // If the extra was missing, trainNumber is null and is put into the map as
                    // such.
                    paramMap.put("trainNo", trainNumber);
                    try {
                        byte[] dataBytes = HttpUtil2.post(url, paramMap, TrainScheduleActivity.this);
                        content = new String(dataBytes, "UTF-8");
                    } catch (Exception e) {
                        loadFailed = true;
                    }
                    // Sent even after a failure, so the empty page still loads and onPageFinished
                    // hides the progress bar.
                    htmlHandler.obtainMessage(200, content).sendToTarget();
                }
            }
        };
        // Assigned before message 100 is posted on the next line, so the worker always finds
        // htmlHandler set.
        htmlHandler = new HtmlLoadHandler(webView);
        requestHandler.obtainMessage(100).sendToTarget();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, MessageActivity.class);
        // Passes a fixed server-port value to MessageActivity before this activity finishes.
        intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT", "12306");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_schedule_layout);
        Intent data = getIntent();
        if (data != null) {
            trainNumber = data.getStringExtra("train_number");
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit stops the worker's looper, and removing htmlHandler's messages drops any pending
        // 200 load for this activity.
        handlerThread.quit();
        htmlHandler.removeCallbacksAndMessages(null);
    }

}
