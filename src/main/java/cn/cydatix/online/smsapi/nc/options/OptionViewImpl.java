/*
 * Renders an option card as a vertical list: guidance text, one row per option with a selected or
 * unselected icon, and a prefixed tip. buildContent loads the two icons, the style config and the
 * row list. createView reads styleConfig, so buildContent must have run before it. setOptions adds
 * rows and preselects the first one, and clicks move the selection through updateSelection.
 * selectedValue holds the map key of the selected row and is returned by getSelectedOption.
 */
package cn.cydatix.online.smsapi.nc.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.nc.base.BasePopup;
import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.util.AssetReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptionViewImpl extends BasePopup implements OptionView{
	private List<OptionItem> optionViews;
	private LinearLayout optionContainer;
	private Bitmap selectedIcon;
	private Bitmap unselectedIcon;
	private TextView tipView;
	private TextView guidanceView;
	/**
	 * Map key of the selected row. It stays null until a row is selected, and refresh does not
	 * clear it.
	 */
	private String selectedValue;
	private OptionStyleConfig styleConfig;

	private class OptionItem extends LinearLayout {
		private final TextView label;
		private final ImageView icon;

		public OptionItem(Context context, String key) {
			super(context);
			// The map key is stored as the tag, so setSelected reports the key rather than the
			// shown label.
			setTag(key);
			this.setOrientation(HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			icon = new ImageView(OptionViewImpl.this.context);
			// Starts with the selected icon; setOptions calls setSelected right after
			// construction, which sets the right one.
			icon.setImageBitmap(selectedIcon);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					styleConfig.iconWidth,
					styleConfig.iconHeight);
			icon.setPadding(styleConfig.iconPaddingLeft, styleConfig.iconPaddingTop,
					styleConfig.iconPaddingRight, styleConfig.iconPaddingBottom);
			addView(icon, layoutParams);

			label = new TextView(OptionViewImpl.this.context);
			label.setTextSize(styleConfig.itemTextSize);
			label.setTextColor(Color.parseColor(styleConfig.itemLabelColor));
			addView(label);

			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateSelection(v);
				}
			});
		}

		public void setLabel(String text) {
			label.setText(text);
		}

		@Override
		public void setSelected(boolean selected) {
			if (selected) {
				selectedValue = (String) getTag();
				icon.setImageBitmap(selectedIcon);
			} else {
				icon.setImageBitmap(unselectedIcon);
			}
		}
	}

	private void updateSelection(View v) {
		// Marks exactly one row: the clicked one gets true and every other row gets false.
		for (OptionItem item : optionViews) {
			item.setSelected(v == item);
		}
	}

	public OptionViewImpl(Context context, CardPresenter presenter) {
		super(context, presenter);
	}

	@Override
	protected void buildContent() {
		byte[] bytes = AssetReader.readAsset(context, "icon_selected.png");
		// A missing or empty asset leaves the bitmap null, and the icon then shows nothing.
		if (bytes != null && bytes.length != 0) {
			selectedIcon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		bytes = AssetReader.readAsset(context, "icon_unselected.png");
		if (bytes != null && bytes.length != 0) {
			unselectedIcon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}

		styleConfig = (OptionStyleConfig) ConfigLoader.load(context, 6);

		optionViews = new ArrayList<>();
	}

	@Override
	public void setGuidanceText(String text) {
		// TextUtils.isEmpty also covers null, so a missing map entry hides the view.
		if (TextUtils.isEmpty(text)) {
			guidanceView.setVisibility(View.GONE);
		} else {
			guidanceView.setText(text);
			guidanceView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setOptions(Map<String, String> options) {
		int index = 0;
		// Rows follow the map's key iteration order. index counts only kept keys, so the first key
		// that is not skipped is preselected. For example, the keys guidance, txt_a and txt_b give
		// rows txt_a (selected) and txt_b. If only the two skipped keys exist, no row is selected.
		for (String key : options.keySet()) {
			if ("txt_引导语".equals(key)
					|| "txt_提示".equals(key))
				continue;
			OptionItem item = new OptionItem(context, key);
			String value = options.get(key);
			item.setLabel(value);
			if (index == 0) {
				item.setSelected(true);	//Default first is selected
			} else {
				item.setSelected(false);
			}
			index++;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Rows are only appended here. refresh must clear the container and the list before
			// options are set again, or rows repeat.
			optionContainer.addView(item, lp);
			optionViews.add(item);
		}
	}

	@Override
	public void refresh() {
		optionContainer.removeAllViews();
		optionViews.clear();
	}

	@Override
	public void setTipText(String text) {
		if (TextUtils.isEmpty(text)) {
			tipView.setVisibility(View.GONE);
		} else {
			String tip = "提示：" + text;
			tipView.setText(tip);
			tipView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public String getSelectedOption() {
		return selectedValue;
	}

	@Override
	public View createView() {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(0, styleConfig.layoutPaddingTop, 0,
				styleConfig.layoutPaddingBottom);

		guidanceView = new TextView(context);
		guidanceView.setTextSize(styleConfig.guidanceTextSize);
		guidanceView.setTextColor(Color.parseColor(styleConfig.guidanceColor));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(styleConfig.guidanceMarginLeft, 0,
				styleConfig.guidanceMarginRight,
				styleConfig.guidanceMarginBottom);
		ll.addView(guidanceView, lp);
		
		optionContainer = new LinearLayout(context);
		optionContainer.setOrientation(LinearLayout.VERTICAL);
		ll.addView(optionContainer);
		
		tipView = new TextView(context);
		tipView.setTextColor(Color.parseColor(styleConfig.tipColor));
		tipView.setTextSize(styleConfig.tipTextSize);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tlp.setMargins(styleConfig.tipMarginLeft, styleConfig.tipMarginTop,
				styleConfig.tipMarginRight, 0);
		ll.addView(tipView, tlp);
		
		return ll;
	}
}
