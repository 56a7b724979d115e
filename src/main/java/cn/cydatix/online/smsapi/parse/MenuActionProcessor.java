package cn.cydatix.online.smsapi.parse;

import android.content.Context;
import android.support.annotation.Keep;

import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;

/**
 * 菜单点击处理
 */
@Keep //避免proguard混淆类名
public class MenuActionProcessor  implements ActionProcessor {
	/**
	 * 从卡片点击菜单的处理
	 * @param context 上下文
	 * @param portNo 端口号
	 * @param menu 菜单
	 * @param cardId 被点击卡片的标识
	 * @param callback 页面加载回调
	 * @param listener 结果回调
	 */
	@Override
	public void  processCardMenuAction(Context context, String portNo, Menu menu, String cardId,
									   LoadUrlCallback callback, ProcessResultListener listener) {
		// Same as the seven-argument overload with no send proxy.
		processCardMenuAction(context, portNo, menu, cardId, callback, listener, null);
	}

	/**
	 * 从卡片点击菜单的处理
	 * @param context 上下文
	 * @param portNo 端口号
	 * @param menu 菜单
	 * @param cardId 被点击卡片的标识
	 * @param callback 页面加载回调
	 * @param listener 结果回调
	 * @param sendTask 发送信息的代理
	 */
	@Override
	public void  processCardMenuAction(Context context, String portNo, Menu menu, String cardId,
									   LoadUrlCallback callback, ProcessResultListener listener, SendMessageProxy sendTask) {
		// A menu without an open URL is dropped silently, and the listener is not called.
		if (menu == null || menu.getOpenUrl() == null) { //容错
			return;
		}
		// Only the card path passes cardId and a result listener on to the helper.
		MenuClickHelper.openAndReportWithArg(context, portNo, menu, cardId, callback, listener, sendTask);
	}

	/**
	 * 解决方案内部点击
	 * @param context
	 * @param portNo 端口号
	 * @param menu 菜单
	 */
	@Override
	public void processPortServerAction(Context context, String portNo, Menu menu, LoadUrlCallback callback) {
		// Same as the five-argument overload with no send proxy.
		processPortServerAction(context, portNo, menu, callback, null);
	}

	/**
	 * 解决方案内部点击
	 * @param context
	 * @param portNo 端口号
	 * @param menu 菜单
	 */
	@Override
	public void processPortServerAction(Context context, String portNo, Menu menu, LoadUrlCallback callback,
										SendMessageProxy sendTask) {
		// As in the card path, a menu without an open URL is ignored and the callback is not
		// called.
		if(menu==null ||menu.getOpenUrl()==null ){ //容错
			return;
		}
		MenuClickHelper.openAndReport(context, portNo, menu, callback, sendTask);
	}
}
