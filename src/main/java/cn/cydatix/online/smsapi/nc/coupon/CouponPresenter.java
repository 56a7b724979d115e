/*
 * Fills a CouponLayout from an SmsCardData item and manages expanding and collapsing its content.
 * onUpdate reads the coupon name and validity date from the item's key-value map and sets the
 * text. It shows the toggle only when the content runs past five lines. onMore and onRetract set a
 * line cap (1000 or 5), measure the content and resize it. The updating flag marks calls made by
 * the code itself; while it is true, nothing is written to the card state and no animation runs.
 */
package cn.cydatix.online.smsapi.nc.coupon;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.nc.util.DataExtractor;
import cn.cydatix.online.smsapi.nc.state.ExpandState;

import java.util.Map;

public class CouponPresenter extends CouponPresenterBase {

	/**
	 * Set to true while the presenter drives onMore or onRetract itself. It is cleared at the end
	 * of onRecycle and onUpdate and in onUpdate's catch. setPopup leaves it true, so later toggles
	 * there are neither saved nor animated until onUpdate clears it.
	 */
	private boolean updating = false;
	
	public CouponPresenter(Context context) {
		super(context);
	}


	@Override
	protected CardContent createView() {
		return createCouponView();
	}

	/**
	 * 用于弹窗状态恢复
	 */
	@Override
	public void onRecycle() {
		// With no saved state, the view is left as onUpdate set it. Otherwise onMore or onRetract
		// resizes the content without animating, and setExpanded brings the toggle into line.
		ExpandState state=getCardState();
		if (state != null) {
			updating = true;
			if (state.isExpanded()) {
				onMore();
				view.setExpanded(true);
			} else {
				onRetract();
				view.setExpanded(false);
			}
			updating = false;
		}
	}

	/**
	 * 创建View
	 */
	protected CouponView createCouponView() {
		return new CouponLayout(context, this);
	}
	
	@Override
	public void onMore() {
		/** 这里将用户行为于状态中保存起来 **/
		if (!updating) {
			getOrCreateCardState().setExpanded(true);
		}
		
		/** 展开时不以单行显示 **/
		view.setContentMaxLines(1000);
		/** 设置列表项高度以展开内容 **/
		int itemHeight = view.getContentHeight();
		/** 列表项高度动画改变 **/
		boolean animate;
		// This equals !updating && config.animationEnabled, so replays and updates resize at once.
		animate = updating ? false : config.animationEnabled ? true : false;
		view.animateContentHeight(itemHeight, animate);
	}

	@Override
	public void onRetract() {
		/** 这里将用户行为于状态中保存起来 **/
		if (!updating) {
			getOrCreateCardState().setExpanded(false);
		}

		/** 收起时最多显示5行 **/
		view.setContentMaxLines(5);
		int itemHeight = view.getContentHeight();
		boolean animate;
		animate = updating ? false : config.animationEnabled ? true : false;
		view.animateContentHeight(itemHeight, animate);
	}

	@Override
	public boolean onUpdate(SmsCardData item) {
		super.onUpdate(item);
		try {
			/** 数据处理 **/
			updating = true;
			// Reads go to a clone of the map, so nothing is written back into the item's own map
			// here.
			Map<String, String> data = (Map<String, String>) item.getKeyValueMap().clone();
			String title=DataExtractor.find(data, "txt_优惠名称").getValue();
			String validDate=DataExtractor.find(data, "txt_有效期").getValue();
			view.setTitle(title);
			if(TextUtils.isEmpty(validDate))
				view.setValidVisibility(View.INVISIBLE);
			else{
				view.setValidVisibility(View.VISIBLE);
				view.setValidDate(validDate);
			}
			
			/** 处理消息内容 **/
			view.setContent(item.getSmsText());

			int itemHeight = view.getContentHeight();
			/** 当实际行数大于最小行数时,按钮之显示以处理展开操作 **/
			if (view.getContentLineCount() > 5) {
				view.setContentMaxLines(5);
				view.setToggleVisibility(View.VISIBLE);
			} else {
				view.setToggleVisibility(View.GONE);
			}
			updating = false;
			/** 标题颜色 **/
			int titleColor = Color.parseColor(item.getPrimaryColor());
			view.setTitleColor(titleColor);
			if(item.getMenuList()!=null && item.getMenuList().size()>0)//当有按钮时，底边为直角
				view.setRoundedBackground(false);
			else//不用按钮时，底边为圆角
				view.setRoundedBackground(true);
		} catch (Exception e) {
			// The flag is reset here too; otherwise later user toggles would no longer be saved or
			// animated. Any exception, such as parseColor rejecting the primary color, makes
			// onUpdate report false.
			updating = false;
			return false;
		}

		return true;
	}

	@Override
	public boolean setPopup() {
		super.setPopup();
		updating = true;
		// Because updating is true, onMore expands the content to up to 1000 lines without
		// animating and without saving state. The toggle is then hidden, so the popup cannot be
		// collapsed.
		onMore();
		view.setToggleVisibility(View.GONE);
		return true;
	}
}
