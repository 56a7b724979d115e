/*
 * Classifies SMS messages as fraud risks and stores the risky ones in SmsDatabase, either one
 * message at a time or as a batch. The single-message paths test in a fixed order: an already
 * stored risk record wins, then a user-claimed (blocked) match gives 4, then the keyword matcher
 * gives 2 or 6, and only then are URLs checked, giving 3 when the URL check fails. The
 * asynchronous methods do their work through ThreadUtil.runOnWorkThread and hand results to
 * ThreadUtil.runOnUIThread. A section scan shares the static isWorking flag, the registered
 * listeners and a preference that holds the start time for the next scan.
 */
package cn.com.drateria.autoidfy;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;

import cn.com.drateria.autoidfy.txtidfy.TxtIdentifyApi;
import cn.com.drateria.autoidfy.txtidfy.keyword.UnavailableException;
import cn.com.drateria.autoidfy.urlidfy.UrlIdentifyApi;
import cn.com.drateria.base.database.SmsDatabase;
import cn.com.drateria.base.entity.Message;
import cn.com.drateria.base.utils.SmsUtil;
import cn.com.drateria.base.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 电信诈骗短信安全识别百宝箱
 *
 */

@Keep
public class FraudIdentiApi {

    /**
     * Preference key for the start time of the next section scan; it holds the date of the first
     * message of the last successful scan, and -1 is read when it is absent.
     */
    private static final String PREF_SDK_SAFE_LAST_IDENTIFY_TIME = "sdk_safe_last_identify_time";
    /**
     * Listeners told about each section scan result; the copy-on-write list lets the loop in
     * fraudIdentiBySection iterate a snapshot while listeners are registered or removed.
     */
    private static final List<FraudIdentiCallback<List<Message>>> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Set by startIdenti and cleared when the section scan callback finishes, or earlier when a
     * batch fails.
     */
    private static boolean isWorking = false;

    /**
     * 诈骗短信异步识别接口，会将包含风险的短信存储至数据库中
     *
     * @param context 上下文
     * @param message 待识别短信对象
     * @param callback 处理结果回调
     */
    public static void fraudIdenti(final Context context, final Message message, final FraudIdentiCallback<Integer> callback) {
        // Delegates with saving enabled, so a risky result is written to the database.
        fraudIdenti(context, message.getAddress(), message.getContent(), message.getThreadId(), message.getDate(), true, callback);
    }

    /**
     *
     * @param context 上下文
     * @param message 待识别短信对象
     * @param needSave 识别完成是否需要保存到数据库        true——需要保存
     * @param callback 处理结果回调
     */
    public static void fraudIdenti(final Context context, final Message message, final boolean needSave, final FraudIdentiCallback<Integer> callback) {
        fraudIdenti(context, message.getAddress(), message.getContent(), message.getThreadId(), message.getDate(), needSave, callback);
    }

    /**
     * 诈骗短信异步识别接口，会将包含风险的短信存储至数据库中
     *
     * @param context 上下文
     * @param address 短信发送地址
     * @param body 短信文本内容
     * @param threadId 短信所在会话id
     * @param date 短信时间（字符串类型）
     * @param callback 处理结果回调     <p>
     *                                      0  -------- 不属于以下风险      <p>
     *                                      2  -------- 包含关键字          <p>
     *                                      3  -------- URL非安全          <p>
     *                                      4  -------- 用户已认领          <p>
     *                                      6  -------- 包含二级关键字       <p>
     */
    public static void fraudIdenti(final Context context, final String address, final String body, final int threadId,
                                   final String date, final FraudIdentiCallback<Integer> callback) {

        fraudIdenti(context, address, body, threadId, date, true, callback);
    }

    /**
     * 诈骗短信异步识别接口     <p>
     * @param context 上下文
     * @param address 短信发送地址
     * @param body 短信文本内容
     * @param threadId 短信所在会话id
     * @param date 短信时间（字符串类型）
     * @param isSave 是否保存到fraudDB, true——需要保存到数据库
     * @param callback 处理结果回调     <p>
     *                                      0  -------- 不属于以下风险      <p>
     *                                      2  -------- 包含关键字          <p>
     *                                      3  -------- URL非安全          <p>
     *                                      4  -------- 用户已认领          <p>
     *                                      6  -------- 包含二级关键字       <p>
     */
    public static void fraudIdenti(final Context context, final String address, final String body, final int threadId, final String date,
                                   final boolean isSave, final FraudIdentiCallback<Integer> callback) {
        // All classification runs off the calling thread, so the callback is never invoked before
        // this method returns.
        ThreadUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message message = new Message();
                    message.setAddress(address);
                    message.setContent(body);
                    message.setThreadId(threadId);
                    message.setDate(date);

                    // This initial 3 never reaches the callback: every branch overwrites it with
                    // the stored type, 4, or the keyword matcher's result.
                    int result = 3;
                    // An existing risk record short-circuits everything, so repeating the call for
                    // the same body and date returns the stored safe type without matching again
                    // or saving again.
                    if (isFraudMessageExist(context, body, date)) {
                        // message is exist
                        result = SmsDatabase.getInstance(context).findByUniqueId(date, body).getmSafeType();
                    } else {
                        // 判断该短信是否已被标记为“正常”短信
                        if (isRecovery(context, address, body)) {
                            // message is had recovered
                            result = 4;
                            // A claimed message is marked through its op type, not its safe type.
                            message.setmOpType(result);
                            if (isSave) {
                                SmsDatabase.getInstance(context).saveMessage(message);
                            }
                        } else {
                            // 匹配关键字
                            result = TxtIdentifyApi.matchKeyWord(address, body);
                            // Keyword hits are saved without any URL check.
                            if (result == 2) {
                                message.setmSafeType(result);
                                if (isSave) {
                                    SmsDatabase.getInstance(context).saveMessage(message);
                                }
                            } else if (result == 6) {
                                message.setmSafeType(result);
                                if (isSave) {
                                    SmsDatabase.getInstance(context).saveMessage(message);
                                }
                            } else {
                                // URLs are checked only when the matcher found neither 2 nor 6;
                                // with no URLs, or URLs that pass, result keeps the matcher's
                                // value.
                                List<String> urls = UrlIdentifyApi.fetchURL(body);
                                if (urls != null && urls.size() > 0) {
                                    // A false return means the URLs were judged unsafe; this call
                                    // blocks the worker thread until it answers.
                                    if (!UrlIdentifyApi.identifyURLSync(context, body, address)) {
                                        message.setmSafeType(3);
                                        result = 3;
                                        if (isSave) {
                                            SmsDatabase.getInstance(context).saveMessage(message);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Effectively final copy needed by the inner runnable.
                    final int resultCode = result;
                    ThreadUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(resultCode);
                        }
                    });

                } catch (UnavailableException e) {
                    // On UnavailableException the callback gets 0, as fraudIdentiSync returns 0:
                    // callers show the message only in the callback.
                    e.printStackTrace();
                    ThreadUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(0);
                        }
                    });
                }
            }
        });
    }

    /**
     * 诈骗短信批量识别接口，识别出的风险短信存储至数据库中
     * @param context
     * @param messages  需批量识别的短信列表
     * @param callback 处理结果回调
     */
    public static void fraudIdentiBatch(final Context context, final List<Message> messages, final FraudIdentiCallback<List<Message>> callback) {
        ThreadUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Collects only risky messages (types 2, 6 and 3); this same list is what the
                // callback receives.
                final List<Message> toInsert = new ArrayList<>();
                try {
                    for (Message message : messages) {

                        // Matching runs before the claimed check, so an UnavailableException can
                        // end the whole batch even while a claimed message is being handled.
                        int result = TxtIdentifyApi.matchKeyWord(message.getAddress(), message.getContent());

                        // Claimed messages are saved at once with op type 4 and kept out of
                        // toInsert, so these saves remain even if a later message fails.
                        if (SmsDatabase.getInstance(context).existsBlocked(message.getAddress(), message.getContent())) {
                            message.setmOpType(4);
                            SmsDatabase.getInstance(context).saveMessage(message);
                        } else {
                            if (result == 2) {
                                message.setmSafeType(result);
                                toInsert.add(message);
                            } else if (result == 6) {
                                message.setmSafeType(6);
                                toInsert.add(message);
                            } else {
                                List<String> urls = UrlIdentifyApi.fetchURL(message.getContent());
                                if (urls == null || urls.size() <= 0) {
                                    // Safe messages only get type 0 on the passed-in objects; they
                                    // are not stored.
                                    message.setmSafeType(0);
                                } else {
                                    if (!UrlIdentifyApi.identifyURLSync(context, message.getContent(), message.getAddress())) {
                                        message.setmSafeType(3);
                                        toInsert.add(message);
                                    } else {
                                        message.setmSafeType(0);
                                    }
                                }
                            }
                        }
                    }

                    // One insert after the loop; an exception inside the loop skips it entirely.
                    if (toInsert.size() > 0) {
                        SmsDatabase.getInstance(context).insertMessages(toInsert);
                    }
                } catch (UnavailableException e) {
                    e.printStackTrace();
                    // Clearing the flag here is how the section scan callback learns not to
                    // advance the stored start time.
                    isWorking = false;
                }

                // This runs even after a failure, with the messages collected up to that point.
                // Those messages were not inserted, and a section scan then keeps its start time.
                ThreadUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(toInsert);
                    }
                });

            }
        });
    }

    /**
     *
     * @param context 上下文
     * @param threadId 会话id
     * @return 该会话中的诈骗短信个数
     */
    public static int getFraudMsgCountByThreadId(Context context, int threadId) {
        return SmsDatabase.getInstance(context).countByThreadId(threadId);
    }

    /**
     * 获取系统短信数据库通讯录中所有诈骗信息，并予以保存
     *
     * @param context
     */
    public static void fraudIdentiBySection(final Context context) {
        // The flag is set before messages are loaded, so isWorking() already reports true while
        // the caller's thread reads the system SMS store.
        startIdenti();

        final long lastIdentifyTime = getLastIdentifyTime(context);
        final List<Message> messages;

        // -1 means no section scan has completed yet, so the first scan covers the last three
        // months and later scans start from the stored time.
        if (-1L == lastIdentifyTime) {
            messages = SmsUtil.getLastThreeMonthMessages(context);
        } else {
            messages = SmsUtil.getAllMessageList(context, lastIdentifyTime);
        }

        fraudIdentiBatch(context, messages, new FraudIdentiCallback<List<Message>>() {
            @Override
            public void onResult(List<Message> result) {

                // A failed batch has cleared isWorking; its messages are scanned again next time.
                if (isWorking && messages.size() > 0) {
                    // Records the first message's date as the next start time; that date string
                    // must parse as a long, or Long.valueOf throws NumberFormatException.
                    setLastIdentifyTime(context, Long.valueOf(messages.get(0).getDate()));
                }

                // Every registered listener gets the same list of risky messages, while isWorking
                // is still true.
                for(FraudIdentiCallback<List<Message>> callback : callbacks) {
                    callback.onResult(result);
                }
                // Cleared only after the listeners have run.
                isWorking = false;
            }
        });
    }

    /**
     * 诈骗短信同步识别接口
     * @param context
     * @param id
     * @param threadId
     * @param address
     * @param body
     * @param type
     * @param date
     * @return  i  <p>
     *                  0  -------- 不属于以下风险      <p>
     *                  2  -------- 包含关键字          <p>
     *                  3  -------- URL非安全          <p>
     *                  4  -------- 用户已认领          <p>
     *                  6  -------- 包含二级关键字       <p>
     */
    public static int fraudIdentiSync(Context context, int id, int threadId, String address, String body, int type, String date) {
        Message message = new Message(id, threadId, body, address, 1, type, date);
        // This initial value is never returned: each path either returns earlier or overwrites i
        // with the matcher's result.
        int i = 3;
        try {
            // Same order of tests as the async method, but everything, including the URL check,
            // runs on the calling thread and risky results are always saved.
            if (SmsDatabase.getInstance(context).existsRiskByUniqueId(body, date)) {
                return SmsDatabase.getInstance(context).findByUniqueId(date, body).getmSafeType();
            } else if (SmsDatabase.getInstance(context).existsBlocked(address, body)) {
                message.setmOpType(4);

                SmsDatabase.getInstance(context).saveMessage(message);
                return 4;
            } else {
                i = TxtIdentifyApi.matchKeyWord(address, body);

                // For example, a keyword hit of 2 is saved here and then returned as 2 at the end
                // of this branch.
                if (i == 2) {
                    message.setmSafeType(2);

                    SmsDatabase.getInstance(context).saveMessage(message);
                } else if (i == 6) {
                    message.setmSafeType(6);
                    SmsDatabase.getInstance(context).saveMessage(message);
                } else {
                    List<String> urls = UrlIdentifyApi.fetchURL(message.getContent());
                    if (urls != null && urls.size() > 0) {
                        if (!UrlIdentifyApi.identifyURLSync(context, message.getContent(), message.getAddress())) {
                            message.setmSafeType(3);

                            SmsDatabase.getInstance(context).saveMessage(message);
                            return 3;
                        } else {

                            // The URLs passed, so the matcher's own result is returned unchanged.
                            return i;
                        }
                    } else {
                        return i;
                    }
                }
                return i;
            }
        } catch (UnavailableException e1) {
            // Here UnavailableException is reported as 0, as in the async version.
            return 0;
        }
    }

    /**
     * 获取所有风险短信的 最后一条 时间
     *
     * @param context
     * @return
     */
    public static long getLastFraudTime(final Context context) {
        return SmsDatabase.getInstance(context).getLatestRiskDate();
    }

    /**
     * 判断数据库中是否已存在此风险短信
     * @param context
     * @param body
     * @param date
     * @return
     */
    public static boolean isFraudMessageExist(Context context, String body, String date) {
        return SmsDatabase.getInstance(context).existsRiskByUniqueId(body, date);
    }

    /**
     * 用户是否已认领 风险短信
     * @param context
     * @param address
     * @param body
     * @return
     */
    public static boolean isRecovery(Context context, String address, String body) {
        // "Claimed" here means a match in SmsDatabase's blocked records, tested by address and
        // body.
        return SmsDatabase.getInstance(context).existsBlocked(address, body);
    }

    /**
     * 获取所有风险短信列表
     *
     * @param context
     * @return
     */
    public static List<Message> getFraudSmsList(Context context) {
        return SmsDatabase.getInstance(context).getRiskMessagesAsc();
    }

    /**
     * 获取所有风险短信列表 （降序排列）
     *
     * @param context
     * @return
     */
    public static List<Message> getFraudSmsListDesc(Context context) {
        return SmsDatabase.getInstance(context).getRiskMessagesDesc();
    }

    /**
     * 获取报案、误报或正常风险短信列表
     *
     * @param context
     * @return
     */
    public static List<Message> getReportRecoverySmsList(Context context) {
        return SmsDatabase.getInstance(context).getOpType4Or5Messages();
    }


    /** get/set 扫描更新开始时间 */
    private static long getLastIdentifyTime(Context context) {
        // Returns -1 when no scan time has been saved; fraudIdentiBySection tests for exactly that
        // value.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_SDK_SAFE_LAST_IDENTIFY_TIME, -1L);
    }

    private static void setLastIdentifyTime(Context context, long time) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_SDK_SAFE_LAST_IDENTIFY_TIME, time).apply();
    }

    /** 更新风险列表回调接口*/
    @Keep
    public  interface FraudIdentiCallback<T>{

        /**
         * Invoked in this file only through ThreadUtil.runOnUIThread.
         */
        void onResult(T t);

    }

    /** 是否正在更新*/
    public static boolean isWorking() {
        return isWorking;
    }

    /** 将更新状态置为true*/
    public static void startIdenti() {
        // Besides fraudIdentiBySection, any caller can set the flag; it then stays true until a
        // section scan callback clears it.
        isWorking = true;
    }


    /** 监听/解除监听更新状态*/
    public static void registCallBack(final FraudIdentiCallback<List<Message>> callback) {
        // The contains check keeps a listener from being added twice, which would notify it twice
        // per scan.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
    public static void unRegistCallBack(final FraudIdentiCallback<List<Message>> callback) {
        // Removing a listener that was never registered has no effect.
        callbacks.remove(callback);
    }


}
