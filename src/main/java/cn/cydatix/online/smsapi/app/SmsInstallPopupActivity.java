/*
 * Shows a dimmed full-screen dialog, built entirely in code, that offers to download an app
 * package and starts the download when the user confirms. onCreate reads a DownloadMessage from
 * the launching intent and fills in a default title and HTML body when either is empty. It closes
 * the activity when there is no app URL, and otherwise builds the layout. The confirm button
 * checks storage permission first, so the download starts either directly or after the permission
 * result arrives. The activity closes once the download has been handed to the service and a stat
 * event queued.
 */
package cn.cydatix.online.smsapi.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydatix.online.smsapi.ImageLoader;
import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.entity.UpdateApp;
import cn.cydatix.online.smsapi.nc.util.GradientFactory;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.DisplayUtil;
import cn.cydatix.online.util.PermissionHelper;

public class SmsInstallPopupActivity extends Activity implements View.OnClickListener {
    protected static final String PARAM_DOWNLOAD_MESSAGE = "downloadMessage";
    protected static final String PACKAGE_NAME_CARD_SMS = "wyl.com.cardsms";
    protected static final String CLASS_NAME_CARD_SMS = "cn.cydatix.online.smsapi.app.ConversationActivity";
    //抑制弹窗周期，目前为5天
    protected static final long INTERVAL_SHOW_DIALOG = 5 * 24 * 60 * 60 * 1000;

    /**
     * Parcelable extra read in loadDownloadMessage; stays null when the activity is started
     * without it, and then no layout is built.
     */
    private DownloadMessage downloadMessage;

    /**
     * finish() only schedules the close and does not return from onCreate, which is why onCreate
     * still checks downloadMessage before building the layout.
     */
    private void finishIfNoAppUrl() {
        if (downloadMessage == null || TextUtils.isEmpty(downloadMessage.getAppUrl())) {
            finish();
        }
    }

    /**
     * The defaults are written into the parcelled object itself, so buildPopupLayout can pass
     * title and content straight to the views; the content is HTML (note the bold tag) and is
     * rendered with Html.fromHtml.
     */
    private void loadDownloadMessage() {
        Intent startIntent = getIntent();
        if (startIntent != null) {
            downloadMessage = startIntent.getParcelableExtra(PARAM_DOWNLOAD_MESSAGE);
            if (downloadMessage == null) {
                return;
            }
            if (TextUtils.isEmpty(downloadMessage.getTitle())) {
                downloadMessage.setTitle("提示");
            }
            if (TextUtils.isEmpty(downloadMessage.getContent())) {
                downloadMessage.setContent("下载<b>智能短信APP</b>到手机桌面，可智能识别短信内容，为您提供便捷的服务，更有免费流量不定期奉上~。");
            }
        }
    }

    /**
     * The root is a translucent black (#99 alpha) vertical LinearLayout centring a white card;
     * inside the RelativeLayout the views are chained with BELOW rules on ids set by setId: title
     * 5, content 1, image 6, divider 2, then cancel 3 and confirm 4 side by side. The ids must
     * stay distinct, and 3 and 4 are also what onClick switches on.
     */
    private void buildPopupLayout() {
        LinearLayout rootView = new LinearLayout(this);
        rootView.setBackgroundColor(Color.parseColor("#99000000"));
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER);
        setContentView(rootView);

        RelativeLayout rlFrame = new RelativeLayout(this);
        // The card is 280dp wide and wraps its height; the two 140dp buttons below are sized to
        // fill exactly this width.
        FrameLayout.LayoutParams paramRlFrame = new FrameLayout.LayoutParams
                (DisplayUtil.dpToPx(this, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
        rlFrame.setLayoutParams(paramRlFrame);
        // A 3dp corner radius, converted to pixels, is passed for every entry of the radius array
        // given to the white background drawable.
        int radius = DisplayUtil.dpToPx(this, 3);
        rlFrame.setBackgroundDrawable(GradientFactory.createDrawable(Color.WHITE, 0, 0,
                new float[]{radius, radius, radius, radius, radius, radius, radius, radius, radius}));
        rlFrame.setGravity(Gravity.CENTER_HORIZONTAL);

        //标题
        TextView tvTitle = new TextView(this);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(16);
        tvTitle.setText(downloadMessage.getTitle());
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle.setId(5);
        RelativeLayout.LayoutParams paramTvTitle = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramTvTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int containerHSpace = DisplayUtil.dpToPx(this, 20);
        int titleVSpace = DisplayUtil.dpToPx(this, 10);
        // The top padding reuses the 20dp spacing value and the bottom padding is 10dp, separating
        // the title from the content below it.
        tvTitle.setPadding(0, containerHSpace, 0, titleVSpace);
        rlFrame.addView(tvTitle, paramTvTitle);

        //正文
        TextView tvContent = new TextView(this);
        tvContent.setTextColor(Color.parseColor("#4a4a4a"));
        tvContent.setTextSize(13);
        tvContent.setLineSpacing(containerHSpace, 0f);
        tvContent.setPadding(DisplayUtil.dpToPx(this, 16), 0, DisplayUtil.dpToPx(this, 16), 0);
        tvContent.setId(1);
        tvContent.setText(Html.fromHtml(downloadMessage.getContent()));
        RelativeLayout.LayoutParams paramTvContent = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramTvContent.addRule(RelativeLayout.BELOW, tvTitle.getId());
        rlFrame.addView(tvContent, paramTvContent);

        //图片
        final ImageView imageView = new ImageView(this);
        // The view height is fixed at 141dp including 9dp top and 15dp bottom padding, leaving
        // 117dp of image; with 32dp side padding in the 280dp card the image is 216dp wide, and
        // FIT_XY stretches it to that box.
        int imgHeight = DisplayUtil.dpToPx(this, 141);
        int imgHSpace = DisplayUtil.dpToPx(this, 32);
        int imgTopMargin = DisplayUtil.dpToPx(this, 9);
        int imgBottomMargin = DisplayUtil.dpToPx(this, 15);
        imageView.setPadding(imgHSpace, imgTopMargin, imgHSpace, imgBottomMargin);
        imageView.setId(6);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams paramImageView = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, imgHeight);
        //设置中间布局参数
        paramImageView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramImageView.addRule(RelativeLayout.BELOW, tvContent.getId());
        // With no image URL, the bundled asset is decoded synchronously. Otherwise ImageLoader is
        // given a callback and a main-looper Handler, and the view stays empty until onImageLoaded
        // sets the drawable.
        if (TextUtils.isEmpty(downloadMessage.getImageUrl())) {
            Bitmap bitmap = BitmapUtil.decodeBitmap(AssetReader.readAsset(this, "ic_download_default.png"), null);
            imageView.setImageBitmap(bitmap);
        } else {
            ImageLoader.getInstance().loadImage(this, new ImageLoader.ImageCallback() {
                @Override
                public void onImageLoaded(Drawable drawable, String url) {
                    imageView.setImageDrawable(drawable);
                }
            }, downloadMessage.getImageUrl(), new Handler(Looper.getMainLooper()));
        }
        rlFrame.addView(imageView, paramImageView);

        //水平分割线
        View horizontalLine = new View(this);
        horizontalLine.setId(2);
        horizontalLine.setBackgroundColor(Color.parseColor("#ffd1d1d1"));

        RelativeLayout.LayoutParams paramHorizontalLine = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, 1);
        paramHorizontalLine.addRule(RelativeLayout.BELOW, imageView.getId());
        rlFrame.addView(horizontalLine, paramHorizontalLine);

        //取消按钮
        TextView tvCancel = new TextView(this);
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setTextSize(13);
        tvCancel.setText("取消");
        tvCancel.setId(3);
        tvCancel.setTextColor(Color.parseColor("#666666"));
        // Each button is 140dp by 56dp; cancel is pinned left and confirm right, so together they
        // span the 280dp card.
        RelativeLayout.LayoutParams paramTvCancel = new RelativeLayout.LayoutParams
                (DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 56));
        paramTvCancel.addRule(RelativeLayout.BELOW, horizontalLine.getId());
        paramTvCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvCancel.setOnClickListener(this);
        rlFrame.addView(tvCancel, paramTvCancel);

        //中间的垂直分割线
        View verticalLine = new View(this);
        verticalLine.setBackgroundColor(Color.parseColor("#ffd1d1d1"));
        RelativeLayout.LayoutParams paramVerticalLine = new RelativeLayout.LayoutParams
                (2, DisplayUtil.dpToPx(this, 15));
        paramVerticalLine.setMargins(0, DisplayUtil.dpToPx(this, 44 - 24), 0, 0);
        paramVerticalLine.addRule(RelativeLayout.BELOW, horizontalLine.getId());
        paramVerticalLine.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlFrame.addView(verticalLine, paramVerticalLine);

        //确定按钮
        TextView tvSubmit = new TextView(this);
        tvSubmit.setGravity(Gravity.CENTER);
        tvSubmit.setTextSize(13);
        tvSubmit.setTextColor(Color.parseColor("#0085d0"));
        tvSubmit.setText("确定");
        tvSubmit.setId(4);
        RelativeLayout.LayoutParams paramTvSubmit = new RelativeLayout.LayoutParams
                (DisplayUtil.dpToPx(this, 140), DisplayUtil.dpToPx(this, 56));
        paramTvSubmit.addRule(RelativeLayout.BELOW, horizontalLine.getId());
        paramTvSubmit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvSubmit.setOnClickListener(this);
        rlFrame.addView(tvSubmit, paramTvSubmit);

        rootView.addView(rlFrame);
    }

    /**
     * Reached either from the confirm click when storage permission is already held, or from
     * onRequestPermissionsResult. It configures the UpdateApp with the message's URL and MD5,
     * turns MD5 verification on, sets the target path, and hands it to DuService. It then enqueues
     * stat event 42 and closes the popup.
     */
    private void startAppDownload() {
        UpdateApp updateApp = new UpdateApp();
        updateApp.setUpdate(true);
        updateApp.setUrl(downloadMessage.getAppUrl());
        updateApp.setVerifyMD5(true);
        updateApp.setMd5(downloadMessage.getAppMD5());
        updateApp.setPath(ApkHelper.getDownloadPath(this));
        updateApp.setIs4GUpdate(true);

        DuService.startDownload(this, updateApp);
        StatEvent event = new StatEvent(this, 42);
        LogManager.enqueue(this, event);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message must be loaded before finishIfNoAppUrl reads it, and the layout dereferences
        // it, hence the null check before building.
        loadDownloadMessage();
        finishIfNoAppUrl();
        if (downloadMessage != null) {
            buildPopupLayout();
        }
    }

    @Override
    public void onClick(View view) {
        // Cases 3 and 4 are the ids given to the cancel and confirm views in buildPopupLayout;
        // renumbering either view without updating this switch leaves its click ignored.
        switch (view.getId()) {
            case 3:
                finish();
                break;
            case 4:
                if (PermissionHelper.hasStoragePermission(this)) {
                    startAppDownload();
                } else {
                    // Request code 100 must match the value checked in onRequestPermissionsResult.
                    PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // True only for request code 100 with the first result granted; an empty grantResults
        // array, as when the request is interrupted, counts as not granted.
        boolean hasPermission = requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Below API 24 (N) a refusal shows a toast and stops; on API 24 and above this check is
        // skipped, so startAppDownload runs whatever the result was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !hasPermission) {
            Toast.makeText(this, "为保证正常下载，请先同意授权", Toast.LENGTH_SHORT).show();
            return;
        }
        startAppDownload();
    }
}
