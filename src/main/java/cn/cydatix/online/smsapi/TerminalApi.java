/*
 * Supplies process-wide instances of the menu action processor, the card data manager and the port
 * data manager. On the first call each getter asks HotPatch whether a newer version exists and, if
 * so, loads a replacement class and builds it with its no-argument constructor; a null class or
 * any failure falls back to the built-in implementation. The result is cached in a volatile field
 * under double-checked locking, so later calls never ask HotPatch again.
 */
package cn.cydatix.online.smsapi;

import android.content.Context;
import android.support.annotation.Keep;

import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.SmsCardDataManager;
import cn.cydatix.online.smsapi.interfaces.SmsPortDataManager;
import cn.cydatix.online.smsapi.parse.CardDataProvider;
import cn.cydatix.online.smsapi.parse.MenuActionProcessor;
import cn.cydatix.online.smsapi.parse.PortDataManagerImpl;

/**
 * 类名称	： 　　TerminalApi<br>
 * 功能描述	： 　　终端接口<br>
 */

@Keep
public class TerminalApi {

    private static volatile ActionProcessor sActionProcessor;
    private static volatile SmsCardDataManager sCardDataManager;
    private static volatile SmsPortDataManager sPortDataManager;

    /**
     * 获取灵动菜单动作处理器
     *
     * @return 灵动菜单动作处理器
     */
    public static ActionProcessor getActionProcessor(Context context) {
        // The finally block runs whether loading succeeded, gave null or threw, so the field is
        // non-null when the lock is released. A loaded class that does not implement
        // ActionProcessor fails the cast, which the empty catch absorbs, and the default is used.
        if (null == sActionProcessor) {
            synchronized (ActionProcessor.class) {
                if (null == sActionProcessor) {
                    try {
                        if (HotPatch.getInstance(context).hasNewVersion(context)) {
                            Class<?> clazz = HotPatch.getInstance(context).loadHotClass(MenuActionProcessor.class);
                            if (clazz != null) sActionProcessor = (ActionProcessor) clazz.newInstance();
                        }
                    } catch (Exception e) {
                    } finally {
                        // 未能加载时使用默认实现
                        if (null == sActionProcessor) sActionProcessor = new MenuActionProcessor();
                    }
                }
            }
        }
        return sActionProcessor;
    }


    /**
     * 功能简述　　#创建灵动短信管理器接口<br>
     * 功能详述　　#创建灵动短信管理器接口<br>
     * 参数说明
     *
     * @return 灵动短信管理器接口
     */
    public static SmsCardDataManager getCardDataManager(Context context) {
        if (null == sCardDataManager) {
            synchronized (SmsCardDataManager.class) {
                if (null == sCardDataManager) {
                    try {
                        // Same pattern as getActionProcessor; the context is used only here, on
                        // the first call.
                        if (HotPatch.getInstance(context).hasNewVersion(context)) {
                            Class<?> clazz = HotPatch.getInstance(context).loadHotClass(CardDataProvider.class);
                            if (clazz != null) sCardDataManager = (SmsCardDataManager) clazz.newInstance();
                        }
                    } catch (Exception e) {
                    } finally {
                        // 未能加载时使用默认实现
                        if (null == sCardDataManager) sCardDataManager = new CardDataProvider();
                    }
                }
            }
        }
        return sCardDataManager;
    }


    /**
     * 功能简述　　#创建端口管理器接口
     * 功能详述　　#创建端口管理器接口
     *
     * @return 端口管理器接口
     */
    public static SmsPortDataManager getPortDataManager(Context context) {
        if (null == sPortDataManager) {
            synchronized (SmsPortDataManager.class) {
                if (null == sPortDataManager) {
                    try {
                        // Once this field is set, a hot patch that arrives later takes effect only
                        // in a new process, where the field starts empty again.
                        if (HotPatch.getInstance(context).hasNewVersion(context)) {
                            Class<?> clazz = HotPatch.getInstance(context).loadHotClass(PortDataManagerImpl.class);
                            if (clazz != null) sPortDataManager = (SmsPortDataManager) clazz.newInstance();
                        }
                    } catch (Exception e) {
                    } finally {
                        // 未能加载时使用默认实现
                        if (null == sPortDataManager) sPortDataManager = new PortDataManagerImpl();
                    }
                }
            }
        }
        return sPortDataManager;
    }
}
