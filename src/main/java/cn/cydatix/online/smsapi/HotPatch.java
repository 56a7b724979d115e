package cn.cydatix.online.smsapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.smsapi.core.PatchInfo;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.FileUtils;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.Md5Util;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotPatch implements DatabaseProvider {

  private static final String PREF_HOT_PATH_SUFFIX = "cn.cydatix.online.smsapi.pref_hot_path_suffix";
  private static volatile HotPatch instance;
  private PatchClassLoader loader;
  private File patchDir;
  private static File hotDir;
  private File assetsDir;

  private HotPatch(Context context) {
    if (Build.VERSION.SDK_INT >= 19) {
      CacheListenerRegistry.register(this);
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    long suffix = prefs.getLong(PREF_HOT_PATH_SUFFIX, -1);
    if (suffix > 0) {
      loadPatch(context, suffix);
    }
  }

  public static HotPatch getInstance(Context context) {
    if (instance == null) {
      synchronized (HotPatch.class) {
        if (instance == null) {
          hotDir = new File(context.getFilesDir(), "hot/");
          hotDir.mkdirs();
          instance = new HotPatch(context);
        }
      }
    }
    return instance;
  }

  private synchronized void loadPatch(Context context, long suffix) {
    patchDir = new File(hotDir, suffix + "/");
    assetsDir = new File(patchDir, "assets/");
    File dexFile = new File(patchDir, "sms-plus-dex.jar");
    File optimizedDir = new File(patchDir, "optimizedDirectory/");
    if (!optimizedDir.exists()) {
      optimizedDir.mkdirs();
    }
    File libDir = new File(patchDir, "librarySearchPath/");
    if (!libDir.exists()) {
      libDir.mkdirs();
    }
    loader = new PatchClassLoader(context, dexFile.getAbsolutePath(),
        optimizedDir.getAbsolutePath(), libDir.getAbsolutePath());
  }

  private boolean deleteRecursive(File fileOrDirectory) {
    if (fileOrDirectory.isDirectory()) {
      for (String child : fileOrDirectory.list()) {
        if (!deleteRecursive(new File(fileOrDirectory, child))) {
          return false;
        }
      }
    }
    return fileOrDirectory.delete();
  }

  private synchronized void switchPatch(Context context, long suffix) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putLong(PREF_HOT_PATH_SUFFIX, suffix).commit();
    if (patchDir != null) {
      deleteRecursive(patchDir);
      loadPatch(context, suffix);
    }
  }

  @Override
  public Priority getPriority() {
    return Priority.DEFAULT;
  }

  public synchronized <T> Class<T> loadHotClass(Class<T> clazz) {
    if (Build.VERSION.SDK_INT < 19) {
      return null;
    }
    Class<?> c = null;
    try {
      c = loader.loadClass(clazz.getName());
    } catch (Exception ignore) {
    }
    return (Class<T>) c;
  }

  public synchronized byte[] readAsset(String filename) {
    if (Build.VERSION.SDK_INT < 19) {
      return null;
    }
    InputStream is = null;
    ByteArrayOutputStream out = null;
    try {
      File file = new File(assetsDir, filename);
      is = new FileInputStream(file);
      out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int len;
      while ((len = is.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
      return out.toByteArray();
    } catch (Exception ignore) {
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (Exception ignore) {
      }
    }
    return null;
  }

  public synchronized boolean hasNewVersion(Context context) {
    try {
      Class<?> hotProductInfoClazz = getInstance(context).loadHotClass(PatchInfo.class);
      if (hotProductInfoClazz != null) {
        SdkInfo hotSdkInfo = (SdkInfo) hotProductInfoClazz.newInstance();
        SdkInfo localSdkInfo = new PatchInfo();
        if (hotSdkInfo.getVersionCode() > localSdkInfo.getVersionCode()) {
          return true;
        }
      }
    } catch (Exception ignore) {
    }
    return false;
  }

  @Override
  public void refresh(Context context) {
    requestUpdate(context);
  }

  public void requestUpdate(Context context) {
    Map<String, String> params = new HashMap<String, String>();
    String url = new String(ConfigConstants.updateUrl);
    params.put("Version_code", "" + SdkInfo.getInstance(context).getVersionCode());
    params.put("Zip_type", "" + SdkInfo.getInstance(context).getType());
    try {
      byte[] responseB = HttpUtil2.post(url, params, context);
      JSONObject response = new JSONObject(new String(responseB));
      int needUpdate = response.optInt("Need_update", 0);
      String md5 = response.optString("MD5", "");
      int updateVersion = response.optInt("UpdateVersion", -1);
      if (needUpdate == 1) {
        String downloadUrl = response.optString("Download_url", "");
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(md5)) {
          return;
        }
        File destZip = new File(hotDir, "1.zip");
        if (HttpUtil2.download(downloadUrl, destZip)) {
          long timeSuffix = System.currentTimeMillis();
          File destDir = new File(hotDir, timeSuffix + "/");
          destDir.mkdirs();
          if (md5.equals(Md5Util.fileMd5(destZip)) && FileUtils.unzipFile(destZip, destDir)) {
            switchPatch(context, timeSuffix);
            StatEvent statEvent = new StatEvent(context, 33);
            statEvent.setExt1("" + SdkInfo.getInstance(context).getVersionCode());
            statEvent.setExt2("" + updateVersion);
            LogManager.enqueue(context, statEvent);
          }
          destZip.delete();
        }
      }
    } catch (Exception ignore) {
    }
  }

  private static class PatchClassLoader extends DexClassLoader {
    private ClassLoader hostLoader;
    private List<String> hostPackages;

    private PatchClassLoader(Context context, String dexPath, String optimizedDirectory,
        String librarySearchPath) {
      super(dexPath, optimizedDirectory, librarySearchPath, ClassLoader.getSystemClassLoader());
      hostLoader = context.getClassLoader();
      hostPackages = defaultHostPackages();
    }

    // Packages and classes shared with the host; other cn.cydatix.online classes come from the patch
    private List<String> defaultHostPackages() {
      List<String> list = new ArrayList<String>();
      list.add("cn.cydatix.online.smsapi.entity");
      list.add("cn.cydatix.online.smsapi.interfaces");
      list.add("cn.cydatix.online.smsapi.safe");
      list.add("cn.cydatix.online.smsapi.NCardViewHelper");
      list.add("cn.cydatix.online.smsapi.TerminalApi");
      list.add("cn.cydatix.online.smsapi.SdkInfo");
      list.add("cn.cydatix.online.smsapi.HotPatch");
      return list;
    }

    private boolean isHostClass(String name) {
      if (name.startsWith("cn.cydatix.online")) {
        boolean isHostClass = false;
        for (String hostPkg : hostPackages) {
          if (name.startsWith(hostPkg)) {
            isHostClass = true;
          }
        }
        return isHostClass;
      } else {
        return true;
      }
    }

    @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
      if (isHostClass(name)) {
        return hostLoader.loadClass(name);
      } else {
        return super.findClass(name);
      }
    }
  }
}
