/*
 * Fills an ExpandLayout from an SmsCardData item and manages expanding and collapsing its content.
 * onUpdate derives the title and subtitle from the item's key-value map, sets the content, colors
 * the toggle with the item's primary color, and shows the toggle only past five lines. onMore and
 * onRetract set a line cap (1000 or 5), measure the content and resize it. The updating flag
 * suppresses saving to the card state and animating whenever the presenter calls these methods
 * itself.
 */
package cn.cydatix.online.smsapi.nc.expand2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.nc.state.ExpandState;

import java.util.Iterator;
import java.util.Map;

/***
 * 用于标题，内容文本框及收起按钮
 * 
 *
 */
public class ExpandPresenter extends ExpandPresenterBase {

	/**
	 * True while the presenter itself drives onMore or onRetract. onRecycle and onUpdate clear it;
	 * setPopup leaves it true.
	 */
	private boolean updating = false;
	
	public ExpandPresenter(Context context) {
		super(context);
	}

	@Override
	protected CardContent createView() {
		return createExpandView();
	}

	/**
	 * 用于弹窗状态恢复
	 */
	@Override
	public void onRecycle() {
		ExpandState state = getCardState();
		// With no saved state, the view stays as onUpdate left it. Otherwise the saved expansion
		// is replayed without animation or saving, and the toggle is brought into line.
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
	protected ExpandView createExpandView() {
		return new ExpandLayout(context, this);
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
		// This equals !updating && config.animationEnabled.
		animate = updating ? false : config.animationEnabled ? true : false;
		view.animateContentHeight(itemHeight, animate);
	}

	/***
	 * 收起
	 */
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
			String title="",subtitle="";
			/** 数据处理 **/
			updating = true;
			Map<String, String> data = (Map<String, String>) item.getKeyValueMap().clone();
			// Each entry overwrites title and subtitle, so both come from the entry the iterator
			// yields last. Every occurrence of "txt_" in the key is removed, wherever it appears:
			// "a_txt_b" becomes "a_b", while a key without it is used as is. An empty map leaves
			// both empty, and the title is then hidden.
			Iterator<Map.Entry<String, String>> iter = data.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				if (key.contains("txt_")) {
					title = key.replace("txt_", "");
				} else {
					title = key;
				}
				subtitle = entry.getValue();
			}
			
			/** 显示主标题，空则不显示 **/
			if(TextUtils.isEmpty(title))
				view.setTitleVisibility(View.INVISIBLE);
			else{
				view.setTitleVisibility(View.VISIBLE);
				view.setTitle(title);
			}
			
			/** 显示副标题 **/
			view.setSubtitle(subtitle);
			
			/** 处理消息内容 **/
			view.setContent(item.getSmsText());
			// Color.parseColor throws on a malformed or null color string. The catch below then
			// makes onUpdate return false.
			view.setToggleColor(Color.parseColor(item.getPrimaryColor()));

			int itemHeight = view.getContentHeight();
			/** 当实际行数大于最小行数时,按钮之显示以处理展开操作 **/
			if (view.getContentLineCount() > 5) {
				view.setContentMaxLines(5);
				view.setToggleVisibility(View.VISIBLE);
			} else {
				view.setToggleVisibility(View.GONE);
			}
			updating = false;
		} catch (Exception e) {
			// Resetting the flag here keeps later user toggles saved and animated after a failed
			// update.
			updating = false;
			return false;
		}

		return true;
	}

	@Override
	public boolean setPopup() {
		super.setPopup();
		updating = true;
		// With updating set, onMore expands the content to up to 1000 lines at once without saving
		// state. Hiding the toggle then keeps the popup expanded.
		onMore();
		view.setToggleVisibility(View.GONE);
		return true;
	}
}
