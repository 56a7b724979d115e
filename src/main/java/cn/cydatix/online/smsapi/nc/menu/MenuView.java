/*
 * Builds and maintains the horizontal button strip at the bottom of a card: one equally weighted
 * button per menu entry, with dividers between them, under a thin top divider. bind takes buttons
 * and dividers from two object pools, and refresh returns them, so refresh must run before the
 * same view is bound again. Each button carries its menu, port and model id in its tag, and
 * onClick hands them to MenuPresenter.dispatchMenuAction.
 */
package cn.cydatix.online.smsapi.nc.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardView;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.util.GradientFactory;
import cn.cydatix.online.smsapi.nc.util.ObjectFactory;
import cn.cydatix.online.smsapi.nc.util.ObjectPool;
import cn.cydatix.online.util.DisplayUtil;

import java.util.List;

public class MenuView implements View.OnClickListener, CardView {
	private Context context;
	private MenuPresenter presenter;
	private View rootView;
	private ObjectPool<Button> buttonFactory;
	private ObjectPool<View> dividerFactory;
	private LinearLayout buttonContainer;
	private AnimConfig styleConfig;
	private MenuStyleConfig dividerStyle;

	public MenuView(Context context, MenuPresenter presenter) {
		super();
		this.context = context;
		this.presenter = presenter;
		// Both configs must load before createView runs below, because it reads their colours,
		// sizes and radius.
		styleConfig = (AnimConfig) ConfigLoader.load(context, 0);
		dividerStyle = (MenuStyleConfig) ConfigLoader.load(context, 10);
		this.buttonFactory = new ButtonFactory();
		this.dividerFactory = new DividerFactory();
		rootView = createView();
	}

	/**
	 * 根据菜单列表创建按钮，按钮之间插入分隔线。使用ObjectPool缓存Button和Divider。
	 */
	@Override
	public void bind(SmsCardData data) {
		List<Menu> menuList = data.getMenuList();
		// With a null or empty list nothing is added and the root visibility is left as it was,
		// for example still GONE after refresh.
		if (menuList != null && menuList.size() > 0) {
			rootView.setVisibility(View.VISIBLE);
			int i, size = menuList.size();
			for (i = 0; i < size; ++i) {
				Menu menu = menuList.get(i);
				Button button = buttonFactory.acquire();
				button.setText(menu.getName());
				// This three-element tag is the exact layout onClick expects; modelId is boxed to
				// Integer here and unboxed there.
				button.setTag(new Object[] {menu, data.getPort(), data.getModelId()});
				buttonContainer.addView(button);
				
				// Dividers go only between buttons: three menus give button, divider, button,
				// divider, button.
				if (i != size-1) {
					View divider = dividerFactory.acquire();
					buttonContainer.addView(divider);
				}
			}
		}		
	}

	/**
	 * 将所有的Button和Divider放入缓存池中，清空层的子节点，隐藏自身。
	 */
	@Override
	public void refresh() {
		rootView.setVisibility(View.GONE);
		// Always removes index 0 until the container is empty, so no child is skipped. Any child
		// that is not a Button is returned to the divider pool.
		while (buttonContainer.getChildCount() > 0) {
			View child = buttonContainer.getChildAt(0);
			buttonContainer.removeView(child);
			if (child instanceof Button) {
				buttonFactory.release((Button)child);
			} else {
				dividerFactory.release(child);
			}
		}
	}

	@Override
	public View getView() {
		return rootView;
	}

	/**
	 * 创建最外层的容器。使用GradientDrawable设置菜单底部的圆角背景。
	 */
	@Override
	public View createView() {
		LinearLayout outerContainer = new LinearLayout(context);
		outerContainer.setBackgroundColor(Color.TRANSPARENT);
		outerContainer.setOrientation(LinearLayout.VERTICAL);

		View topDivider = new View(context);
		LinearLayout.LayoutParams topDividerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dividerStyle.topDividerHeight);
		topDivider.setBackgroundColor(Color.parseColor(dividerStyle.topDividerColor));
		outerContainer.addView(topDivider, topDividerParams);
		
		buttonContainer = new LinearLayout(context);
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		buttonContainer.setGravity(Gravity.CENTER_VERTICAL);
		// The radius is stored in dp in the config and converted to pixels for the drawable.
		final int cornerRadius = DisplayUtil.dpToPx(context, styleConfig.cornerRadius);
		GradientDrawable gd = GradientFactory.createGradient(
				Color.parseColor(dividerStyle.buttonBackgroundColor), 0, 0, 
				new float[] {0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
		buttonContainer.setBackgroundDrawable(gd);
		outerContainer.addView(buttonContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		return outerContainer;
	}

	@Override
	public boolean setPopup() {
		return false;
	}

	/**
	 * 处理点击事件。根据控件的tag获取需要的参数传回给presenter。
	 */
	@Override
	public void onClick(View v) {
		Object[] params = (Object[])v.getTag();
		// Clicks on views without the three-element tag are ignored.
		if (params != null && params.length == 3) {
			Menu menu = (Menu)params[0];
			String port = (String)params[1];
			int modelId = (Integer)params[2];
			presenter.dispatchMenuAction(menu, port, modelId);
		}
	}
	
	class ButtonFactory extends ObjectFactory {

		@Override
		public Object create() {
			return createButton();
		}
		
		public Button createButton() {
			Button button = new Button(context);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setTextSize(dividerStyle.buttonTextSize);
			// Set once at creation, so pooled buttons keep routing clicks to this view after
			// reuse.
			button.setOnClickListener(MenuView.this);
			button.setTextColor(Color.parseColor(dividerStyle.buttonTextColor));
			// Zero width with weight 1 makes the buttons share the width left by the fixed-width
			// dividers equally.
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					0, dividerStyle.buttonHeight);
			buttonParams.weight = 1;
			button.setLayoutParams(buttonParams);
			return button;
		}
 		
	}
	
	class DividerFactory extends ObjectFactory {

		@Override
		public Object create() {
			return createDivider();
		}
		
		public View createDivider() {
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor(dividerStyle.dividerColor));
			divider.setLayoutParams(new LinearLayout.LayoutParams(
					dividerStyle.dividerWidth, dividerStyle.dividerHeight)); 
			return divider;
		}
	}

}
