/*
 * Displays a web page whose title and URL come from intent extras, with pull-to-refresh, a
 * progress bar, back navigation through page history, and file downloads. onCreate reads the
 * extras, builds the refresh layout and progress bar, configures the WebView through initWebView,
 * loads pageUrl and wires the title bar. Load progress drives the bar and ends the refresh
 * spinner. A download either goes straight to downloadFile or first asks for storage permission,
 * and onRequestPermissionsResult then picks it up through downloadUrl.
 */
package cn.melvera.xin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.melvera.xin.util.PermissionUtil;
import cn.melvera.xin.util.StackTraceUtil;
import cn.melvera.xin.widget.CommonTitleBar;

public class WebActivity extends StatusBarActivity {

    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private WebView webView;
    private String pageTitle;
    private String pageUrl;
    private String downloadUrl;
    private CommonTitleBar titleBar;

    /**
     * A fill shape wrapped in a ClipDrawable is shown only up to the current level. With max 100,
     * progress 40 reveals 40% of the width from the start edge.
     */
    private void initProgressBar() {
        ShapeDrawable mDrawableProgress = new ShapeDrawable();
        mDrawableProgress.getPaint().setStyle(Paint.Style.FILL);
        mDrawableProgress.getPaint().setColor(0xFF99CC00);
        ClipDrawable mProgress = new ClipDrawable(mDrawableProgress, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{mProgress});
        // ProgressBar looks up the layer by android.R.id.progress to know which drawable to clip.
        layer.setId(0, android.R.id.progress);
        progressBar.setProgressDrawable(layer);
        progressBar.setMax(100);
    }

    @SuppressLint({"SetJavaScriptEnabled", "HandlerLeak", "AddJavascriptInterface"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setSavePassword(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // The title is reset once the new page is first drawn.
                titleBar.getCenterTextView().setText(pageTitle);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every link navigation inside this WebView.
                return false;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any page with a certificate error from loading.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // onPageCommitVisible is only called from API 23, so older devices set the title
                // once progress reaches 50.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && newProgress >= 50) {
                    titleBar.getCenterTextView().setText(pageTitle);
                }
                // At 100 the bar hides and the swipe spinner stops; any other value, such as 30,
                // shows the bar at 30.
                if (newProgress == 100) {
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Kept so downloadFile can reuse the URL after the permission dialog returns.
                downloadUrl = url;
                if(!PermissionUtil.hasStoragePermission(WebActivity.this)){
                    // Request code 1 is the one onRequestPermissionsResult checks.
                    PermissionUtil.requestPermissions(WebActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }else {
                    downloadFile();
                }
            }
        });
    }

    /**
     * Checks downloadUrl, queues it with the system DownloadManager into the public Downloads
     * folder, and ends with one long toast for success or failure.
     */
    private void downloadFile() {
        String msg ;
        // An empty or malformed URL skips the request and only shows the failure toast.
        if(TextUtils.isEmpty(downloadUrl) || !URLUtil.isValidUrl(downloadUrl)){
            msg = "下载失败，地址无效" ;
        }else {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.allowScanningByMediaScanner();
                // The system notification shows progress while running and stays after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // 从路径中获取: the last path segment, e.g. ".../files/a.pdf?v=2" gives "a.pdf"; a
                // path that ends in "/" gets a name guessed from the URL.
                String fileName = Uri.parse(downloadUrl).getLastPathSegment();
                if(TextUtils.isEmpty(fileName)){
                    fileName = URLUtil.guessFileName(downloadUrl, null, null);
                }
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
                msg = "下载开始，可在通知栏查看下载进度";
            } catch (Exception e) {
                Log.e("WebActivity", StackTraceUtil.getStackTraceString(e));
                msg = "下载失败，请检查网络并尝试重新下载" ;
            }
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        if (data != null) {
            pageTitle = data.getStringExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE");
            pageUrl = data.getStringExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL");
        }
        // A missing title extra falls back to a fixed default title.
        if (pageTitle == null) {
            pageTitle = "短信助理";
        }
        setContentView(R.layout.activity_web);

        refreshLayout = findViewById(R.id.sr_root);
        // The spinner uses the same color as the progress fill.
        refreshLayout.setColorSchemeColors(0xFF99CC00);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Keep
            @Override
            public void onRefresh() {
                // Reloading triggers onProgressChanged, and reaching 100 stops this spinner.
                webView.reload();
            }
        });

        progressBar = findViewById(R.id.pb_loading);
        initProgressBar();
        webView = findViewById(R.id.wv_page);
        initWebView();
        webView.loadUrl(pageUrl);

        titleBar = findViewById(R.id.title_bar);
        titleBar.getCenterTextView().setText(pageTitle);
        titleBar.getLeftCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not also finish the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pages in history are stepped back first; the activity closes only when none remain.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults) ;
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before reading the first result.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            downloadFile();
        }else {
            Toast.makeText(this,"下载失败，请开启存储权限",Toast.LENGTH_LONG).show();
        }
    }
}
