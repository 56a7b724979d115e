/*
 * Builds and drives a single-row SMS card in code: an icon on the left, a one-line title beside
 * it, an expand toggle at the right edge with a share button to its left, and a divider row along
 * the bottom. The constructor loads both configs, then createView decodes the image assets and
 * lays out the views, so every setter relies on the views createView assigned. The expanded flag
 * is shared by the toggle's click handler, expand, setExpanded and isEnabled. The toggle shows the
 * origin image when expanded and the card image when collapsed. Clicks on the toggle and share
 * button go to the ClickListener set through setClickListener.
 */
package cn.cydatix.online.smsapi.nc.card.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.ImageLoader;
import cn.cydatix.online.smsapi.nc.base.CardCallback;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.util.GradientFactory;
import cn.cydatix.online.smsapi.ui.widget.SemiCircleRowView;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.DisplayUtil;

public class SmsCardView implements CardCallback {
	private View rootView;
	private TextView titleView;
	private ImageView toggleView;
	private ImageView shareView;
	private ImageView iconView;
	private SemiCircleRowView dividerView;
	private Context context;
	/**
	 * Decoded from assets in loadBitmaps; an asset that is missing or empty leaves its field null,
	 * and setImageBitmap(null) then shows no image.
	 */
	private Bitmap spamBitmap;
	private Bitmap originBitmap;
	private Bitmap cardBitmap;
	private Bitmap shareBitmap;
	private Bitmap illegalBitmap;
	/**
	 * Drawn as the icon's background by expand, and cleared by refresh and collapse, which show a
	 * bitmap as the image instead.
	 */
	private BitmapDrawable headDrawable;
	/**
	 * True when the toggle shows its expanded image; flipped by toggle clicks and set by expand
	 * and setExpanded.
	 */
	private boolean expanded;
	private Handler handler;
	private ClickListener listener;
	private AnimConfig deviceConfig;
	private CardStyleConfig styleConfig;

	public SmsCardView(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
		deviceConfig = (AnimConfig) ConfigLoader.getConfig(
				context, 0);
		styleConfig = (CardStyleConfig) ConfigLoader.getConfig(context,
				11);
		// Runs last because createView reads both configs and loads the bitmaps.
		rootView = createView();
	}
	
	/**
	 * Reads each icon asset into its field; a failed read or an empty byte array skips decoding,
	 * so that field stays null.
	 */
	private void loadBitmaps() {
		byte[] iconBytes = AssetReader.readAsset(context, "icon_head.png");
		if(iconBytes == null || iconBytes.length == 0) {
		} else {
			Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
			headDrawable = new BitmapDrawable(iconBitmap);
		}
		byte[] dhBytes = AssetReader.readAsset(context,
				"icon_origin.png");
		if (dhBytes == null || dhBytes.length == 0) {
		} else {
			originBitmap = BitmapFactory.decodeByteArray(dhBytes, 0,
					dhBytes.length);
		}
		byte[] yhBytes = AssetReader.readAsset(context,
				"icon_card.png");
		if (yhBytes == null || yhBytes.length == 0) {
		} else {
			cardBitmap = BitmapFactory.decodeByteArray(yhBytes, 0,
					yhBytes.length);
		}
		byte[] yBytes = AssetReader.readAsset(context,
				"icon_share.png");
		if (yBytes == null || yBytes.length == 0) {
		} else {
			shareBitmap = BitmapFactory.decodeByteArray(yBytes, 0,
					yBytes.length);
		}
		byte[] hxBytes = AssetReader.readAsset(context,
				"icon_spam.png");
		if (hxBytes == null || hxBytes.length == 0) {
		} else {
			spamBitmap = BitmapFactory.decodeByteArray(hxBytes, 0,
					hxBytes.length);
		}
		byte[] illegalBytes = AssetReader.readAsset(context,
				"icon-illegal.png");
		if (illegalBytes == null || illegalBytes.length == 0) {
		} else {
			illegalBitmap = BitmapFactory.decodeByteArray(illegalBytes, 0,
					illegalBytes.length);
		}
	}

	// 作为元素显示在界面上
	@Override
	public View getView() {
		return rootView;
	}

	// 用于显示文本
	@Override
	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void setMargin(int gone) {
		// do nothing
	}

	@Override
	public void setWidth(int visible) {
		// Sets the share button's visibility.
		shareView.setVisibility(visible);
	}

	@Override
	public void setPosition(int gone) {
		// Sets the toggle button's visibility.
		toggleView.setVisibility(gone);
	}

	// 用于显示背景色
	@Override
	public void setHeight(int color) {
		// The background and the divider take the same colour; the background also gets the
		// configured corner radius.
		GradientDrawable bg = GradientFactory.create(color, 0, 0,
				styleConfig.cornerRadius);
		rootView.setBackgroundDrawable(bg);
		dividerView.setBackgroundColor(color);
	}

	@Override
	public void setLabel(String icon) {
		// A null or empty address skips the load, so the icon keeps what expand set: no image and
		// the head drawable as background.
		if (icon != null && icon.length() > 0) {
			iconView.setTag(icon);
			ImageLoader.getInstance().loadImage(context, iconView, icon, handler);
		}
	}

	@Override
	public void setMessage(String message, String port) {
		
	}

	@Override
	public void expand() {
		// Clears any image left from an earlier card before showing the head drawable, and resets
		// the toggle to its expanded look.
		iconView.setImageBitmap(null);
		iconView.setBackgroundDrawable(headDrawable);
		toggleView.setImageBitmap(originBitmap);
		expanded = true;
	}

	@Override
	public void refresh() {
		// Removes the head background so only the spam image shows.
		iconView.setBackgroundDrawable(null);
		iconView.setImageBitmap(spamBitmap);
	}

	@Override
	public boolean setPopup() {
		return false;
	}

	@Override
	public void collapse() {
		// Same swap as refresh, but with the illegal image.
		iconView.setBackgroundDrawable(null);
		iconView.setImageBitmap(illegalBitmap);
	}

	@Override
	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isEnabled() {
		return expanded;
	}

	@Override
	public void setExpanded(boolean expand) {
		// Keeps the flag and the toggle image in step, using the same mapping as the toggle's
		// click handler.
		if (expand) {
			expanded = true;
			toggleView.setImageBitmap(originBitmap);
		} else {
			expanded = false;
			toggleView.setImageBitmap(cardBitmap);
		}
	}

	@Override
	public void showDivider() {
		dividerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideDivider() {
		dividerView.setVisibility(View.GONE);
	}

	@Override
	public void setColor(int visible) {
		
	}

	@Override
	public void setOffset(int gone) {

	}

	@Override
	public void setPadding(int gone) {

	}

	@Override
	public View createView() {
		// Must run first: shareView below gets shareBitmap, which is only set once the assets are
		// decoded.
		loadBitmaps();
		RelativeLayout containerLayout = new RelativeLayout(context);
		// Width comes from the AnimConfig and height from the CardStyleConfig.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(deviceConfig.cardWidth,
				styleConfig.cardHeight);
		containerLayout.setLayoutParams(params);
		// 标签
		iconView = new ImageView(context);
		// Ids 1 and 2 let the RelativeLayout rules reference the icon and the toggle; the title
		// sits RIGHT_OF the icon and the share button LEFT_OF the toggle.
		iconView.setId(1);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				styleConfig.iconWidth, styleConfig.iconHeight);
		iconParams.setMargins(styleConfig.iconMarginLeft, styleConfig.iconMarginTop, styleConfig.iconMarginRight, styleConfig.iconMarginBottom);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		containerLayout.addView(iconView, iconParams);
		// 标题
		titleView = new TextView(context);
		titleView.setMaxWidth(styleConfig.titleMaxWidth);
		titleView.setTextSize(styleConfig.titleTextSize);
		titleView.setTextColor(styleConfig.titleTextColor);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.setMargins(styleConfig.titleMarginLeft, styleConfig.titleMarginTop, styleConfig.titleMarginRight, styleConfig.titleMarginBottom);
		containerLayout.addView(titleView, titleParams);
		// 切换
		toggleView = new ImageView(context);
		// Flips the flag and image before telling the listener, so onToggle sees the new state
		// through isEnabled; a listener must already be set by then.
		toggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					expanded = false;
					toggleView.setImageBitmap(cardBitmap);
				} else {
					expanded = true;
					toggleView.setImageBitmap(originBitmap);
				}
				listener.onToggle();
			}
		});
		toggleView.setPadding(styleConfig.togglePaddingLeft, styleConfig.togglePaddingTop, styleConfig.togglePaddingRight, styleConfig.togglePaddingBottom);
		RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(
				styleConfig.toggleWidth, styleConfig.toggleHeight);
		toggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		toggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		toggleView.setId(2);
		containerLayout.addView(toggleView, toggleParams);
		shareView = new ImageView(context);
		shareView.setImageBitmap(shareBitmap);
		// Only forwards the click to the listener's onSend; showing or hiding this button is done
		// through setWidth.
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSend();
			}
		});
		shareView.setPadding(styleConfig.sharePaddingLeft, styleConfig.sharePaddingTop, styleConfig.sharePaddingRight, styleConfig.sharePaddingBottom);
		RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(
				styleConfig.shareWidth, styleConfig.shareHeight);
		shareParams.addRule(RelativeLayout.LEFT_OF, toggleView.getId());
		shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
		containerLayout.addView(shareView, shareParams);
		// 分割线
		dividerView = new SemiCircleRowView(context);
		// The divider fills the width, is 3 dp tall, sits on the parent's bottom edge, and starts
		// hidden until showDivider is called.
		RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 3));
		divParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dividerView.setLayoutParams(divParams);
		dividerView.setDistance(DisplayUtil.dpToPx(context, 6));
		dividerView.setRadius(DisplayUtil.dpToPx(context, 3));
		dividerView.setColor(Color.WHITE);
		hideDivider();
		containerLayout.addView(dividerView);
		return containerLayout;
	}

}
