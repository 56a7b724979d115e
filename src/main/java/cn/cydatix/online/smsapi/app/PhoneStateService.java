/*
 * Shows a draggable overlay window with lookup results for a caller; a subclass builds the view in
 * onCreateView and fills it in updateFloatingUi. onStartCommand reads the call state from the
 * start intent. On RINGING it sets floatingShown and passes the number to a background
 * HandlerThread, which looks up marking info for non-contacts and posts a CheckResult to a
 * main-thread handler. That handler shows and fills the window only while floatingShown is still
 * true. OFFHOOK removes the window, and IDLE clears the flag, removes the window and stops the
 * service.
 */
package cn.cydatix.online.smsapi.app;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.SmsSafeApi;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.entity.CheckResult;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.NotificationHelper;

import java.lang.ref.WeakReference;

public abstract class PhoneStateService extends Service {

	private static String TAG = PhoneStateService.class.getSimpleName();

	private WindowManager windowManager;
	private View floatingView;

	/**
	 * workerHandler runs lookups on a background thread; uiHandler runs on the main looper, where
	 * every window change must happen.
	 */
	private QueryHandler workerHandler;
	private Handler uiHandler;

	/**
	 * Set on RINGING and cleared only on IDLE; OFFHOOK removes the window but leaves the flag set.
	 * FloatingUiHandler reads it on the main thread, as does onStartCommand, so both see the same
	 * value.
	 */
	private boolean floatingShown = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Android O 起以前台服务运行
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On O and later a service started with startForegroundService must call
			// startForeground soon after starting, so this notification is posted before any call
			// is handled.
			Notification notification = NotificationHelper.buildChannelNotification(
					this);
			startForeground(-100001, notification);
		}

		// This thread handles only lookups; onDestroy quits its looper.
		HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		workerHandler = new QueryHandler(this, thread.getLooper());
		uiHandler = new FloatingUiHandler(this, Looper.getMainLooper());

	}

	public abstract View onCreateView();

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		}
		// Quitting the looper stops the lookup thread and discards any queued lookups.
		workerHandler.getLooper().quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With the feature off, the service stops at once without reading the intent.
		if(!SmsPlus4App.isFraudTelephoneEnabled(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// The -1 default matches no case, so an intent without a state does nothing.
		int state = intent.getIntExtra("phone_state", -1);
		String incomingNumber = intent.getStringExtra("incoming_number");



		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				floatingShown = true;
				// Message 1 is the only one QueryHandler handles. The number travels as obj and is
				// turned into a string there, so a null number throws inside the handler's try,
				// and no popup appears.
				workerHandler.obtainMessage(1, incomingNumber).sendToTarget();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (floatingShown) {
					removeFloatingWindow();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (floatingShown) {
					floatingShown = false;
					removeFloatingWindow();
				}
				// Every IDLE state ends the service, so each call starts a fresh instance.
				stopSelf();
				break;
		}
		return START_NOT_STICKY;
	}

	private void showFloatingWindow() {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		int type;
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
				// 小米手机特殊处理
				|| "Xiaomi".equals(Build.MANUFACTURER) || "vivo".equals(Build.MANUFACTURER)) {
			type = WindowManager.LayoutParams.TYPE_PHONE;
		} else {
			type = WindowManager.LayoutParams.TYPE_TOAST;
		}
		params.type = type;
		// The window is anchored at top centre, so x and y start at 0 and the drag listener
		// changes them.
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		params.x = 0;
		params.y = 0;
		try {
			// A view is added only when none exists, so a repeated result refills the current view
			// and does not stack windows. A failed add is logged and leaves the window absent.
			if (floatingView == null) {
				floatingView = onCreateView();
				windowManager.addView(floatingView, params);
				attachDragListener(params);
				LogManager.enqueue(this, new StatEvent(this, 26));
			}
		} catch (Exception e) {
			Log.e(TAG, ExceptionUtil.getStackTrace(e));
		}
	}

	/**
	 * The null check makes repeated removals harmless, such as OFFHOOK and then IDLE, or the close
	 * button before IDLE.
	 */
	public void removeFloatingWindow() {
		if (floatingView != null) {
			windowManager.removeView(floatingView);
			floatingView = null;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void attachDragListener(final WindowManager.LayoutParams params) {
		floatingView.setOnTouchListener(new View.OnTouchListener() {
			private int startX, startY;
			private float touchX, touchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = params.x;
						startY = params.y;
						touchX = event.getRawX();
						touchY = event.getRawY();
						return true;
					case MotionEvent.ACTION_MOVE:
						int offsetX = (int) (event.getRawX() - touchX);
						int offsetY = (int) (event.getRawY() - touchY);
						params.x = startX + offsetX;
						params.y = startY + offsetY;
						windowManager.updateViewLayout(floatingView, params);
						return true;
					case MotionEvent.ACTION_UP:
						v.performClick();
						return true;
				}
				return false;
			}
		});
	}

	/**
	 * Holds the service weakly so queued messages do not keep it alive, and drops a message if the
	 * service has already been collected.
	 */
	private static class QueryHandler extends Handler {

		private WeakReference<PhoneStateService> serviceRef;

		QueryHandler(PhoneStateService service, Looper looper) {
			super(looper);
			serviceRef = new WeakReference<>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			PhoneStateService service = serviceRef.get();
			if (service == null) return;
			switch (msg.what) {
				case 1:
					try {
						String phoneNum = msg.obj.toString();
						CheckResult checkResult = new CheckResult(phoneNum);
						// A contact skips the remote query, but its CheckResult is still posted,
						// and the UI handler decides from its type. Any exception means nothing is
						// posted.
						if (!checkResult.isContact(service)) {
							// 仅对非联系人号码查询标记信息
							SmsSafeApi.getCallManager().queryCheckResult(service,
									SmsPlus4App.isShouldCallAccessMobileDownload(service), checkResult);
						}
						service.uiHandler.obtainMessage(1, checkResult).sendToTarget();
					} catch (Exception ex) {
						// ignore
                    }
					break;
			}
		}
	}

	/**
	 * Runs on the main thread and drops a result when floatingShown was cleared before the lookup
	 * finished.
	 */
	private static class FloatingUiHandler extends Handler {

		private WeakReference<PhoneStateService> serviceRef;

		FloatingUiHandler(PhoneStateService service, Looper looper) {
			super(looper);
			serviceRef = new WeakReference<>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			PhoneStateService service = serviceRef.get();
			if (service == null || !service.floatingShown) return;
			switch (msg.what) {
				case 1:
					CheckResult checkResult = (CheckResult) msg.obj;
					StringBuilder sb = new StringBuilder();

					// Only smsType 2 shows the window; -1, 1 and any other value show nothing.
					if (checkResult != null && checkResult.getSmsType() != -1) {
						try {
							Bitmap markLogo = null;
							if (checkResult.getSmsType() != 1) {
								// 类型为 2 时显示悬浮窗
								if(checkResult.getSmsType() == 2) {
									markLogo = checkResult.getMarkLogo(service);
									int markBackground = checkResult.getMarkBackground(service);
									String showText = checkResult.getShowText();
									String phoneNum = checkResult.getPhoneNum();
									String attribution = checkResult.getAttribution();
									// Attribution and carrier are joined with no separator, and a
									// value of a single space is skipped. For example, "A" with
									// carrier " " gives "A". The joined text goes to
									// updateFloatingUi as its mobileCarrier argument.
									if(!attribution.equals(" ")){
										sb.append(attribution);
									}
									String mobileCarrier = checkResult.getMobileCarrier();
									if(!mobileCarrier.equals(" "))
										sb.append(mobileCarrier);
									String markTypeString = checkResult.getMarkTypeString();
									// The window must be shown first: the subclass creates its
									// view fields in onCreateView, which this call reaches, and
									// updateFloatingUi writes to those fields.
									service.showFloatingWindow();
									service.updateFloatingUi(phoneNum,sb.toString(),markTypeString,showText, markLogo,markBackground);
								}
							}
						} catch (Exception ex) {
							Log.e(TAG, ExceptionUtil.getStackTrace(ex));
						}

					}
					break;
			}
		}
	}

	public abstract void updateFloatingUi(String phoneNum,String mobileCarrier,String markTypeString,
											 String showText, Bitmap markLogo, int markBackground);
}
