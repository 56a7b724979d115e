/*
 * Presenter base for option cards. Its view node, OptionModel, exposes the option the user
 * selected, so a neighbouring node such as the menu's evaluate handler can read it.
 */
package cn.cydatix.online.smsapi.nc.options;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.base.ViewNode;

public abstract class OptionPresenter extends CardPresenter<OptionView> {
	public OptionPresenter(Context context) {
		super(context);
	}

	@Override
	protected ViewNode createViewNode() {
		return new OptionModel();
	}

	public class OptionModel extends ViewNode {

		/**
		 * 获取用户点击的选项值
		 */
		public String getSelectedValue() {
			return ((OptionView) view).getSelectedOption();
		}
	}

}
