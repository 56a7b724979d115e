/*
 * Builds the caller popup's view in code and fills it with a lookup result. onCreateView builds a
 * vertical layout with a title row (icon, title text, close button), a logo, the mark-type text,
 * the show text and a row holding number and attribution. It keeps those views in fields for
 * updateFloatingUi, so the fields stay null until the base class has called onCreateView while
 * showing the window.
 */
package cn.cydatix.online.smsapi.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.DisplayUtil;


public class PopupWindowService extends PhoneStateService {

	private static String TAG = PopupWindowService.class.getSimpleName();

	/**
	 * Each of these is set by onCreateView and replaced when a new view is built after the window
	 * was removed.
	 */
	private LinearLayout rootLayout;
	private ImageView logoView;
	private TextView numberView;
	private TextView showTextView;
	private TextView markTypeView;
	private ImageView iconView;
	private TextView attributionView;
	private TextView titleView;

	@Override
	@SuppressLint("ResourceType")
	public View onCreateView() {
		// Sizes are turned from dp to pixels once per build so the layout scales with screen
		// density; smallMarginPx is 3 dp.
		final int smallMarginPx = DisplayUtil.dpToPx(this, 3);
		final int dp5 = DisplayUtil.dpToPx(this, 5);
		final int dp8 = DisplayUtil.dpToPx(this, 8);
		final int dp12 = DisplayUtil.dpToPx(this, 12);
		final int dp15 = DisplayUtil.dpToPx(this, 15);
		final int dp18 = DisplayUtil.dpToPx(this, 18);
		final int dp20 = DisplayUtil.dpToPx(this, 20);
		final int dp25 = DisplayUtil.dpToPx(this, 25);
		final int dp30 = DisplayUtil.dpToPx(this, 30);
		final int dp40 = DisplayUtil.dpToPx(this, 40);
		final int dp54 = DisplayUtil.dpToPx(this, 54);

		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(rootParams);
		// This gray is the starting color; updateFloatingUi replaces it with markBackground.
		rootLayout.setBackgroundColor(Color.parseColor("#4A4A4A"));

		RelativeLayout titleLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.topMargin = dp5;
		titleLayout.setLayoutParams(titleLayoutParams);
		rootLayout.addView(titleLayout);

		iconView = new ImageView(this);
		// A literal id is set so the title's RIGHT_OF rule can name the icon; the ResourceType
		// suppression allows the plain number.
		iconView.setId(1);
		RelativeLayout.LayoutParams imageParams1 = new RelativeLayout.LayoutParams(dp25, dp12);
		imageParams1.setMargins(dp5, 0, dp5, 0);

		iconView.setLayoutParams(imageParams1);
		// 标题栏图标
		byte[] logoIs = AssetReader.readAsset(this, "ic_10086.png");
		Bitmap icon = BitmapUtil.decodeBitmap(logoIs, null);
		iconView.setImageBitmap(icon);
		iconView.setAdjustViewBounds(true);
		imageParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleLayout.addView(iconView);

		titleView = new TextView(this);
		RelativeLayout.LayoutParams textParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams1.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		titleView.setLayoutParams(textParams1);
		titleView.setIncludeFontPadding(false);
		titleView.setTextSize(12f);
		titleView.setTextColor(Color.parseColor("#F9F9F9"));
		titleLayout.addView(titleView);

		ImageView closeImage = new ImageView(this);
		closeImage.setId(2);
		RelativeLayout.LayoutParams imageParams2 = new RelativeLayout.LayoutParams(dp15, dp15);
		imageParams2.topMargin = smallMarginPx;
		imageParams2.rightMargin = dp8;
		closeImage.setLayoutParams(imageParams2);
		byte[] in = AssetReader.readAsset(this, "ic_close.png");
		Bitmap closeIcon = BitmapUtil.decodeBitmap(in, null);
		closeImage.setImageBitmap(closeIcon);
		closeImage.setAdjustViewBounds(true);
		imageParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The close button only removes the window. floatingShown stays true and the service runs
		// until IDLE, so a later result can show the window again.
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFloatingWindow();
			}
		});
		titleLayout.addView(closeImage);

		logoView = new ImageView(this);
		// The logo is 54 dp wide, takes the parent's height and sits centred 30 dp below the title
		// row.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp54,
				LinearLayout.LayoutParams.MATCH_PARENT);
		imageParams.gravity = Gravity.CENTER;
		imageParams.topMargin = dp30;
		logoView.setLayoutParams(imageParams);
		logoView.setAdjustViewBounds(true);
		rootLayout.addView(logoView);

		markTypeView = new TextView(this);
		LinearLayout.LayoutParams markTypeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		markTypeParams.topMargin = dp18;
		markTypeParams.gravity = Gravity.CENTER;
		markTypeView.setLayoutParams(markTypeParams);
		markTypeView.setIncludeFontPadding(false);
		// At 25 sp the mark type is the largest text in the popup.
		markTypeView.setTextSize(25f);
		markTypeView.setTextColor(Color.parseColor("#FFFFFF"));
		rootLayout.addView(markTypeView);

		showTextView = new TextView(this);
		LinearLayout.LayoutParams showParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		showParams.topMargin = dp18;
		showParams.gravity = Gravity.CENTER;
		showTextView.setLayoutParams(showParams);
		showTextView.setIncludeFontPadding(false);
		showTextView.setTextSize(15f);
		showTextView.setTextColor(Color.parseColor("#FFFFFF"));
		rootLayout.addView(showTextView);

		RelativeLayout attributionLayout = new RelativeLayout(this);

		LinearLayout.LayoutParams attributionLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		attributionLayoutParams.topMargin = dp20;
		attributionLayoutParams.bottomMargin = dp40;
		attributionLayout.setGravity(Gravity.CENTER);
		// This child gets its params through addView, while the others set theirs before being
		// added.
		rootLayout.addView(attributionLayout,attributionLayoutParams);

		LinearLayout attrLinear = new LinearLayout(this);
		attrLinear.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams numberViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		attrLinear.setLayoutParams(linearParams);
		// The RelativeLayout centres this horizontal row, which places the number and attribution
		// together in the middle.
		attributionLayout.addView(attrLinear);

		numberView = new TextView(this);
		numberView.setLayoutParams(numberViewParams);
		numberView.setIncludeFontPadding(false);
		numberView.setTextSize(15f);
		numberView.setTextColor(Color.parseColor("#FFFFFF"));
		attrLinear.addView(numberView);

		attributionView = new TextView(this);
		LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 5 dp gap separates the attribution from the number.
		textParams2.leftMargin = dp5;
		attributionView.setLayoutParams(textParams2);
		attributionView.setGravity(Gravity.CENTER);
		attributionView.setIncludeFontPadding(false);
		attributionView.setTextSize(15f);
		attributionView.setTextColor(Color.parseColor("#FFFFFF"));
		attrLinear.addView(attributionView);
		return rootLayout;
	}

	@Override
	public void updateFloatingUi(String phoneNum, String mobileCarrier
			, String markTypeString, String showText,
									Bitmap markLogo, int markBackground) {

		// Exceptions are swallowed, so if a step fails, such as a field still being null, the
		// steps after it are skipped and the view keeps its old values.
		try {
			numberView.setText(phoneNum);
			// A null or empty value sets the attribution to GONE. Nothing here sets it visible
			// again, so it reappears only in a freshly built view.
			if (mobileCarrier != null && mobileCarrier.length() > 0) {
				attributionView.setText(mobileCarrier);
			} else {
				attributionView.setVisibility(View.GONE);
			}
			markTypeView.setText(markTypeString);
			showTextView.setText(showText);
			logoView.setImageBitmap(markLogo);
			// markBackground is used as a color int and replaces the gray from onCreateView.
			rootLayout.setBackgroundColor(markBackground);
		} catch (Exception e) {

		}
	}
}
