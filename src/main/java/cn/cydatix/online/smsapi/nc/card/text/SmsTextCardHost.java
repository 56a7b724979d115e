/*
 * Presenter base for text cards whose view node is a ViewBridge, so watermark visibility can be
 * set on the host's current view through that node.
 */
package cn.cydatix.online.smsapi.nc.card.text;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.base.ViewNode;

public abstract class SmsTextCardHost extends CardPresenter<SmsTextCardView> {
	public SmsTextCardHost(Context context) {
		super(context);
	}

	@Override
	protected ViewNode createViewNode() {
		return new ViewBridge();
	}
	
	public class ViewBridge extends ViewNode {		
		public void setWatermarkVisibility(int visibility) {
			SmsTextCardHost.this.view.setWatermarkVisibility(visibility);
		}
	}
}
