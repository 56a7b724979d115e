/*
 * Loads image bytes for a URL on one background HandlerThread and keeps a copy in internal
 * storage, in a file named by the MD5 hex of the URL, so later loads read the file instead of
 * downloading again. Callers use loadImage on the singleton, which starts the thread if needed,
 * waits until onLooperPrepared has created the worker handler, and then sends it a message. The
 * worker decodes a Drawable and posts the result back through the caller's handler, either into an
 * ImageView or to an ImageCallback. The static helpers use the same URL-to-file naming and do not
 * need the thread.
 */
package cn.cydatix.online.smsapi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Keep;
import android.widget.ImageView;

import cn.cydatix.online.util.FileUtils;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.File;

@Keep
public class ImageLoader extends HandlerThread {
  private static final String TAG = "ImageLoader";
  private static final int MESSAGE_LOAD_IMAGE_DIRECTLY = 5;
  private static final int MESSAGE_LOAD_IMAGE_BY_LISTENER = 6;
  private static ImageLoader sImageLoader;
  /**
   * Assigned on the worker thread in onLooperPrepared and polled by loadImage callers; volatile so
   * they see the assignment.
   */
  private volatile Handler mHandler;

  private ImageLoader() {
    super(TAG);
  }

  /**
   * Runs on the calling thread. Any exception from the download or the write gives false instead
   * of propagating.
   */
  public static boolean cacheImageSync(Context context, String url) {
    boolean result;
    try {
      byte[] data = HttpUtil2.getBytes(url);
      result = FileUtils.writeInternalFile(context, Md5Util.md5Hex(url), data);
    } catch (Exception ie) {
      result = false;
    }
    return result;
  }

  public static boolean cacheImageWithBytesSync(Context context, byte[] byteArray, String url) {
    return FileUtils.writeInternalFile(context, Md5Util.md5Hex(url), byteArray);
  }

  public static File getCachedImageAbsolutePath(Context context, String url) {
    return FileUtils.getInternalFile(context, Md5Util.md5Hex(url));
  }

  public static ImageLoader getInstance() {
    if (sImageLoader == null) {
      sImageLoader = new ImageLoader();
    }
    return sImageLoader;
  }

  /**
   * Runs on the worker thread. A cache miss downloads the bytes and writes them to the file, so
   * the next load of the same URL reads from storage. The view is updated only if its tag is still
   * a String equal to this URL, so a view that was reused for another URL keeps its newer image.
   * Exceptions are swallowed and leave the view unchanged.
   */
  private void handleLoadImage(final Context context, final ImageView view, final String url,
      Handler mHandler) {
    try {
      final byte[] data;
      if (isImageCached(context, url)) {
        data = FileUtils.readInternalFile(context, Md5Util.md5Hex(url));
      } else {
        data = HttpUtil2.getBytes(url);
        FileUtils.writeInternalFile(context, Md5Util.md5Hex(url), data);
      }
      final Drawable drawable = Drawable.createFromStream(
          new ByteArrayInputStream(data), null);
      mHandler.post(new Runnable() {
        @Override public void run() {
          if (view.getTag() != null) {
            if (view.getTag() instanceof String) {
              String tag = (String) view.getTag();
              if (url.equals(tag)) {
                view.setImageDrawable(drawable);
              }
            }
          }
        }
      });
    } catch (Exception ignore) {
    }
  }

  /**
   * Same cache-or-download path as the ImageView variant, but without a tag check; on any
   * exception the callback is never called.
   */
  private void handleLoadImage(final Context context, final ImageCallback callback,
      final String url, Handler mHandler) {
    try {
      final byte[] data;
      if (isImageCached(context, url)) {
        data = FileUtils.readInternalFile(context, Md5Util.md5Hex(url));
      } else {
        data = HttpUtil2.getBytes(url);
        FileUtils.writeInternalFile(context, Md5Util.md5Hex(url), data);
      }
      final Drawable drawable =
          Drawable.createFromStream(new ByteArrayInputStream(data), null);
      mHandler.post(new Runnable() {
        @Override public void run() {
          callback.onImageLoaded(drawable, url);
        }
      });
    } catch (Exception ignore) {
    }
  }

  public static boolean isImageCached(Context context, String url) {
    return FileUtils.internalFileExists(context, Md5Util.md5Hex(url));
  }

  /**
   * start() returns before onLooperPrepared has run, so this blocks the caller and checks every
   * 200 ms until the worker handler exists. The mHandler parameter is the caller's handler that
   * receives the result, not the worker field.
   */
  public void loadImage(Context context, ImageView view, String url, Handler mHandler) {
    if (!isAlive()) {
      start();
      getLooper();
    }
    while (this.mHandler == null) {
      try {
        sleep(200);
      } catch (InterruptedException e) {
      }
    }
    Object[] params = { context, view, url, mHandler };
    this.mHandler.obtainMessage(MESSAGE_LOAD_IMAGE_DIRECTLY, params).sendToTarget();
  }

  public void loadImage(Context context, ImageCallback callback, String url, Handler mHandler) {
    if (!isAlive()) {
      start();
      getLooper();
    }
    while (this.mHandler == null) {
      try {
        sleep(200);
      } catch (InterruptedException e) {
      }
    }
    Object[] params = { context, callback, url, mHandler };
    this.mHandler.obtainMessage(MESSAGE_LOAD_IMAGE_BY_LISTENER, params).sendToTarget();
  }

  @Override public void onLooperPrepared() {
    super.onLooperPrepared();
    // Built on this thread's looper, so loads run one message at a time. Params arrive as an
    // Object array ordered context, target, URL, caller handler, matching loadImage.
    mHandler = new Handler() {
      @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MESSAGE_LOAD_IMAGE_DIRECTLY) {
          Object[] params = (Object[]) msg.obj;
          Context context = (Context) params[0];
          ImageView view = (ImageView) params[1];
          String url = (String) params[2];
          Handler mainHandler = (Handler) params[3];
          handleLoadImage(context, view, url, mainHandler);
        } else if (msg.what == MESSAGE_LOAD_IMAGE_BY_LISTENER) {
          Object[] params = (Object[]) msg.obj;
          Context context = (Context) params[0];
          ImageCallback callback = (ImageCallback) params[1];
          String url = (String) params[2];
          Handler mainHandler = (Handler) params[3];
          handleLoadImage(context, callback, url, mainHandler);
        }
      }
    };
  }

  public interface ImageCallback {
    void onImageLoaded(Drawable drawable, String url);
  }
}
