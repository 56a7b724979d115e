/*
 * Turns a clicked Menu into one side effect and, for the two package-level entry points, one
 * queued StatEvent. openAndReport and openAndReportWithArg both call dispatchOpenType. It picks a
 * branch from openType and the prefix of openUrl, strips the prefix and hands the rest to a
 * private action method. Each action reports through notifyResult, which drops the result when no
 * listener is given. The recovery and spam branches report from an API callback, so their result
 * can arrive after the StatEvent has been enqueued. Several messages are shown only when the
 * Context is an Activity.
 */
package cn.cydatix.online.smsapi.parse;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.cache.FraudManager;
import cn.cydatix.online.smsapi.core.SmsSender;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.PermissionHelper;
import cn.melvera.xin.util.SmsUtils;
import cn.com.drateria.autoidfy.recovery.RecoveryApi;
import cn.com.drateria.humanidfy.report.ReportApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 菜单点击行为执行工具类。封装 openType 各路分支（打开 URL / 发短信 / 拨号 / 拉起 App /
 * 复制到剪贴板 / 添加日历事件 / 打开地图导航 / 纠错 / 短信标记），集中管理 Intent 构造、
 * 跳转、剪贴板写入、日历事件插入等副作用。不持有实例。
 */
class MenuClickHelper {

	/**
	 * 地图导航：列出所有支持 geo 协议的 App 供用户选择。未安装相关 App 时提示。
	 */
	private static void openMap(Context context, Menu menu, ActionProcessor.ProcessResultListener listener) {
		// This fixed geo URI only finds which installed apps handle geo links. No menu data
		// reaches it, and the geo intent itself is never launched.
		Uri gmmIntentUri = Uri.parse("geo:38.899533,-77.036476");
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, 0);
		boolean isIntentSafe = activities.size() > 0;
		boolean success = false;
		if (isIntentSafe) {
			final List<Intent> intents = new ArrayList<Intent>();
			for (ResolveInfo resolveInfo : activities) {
				// Each handler's package contributes its plain launch intent, so the chooser opens
				// the chosen app at its start screen. Packages without a launcher entry are
				// skipped.
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
				if (launch != null) {
					intents.add(launch);
				}
			}
			if (intents.isEmpty()) {
				Toast.makeText(context, "您尚未安装相关应用", Toast.LENGTH_SHORT).show();
				notifyResult(listener, false, menu);
				return;
			}

			// The first launch intent becomes the chooser target and the rest are offered through
			// EXTRA_INITIAL_INTENTS. NEW_TASK is set because the context need not be an Activity.
			Intent intent0 = intents.remove(0);
			Intent chooserIntent = Intent.createChooser(intent0, "选择应用");
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));

			try {
				context.startActivity(chooserIntent);
				success = true;
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "您尚未安装相关应用", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "您尚未安装相关应用", Toast.LENGTH_SHORT).show();
		}

		// success is true only after startActivity returned; the no-handler path and the caught
		// exception both report false.
		notifyResult(listener, success, menu);
	}

	/**
	 * 纠错：解析 payload 中以 '*' 分隔的 address / content / extra 三段，调 RecoveryApi 提交；
	 * 成功后通过 FraudManager 刷新该号码对应的数据。
	 */
	private static void handleRecovery(final Context context, String payload, final Menu menu, final ActionProcessor.ProcessResultListener listener) {

		// The payload needs at least one '*'. address runs up to the first '*', extra follows the
		// last '*', and content is everything between. So "a*b*c*d" gives address "a", content
		// "b*c" and extra "d", while "a*d" gives an empty content.
		final int separatorIndex = payload.indexOf('*');
		final String address = payload.substring(0, separatorIndex);

		int lastSeparatorIndex = payload.lastIndexOf('*');
		final String extra = payload.substring(lastSeparatorIndex + 1);
		final String content = payload.substring(separatorIndex + 1, lastSeparatorIndex);

		// The listener hears nothing until RecoveryApi answers. On success the cached data for
		// this address's conversation thread is refreshed as well.
		RecoveryApi.recoveryAsync(context,
				address, content, extra, new RecoveryApi.RecoveryCallback() {
					@Override
					public void callback(boolean success) {
						if (success) {
							showToast(context, "提交成功，感谢您的纠错！");
							// 刷新该号码对应的数据
							FraudManager.getInstance().refreshThread(context, SmsUtils.getThreadIdByAddress(context, address));
						} else {
							showToast(context, "提交失败，请重试！");
						}
						notifyResult(listener, success, menu);
					}
				});

	}

	/**
	 * 拉起 App 或外部 URL。{@code target} 形如 {@code pkg_url}；含 scheme 时用 VIEW
	 * Intent 启动，否则当作包名获取启动 Intent；两者均失败时若 url 有效则 loadUrl
	 * 或浏览器打开，最后回调 {@link #notifyResult}。
	 */
	private static void openTarget(Context context, String target, Menu menu,
	                               LoadUrlCallback callback, ActionProcessor.ProcessResultListener listener) {
		boolean isStarted = false;

		// pkg_url，有可能：前缀是包名或者scheme
		String url = null;
		int index = target.indexOf("_");
		if (index > -1) {
			url = target.substring(index + 1);
			target = target.substring(0, index);
		}

		// A target containing "://" is launched as a link. Any exception from startActivity,
		// including no matching activity, counts as not started.
		if (target.contains("://")) {
			// 尝试通过启动URL的方式激活App
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				isStarted = true;
			} catch (Exception e) {
				isStarted = false;
			}

		} else {
			// Otherwise the target is taken as a package name; a null launch intent means no
			// launchable package by that name.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(target);
			if (launchIntent != null) {
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchIntent);
				isStarted = true;
			}
		}

		boolean success = true;
		//启动应用失败
		if (!isStarted) {
			// The url fallback applies only when the url matches Patterns.WEB_URL. loadUrlOrBrowse
			// then reports the result itself, so the early return keeps notifyResult from being
			// called twice.
			if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
				String name = null;
				if (menu != null) {
					name = menu.getName();
				}
				loadUrlOrBrowse(context, url, name, menu, callback, listener);
				return;
			} else {
				if (context instanceof Activity) {
					// For a non-Activity context there is no toast, but the result is still false.
					Toast.makeText(context, "您尚未安装相关应用", Toast.LENGTH_SHORT).show();
				}
				success = false;
			}
		}

		notifyResult(listener, success, menu);
	}

	/**
	 * 按 openType 分发菜单行为，不做上报。由 {@link #openAndReport} 与
	 * {@link #openAndReportWithArg} 调用。
	 */
	private static void dispatchOpenType(Context context, String port, Menu menu, LoadUrlCallback callback,
	                                     ActionProcessor.ProcessResultListener listener, SendMessageProxy sendMessageProxy) {
		// Only openType "5" and "6" do anything. Any other value, or a "6" URL with no known
		// prefix, returns without calling the listener.
		String openType = menu.getOpenType();
		String openUrl = menu.getOpenUrl();
		String name = menu.getName();

		// 打开页面
		if ("5".equals(openType)) {
			loadUrlOrBrowse(context, openUrl, name, menu, callback, listener);
		} else if ("6".equals(openType)) {
			if (openUrl.matches("^sms_.*")) {
				// "sms_10001_hello" gives port "10001" and body "hello". With no second
				// underscore, as in "sms_hello", the caller's port is kept and the whole rest is
				// the body.
				openUrl = openUrl.replaceFirst("sms_", "");
				int index2 = openUrl.indexOf("_");
				if (index2 > -1) {
					port = openUrl.substring(0, index2);
					openUrl = openUrl.substring(index2 + 1);
				}
				sendSms(context, port, openUrl, menu, listener, sendMessageProxy);
			} else if (openUrl.matches("^tel_.*")) {
				openUrl = openUrl.replaceFirst("tel_", "");
				dial(context, openUrl, menu, listener);
			} else if (openUrl.matches("^app_.*")) {
				openUrl = openUrl.replaceFirst("app_", "");
				openTarget(context, openUrl, menu, callback, listener);
			} else if (openUrl.matches("^copy_.*")) {
				openUrl = openUrl.replaceFirst("copy_", "");
				copyToClipboard(context, openUrl, menu, listener);
				// 添加日历事件
			} else if (openUrl.matches("^cal_.*")) {
				openUrl = openUrl.replaceFirst("cal_", "");
				addCalendarEvent(context, openUrl, menu, listener);
				// 打开地图导航
			} else if (openUrl.matches("^map_.*")) {
				// The map_ branch ignores the rest of openUrl.
				openMap(context, menu, listener);
				// 纠错
			} else if (openUrl.startsWith("recovery_")) {
				// The remainders after recovery_ and spam_ must follow the '*' layout that
				// handleRecovery and reportFeedback split on.
				openUrl = openUrl.replaceFirst("recovery_", "");
				handleRecovery(context, openUrl, menu, listener);
				// 短信标记
			} else if (openUrl.startsWith("spam_")) {
				openUrl = openUrl.replaceFirst("spam_", "");
				reportFeedback(context, openUrl, menu, listener);
			}
		}
	}

	/**
	 * 菜单点击：行为分发（不回调结果）+ 事件入队上报。
	 * <ul>
	 *   <li>openType=="5"：loadUrlOrBrowse（回调加载或浏览器打开）；</li>
	 *   <li>openType=="6"：按 openUrl 前缀分流——{@code sms_}、{@code tel_}、{@code app_}、
	 *       {@code copy_}、{@code cal_}（日历事件）、{@code map_}（地图导航）、{@code recovery_}（纠错）、
	 *       {@code spam_}（短信标记）。</li>
	 * </ul>
	 * 同时入队类型为 11 的 {@code StatEvent}。
	 */
	static void openAndReport(Context context, String port, Menu menu, LoadUrlCallback callback, SendMessageProxy sendMessageProxy) {
		// No listener is passed, so this path never reports the action's result. The StatEvent is
		// enqueued right after dispatch, whatever the outcome.
		dispatchOpenType(context, port, menu, callback, null, sendMessageProxy);

		// 上报
		StatEvent statEvent = new StatEvent(context, 11);
		statEvent.setPort(port);
		// Here the menu id goes into serverMenuId, while openAndReportWithArg records it as
		// cardMenuId.
		statEvent.setServerMenuId("" + menu.getId());
		statEvent.setMenuName(menu.getName());
		LogManager.enqueue(context, statEvent);
	}

	/**
	 * 菜单点击：行为分发（结果回调给 listener）+ 事件入队上报。与 {@link #openAndReport}
	 * 行为分发一致，入队类型为 4 的 {@code StatEvent}，并附带 {@code content}。
	 */
	static void openAndReportWithArg(Context context, String port, Menu menu, String content,
	                                 LoadUrlCallback callback, ActionProcessor.ProcessResultListener listener, SendMessageProxy sendMessageProxy) {
		// The dispatch matches openAndReport but carries the listener, so the caller learns the
		// action's result. content is recorded as the event's model id.
		dispatchOpenType(context, port, menu, callback, listener, sendMessageProxy);

		// 上报
		StatEvent statEvent = new StatEvent(context, 4);
		statEvent.setPort(port);
		statEvent.setModelId(content);
		statEvent.setCardMenuId("" + menu.getId());
		statEvent.setMenuName(menu.getName());
		LogManager.enqueue(context, statEvent);

	}

	/**
	 * 发送短信。优先使用 {@link SendMessageProxy}（由 SDK 调用方注入），否则在 SIM 卡可用时
	 * 通过 {@link SmsSender} 发送。
	 */
	private static void sendSms(Context context, String phone, String content, Menu menu, ActionProcessor.ProcessResultListener listener, SendMessageProxy sendMessageProxy) {
		boolean success = false;
		try {
			// An injected proxy takes precedence, and its return value is the result. The SIM
			// state is checked only when no proxy is set.
			if (sendMessageProxy != null) {
				success = sendMessageProxy.sendMessage(phone, content);
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// sim卡可用
				if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
					SmsSender smsSender = new SmsSender(context);
					// success here means the message was handed to SmsSender's queue, not that it
					// was delivered.
					smsSender.enqueueSend(phone, content);
					success = true;
				} else {
					Toast.makeText(context, "该手机未安装SIM卡或SIM卡不可用，请检查确认SIM卡无误后重试。", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			// Any exception in this block is logged and reported as failure.
			Log.e(MenuClickHelper.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
		}
		notifyResult(listener, success, menu);
	}

	/**
	 * 打开页面：有 {@link LoadUrlCallback} 时在主线程回调 loadUrl；否则走浏览器 VIEW。
	 * 两条路径都回调 {@link #notifyResult}。
	 */
	private static void loadUrlOrBrowse(Context context, final String url, final String name,
	                                    Menu menu, LoadUrlCallback callback, ActionProcessor.ProcessResultListener listener) {
		// With a callback, loadUrl runs later on the main thread through a posted Runnable, even
		// when this method is called from another thread.
		if (callback != null) {
			//MainThread handler
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.loadUrl(url, name);
				}
			});
		} else {
			//浏览器打开页面
			try {
				// Without a callback, the url goes to whatever app handles VIEW. An exception,
				// such as no handler, is only logged.
				Uri uri = Uri.parse(url);
				Intent goWeb = new Intent(Intent.ACTION_VIEW, uri);
				goWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(goWeb);
			} catch (Exception e) {
				Log.e(MenuClickHelper.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
			}
		}

		// The listener always gets true here, even when the browser could not be started. It is
		// also called before the posted loadUrl has run.
		notifyResult(listener, true, menu);
	}

	/**
	 * A toast is shown only for a non-empty message and a non-null Activity context; every other
	 * case is dropped silently.
	 */
	private static void showToast(Context context, String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if(context == null){
			return;
		}
		if (context instanceof Activity) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 拨打电话。需要 CALL_PHONE 运行时权限；缺失时（Activity 上下文）调
	 * {@link PermissionHelper#requestPermissions} 申请，并回调 {@link #notifyResult}(false)。
	 */
	private static void dial(Context context, String phoneNum, Menu menu, ActionProcessor.ProcessResultListener listener) {
		boolean success = false;
		// 拨打电话
		try {
			// ACTION_CALL places the call directly and needs CALL_PHONE, so the permission is
			// checked first.
			if (PermissionHelper.hasCallPhonePermission(context)) {
				Intent phoneIntent = new Intent();
				// 拨打电话
				phoneIntent.setAction(Intent.ACTION_CALL);
				// 设置拨打的电话号码
				phoneIntent.setData(Uri.parse("tel:" + phoneNum));
				// 开启打电话界面
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(phoneIntent);
				success = true;
			} else {
				if (context instanceof Activity) {
					// The permission is requested with request code 1, and only from an Activity.
					// Nothing retries the call here, so this click reports false even if the user
					// then grants it.
					PermissionHelper.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, 1);
				}
			}
		} catch (Exception e) {
			Log.e(MenuClickHelper.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
		}
		// success is true only when startActivity returned; any exception is caught and logged.
		notifyResult(listener, success, menu);
	}

	/**
	 * 统一回调通道，listener 为 null 时不回调。
	 */
	private static void notifyResult(ActionProcessor.ProcessResultListener listener, boolean success, Menu menu) {
		if (listener != null) {
			listener.onProcess(success, menu);
		}
	}

	/**
	 * 短信标记：解析 payload 中以 '*' 分隔的三段，调 {@link ReportApi#reportSingleSync}
	 * 上报；按结果 toast 并回调 {@link #notifyResult}。
	 */
	private static void reportFeedback(Context context, String payload, Menu menu, ActionProcessor.ProcessResultListener listener) {

		// The payload uses the same '*' layout as handleRecovery: address before the first '*',
		// extra after the last, content in between, and at least one '*' is required.
		final int separatorIndex = payload.indexOf('*');
		final String address = payload.substring(0, separatorIndex);

		int lastSeparatorIndex = payload.lastIndexOf('*');
		final String extra = payload.substring(lastSeparatorIndex + 1);
		final String content = payload.substring(separatorIndex + 1, lastSeparatorIndex);

		// The thread id is looked up from the address before the report is sent. The toast and the
		// listener result both come from the callback.
		ReportApi.reportSingleSync(context, content, address, null, extra, SmsUtils.getThreadIdByAddress(context, address),
				new ReportApi.ReportCallback() {
					@Override
					public void callback(boolean success) {

						if (success) {
							showToast(context, "提交成功，感谢您的标记！");
						} else {
							showToast(context, "提交失败，请重试！");
						}
						notifyResult(listener, success, menu);

					}
				});
	}

	/** 复制到系统剪贴板，成功 toast "复制成功"。 */
	private static void copyToClipboard(final Context context, String url, Menu menu, ActionProcessor.ProcessResultListener listener) {
		boolean success = false;
		try {
			// The copied text is the raw rest after "copy_", stored as a plain-text clip labelled
			// "Copied Text". success is set even when no toast is shown for a non-Activity
			// context.
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Copied Text", url);
			clipboard.setPrimaryClip(clip);
			success = true;

			if (context instanceof Activity) {
				Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e(MenuClickHelper.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
		}
		notifyResult(listener, success, menu);
	}

	/**
	 * 把 {@code callNumber#^summary} 格式的日程信息取出，调 {@link CalendarEventHelper} 插入；
	 * 无可用日历时改用编辑事件 Intent 打开。
	 */
	private static void addCalendarEvent(final Context context, String urlEncoded, Menu menu, ActionProcessor.ProcessResultListener listener) {
		boolean success = false;
		// An empty payload skips everything and reports false with no toast.
		if (!TextUtils.isEmpty(urlEncoded)) {
			// The separator is the two characters "#^", escaped because split takes a regex.
			// "10001#^Pay bill" gives callNumber "10001" and summary "Pay bill"; segments after a
			// second "#^" are ignored.
			String[] arr = urlEncoded.split("#\\^");
			String summary = "";
			String callNumber = "";
			try {
				if (arr.length < 2) {
					showToast(context, "添加日程失败");
				} else {
					try {
						// Both fields are assigned before the insert so that the fallback intent
						// below can reuse them.
						summary = arr[1];
						callNumber = arr[0];

						CalendarEventHelper.insertCalendarEvent(context, summary, callNumber);
						success = true;
					} catch (ActivityNotFoundException e) {
						// Only ActivityNotFoundException leads to this fallback. The event starts
						// and ends at the current time and is marked busy, and a null intent ends
						// in the failure toast.
						Intent intent = CalendarEventHelper.createEditEventIntent();
						if (null == intent) {
							showToast(context, "添加日程失败");
						} else {
							Calendar cal = Calendar.getInstance();
							long startTime = cal.getTimeInMillis();
							intent.putExtra(CalendarContract.Events.TITLE, summary)
									.putExtra(CalendarContract.Events.DESCRIPTION, callNumber)
									.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
									.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTime)
									.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
									.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

							context.startActivity(intent);
							success = true;
						}
					}
				}

			} catch (Exception e) {
				// Any other exception, from the insert or from the fallback launch, shows the
				// failure toast and leaves success false.
				showToast(context, "添加日程失败");
			}

		}

		notifyResult(listener, success, menu);
	}

}
