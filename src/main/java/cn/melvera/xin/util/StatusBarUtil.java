/*
 * Status bar and window helpers, plus app info getters. Dark icons are set by trying reflective
 * hooks in order, setMiuiDarkIcon then setMeizuDarkIcon, then falling back to
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on API 23 and up. A hook returns false when its hidden field or
 * method is absent, which moves the chain on. supportsDarkStatusBar and setTranslucentStatus run
 * these hooks too, so they also change the window.
 */
package cn.melvera.xin.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

public class StatusBarUtil {

  /**
   * 获取一个新的id(兼容低版本)
   *
   * @return view id
   */
  public static int newViewId() {
    // Below API 17 the id is the hash of a random UUID, which may be any int, including a negative
    // one.
    if (Build.VERSION.SDK_INT >= 17) {
      return View.generateViewId();
    } else {
      return UUID.randomUUID().hashCode();
    }
  }

  /**
   * Return codes of setDarkStatusBar, naming which mechanism applied the icon color; 0 means none
   * did.
   */
  private static final int IS_DEFAULT = 0;
  private static final int IS_MIUI = 1;
  private static final int IS_FLYME = 2;
  private static final int IS_ANDROID_M = 3;

  /**
   * 设置状态栏文字颜色是否暗色
   * Note, this will only work for MIUI, Flyme and Android 6 devices.
   *
   * @param activity Activity
   * @param darkIcon 是否黑色字体，如果false，则表示白色
   * @return 1:MIUI 2:Flyme 3:android6.0
   * <p>
   * if >0 成功
   * if <=0 失败
   */
  public static int setDarkStatusBar(Activity activity, boolean darkIcon) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // The first hook that succeeds decides the return value, so when setMiuiDarkIcon works, the
      // platform flag is not set here.
      if (setMiuiDarkIcon(activity.getWindow(), darkIcon)) {
        return IS_MIUI;
      }
      if (setMeizuDarkIcon(activity.getWindow(), darkIcon)) {
        return IS_FLYME;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        View decorView = activity.getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (darkIcon) {
          systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
          systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (systemUiVisibility != decorView.getSystemUiVisibility()) {
          decorView.setSystemUiVisibility(systemUiVisibility);
        }
        // IS_ANDROID_M is returned even when the flag was already in the requested state.
        return IS_ANDROID_M;
      }
    }
    return IS_DEFAULT;
  }

  /**
   * 获取 Activity
   */
  public static Activity getActivity(View view) {
    // Unwraps ContextWrapper layers until an Activity appears. It returns null when the chain ends
    // without one, as with an application context.
    Context context = view.getContext();
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }

  /**
   * 设置沉浸主题
   */
  public static void setTranslucentStatus(Window window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

      // The hooks are called with dark false, so when one succeeds the icons are light and the
      // translucent status flag is used.
      if (setMiuiDarkIcon(window, false) || setMeizuDarkIcon(window, false)) {
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // 6.0 m版本 和 全透明度状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
      }
    }
  }

  /**
   * 是否支持状态栏字体颜色变色
   */
  public static boolean supportsDarkStatusBar(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

      // The context must be an Activity, or the cast throws ClassCastException. A successful probe
      // sets dark icons on this window.
      Window window = ((Activity) context).getWindow();
      if (setMiuiDarkIcon(window, true) || setMeizuDarkIcon(window, true)) {
        return true;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return true;
      }
    }
    return false;
  }

  /**
   * 魅族 Flyme 设置状态栏字体颜色
   */
  public static boolean setMeizuDarkIcon(Window window, boolean dark) {
    if (window != null) {
      try {
        WindowManager.LayoutParams lp = window.getAttributes();
        // Reads the dark-icon bit from a hidden static field and sets or clears it in the hidden
        // per-window flags. Where these fields do not exist, getDeclaredField throws and false is
        // returned.
        Field darkFlag =
            WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);
        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);
        if (dark) {
          value |= bit;
        } else {
          value &= ~bit;
        }
        meizuFlags.setInt(lp, value);
        window.setAttributes(lp);
        return true;
      } catch (Exception e) {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * 获取状态栏高度
   */
  public static int getStatusBarHeight(Context context) {
    int resourceId = context.getResources()
        .getIdentifier("status_bar_height", "dimen", "android");
    // When the dimen is missing, getIdentifier returns 0 and getDimensionPixelSize throws
    // Resources.NotFoundException.
    return context.getResources().getDimensionPixelSize(resourceId);
  }

  /**
   * 根据 build.prop 判断是否为 MIUI
   */
  public static boolean isMiui() {
    // True when any of the three ro.miui properties exists; failure to read build.prop counts as
    // false.
    try {
      final BuildPropReader buildPropReader = BuildPropReader.open();
      return buildPropReader.getProperty("ro.miui.ui.version.code", null) != null
          || buildPropReader.getProperty("ro.miui.ui.version.name", null) != null
          || buildPropReader.getProperty("ro.miui.internal.storage", null) != null;
    } catch (final IOException e) {
      return false;
    }
  }

  /**
   * 小米 MIUI 设置状态栏字体颜色
   */
  public static boolean setMiuiDarkIcon(Window window, boolean darkIcon) {
    if (window != null) {
      Window mWindow = window;
      Class<? extends Window> clazz = mWindow.getClass();
      try {
        int darkModeFlag;
        // Looks up the dark-mode flag constant and the window's setExtraFlags method by
        // reflection; if either is missing, the method returns false.
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        darkModeFlag = field.getInt(layoutParams);
        Method extraFlagField =
            clazz.getMethod("setExtraFlags", int.class, int.class);
        if (darkIcon) {
          extraFlagField.invoke(mWindow, darkModeFlag, darkModeFlag);
        } else {
          extraFlagField.invoke(mWindow, 0, darkModeFlag);
        }
        // On API 23 and up this replaces all existing visibility flags, and a failure here does
        // not change the true result.
        try {
          if (Build.VERSION.SDK_INT >= 23) {
            if (darkIcon) {
              window.getDecorView().setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
              window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
          }
        } catch (Exception ignored) {
        }
      } catch (Exception e) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Each app info getter returns a fixed fallback, unknown or -1, when the package lookup fails.
   */
  public static String getAppName(Context context) {
    String appName = "unknown";
    try {
      appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    } catch (Exception ignored) {
    }
    return appName;
  }

  public static int getVersionCode(Context context) {
    int versionCode = -1;
    try {
      versionCode = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (Exception ignored) {
    }
    return versionCode;
  }

  public static String getVersionName(Context context) {
    String versionName = "unknown";
    try {
      versionName =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception ignored) {
    }
    return versionName;
  }
}
