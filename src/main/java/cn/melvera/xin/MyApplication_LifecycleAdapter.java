/*
 * Forwards lifecycle events to MyApplication. ON_START calls onAppForeground, ON_STOP calls
 * onAppBackground, and the onAny pass and all other events do nothing. When a MethodCallsLogger is
 * given, each call runs only if approveCall accepts that method name.
 */
package cn.melvera.xin;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class MyApplication_LifecycleAdapter implements GeneratedAdapter {
  final MyApplication application;

  MyApplication_LifecycleAdapter(MyApplication application) {
    this.application = application;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onAppForeground", 1)) {
        application.onAppForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onAppBackground", 1)) {
        application.onAppBackground();
      }
      return;
    }
  }
}
