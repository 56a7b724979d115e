/*
 * Routes menu button clicks from MenuView to the terminal action processor and updates the card
 * after fraud-related actions. dispatchMenuAction picks a path by menu kind. Evaluate menus read
 * the choice from the option node next in the view chain. The two marking menus and the
 * normal-message menu go through the internal processListener. Every other menu is forwarded
 * directly with the caller's listener and proxy. onUpdate rebinds the menu and restores the fraud
 * watermark from a flag that processListener leaves in the card bundle.
 */
package cn.cydatix.online.smsapi.nc.menu;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.nc.base.CardView;
import cn.cydatix.online.smsapi.nc.options.OptionPresenter;
import cn.cydatix.online.smsapi.nc.card.text.SmsTextCardHost;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.TextExtractor;

import java.util.Iterator;

public class MenuPresenterImpl extends MenuPresenter {
	private LoadUrlCallback loadUrlCallback;
	private ActionProcessor.ProcessResultListener resultListener;
	private SendMessageProxy sendMessageProxy;
	/**
	 * Wraps the caller's resultListener for marking and normal-message actions. A failed action
	 * stops here and never reaches resultListener. A successful one reaches it only after the card
	 * changes below, so the listener sees the menu already renamed.
	 */
	private ActionProcessor.ProcessResultListener processListener = new ActionProcessor.ProcessResultListener() {
		@Override
		public void onProcess(boolean success, Menu menu) {
			if (!success) {
				return;
			}

			if (menu.getName().equals("标记为诈骗短信") || menu.getName().equals("标记为违法短信")) {
				try {
					// Assumes the next view node is the text card's bridge. Any other node throws,
					// and the empty catch then skips the rest of this block, but resultListener is
					// still called.
					SmsTextCardHost.ViewBridge bindNode = (SmsTextCardHost.ViewBridge) getViewNode().getNext();
					bindNode.setWatermarkVisibility(View.VISIBLE);

					menu.setName("防诈骗秘笈");
					menu.setOpenType("5");
					menu.setOpenUrl(new String(ConfigConstants.FRAUD_TIPS_URL));

					// Stored so that onUpdate shows the watermark again when the card is rebound.
					cardData.getBundle().put("show_watermarker", true);

					// 只保留被点击的菜单
					Iterator<Menu> iter = cardData.getMenuList().iterator();
					// Removes by identity, so only the clicked Menu object survives, even when
					// another entry has equal fields. The card then shows just the rewritten tips
					// menu.
					while (iter.hasNext()) {
						if (iter.next() != menu) {
							iter.remove();
						}
					}

					// refresh must come first because MenuView.bind only appends buttons; binding
					// without it would duplicate the strip.
					view.refresh();
					view.bind(cardData);
				} catch (Exception e) {

				}
			} else if (menu.getName().equals("这是正常短信")) {
				cardData.setFraud(false);
			}

			if (resultListener != null) {
				resultListener.onProcess(success, menu);
			}
		}
	};

	public MenuPresenterImpl(Context context) {
		super(context);
	}

	@Override
	protected CardContent createView() {
		return createView4();
	}

	@Override
	void dispatchMenuAction(Menu menu, String port, int modelId) {
		// Evaluate is checked first, so an evaluate menu takes that path whatever its name.
		if (menu.isEvaluate()) {
			handleEvaluate(menu, port, modelId);
		} else if (menu.getName().equals("标记为诈骗短信") || menu.getName().equals("标记为违法短信")) {
			handleFraudMessage(menu, port, modelId);
		} else if (menu.getName().equals("这是正常短信")) {
			handleNormalMessage(menu, port, modelId);
		} else {
			TerminalApi
					.getActionProcessor(context)
					.processCardMenuAction(context, port, menu, String
									.valueOf(modelId),
							loadUrlCallback, resultListener, sendMessageProxy);
		}
	}

	@Override
	public void setProcessResultListener(ActionProcessor.ProcessResultListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	public void setLoadUrlCallback(LoadUrlCallback loadUrlCallback) {
		this.loadUrlCallback = loadUrlCallback;
	}

	@Override
	public void setSendMessageProxy(SendMessageProxy sendMessageProxy) {
		this.sendMessageProxy = sendMessageProxy;
	}

	/**
	 * Marking and normal-message actions pass processListener instead of resultListener and use
	 * the overload without sendMessageProxy.
	 */
	private void handleNormalMessage(Menu menu, String port, int modelId) {
		TerminalApi
				.getActionProcessor(context)
				.processCardMenuAction(context, port, menu, String
								.valueOf(modelId),
						loadUrlCallback, processListener);
	}

    private void handleFraudMessage(Menu menu, String port, int modelId) {
        TerminalApi
                .getActionProcessor(context)
                .processCardMenuAction(context, port, menu, String
                                .valueOf(modelId),
                        loadUrlCallback, processListener);
    }

    private boolean handleEvaluate(Menu menu, String port, int modelId) {
		try {
			// The next node must be the option node. The name in its selected key becomes the open
			// URL, e.g. key "txt_a" gives "sms_a"; with nothing selected this yields "sms_null".
			OptionPresenter.OptionModel optionModel = (OptionPresenter.OptionModel) getViewNode().getNext();
			String selectedValue = optionModel.getSelectedValue();
			menu.setOpenUrl("sms_" + TextExtractor.extractName(selectedValue));
			TerminalApi
					.getActionProcessor(context)
					.processCardMenuAction(context, port, menu, String
									.valueOf(modelId),
							loadUrlCallback, resultListener, sendMessageProxy);
		} catch (Exception e) {
			Log.e("FootPresenterImpl", "Error when click evaluate button");
			return false;
		}

		return true;
	}

    protected CardView createView4() {
        return new MenuView(context, this);
    }

	@Override
	public boolean onUpdate(SmsCardData data) {
		super.onUpdate(data);

		try {
			view.bind(data);

			boolean showWaterMarker = false;
			// The watermark is touched only for fraud cards. It shows only when the bundle flag is
			// present and true; a missing flag gives GONE.
			if (data.isFraud()) {
				SmsTextCardHost.ViewBridge bindNode = (SmsTextCardHost.ViewBridge) getViewNode().getNext();
				showWaterMarker = cardData.getBundle().get("show_watermarker") != null
						&& (Boolean) cardData.getBundle().get("show_watermarker");
				if (showWaterMarker) {
					bindNode.setWatermarkVisibility(View.VISIBLE);
				} else {
					bindNode.setWatermarkVisibility(View.GONE);
				}
			}

			return true;
		} catch (Exception e) {

		}
		// Reached when binding fails or the next node cannot be cast.
		return false;
	}
}
