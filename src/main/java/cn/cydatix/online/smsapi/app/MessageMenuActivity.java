/*
 * Hosts one WebView page inside a swipe-refresh container, with a thin progress bar drawn over the
 * window's decor view, and keeps a small settings page in step with native state. onCreate reads
 * the page address and title from the Intent extras and loads the address. The WebViewClient and
 * WebChromeClient callbacks then update the title, the progress bar, the error fallback and, once
 * an about page finishes, the JavaScript state sync. Page script reaches back through the
 * "Android" interface, whose Handler refreshes the cache time or opens the native popup-rule
 * dialog. The dialog's choice is written to SmsPlus4App and pushed back into the page.
 */
package cn.cydatix.online.smsapi.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.SdkInfo;
import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.DisplayUtil;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.PermissionHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * JavaScript is enabled on purpose, because the page is driven through javascript: URLs and an
 * added JavaScript interface.
 */
@SuppressLint({"SetJavaScriptEnabled"})
public class MessageMenuActivity extends AppCompatActivity
{
	// currentUrl is set from the Intent extra, then on each onPageStarted, and drives isAboutPage
	// and getTitleForUrl. downloadUrl is kept so the download can resume after the storage
	// permission result comes back.
	private String pageTitle, currentUrl, downloadUrl;
	private WebView webView;
	// Set by showErrorPage and cleared on each onPageStarted, so it only covers the page currently
	// loading.
	private boolean hasLoadError = false;
	private ProgressBar progressBar;
	private SwipeRefreshLayout refreshLayout;
	// Index of the chosen popup rule, 0 to 3, matching the check box tags built in
	// createPopupView. onResume loads it from PopupRule.resolveRule and the dialog's listener
	// updates it.
	private int selectedPopupOption = 0;

	// Builds the popup-rule dialog body in code: a centred 300dp rounded card holding a title,
	// four mutually exclusive check boxes and cancel/confirm buttons.
	private View createPopupView(final Dialog dialogReference)
	{
		Bitmap bmpChecked = BitmapUtil.decodeBitmap( AssetReader.readAsset( this, "btn_checkbox_normal.png" ), null );
		Bitmap bmpCheckedS = BitmapUtil.decodeBitmap( AssetReader.readAsset( this, "btn_checkbox_selected.png" ), null );

		// One ratio scales both the normal and selected images, so a 72px-wide asset on a 3x
		// screen (18dp = 54px) gets a ratio of 0.75.
		float ratioChecked = (float) DisplayUtil.dpToPx( this, 18 ) / bmpChecked.getWidth();
		final Drawable drawableN = new BitmapDrawable( getResources(), BitmapUtil.scaleBitmap( bmpChecked, ratioChecked ) );
		final Drawable drawableS = new BitmapDrawable( getResources(), BitmapUtil.scaleBitmap( bmpCheckedS, ratioChecked ) );

		int dp8 = DisplayUtil.dpToPx( this, 8 ),
			dp12 = DisplayUtil.dpToPx( this, 12 ),
			dp16 = DisplayUtil.dpToPx( this, 16 ),
			dp24 = DisplayUtil.dpToPx( this, 24 ),
			dp48 = DisplayUtil.dpToPx( this, 48 ),
			dp300 = DisplayUtil.dpToPx( this, 300 );

		RelativeLayout layoutRoot = new RelativeLayout( this );
		layoutRoot.setLayoutParams( new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

		LinearLayout layout = new LinearLayout( this );
		RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams( dp300, ViewGroup.LayoutParams.WRAP_CONTENT );
		lpl.addRule( RelativeLayout.CENTER_IN_PARENT );
		layout.setLayoutParams( lpl );
		layout.setOrientation( LinearLayout.VERTICAL );
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape( GradientDrawable.RECTANGLE );
		drawable.setColor( Color.parseColor( "#FFFFFF" ) );
		drawable.setCornerRadius( dp12 );
		layout.setBackgroundDrawable( drawable );
		layoutRoot.addView( layout );

		TextView title = new TextView( this );
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, dp48 );
		lp.bottomMargin = dp8;
		title.setLayoutParams( lp );
		title.setGravity( Gravity.CENTER );
		title.setTextColor( Color.parseColor( "#FFFFFF" ) );
		title.setTextSize( 17 );
		title.setText( "卡片弹窗设置" );
		drawable = new GradientDrawable();
		drawable.setShape( GradientDrawable.RECTANGLE );
		drawable.setColor( Color.parseColor( "#378FFF" ) );
		// The radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
		// only the top corners are rounded to match the card.
		drawable.setCornerRadii( new float[] { dp12, dp12, dp12, dp12, 0, 0, 0, 0 } );
		title.setBackgroundDrawable( drawable );
		layout.addView( title );

		CheckBox option = createCheckBox( this, drawableN, "允许弹窗" );
		layout.addView( option );
		final CheckBox changeOneWeek = createCheckBox( this, drawableN, "一周内不再弹窗" );
		layout.addView( changeOneWeek );
		final CheckBox changeOneMonth = createCheckBox( this, drawableN, "一月内不再弹窗" );
		layout.addView( changeOneMonth );
		final CheckBox changeNever = createCheckBox( this, drawableN, "永不再弹窗" );
		layout.addView( changeNever );
		// Each tag is the option index; the listener compares tags and stores them in
		// selectedPopupOption, so they must stay 0 to 3 in this order.
		option.setTag( 0 );
		changeOneWeek.setTag( 1 );
		changeOneMonth.setTag( 2 );
		changeNever.setTag( 3 );

		final CheckBox[] checkedBoxes = new CheckBox[] { option, changeOneWeek, changeOneMonth, changeNever };
		// One listener is shared by all four boxes and acts as a radio group. Calls to setChecked
		// inside it fire it again for the boxes that change. Those nested calls only see an
		// unchecked box while another box stays checked, so they add nothing.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true)
				{
					for (int i=0; i<checkedBoxes.length; ++i) {
						if (checkedBoxes[i].getTag().equals(buttonView.getTag())) {
							checkedBoxes[i].setChecked(true);
							checkedBoxes[i].setButtonDrawable(drawableS);
							selectedPopupOption = (int) checkedBoxes[i].getTag();
						} else {
							checkedBoxes[i].setChecked(false);
							checkedBoxes[i].setButtonDrawable(drawableN);
						}
					}
				}
				// keep exactly one option selected
				int countUnchecked = 0;
				for (int i=0; i<checkedBoxes.length; ++i) {
					if (checkedBoxes[i].isChecked() == false) {
						++countUnchecked;
					}
				}
				// If the user unchecks the only checked box, all four are unchecked, so that box
				// is checked again. Its re-check runs the selection loop above, keeping exactly
				// one option selected.
				if (countUnchecked == checkedBoxes.length) {
					buttonView.setChecked(true);
					buttonView.setButtonDrawable(drawableS);
					selectedPopupOption = (int) buttonView.getTag();
				}
			}

		};

		option.setOnCheckedChangeListener(listener);
		changeOneWeek.setOnCheckedChangeListener(listener);
		changeOneMonth.setOnCheckedChangeListener(listener);
		changeNever.setOnCheckedChangeListener(listener);
		// Pre-checks the stored option after the listeners are attached, so the listener also sets
		// its selected drawable.
		if (this.selectedPopupOption >= 0 && this.selectedPopupOption <= 3) {
			checkedBoxes[this.selectedPopupOption].setChecked(true);
		}

		View sep = new View( this );
		lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 1 );
		lp.topMargin = dp24;
		sep.setLayoutParams( lp );
		sep.setBackgroundColor( Color.parseColor( "#D1D1D1" ) );
		layout.addView( sep );

		LinearLayout ll = new LinearLayout( this );
		ll.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
		ll.setOrientation( LinearLayout.HORIZONTAL );
		ll.setWeightSum( 2 );
		layout.addView( ll );

		Button cancel = new Button( this );
		cancel.setLayoutParams( new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1 ) );
		cancel.setBackgroundDrawable( null );
		cancel.setText( "取消" );
		cancel.setTextColor( Color.parseColor( "#666666" ) );
		cancel.setTextSize( 14 );
		// Cancel only dismisses the dialog and leaves selectedPopupOption as changed, until
		// onResume reloads it from PopupRule.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogReference.dismiss();
			}
		});
		ll.addView( cancel );

		TextView vSep = new TextView(this);
		vSep.setLayoutParams(new LinearLayout.LayoutParams(1, dp16));
		vSep.setBackgroundColor( Color.parseColor( "#DCDCDC" ) );
		vSep.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(vSep);

		Button ok = new Button( this );
		ok.setLayoutParams( new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1 ) );
		ok.setBackgroundDrawable( null );
		ok.setText( "确定" );
		ok.setTextColor( Color.parseColor( "#0292FF" ) );
		ok.setTextSize( 14 );
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm first pushes the choice into the page, then stores it natively.
				webView.loadUrl("javascript:initPopup('" + selectedPopupOption + "')");
				if (selectedPopupOption == PopupRule.RULE_ALWAYS_PERMIT_POPUP) { // 允许弹窗
					SmsPlus4App.enableCardMessage(MessageMenuActivity.this);
				} else {
					// expired is the current time in milliseconds for the one-week or one-month
					// rules and 0 for any other disabling rule, because the boolean picks a factor
					// of 1 or 0.
					long expired = ((selectedPopupOption == PopupRule.RULE_DISABLE_ONE_WEEK || selectedPopupOption == PopupRule.RULE_DISABLE_ONE_MONTH) ? 1 : 0) * System.currentTimeMillis();
					SmsPlus4App.disableCardMessage(MessageMenuActivity.this, selectedPopupOption, expired);
				}
				dialogReference.dismiss();
			}
		});
		ll.addView( ok );

		return layoutRoot;
	}

	// Builds one option row with a 40dp left indent and 16dp top gap, using the given drawable as
	// the check mark.
	private CheckBox createCheckBox(Context context, Drawable bitmap, String title) {
		CheckBox ctr = new CheckBox( context );
		int dp4 = DisplayUtil.dpToPx( this, 4 );
		int dp10 = DisplayUtil.dpToPx( this, 10 );
		int dp16 = DisplayUtil.dpToPx( this, 16 );
		int dp40 = DisplayUtil.dpToPx( this, 40 );
		ctr.setButtonDrawable( bitmap );
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		lp.leftMargin = dp40;
		lp.topMargin = dp16;
		ctr.setLayoutParams( lp );
		ctr.setPadding( 0, dp4, 0, dp4 );
		ctr.setText( title );
		ctr.setTextColor( Color.parseColor( "#333333" ) );
		ctr.setTextSize( 15 );
		ctr.setPadding( dp10, 0, 0, 0 );
		return ctr;
	}

	// Styles the horizontal progress bar as a 4dp green strip and adds it to the decor view so it
	// floats above the content.
	private void initProgressBar() {
		FrameLayout.LayoutParams lpPb = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx( this, 4 ));
		progressBar.setLayoutParams( lpPb );

		ShapeDrawable drawable = new ShapeDrawable();
		drawable.getPaint().setStyle(Paint.Style.FILL);
		drawable.getPaint().setColor(0xff99cc00);
		// A ClipDrawable with the layer id android.R.id.progress is what ProgressBar clips by the
		// progress level, so the strip grows from the start edge.
		ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL);
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { clipDrawable });
		layerDrawable.setId(0, android.R.id.progress);
		progressBar.setProgressDrawable(layerDrawable);
		progressBar.setMax( 100 );

		final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
		decorView.addView(progressBar);
		final ViewTreeObserver observer = progressBar.getViewTreeObserver();
		// Positions the bar once, after the first layout pass, when padding and content offsets
		// are known. It then removes itself, using the listener-removal method that matches the
		// API level.
		observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// refreshLayout is assigned after initProgressBar in onCreate, but this runs only
				// at layout time, by which point it exists.
				int contentTop = refreshLayout.getPaddingTop();
				// If the status bar setup padded the refresh layout, the bar sits 2dp above the
				// content top and the refresh spinner starts below the padding. Otherwise it is
				// placed 22dp below the content view's top.
				if (contentTop > 0) {
					progressBar.setY( contentTop - DisplayUtil.dpToPx( MessageMenuActivity.this, 2 ) );
					refreshLayout.setProgressViewOffset(false, 0, contentTop);
				} else {
					View content = decorView.findViewById(android.R.id.content);
					progressBar.setY( content.getY() + DisplayUtil.dpToPx( MessageMenuActivity.this, 22 ) );
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}

		});
	}

	// Configures the WebView: settings, the JavaScript bridge, page lifecycle callbacks, progress
	// reporting and file downloads.
	@SuppressLint({ "HandlerLeak", "AddJavascriptInterface" })
	private void initWebView()
	{
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
		}

		// The Handler is created on the UI thread during onCreate, so script calls reach
		// updateCacheTime and showSettingsDialog on the main thread.
		webView.addJavascriptInterface(new MessageSettingJsCallback(this, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MessageSettingJsCallback.MESSAGE_UPDATE_CACHE) {
					updateCacheTime();
				}
				if (msg.what == MessageSettingJsCallback.MESSAGE_POPUP_CARD_RULE) {
					showSettingsDialog();
				}
			}

		}), "Android");
		webView.getSettings().setSavePassword(false);
		webView.setOverScrollMode( View.OVER_SCROLL_NEVER );

		webView.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageCommitVisible(WebView view, String url) {
				super.onPageCommitVisible(view, url);
				// Sets the title once content is drawn; onPageCommitVisible exists only from API
				// 23, hence the progress-based fallback below.
				ActionBarStyler.setActionBarTitle(MessageMenuActivity.this, pageTitle);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MessageMenuActivity.this.onAboutPageLoaded();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// Each new load clears the previous error, records the address and takes a known
				// title for it. When no title matches, the previous title is kept.
				hasLoadError = false;
				currentUrl = url;
				String title = getTitleForUrl();
				if (title != null) {
					pageTitle = title;
				}
				// this page is skipped, go back to the previous one
				if (url.equals("http://h.eqxiu.com/topic/1206.html")) {
					webView.goBack();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only main-frame failures switch pages; failing sub-resources are ignored.
				if (request.isForMainFrame()) {
					MessageMenuActivity.this.showErrorPage();
				}
			}

			@TargetApi(23)
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				if (request.isForMainFrame()) {
					MessageMenuActivity.this.showErrorPage();
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();// 证书错误时不加载页面内容
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
				// Returning false keeps every link inside this WebView.
				return false;
			}

		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				// Below API 23, where onPageCommitVisible is not called, the title is set once
				// loading passes 50%.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && newProgress >= 50) {
					ActionBarStyler.setActionBarTitle(MessageMenuActivity.this, pageTitle);
				}
				// At 100 the bar hides and any refresh spinner stops; any other value shows the
				// bar at that percentage out of the max of 100.
				if (newProgress == 100) {
					refreshLayout.setRefreshing( false );
					progressBar.setVisibility( View.GONE );
				} else {
					progressBar.setVisibility( View.VISIBLE );
					progressBar.setProgress( newProgress );
				}
			}
		});
		webView.setDownloadListener( new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				downloadUrl = url;
				// Without storage permission the URL waits in downloadUrl and request code 1 is
				// sent; onRequestPermissionsResult resumes the download.
				if (PermissionHelper.hasStoragePermission(MessageMenuActivity.this) == false) {
					String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
					PermissionHelper.requestPermissions(MessageMenuActivity.this, permissions, 1);
				} else {
					startDownload();
				}
			}

		});
	}

	// Enqueues downloadUrl with the system DownloadManager into the public Downloads folder. It
	// shows exactly one toast: started, invalid address, or failed.
	private void startDownload() {
		String warning = "下载失败，地址无效";
		if (TextUtils.isEmpty(downloadUrl) == false && URLUtil.isValidUrl(downloadUrl)) {
			try {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// The file name is the last path segment, so a path ending in /files/app.apk saves
				// as app.apk. A URL with no path segment falls back to URLUtil.guessFileName.
				String fileName = Uri.parse(downloadUrl).getLastPathSegment();
				if (TextUtils.isEmpty(fileName)) {
					fileName = URLUtil.guessFileName(downloadUrl, null, null);
				}
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				manager.enqueue(request);
				warning = "下载开始，可在通知栏查看下载进度";
				Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
				// Returns early so the failure toast below runs only for an invalid address or a
				// thrown exception.
				return;
			} catch (Exception e) {
				Log.e("MessageMenuActivity", ExceptionUtil.getStackTrace(e));
				warning = "下载失败，请检查网络并尝试重新下载";
			}
		}
		Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
	}

	// True for the bundled offline page, the configured default address and two fixed about
	// addresses, including any URL that starts with those two.
	private boolean isAboutPage() {
		return currentUrl != null && (
					currentUrl.equals( "file:///android_asset/abt.html" ) ||
					currentUrl.equals( new String( ConfigConstants.DEFAULT_ABOUT_URL ) ) ||
					currentUrl.equals( "http://link.example/cr67vAr" ) ||
					currentUrl.equals( "http://portal.example/sdk/about.html" ) ||
					currentUrl.startsWith( "http://link.example/cr67vAr" ) ||
					currentUrl.startsWith( "http://portal.example/sdk/about.html" )
		);
	}

	// Back first walks the WebView history and closes the screen only when there is none.
	private void goBackOrFinish() {
        if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	// Maps the current address to a fixed title, falling back to a prefix match for the about
	// pages. It returns null for anything else, so the caller keeps its previous title.
	private String getTitleForUrl() {
        String result = null;
		if (currentUrl != null) {
            switch (currentUrl) {
				case "http://link.example/Rnqmua":
				case "http://portal.example/htmlpage/223": {
					result = "功能介绍";
					break;
				}
				case "http://link.example/TYrMfQn":
				case "https://www.wjx.cn/m/20711910.aspx": {
					result = "功能评价";
					break;
				}
				case "http://link.example/RJ3yQb":
				case "http://h.eqxiu.com/s/gn6E5J21?share_level=1&from_user=00000000-0000-4000-8000-000000000001&from_id=00000000-0000-4000-8000-000000000002&share_time=1511702346604": {
					result = "产品介绍";
					break;
				}
				default: {
					if (currentUrl.startsWith("http://link.example/cr67vAr") || currentUrl.startsWith("http://portal.example/sdk/about.html")) {
						result = "关于";
					}
				}
            }
		}
		return result;
	}

	// Pushes native state into the loaded page through javascript: URLs. The calls run in order in
	// the current page and assume it defines these functions.
	private void syncPopupState()
	{
		int versionCode = SdkInfo.getInstance(this).getVersionCode();
		// SDK version codes below 28 get only an on/off flag. From 28 up, the page gets the
		// version code and the selected rule index.
		if (versionCode < 28) {
			if (SmsPlus4App.isCardEnabled(this)) {
				webView.loadUrl("javascript:init(true)");
			} else {
				webView.loadUrl("javascript:init(false)");
			}
		} else {
			webView.loadUrl("javascript:initPopupBaseOnVersion('" + versionCode + "','" + selectedPopupOption + "')");
			webView.loadUrl("javascript:initPopup('" + selectedPopupOption + "')");
		}
		webView.loadUrl("javascript:initVer(\""+ SdkInfo.getInstance( this ).getVersionName() + "\")");
		updateCacheTime();
	}

	@SuppressLint("SimpleDateFormat")
	private void updateCacheTime()
	{
		// update cache timestamp
		long cacheTime = CacheListenerRegistry.getCacheEndTime(this);
		// A cache end time of 0 or less sends an empty string; otherwise the millisecond value is
		// formatted as year-month-day hour:minute.
		String strTime = cacheTime > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(cacheTime)) : "";
		webView.loadUrl("javascript:update_cashe_end(\""+ strTime + "\")");
	}

	// Opens the popup-rule dialog triggered from page script.
	private void showSettingsDialog()
	{
		Dialog dialog = new AlertDialog.Builder( this ).create();
		// show() runs first because the AlertDialog installs its own layout while being shown.
		// Setting the content view afterwards replaces that layout with the custom card, on a
		// transparent background so its rounded corners show.
		dialog.show();

		View layout = createPopupView(dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setContentView(layout);
	}

	// On a main-frame error for an about page, loads the bundled offline copy hidden, unless that
	// copy is already showing, which prevents a reload loop.
	private void showErrorPage()
	{
		hasLoadError = true;
		// Other pages are left showing the WebView's own error content; only hasLoadError changes.
		if (isAboutPage() && !"file:///android_asset/abt.html".equals( webView.getUrl() )) {
			webView.setVisibility(View.INVISIBLE);
			webView.loadUrl("file:///android_asset/abt.html");
		}
	}

	// Runs on every onPageFinished but only acts on about pages.
	private void onAboutPageLoaded()
	{
		if (isAboutPage()) {
			// When a remote page fails, its finish is skipped here. The offline page that replaces
			// it resets hasLoadError in onPageStarted, so the sync still runs once that page
			// finishes.
			if (!hasLoadError) {
				syncPopupState();
			}
			if ("file:///android_asset/abt.html".equals( webView.getUrl() )) {
				// fell back to the bundled offline page
				webView.clearHistory();
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.setVisibility(View.VISIBLE);
					}
				}, 500);
			}
		}
	}

	// Resolves address and title, builds the view tree in code and starts loading. With no address
	// extra, the default about page and its title are used, and the title extra is ignored.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (intent != null) {
			pageTitle = intent.getStringExtra(EXTRA_PAGE_TITLE);
			currentUrl = intent.getStringExtra(EXTRA_PAGE_URL);
		}

		if (currentUrl == null) {
			currentUrl = new String( ConfigConstants.DEFAULT_ABOUT_URL );
			pageTitle = "关于";
		}

		if (pageTitle == null) {
			pageTitle = "智能短信";
		}

		progressBar = new ProgressBar( this, null, android.R.attr.progressBarStyleHorizontal );
		initProgressBar();

        refreshLayout = new SwipeRefreshLayout(this);
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
		refreshLayout.setColorSchemeColors( 0xff99cc00 );
		// Swipe-to-refresh is disabled, so onRefresh runs only if the layout is enabled or
		// triggered in code.
		refreshLayout.setEnabled( false );
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Keep
			@Override
			public void onRefresh() {
				webView.reload();
			}

		});
		setContentView( refreshLayout );

		webView = new WebView( this );
		webView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
		refreshLayout.addView( webView );

		// The WebView is configured before loadUrl so the first page already has its clients and
		// the bridge.
		initWebView();
        webView.loadUrl(currentUrl);
		ActionBarStyler.setupStatusBar(this, refreshLayout);
		ActionBarStyler.initActionBar(this, true);
		ActionBarStyler.setActionBarTitle(this, this.pageTitle);
	}

	// The back key always goes through goBackOrFinish and is consumed.
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch ( keyCode ) {
			case KeyEvent.KEYCODE_BACK: {
				goBackOrFinish();
				return true;
			}
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		if ( item.getItemId() == android.R.id.home ) {
			goBackOrFinish();
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A grant for request 1 starts the download and breaks. A denial or empty result for
		// request 1 falls through to the permission toast, as do codes 2, 3 and any other code.
		switch (requestCode) {
		case 1:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startDownload();
				break;
			}
		case 2:
		case 3:
		default:
			Toast.makeText(MessageMenuActivity.this, "下载失败，请开启存储权限", Toast.LENGTH_LONG).show();
		}
	}

	// Reloads the stored rule and re-syncs the page each time the screen returns to the
	// foreground, such as after the dialog or another screen changed the settings.
	@Override
	protected void onResume()
	{
		super.onResume();
		if (this.isAboutPage()) {
			this.selectedPopupOption = PopupRule.resolveRule(this);
			this.syncPopupState();
		}
	}

	// Intent extra keys callers use to pass the page title and address.
	protected static final String EXTRA_PAGE_TITLE = "cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE";
	protected static final String EXTRA_PAGE_URL = "cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL";

}
