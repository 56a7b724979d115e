/*
 * Builds a popup card view in code: a header with a logo, a one- or two-line name block, help and
 * save icons and a dotted divider row, above a bottom bar with a footer text and two icon buttons.
 * The constructor loads two configs and calls createView once, which first decodes the asset
 * bitmaps, so every view field is set before any other method runs. The CardCallback methods then
 * change those views: text, logo loading through ImageLoader with a main-looper Handler,
 * visibility switches and the toggled flag. That flag is set by expand, setExpanded and the toggle
 * button, and isEnabled reads it back. Both bottom buttons call the listener directly, so
 * setClickListener must run before they can be clicked.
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

/**
 * Each instance owns one view tree, built in the constructor and returned unchanged by getView.
 */
public class PopupLayout implements CardCallback {
	private Context context;
	/**
	 * Bound to the main looper and handed to ImageLoader with every logo load.
	 */
	private Handler handler;
	private AnimConfig layoutConfig;
	private Dimens dimens;
	private View rootView;
	private RelativeLayout headerLayout;
	private ImageView logoView;
	private LinearLayout bottomBar;
	private TextView footerText;
	private LinearLayout serverLayout;
	private TextView serverNameText;
	private TextView serverSubText;
	private SemiCircleRowView shadowView;
	private ImageView helpView;
	private TextView helpText;
	private ImageView saveView;
	private ImageView closeView;
	private ImageView toggleView;
	private Bitmap spamIcon;
	private Bitmap illegalIcon;
	private BitmapDrawable headIcon;
	private Bitmap originPopupIcon;
	private Bitmap cardPopupIcon;
	private Bitmap sharePopupIcon;
	private Bitmap saveIcon;
	private Bitmap addShortcutIcon;
	private Bitmap settingIcon;
	/**
	 * Tracks which icon toggleView shows: true means originPopupIcon and false means
	 * cardPopupIcon. isEnabled reports it.
	 */
	private boolean toggled;
	private ClickListener listener;
	private String titleText;
	private String subtitleText;

	public PopupLayout(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
		// Both configs must be loaded before createView, which reads layoutConfig.width and the
		// dimens fields.
		layoutConfig = (AnimConfig) ConfigLoader.getConfig(context, 0);
		dimens = (Dimens) ConfigLoader.getConfig(context, 15);
		// The tree built here is kept for getView; later calls only modify it.
		rootView = createView();
	}

	/**
	 * Each asset is read and decoded on its own. A missing or empty asset leaves its field null,
	 * and setImageBitmap(null) then shows no image, so one missing file does not stop the others
	 * from loading.
	 */
	private void loadIcons() {
		byte[] headIconBytes = AssetReader.readAsset(context, "icon_head.png");
		if (headIconBytes != null && headIconBytes.length != 0) {
			Bitmap headIcon = BitmapFactory.decodeByteArray(headIconBytes, 0, headIconBytes.length);
			this.headIcon = new BitmapDrawable(headIcon);
		}
		byte[] originPopupIconBytes = AssetReader.readAsset(context, "icon_origin_popup.png");
		if (originPopupIconBytes != null && originPopupIconBytes.length != 0) {
			originPopupIcon = BitmapFactory.decodeByteArray(originPopupIconBytes, 0, originPopupIconBytes.length);
		}
		byte[] cardPopupIconBytes = AssetReader.readAsset(context, "icon_card_popup.png");
		if (cardPopupIconBytes != null && cardPopupIconBytes.length != 0) {
			cardPopupIcon = BitmapFactory.decodeByteArray(cardPopupIconBytes, 0, cardPopupIconBytes.length);
		}
		byte[] sharePopupIconBytes = AssetReader.readAsset(context, "icon_share_popup.png");
		if (sharePopupIconBytes != null && sharePopupIconBytes.length != 0) {
			sharePopupIcon = BitmapFactory.decodeByteArray(sharePopupIconBytes, 0, sharePopupIconBytes.length);
		}
		byte[] configImageBytes = AssetReader.readAsset(context, "ic_save.png");
		if (configImageBytes != null && configImageBytes.length != 0) {
			saveIcon = BitmapFactory.decodeByteArray(configImageBytes, 0, configImageBytes.length);
		}
		byte[] addShortcutBytes = AssetReader.readAsset(context, "icon_add_shortcut.png");
		if (addShortcutBytes != null && addShortcutBytes.length != 0) {
			addShortcutIcon = BitmapFactory.decodeByteArray(addShortcutBytes, 0, addShortcutBytes.length);
		}
		byte[] settingIconBytes = AssetReader.readAsset(context, "icon_setting.png");
		if (settingIconBytes != null && settingIconBytes.length != 0) {
			settingIcon = BitmapFactory.decodeByteArray(settingIconBytes, 0, settingIconBytes.length);
		}
		byte[] spamIconBytes = AssetReader.readAsset(context, "icon_spam.png");
		if (spamIconBytes != null && spamIconBytes.length != 0) {
			spamIcon = BitmapFactory.decodeByteArray(spamIconBytes, 0, spamIconBytes.length);
		}
		// Unlike the other asset names, this one uses a hyphen; the name must match the asset file
		// exactly.
		byte[] illegalIconBytes = AssetReader.readAsset(context, "icon-illegal.png");
		if (illegalIconBytes != null && illegalIconBytes.length != 0) {
			illegalIcon = BitmapFactory.decodeByteArray(illegalIconBytes, 0, illegalIconBytes.length);
		}
	}

	/**
	 * Shows or hides only the dotted row at the bottom of the header; the rest of the layout does
	 * not move.
	 */
	@Override
	public void hideDivider() {
		shadowView.setVisibility(View.GONE);
	}

	@Override
	public void showDivider() {
		shadowView.setVisibility(View.VISIBLE);
	}

	/**
	 * A null or empty URL is ignored and the current image stays. Otherwise the URL is stored as
	 * the view's tag before ImageLoader starts the load.
	 */
	@Override
	public void setLabel(String url) {
		if (url != null && url.length() > 0) {
			logoView.setTag(url);
			ImageLoader.getInstance().loadImage(context, logoView, url, handler);
		}
	}

	@Override
	public void setTitle(String text) {
		footerText.setText(text);
	}

	/**
	 * With no title, the subtitle moves into the name line and the second line is hidden. For
	 * example, setMessage("", "Bank") shows one line "Bank", while setMessage("Bank", "Notice")
	 * shows "Bank" above "Notice".
	 */
	@Override
	public void setMessage(String title, String subtitle) {
		subtitleText = subtitle;
		if (TextUtils.isEmpty(title)) {
			titleText = "";
			serverSubText.setVisibility(View.GONE);
			serverNameText.setText(subtitle);
		} else {
			titleText = title;
			serverSubText.setVisibility(View.VISIBLE);
			serverNameText.setText(title);
			serverSubText.setText(subtitle);
		}
	}

	/**
	 * Clears the logo image but keeps its headIcon background, marks the card toggled, and swaps
	 * in originPopupIcon and sharePopupIcon without notifying the listener.
	 */
	@Override
	public void expand() {
		logoView.setImageBitmap(null);
		toggleView.setImageBitmap(originPopupIcon);
		closeView.setImageBitmap(sharePopupIcon);
		toggled = true;
	}

	/**
	 * Removes the headIcon background so only spamIcon shows in the logo slot; collapse does the
	 * same with illegalIcon.
	 */
	@Override
	public void refresh() {
		logoView.setBackgroundDrawable(null);
		logoView.setImageBitmap(spamIcon);
	}

	@Override
	public void collapse() {
		logoView.setBackgroundDrawable(null);
		logoView.setImageBitmap(illegalIcon);
	}

	/**
	 * Uses the same state-to-icon mapping as the toggle button's click handler, but never calls
	 * listener.onToggle.
	 */
	@Override
	public void setExpanded(boolean newState) {
		if (newState) {
			toggled = true;
			toggleView.setImageBitmap(originPopupIcon);
		} else {
			toggled = false;
			toggleView.setImageBitmap(cardPopupIcon);
		}
	}

	@Override
	public View getView() {
		return rootView;
	}

	/**
	 * loadIcons must run first because the logo background and the help and save images below read
	 * the icon fields.
	 */
	@Override
	public View createView() {
		// 加载主图标
		loadIcons();
		// 加载整个layout容器
		LinearLayout rootLayout = new LinearLayout(context);
		// The root takes its width from the layout config and its height from its contents: a
		// header of dimens.headerHeight plus a bottom bar of dimens.bottomBarHeight.
		rootLayout.setLayoutParams(new LayoutParams(layoutConfig.width, LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		headerLayout = new RelativeLayout(context);
		LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dimens.headerHeight);
		headerLayout.setLayoutParams(headerLayoutParams);
		headerLayout.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout logoLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		center.addRule(RelativeLayout.CENTER_VERTICAL);
		logoLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Id 1 is the anchor for the RIGHT_OF rule on the name block, so changing it means
		// changing that rule too.
		logoLayout.setId(1);
		logoLayout.setTag("LOGO");
		headerLayout.addView(logoLayout, center);
		logoView = new ImageView(context);
		logoView.setBackgroundDrawable(headIcon);
		LayoutParams logoParams = new LayoutParams(dimens.logoWidth, dimens.logoHeight);
		logoParams.setMargins(dimens.logoMarginLeft, dimens.logoMarginTop, dimens.logoMarginRight,
				dimens.logoMarginBottom);
		logoLayout.addView(logoView, logoParams);

		// 相应的服务号layout
		serverLayout = new LinearLayout(context);
		serverLayout.setOrientation(LinearLayout.VERTICAL);
		serverLayout.setGravity(Gravity.CENTER_VERTICAL);
		serverLayout.setTag("SERVER");
		RelativeLayout.LayoutParams serverParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		// Places the name block to the right of the logo container, using id 1.
		serverParams.addRule(RelativeLayout.RIGHT_OF, 1);
		serverParams.addRule(RelativeLayout.CENTER_VERTICAL);
		serverLayout.setPadding(dimens.serverPaddingLeft, 0, dimens.rightSpacing, 0);
		headerLayout.addView(serverLayout, serverParams);
		serverNameText = new TextView(context);
		serverNameText.setTextSize(dimens.serverNameTextSize);
		serverNameText.setTextColor(dimens.serverNameTextColor);
		// A 117dp cap with a single line and an end ellipsis stops long names from running under
		// the right-aligned help icons; the subtitle uses the same cap.
		serverNameText.setMaxWidth(DisplayUtil.dpToPx(context, 117));
		serverNameText.setMaxLines(1);
		serverNameText.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		serverLayout.addView(serverNameText, topParams);
		serverSubText = new TextView(context);
		serverSubText.setTextSize(dimens.serverSubTextSize);
		serverSubText.setTextColor(dimens.serverSubTextColor);
		serverSubText.setMaxLines(1);
		serverSubText.setMaxWidth(DisplayUtil.dpToPx(context, 117));
		serverSubText.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		serverLayout.addView(serverSubText, bottomParams);

		LinearLayout helpLayout = new LinearLayout(context);
		helpLayout.setOrientation(LinearLayout.HORIZONTAL);
		helpLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams helpParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Pins the help text, help icon and save icon to the right edge of the header.
		helpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		helpParams.addRule(RelativeLayout.CENTER_VERTICAL);
		headerLayout.addView(helpLayout, helpParams);
		helpText = new TextView(context);
		helpText.setText("帮助");
		helpText.setTextSize(dimens.helpTextSize);
		helpText.setTextColor(dimens.helpTextColor);
		helpText.setTag("HELP_TV");
		helpText.setVisibility(dimens.helpTextVisibility);
		helpLayout.addView(helpText);
		helpView = new ImageView(context);
		helpView.setImageBitmap(settingIcon);
		helpView.setTag("HELP_IV");
		helpView.setPadding(dimens.helpIconPaddingLeft, dimens.helpIconPaddingTop, dimens.helpIconPaddingRight,
				dimens.helpIconPaddingBottom);
		LinearLayout.LayoutParams helpViewParams = new LinearLayout.LayoutParams(dimens.helpIconWidth,
				dimens.helpIconHeight);
		helpLayout.addView(helpView, helpViewParams);

		saveView = new ImageView(context);
		saveView.setImageBitmap(addShortcutIcon);
		saveView.setTag("SAVE");
		saveView.setPadding(dimens.saveIconPaddingLeft, dimens.saveIconPaddingTop, dimens.saveIconPaddingRight,
				dimens.saveIconPaddingBottom);
		LinearLayout.LayoutParams saveViewParams = new LinearLayout.LayoutParams(dimens.saveIconWidth,
				dimens.saveIconHeight);
		helpLayout.addView(saveView, saveViewParams);

		shadowView = new SemiCircleRowView(context);
		// A full-width strip 3dp high, aligned to the header's bottom edge. It gets a 6dp
		// distance, a 3dp radius and the colour white.
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(context, 3));
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		shadowView.setLayoutParams(lineParams);
		shadowView.setDistance(DisplayUtil.dpToPx(context, 6));
		shadowView.setRadius(DisplayUtil.dpToPx(context, 3));
		shadowView.setColor(Color.WHITE);
		// shadowView is assigned just above, so this call is valid here. The dotted row starts
		// hidden until showDivider shows it.
		hideDivider();
		// Added as the header's last child, so it draws over the earlier children.
		headerLayout.addView(shadowView);
		rootLayout.addView(headerLayout);

		bottomBar = new LinearLayout(context);
		LayoutParams bottomBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, dimens.bottomBarHeight);
		bottomBar.setLayoutParams(bottomBarParams);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setGravity(Gravity.BOTTOM);

		footerText = new TextView(context);
		footerText.setMaxWidth(dimens.footerMaxWidth);
		footerText.setTextSize(dimens.footerTextSize);
		footerText.setTextColor(dimens.footerTextColor);
		footerText.setMaxLines(1);
		footerText.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams footerTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		footerTextParams.leftMargin = dimens.footerMarginLeft;
		bottomBar.addView(footerText, footerTextParams);
		// The weight of 1 gives this empty view all remaining width, pushing the close and toggle
		// buttons to the right end of the bar.
		LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		emptyViewParams.weight = 1.0F;
		bottomBar.addView(new View(context), emptyViewParams);

		closeView = new ImageView(context);
		// A tap forwards straight to listener.onSend.
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onSend();
			}
		});
		closeView.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams closeViewParams = new LinearLayout.LayoutParams(dimens.closeIconWidth,
				dimens.closeIconHeight);
		closeViewParams.rightMargin = dimens.rightSpacing;
		bottomBar.addView(closeView, closeViewParams);
		toggleView = new ImageView(context);
		// Flips the state first, then notifies. For example, if toggled is true, a tap sets it to
		// false, shows cardPopupIcon and then calls onToggle.
		toggleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (toggled) {
					toggled = false;
					toggleView.setImageBitmap(cardPopupIcon);
				} else {
					toggled = true;
					toggleView.setImageBitmap(originPopupIcon);
				}
				listener.onToggle();
			}
		});
		toggleView.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams toggleViewParams = new LinearLayout.LayoutParams(dimens.toggleIconWidth,
				dimens.toggleIconHeight);
		toggleViewParams.rightMargin = dimens.toggleMarginRight;
		bottomBar.addView(toggleView, toggleViewParams);
		rootLayout.addView(bottomBar);
		return rootLayout;
	}

	@Override
	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Always returns false.
	 */
	@Override
	public boolean setPopup() {
		return false;
	}

	/**
	 * The value is used as a colour: it is the first argument to GradientFactory.create with the
	 * header corner radius for the header background, and it is also set as the plain background
	 * colour of the toggle, close and divider views.
	 */
	@Override
	public void setHeight(int value) {
		GradientDrawable bg = GradientFactory.create(value, 0, 0, dimens.headerCornerRadius);
		headerLayout.setBackgroundDrawable(bg);

		toggleView.setBackgroundColor(value);
		closeView.setBackgroundColor(value);
		shadowView.setBackgroundColor(value);
	}

	/**
	 * Like the setters below, it passes its argument straight to setVisibility, so callers must
	 * pass View.VISIBLE, View.INVISIBLE or View.GONE. Here it affects only the help icon.
	 */
	@Override
	public void setColor(int value) {
		helpView.setVisibility(value);
	}

	/**
	 * Shows or hides the close button; the toggle button keeps its place because the spacer
	 * absorbs the width.
	 */
	@Override
	public void setWidth(int value) {
		closeView.setVisibility(value);
	}

	/**
	 * Controls the whole bottom bar, including the footer text and both buttons.
	 */
	@Override
	public void setMargin(int px) {
		bottomBar.setVisibility(px);
	}

	/**
	 * setPadding and setOffset both target saveView, so whichever runs last decides its
	 * visibility.
	 */
	@Override
	public void setPadding(int px) {
		saveView.setVisibility(px);
	}

	@Override
	public void setOffset(int px) {
		saveView.setVisibility(px);
	}

	@Override
	public void setPosition(int px) {
		toggleView.setVisibility(px);
	}

	/**
	 * Returns the toggled flag, which both the setters and user taps change.
	 */
	@Override
	public boolean isEnabled() {
		return toggled;
	}
}
