/*
 * Connects the human check service in SmsHumanCheckApi to the local IdentifyDbHelper table.
 * humanCheck submits one message and, on a 200 Returncode, saves a row keyed by
 * Md5Util.toMessageId of the content, along with the returned check id. getHumanCheckResult later
 * finds that row by the same key, asks for its result and writes it back. getHumanCheckResultBatch
 * sends a string of check ids, which IdentifyDbHelper joins with "|", stores each returned result
 * and hands back the matching finished rows. A false success flag, a non-200 code or any exception
 * while parsing ends in listener.loadFail().
 */
package cn.cydatix.online.smsapi.cache;

import android.content.Context;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.entity.IdentifyInfo;
import cn.cydatix.online.smsapi.entity.SmsIdentifyResult;
import cn.cydatix.online.smsapi.interfaces.SmsHumanCheckManager;
import cn.cydatix.online.util.Md5Util;
import cn.com.drateria.humanidfy.ResultCallback;
import cn.com.drateria.humanidfy.SmsHumanCheckApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton with no fields; the constructor keeps nothing, so every method works from
 * the Context passed to it.
 */
public class HumanCheckManagerImpl implements SmsHumanCheckManager {

    private HumanCheckManagerImpl(Context context){
    }

    /**
     * volatile lets a thread that sees a non-null value here also see a fully built object, which
     * the double-checked lock in getInstance depends on.
     */
    private static volatile HumanCheckManagerImpl instance;

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both saw null from each building one.
     */
    public static HumanCheckManagerImpl getInstance(Context applicationContext){
        if (instance==null)
            synchronized (HumanCheckManagerImpl.class){
                if (instance==null)
                    instance = new HumanCheckManagerImpl(applicationContext);
            }
        return instance;
    }

    @Override
    public void getHumanCheckResult(final Context context, String indentifyIId, final ResultListener<SmsIdentifyResult> listener) {
        // humanCheck saves under Md5Util.toMessageId(smsContent), so this lookup only finds the
        // row when indentifyIId is that same message text.
        IdentifyInfo info = IdentifyDbHelper.getInstance(context).queryByMessageId(Md5Util.toMessageId(indentifyIId));
        // Without a check id there is nothing to ask the server about, so the listener fails at
        // once and no request is sent.
        if (info==null || TextUtils.isEmpty(info.getCheckId())){
            listener.loadFail();
            return;
        }
        // Final copies are needed because the anonymous callback below reads them after this
        // method has returned.
        final String checkid = info.getCheckId();
        final String msgid = indentifyIId;
        SmsHumanCheckApi.getHumanCheckResultAsync(context, checkid, new ResultCallback() {
            @Override
            public void loadResult(boolean success, Object result) {
                handleResult(success,(String) result);
            }

            public void handleResult(boolean success, String jsonStr) {
                try {
                    // Equivalent to testing success; a false flag skips parsing and goes straight
                    // to loadFail.
                    if (false!=success) {
                        JSONObject json = new JSONObject(jsonStr);
                        // optInt yields 0 when Returncode is missing or not a number, so such a
                        // reply fails like any non-200 code.
                        if (200 == json.optInt("Returncode")) {

                            SmsIdentifyResult result = new SmsIdentifyResult();
                            // Type 2 with result 3 marks a returned human check, which takes the
                            // row out of the result 2 set that batch polling asks about. Type,
                            // result and tip are written, and the check result from "Type" is
                            // stored against the check id.
                            result.setType(SmsIdentifyResult.IDENTIFY_TYPE_HUMAN);
                            result.setResult(SmsIdentifyResult.IDENTIFY_RESULT_HUMAN_DONE);
                            result.setTip(json.optString("Tips"));
                            // A reply without "Type" stores 0 as the check result.
                            result.setCheckResult(json.optInt("Type"));
                            result.setCheckId(checkid);

                            // updateIdentifyResult has no column for the check result, so the
                            // one-element list below also goes through updateCheckResults. Both
                            // writes set identify_time to now.
                            IdentifyDbHelper.getInstance(context).updateIdentifyResult(Md5Util.toMessageId(msgid), result.getType(), result.getResult(), result.getTip());
                            List<SmsIdentifyResult> checkResults = new ArrayList<SmsIdentifyResult>();
                            checkResults.add(result);
                            IdentifyDbHelper.getInstance(context).updateCheckResults(checkResults);
                            // The listener runs only after both writes, so reading the table from
                            // inside it already shows the new result.
                            listener.loadSuccess(result);
                        }else{
                            listener.loadFail();
                        }
                    }else{
                        listener.loadFail();
                    }
                } catch (Exception e) {
                    listener.loadFail();
                }
            }
        });
    }


    @Override
    public void getHumanCheckResultBatch(final Context context, String checkids, final ResultListener<List<IdentifyInfo>> listener) {
        // checkids is passed to the service exactly as the caller built it. This method does no
        // splitting or checking.
        SmsHumanCheckApi.checkBatckResultAsync(context, checkids, new ResultCallback() {
            @Override
            public void loadResult(boolean success, Object result) {
                handleResult(success,(String) result);
            }

            public void handleResult(boolean success, String jsonStr) {
                try {
                    if (false!=success) {
                        List<SmsIdentifyResult> identifyResults = new ArrayList<SmsIdentifyResult>();
                        JSONObject json = new JSONObject(jsonStr);
                        if (200 == json.optInt("Returncode")) {
                            // When CheckResult is absent, optJSONArray gives null and length()
                            // throws, which the catch turns into loadFail.
                            JSONArray jsonResults = json.optJSONArray("CheckResult");
                            for (int i = 0; i < jsonResults.length(); i++) {
                                JSONObject jsonResult = jsonResults.getJSONObject(i);
                                int checkResult = jsonResult.optInt("Type");
                                // An entry with a negative Type is left out, and its row keeps its
                                // current result. A missing Type reads as 0 and counts as
                                // finished.
                                if (checkResult > -1) {
                                    SmsIdentifyResult result = new SmsIdentifyResult();
                                    result.setCheckResult(checkResult);
                                    result.setType(SmsIdentifyResult.IDENTIFY_TYPE_HUMAN);
                                    result.setTip(jsonResult.optString("Tips"));
                                    result.setCheckId(jsonResult.optString("Checkid"));
                                    result.setResult(SmsIdentifyResult.IDENTIFY_RESULT_HUMAN_DONE);
                                    identifyResults.add(result);
                                }
                            }

                            // This also runs when nothing qualified; updateCheckResults then just
                            // commits an empty transaction.
                            IdentifyDbHelper.getInstance(context).updateCheckResults(identifyResults);
                            // The listener receives the rows with result 3 whose check id came back
                            // in this reply, not those finished earlier.
                            List<String> doneIds = new ArrayList<String>();
                            for (SmsIdentifyResult result : identifyResults) doneIds.add(result.getCheckId());
                            List<IdentifyInfo> infos = IdentifyDbHelper.getInstance(context).queryByResult(SmsIdentifyResult.IDENTIFY_RESULT_HUMAN_DONE);
                            // Example: the reply finishes a and b, and row c was finished by an
                            // earlier poll. queryByResult returns a, b and c, and c is removed
                            // here.
                            for (Iterator<IdentifyInfo> it = infos.iterator(); it.hasNext(); ) {
                                if (!doneIds.contains(it.next().getCheckId())) it.remove();
                            }
                            // The list may be empty; IdentifyDbHelper's handler only shows a
                            // notification when it is not.
                            listener.loadSuccess(infos);
                        }else{
                            listener.loadFail();
                        }
                    }else{
                        listener.loadFail();
                    }
                } catch (Exception e) {
                    listener.loadFail();
                }
            }
        });
    }

    @Override
    public void humanCheck(final Context context, final String portNo, final String smsContent, final ResultListener<Boolean> listener) {
        // The service receives the sender port and raw content; the check id comes back in the
        // reply.
        SmsHumanCheckApi.humanCheckSingleAsync(context, portNo, smsContent, new ResultCallback() {
            @Override
            public void loadResult(boolean success, Object result) {
                handleResult(success,(String) result);
            }

            public void handleResult(boolean success, String result) {
                try {
                    if (false!=success) {
                        SmsIdentifyResult smsIdentifyResult = new SmsIdentifyResult();
                        JSONObject json = new JSONObject(result);
                        // Only a 200 reply stores anything. The id key is lower-case "checkid"
                        // here but "Checkid" in batch replies, and no tip is set before saving.
                        if (200 == json.optInt("Returncode")) {
                            smsIdentifyResult.setType(SmsIdentifyResult.IDENTIFY_TYPE_HUMAN);
                            smsIdentifyResult.setCheckId(json.optString("checkid"));
                            smsIdentifyResult.setResult(SmsIdentifyResult.IDENTIFY_RESULT_WORKING);
                            // saveIdentifyRecord updates the row when this content's key already
                            // exists and inserts otherwise. Submitting the same text twice
                            // therefore keeps one row carrying the latest check id.
                            IdentifyDbHelper.getInstance(context).saveIdentifyRecord(Md5Util.toMessageId(smsContent), portNo, smsContent, smsIdentifyResult.getCheckId(), smsIdentifyResult.getType(), smsIdentifyResult.getResult(), smsIdentifyResult.getTip());
                            listener.loadSuccess(Boolean.TRUE);
                            // The return skips the shared loadFail below, which every other path,
                            // a false flag or a non-200 code, falls through to.
                            return;
                        }
                    }
                    listener.loadFail();
                } catch (Exception e) {
                    listener.loadFail();
                }
            }
        });
    }
}
