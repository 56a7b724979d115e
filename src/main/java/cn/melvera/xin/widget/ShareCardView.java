/*
 * Wraps an existing card view for sharing. The card goes into a light-grey RelativeLayout with
 * 10dp vertical padding. Under the card sit a bordered badge holding a logo and a source caption,
 * a QR-code image to the badge's right, and a small hint line under the QR code. The
 * RelativeLayout rules place each child through the literal ids 1, 2 and 3 given to the card, the
 * badge and the QR image. The finished RelativeLayout is this LinearLayout's only child.
 */
package cn.melvera.xin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.entity.CardView;
import cn.melvera.xin.R;
import cn.cydatix.online.util.DisplayUtil;

/**
 * 
 * <p>
 * Description:卡片分享View，在卡片下方添加来源标识与二维码
 * <p>
 */

public class ShareCardView extends LinearLayout {
	// 外层LayOut 包括卡片、来源标识、二维码与“识别后请从浏览器打开”
	private RelativeLayout bottomLayout;

	/**
	 * The literal ids passed to setId would otherwise be reported by the ResourceType lint check.
	 */
	@SuppressLint("ResourceType")
	public ShareCardView(Context context, CardView cardView) {
		super(context);
		bottomLayout = new RelativeLayout(context);
		// 设置外层LayOut颜色为#F2F2F2
		int bgcolor = Color.parseColor("#F2F2F2");
		bottomLayout.setBackgroundColor(bgcolor);
		// Both measure specs are 0, which means UNSPECIFIED, so the card is measured at its own
		// preferred size.
		cardView.measure(0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomLayout.setLayoutParams(params);
		int top = DisplayUtil.dpToPx(context, 10);
		int bottom = DisplayUtil.dpToPx(context, 10);
		bottomLayout.setPadding(0, top, 0, bottom);
		// These ids only need to be unique among bottomLayout's children, because the BELOW and
		// RIGHT_OF rules below look them up within that parent.
		cardView.setId(1);
		// The card must not already have a parent, because addView throws IllegalStateException
		// for a view that is still attached elsewhere.
		bottomLayout.addView(cardView);
		
//		创建细节所需Layout 包括《来自短信助理APP与二维码》

//		包裹Logo的LinearLayout
		LinearLayout logoLayout = new LinearLayout(context);
		logoLayout.setId(2);
		logoLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 30));
		// The badge is 30dp tall, sits under the card and is inset 10dp from the left. Its width
		// follows the logo and caption.
		logoParams.addRule(RelativeLayout.BELOW, 1);
		logoParams.leftMargin = DisplayUtil.dpToPx(context, 10);
		logoLayout.setLayoutParams(logoParams);
		logoLayout.setBackgroundResource(R.drawable.layout_border);
		
//		LOGO 图片
		ImageView logoView = new ImageView(context);
		LinearLayout.LayoutParams logoViewParams = new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 16),
				DisplayUtil.dpToPx(context, 16));
		logoView.setLayoutParams(logoViewParams);
		logoViewParams.leftMargin = DisplayUtil.dpToPx(context, 10);
		logoViewParams.rightMargin = DisplayUtil.dpToPx(context, 6);
		// Within the 30dp badge, the 16dp logo with 7dp above and 6dp below comes to 29dp.
		logoViewParams.topMargin = DisplayUtil.dpToPx(context, 7);
		logoViewParams.bottomMargin = DisplayUtil.dpToPx(context, 6);
		logoView.setImageResource(R.mipmap.ic_logoshare);
		logoLayout.addView(logoView);

//		《来自短信助理APP》
		TextView logoText = new TextView(context);
		logoText.setTextSize(14);
		LinearLayout.LayoutParams logoTextParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				DisplayUtil.dpToPx(context, 20));
		logoTextParams.topMargin = DisplayUtil.dpToPx(context, 5);
		logoTextParams.bottomMargin = DisplayUtil.dpToPx(context, 5);
		logoText.setText("来自短信助理APP");
		logoText.setTextColor(Color.WHITE);
		// The 10dp right padding keeps the caption off the badge's right border.
		logoText.setPadding(0, 0, DisplayUtil.dpToPx(context, 10), 0);
		logoText.setLayoutParams(logoTextParams);
		logoLayout.addView(logoText);
		bottomLayout.addView(logoLayout);
//		二维码部分，包括二维码与提示文字
//		1.二维码
		ImageView codeView = new ImageView(context);
		codeView.setImageResource(R.mipmap.icon_qrcode);
		codeView.setId(3);
		RelativeLayout.LayoutParams codeLayoutParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 80),
				DisplayUtil.dpToPx(context, 80));
		// The QR code is 80dp square, sits under the card and starts 26dp to the right of the
		// badge, so its horizontal position depends on the badge's measured width.
		codeLayoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
		codeLayoutParams.addRule(RelativeLayout.BELOW, 1);
		codeLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 26);
		codeView.setLayoutParams(codeLayoutParams);
		bottomLayout.addView(codeView);
		
//		2. 识别后请从浏览器打开
		TextView hintText = new TextView(context);
		hintText.setTextSize(8);
		hintText.setText("识别后请从浏览器打开");
		hintText.setTextColor(Color.parseColor("#333333"));
		RelativeLayout.LayoutParams hintTextParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 80),
				DisplayUtil.dpToPx(context, 12));
		hintTextParams.topMargin = DisplayUtil.dpToPx(context, 3);
		// The hint's left edge is a fixed 188dp, independent of the badge width, and its 80dp
		// width matches the QR code's width. BELOW 3 puts it 3dp under the QR image.
		hintTextParams.leftMargin = DisplayUtil.dpToPx(context, 188);
		hintTextParams.addRule(RelativeLayout.BELOW, 3);
		hintText.setLayoutParams(hintTextParams);
		bottomLayout.addView(hintText);
//		将外层Layout添加到当前View中
		this.addView(bottomLayout);
	}
}
