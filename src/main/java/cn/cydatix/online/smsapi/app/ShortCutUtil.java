package cn.cydatix.online.smsapi.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;

import java.io.File;
import java.util.List;

/**
 * Shortcut helpers: pinned shortcuts via ShortcutManager from API 26, the launcher
 * INSTALL_SHORTCUT broadcast below that, and a lookup in the launcher's favorites table.
 */
public class ShortCutUtil {
    /**
     * Returns "" when no home activity resolves, or when it resolves to the framework package
     * "android", as happens when no default home is chosen.
     */
    private static String getHomeLauncherPackage(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if ((resolveInfo == null) || (resolveInfo.activityInfo == null)) {
            return "";
        }
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return "";
        } else {
            return resolveInfo.activityInfo.packageName;
        }
    }

    /**
     * Scans every installed package's providers and returns the first authority guarded by this
     * read or write permission whose name contains a launcher settings fragment. Returns "" for an
     * empty permission, a null package list or any exception.
     */
    private static String findLauncherAuthority(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packageInfoList == null) {
                return "";
            }
            for (PackageInfo packageInfo : packageInfoList) {
                ProviderInfo[] providerInfo = packageInfo.providers;
                if (null != providerInfo) {
                    for (ProviderInfo provider : providerInfo) {
                        if ((permission.equals(provider.readPermission) || permission.equals(provider.writePermission))) {
                            String authority = provider.authority;
                            if ((!TextUtils.isEmpty(authority))
                                    && ((authority.contains(".launcher.settings"))
                                    || (authority.contains(".twlauncher.settings"))
                                    || (authority.contains(".launcher2.settings")))) {
                                return authority;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Cached after the first lookup. getFavoritesUri never returns empty, so the scan runs once
     * per process.
     */
    private static String favoritesUri;

    private static String getFavoritesUri(Context context) {
        // Despite its name, this holds a provider authority, not a permission.
        String permission;
        {
            String READ_SETTTINGS = "com.android.launcher.permission.READ_SETTINGS";
            permission = findLauncherAuthority(context, READ_SETTTINGS);
            // Falls back to the home launcher's own permission. With no home package this becomes
            // ".permission.READ_SETTINGS", which then usually matches nothing.
            if (permission == null || permission.trim().equals("")) {
                String homePackage = getHomeLauncherPackage(context);
                permission = findLauncherAuthority(context, homePackage + ".permission.READ_SETTINGS");
            }
        }
        if (TextUtils.isEmpty(permission)) {
            if (Build.VERSION.SDK_INT < 8) {
                permission = "com.android.launcher.settings";
            } else if (Build.VERSION.SDK_INT < 19) {
                permission = "com.android.launcher2.settings";
            } else {
                permission = "com.android.launcher3.settings";
            }
        }
        return "content://" + permission + "/favorites?notify=true";
    }

    /**
     * From API 26 this only asks ShortcutManager. Below that, this process must hold
     * INSTALL_SHORTCUT and at least one receiver of the install action must need no permission or
     * exactly that one.
     */
    private static boolean canAddShortCut(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager =
                    context.getSystemService(ShortcutManager.class);
            return shortcutManager.isRequestPinShortcutSupported();
        }
        int perm = context
                .checkPermission(
                        "com.android.launcher.permission.INSTALL_SHORTCUT",
                        android.os.Process.myPid(), android.os.Process.myUid());
        if (perm != PackageManager.PERMISSION_GRANTED) {// 检查是否有安装桌面快捷方式权限
            return false;
        }

        boolean result = false;
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo resolveInfo : receivers) {
            String permission = resolveInfo.activityInfo.permission;
            if (TextUtils.isEmpty(permission)) {
                result = true;
                break;
            }
            if (permission.equals("com.android.launcher.permission.INSTALL_SHORTCUT")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sends the legacy broadcast without checking canAddShortCut. A shortCutSrc of zero or less
     * names the icon by string as "<package>:drawable/ic_shortcut".
     */
    public static void installShortCut(Context context, int shortCutSrc) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent shortcutIntent = new Intent();
        shortcutIntent.setComponent(new ComponentName(context.getPackageName(),
                "cn.cydatix.online.smsapi.app.ConversationActivity"));
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("android.intent.extra.shortcut.NAME", "智能短信");
        // Asks the launcher not to add a second copy with the same name.
        intent.putExtra("duplicate", false);

        Intent.ShortcutIconResource iconResource;
        if (shortCutSrc <= 0) {
            iconResource = new Intent.ShortcutIconResource();
            iconResource.packageName = context.getPackageName();
            iconResource.resourceName = context.getPackageName() + ":drawable" + File.separator + "ic_shortcut";
        } else {
            iconResource = Intent.ShortcutIconResource
                    .fromContext(context, shortCutSrc);
        }
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
        intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        context.sendBroadcast(intent);
    }

    public static final String KEY_SHORTCUT = "isShortCut";

    /**
     * Returns false when pinning is unsupported. Otherwise it returns whatever requestPinShortcut
     * reports. The launcher's answer arrives later at ShortCutResultReceiver.
     */
    public static boolean installShortCut(Context context) {
        if (canAddShortCut(context)) {
            Intent shortcutIntent = new Intent();
            shortcutIntent.setComponent(new ComponentName(context.getPackageName(),
                    "cn.cydatix.online.smsapi.app.ConversationActivity"));
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            // Marks activity launches that come from this shortcut.
            shortcutIntent.putExtra(KEY_SHORTCUT, true);

            IconCompat icon = IconCompat.createWithBitmap(BitmapUtil.decodeBitmap(
                    AssetReader.readAsset(context, "ic_shortcut.png"), null));

            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across calls.
            return requestPinShortcut(context, new ShortcutInfoCompat.Builder(context, "smart_sms").setIcon(icon).setShortLabel("智能短信").setIntent(shortcutIntent).build(), PendingIntent.getBroadcast(context, 0, new Intent(context, ShortCutResultReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        } else {
            return false;
        }
    }

    /**
     * True only when the launcher favorites table has a row whose title equals the given one
     * exactly. A null context, an empty title, a query exception or an empty cursor all give
     * false.
     */
    public static boolean isShortCutExist(Context context, String title) {
        if (context == null || TextUtils.isEmpty(title)) {
            return false;
        }

        if (TextUtils.isEmpty(favoritesUri)) {
            favoritesUri = getFavoritesUri(context);
        }
        final ContentResolver resolver = context.getContentResolver();
        if (TextUtils.isEmpty(favoritesUri)) {
            return false;
        }

        final String AUTHORITY = favoritesUri;
        final Uri CONTENT_URI = Uri.parse(AUTHORITY);
        final String[] projection = new String[]{
                "title", "iconResource"
        };
        final String selection = "title=?";
        final String[] selectionArgs = new String[]{
                title
        };

        boolean result = false;
        try {
            Cursor c = resolver.query(CONTENT_URI, projection, selection,
                    selectionArgs, null);
            if (c != null && c.getCount() > 0) {
                result = true;
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Below API 26, true means only that the broadcast was sent, not that a shortcut was added.
     */
    public static boolean requestPinShortcut(Context context, ShortcutInfoCompat info, IntentSender callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            return shortcutManager.requestPinShortcut(info.toShortcutInfo(), callback);
        } else {
            if (!canAddShortCut(context)) {
                return false;
            }

            return ShortcutManagerCompat.requestPinShortcut(context, info, callback);
        }
    }
}
