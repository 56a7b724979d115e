/*
 * Shows a card-style popup inviting the user to add a desktop shortcut. buildPopupView, called
 * from onCreate, builds the whole view tree in code. The close image has id 3 and the add button
 * has id 4, and both route to onClick. Close finishes and logs StatEvent 48. Add calls
 * ShortCutUtil.installShortCut, sets RESULT_OK, finishes and logs StatEvent 47 through LogManager.
 */
package cn.cydatix.online.smsapi.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.nc.util.GradientFactory;
import cn.cydatix.online.util.AppInfo;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.DisplayUtil;

public class ShortCutPopupActivity extends Activity implements View.OnClickListener {

    private void buildPopupView() {
        LinearLayout layout = new LinearLayout(this);
        // A fully transparent color, so only the card and the close icon are drawn by this layout.
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        int dp28 = DisplayUtil.dpToPx(this, 28);
        LinearLayout root = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dp28, 0, dp28, 0);
        root.setLayoutParams(layoutParams);
        int dp4 = DisplayUtil.dpToPx(this, 4);
        int dp14 = DisplayUtil.dpToPx(this, 14);
        root.setBackgroundDrawable(GradientFactory.createGradient(Color.WHITE, 0, 0, new float[]{dp4, dp4, dp4, dp4, dp4, dp4, dp4, dp4, dp4}));
        root.setPadding(0, 0, 0, dp14);
        root.setOrientation(LinearLayout.VERTICAL);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Converts the screen width to dp and subtracts the two 28dp side margins. For example,
        // 1080px at density 3 gives 360dp minus 56, which is 304dp of card width.
        int exceptMargin = (int) (dm.widthPixels / dm.density) - 56;
        // The header height is half the card width, giving a 2:1 image. The 304dp example gives
        // 152dp, and FIT_XY stretches the asset to fill it.
        int imageWidth = exceptMargin / 2;

        ImageView headImage = new ImageView(this);
        headImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this, imageWidth)));
        headImage.setScaleType(ImageView.ScaleType.FIT_XY);
        byte[] data = AssetReader.readAsset(this, "ic_pop_shortcut_head.png");
        Bitmap header = BitmapUtil.decodeBytes(data, null);
        headImage.setImageBitmap(header);
        root.addView(headImage);

        TextView headingView = new TextView(this);
        headingView.setTextColor(Color.parseColor("#333333"));
        headingView.setTextSize(15);
        headingView.setText("将智能短信添加到桌面");
        int dp16 = DisplayUtil.dpToPx(this, 16);
        int dp30 = DisplayUtil.dpToPx(this, 30);
        headingView.setPadding(dp30, dp16, dp30, 0);
        root.addView(headingView);

        int dp18 = DisplayUtil.dpToPx(this, 18);
        int dp9 = DisplayUtil.dpToPx(this, 9);

        TextView textView = new TextView(this);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(11);
        textView.setLineSpacing(dp18, 0);
        textView.setPadding(dp30, dp9, dp30, 0);
        textView.setText("添加到桌面后，您可以直接从桌面图标进入智能短信页面。");
        root.addView(textView);

        TextView tipsView = new TextView(this);
        tipsView.setTextColor(Color.parseColor("#999999"));
        tipsView.setTextSize(11);
        tipsView.setLineSpacing(dp18, 0);
        tipsView.setPadding(dp30, dp9, dp30, 0);
        // The ${APP_NAME} placeholder is replaced with the app's name before the text is set.
        tipsView.setText(("注：请到设置-应用管理-${APP_NAME}中开启“创建桌面快捷方式”权限。" +
                "部分手机因自身系统限制，无法使用该功能。").replace("${APP_NAME}", AppInfo.getAppName(this)));
        root.addView(tipsView);

        int dp40 = DisplayUtil.dpToPx(this, 40);
        int dp13 = DisplayUtil.dpToPx(this, 13);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(dp40);
        // Setting two gradient colors needs Jelly Bean or later. Older releases fall back to the
        // solid end color of the gradient.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            gradientDrawable.setColors(new int[]{Color.parseColor("#4CB8FF"), Color.parseColor("#298DFE")});
        } else {
            gradientDrawable.setColor(Color.parseColor("#298DFE"));
        }

        Button button = new Button(this);
        button.setBackgroundDrawable(gradientDrawable);
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(buttonLayoutParam);
        // Setting margins after setLayoutParams still takes effect, because the button holds this
        // same params object.
        buttonLayoutParam.setMargins(dp30, dp13, dp30, 0);
        button.setGravity(Gravity.CENTER);
        button.setText("添加到桌面");
        button.setOnClickListener(this);
        button.setTextSize(15);
        // Must match case 4 in onClick. The close image uses 3.
        button.setId(4);
        button.setTextColor(Color.WHITE);
        root.addView(button);

        ImageView closeImage = new ImageView(this);
        int dp31 = DisplayUtil.dpToPx(this, 31);
        LinearLayout.LayoutParams closeImageLayoutParam = new LinearLayout.LayoutParams(dp31, dp31);
        closeImageLayoutParam.setMargins(0, dp18, 0, 0);
        closeImage.setLayoutParams(closeImageLayoutParam);
        Bitmap originalCloseBm = BitmapUtil.decodeBytes(AssetReader.readAsset(this, "ic_close_pop.png"), null);
        // Scales the asset so its width equals 31dp in pixels. For example, a 62px-wide bitmap
        // with dp31 of 93px gives a scale of 1.5.
        float scale = dp31 / (float) originalCloseBm.getWidth();
        Bitmap scaledCloseBm = BitmapUtil.scaleBitmap(originalCloseBm, scale);
        closeImage.setImageDrawable(new BitmapDrawable(getResources(), scaledCloseBm));
        closeImage.setId(3);
        closeImage.setOnClickListener(this);

        layout.addView(root);
        // The close image is added to the outer layout below the card, so it sits outside the
        // white card.
        layout.addView(closeImage);
    }

    @Override
    public void onClick(View v) {
        StatEvent statEvent = null;
        // A view with any other id logs no event and does nothing.
        switch (v.getId()) {
            case 3:
                finish();
                statEvent = new StatEvent(this, 48);
                break;

            case 4:
                ShortCutUtil.installShortCut(this);
                // Only the add path sets RESULT_OK. Closing leaves the default result.
                setResult(RESULT_OK);
                finish();
                statEvent = new StatEvent(this, 47);
                break;

        }

        if (statEvent != null) {
            // The event is queued after finish() because finish does not end this method.
            LogManager.enqueue(this, statEvent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildPopupView();
    }
}
