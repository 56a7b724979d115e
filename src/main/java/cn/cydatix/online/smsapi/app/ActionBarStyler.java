package cn.cydatix.online.smsapi.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.DisplayUtil;

class ActionBarStyler {

    private static int getActionBarBgColor(Context context) {
        int color = getMetaDataInt(context, "cn.cydatix.online.smsapi.ACTIONBAR_STYLE_BG_COLOR");
        if (color == -1 && !hasMetaData(context, "cn.cydatix.online.smsapi.ACTIONBAR_STYLE_BG_COLOR")) {
            color = Color.parseColor("#378FFF");
        }
        return color;
    }

    private static int getTitleGravity(Context context) {
        if ("left".equals(getMetaDataString(context, "cn.cydatix.online.smsapi.ACTIONBAR_STYLE_TITLE_GRAVITY"))) {
            return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        return Gravity.CENTER;
    }

    private static int getTitleColor(Context context) {
        int color = getMetaDataInt(context, "cn.cydatix.online.smsapi.ACTIONBAR_STYLE_TITLE_COLOR");
        if (color == -1) {
            color = Color.parseColor("#FFFFFF");
        }
        return color;
    }

    private static int getTitleSize(Context context) {
        int size = getMetaDataInt(context, "cn.cydatix.online.smsapi.ACTIONBAR_STYLE_TITLE_SIZE");
        if (size == -1) {
            size = 18;
        }
        return size;
    }

    private static int getSubtitleColor(Context context) {
        int color = getMetaDataInt(context, "cn.cydatix.online.smsapi.ACTIONBAR_STYLE_SUBTITLE_COLOR");
        if (color == -1) {
            color = Color.parseColor("#FFFFFF");
        }
        return color;
    }

    private static int getSubtitleSize(Context context) {
        int size = getMetaDataInt(context, "cn.cydatix.online.smsapi.ACTIONBAR_STYLE_SUBTITLE_SIZE");
        if (size == -1) {
            size = 14;
        }
        return size;
    }

    private static int getStatusBarColor(Context context) {
        int color = getMetaDataInt(context, "cn.cydatix.online.smsapi.STATUSBAR_COLOR");
        if (color == -1 && !hasMetaData(context, "cn.cydatix.online.smsapi.STATUSBAR_COLOR")) {
            color = Color.parseColor("#378FFF");
        }
        return color;
    }

    private static String getMetaDataString(Context context, String key) {
        String ret = null;
        try {
            PackageManager manager = context.getPackageManager();
            ActivityInfo info = manager.getActivityInfo(((Activity) context).getComponentName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                if (info.metaData.containsKey(key)) {
                    ret = info.metaData.getString(key);
                }
            }
        } catch (Exception e) {
            // ignore, null means the item is not set
        }
        return ret;
    }

    private static int getMetaDataInt(Context context, String key) {
        int ret = -1;
        try {
            PackageManager manager = context.getPackageManager();
            ActivityInfo info = manager.getActivityInfo(((Activity) context).getComponentName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                if (info.metaData.containsKey(key)) {
                    ret = info.metaData.getInt(key);
                }
            }
        } catch (Exception e) {
            // ignore, -1 means the item is not set (or is opaque white: see hasMetaData) and callers use their default value
        }
        return ret;
    }

    private static boolean hasMetaData(Context context, String key) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), PackageManager.GET_META_DATA);
            return info != null && info.metaData != null && info.metaData.containsKey(key);
        } catch (Exception e) {
            return false;
        }
    }

    protected static void setActionBarElevation(AppCompatActivity act, float elevation) {
        act.getSupportActionBar().setElevation(elevation);
    }

    protected static void setupStatusBar(AppCompatActivity act, ViewGroup root) {
        int statusColor = getStatusBarColor(act);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            act.getWindow().setStatusBarColor(statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentFrame = (ViewGroup) act.getWindow().getDecorView();
            View statusBarTint = new View(act);
            int statusBarHeight = 0;
            int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = act.getResources().getDimensionPixelSize(resourceId);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            params.gravity = Gravity.TOP;
            statusBarTint.setLayoutParams(params);
            statusBarTint.setBackgroundColor(statusColor);
            contentFrame.addView(statusBarTint);

            root.setFitsSystemWindows(true);
        }
    }

    protected static void setActionBarTitle(AppCompatActivity act, String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        ActionBar bar = act.getSupportActionBar();
        View view = bar.getCustomView();
        if (view != null) {
            TextView titleView = (TextView) view.findViewWithTag("title");
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    protected static void initActionBar(AppCompatActivity act, boolean homeAsUp) {
        ActionBar bar = act.getSupportActionBar();
        if (bar == null) {
            return;
        }

        int bgColor = getActionBarBgColor(act);
        int titleGravity = getTitleGravity(act);
        int titleColor = getTitleColor(act);
        int titleSize = getTitleSize(act);
        int subTitleColor = getSubtitleColor(act);
        int subTitleSize = getSubtitleSize(act);

        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (homeAsUp) {
            byte[] backImage = AssetReader.readAsset(act, "ic_back_96.png");
            Bitmap backBitmap = BitmapUtil.decodeBitmap(backImage, null);
            float scale = DisplayUtil.dpToPx(act, 16) / (float) backBitmap.getHeight();
            Bitmap scaledBackBitmap = BitmapUtil.scaleBitmap(backBitmap, scale);
            bar.setHomeAsUpIndicator(new BitmapDrawable(act.getResources(), scaledBackBitmap));
        }
        bar.setBackgroundDrawable(new ColorDrawable(bgColor));

        LinearLayout linearLayout = new LinearLayout(act);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(titleGravity);

        TextView titleView = new TextView(act);
        titleView.setTag("title");
        titleView.setTextSize(titleSize);
        titleView.setTextColor(titleColor);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setVisibility(View.GONE);
        linearLayout.addView(titleView);

        TextView subTitleView = new TextView(act);
        subTitleView.setTag("subtitle");
        subTitleView.setTextSize(subTitleSize);
        subTitleView.setTextColor(subTitleColor);
        subTitleView.setSingleLine(true);
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        subTitleView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subTitleView.setVisibility(View.GONE);
        linearLayout.addView(subTitleView);

        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        // add the custom view display flag
        bar.setDisplayOptions(bar.getDisplayOptions() | 0x10);
        bar.setCustomView(linearLayout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, titleGravity));
    }
}
