/*
 * Serves the card for one SMS. It takes the card from the two-level cache or parses it with the
 * sender's models, caching only matched, spam or fraud results. When spam checking is on, it then
 * adjusts the card using report, recovery and manual-identification records. These adjustments are
 * reapplied on every call and change the returned object itself, which on a memory hit is the
 * instance held in the LRU cache.
 */
package cn.cydatix.online.smsapi.parse;

import android.content.Context;
import android.support.annotation.Keep;

import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.cache.IdentifyDbHelper;
import cn.cydatix.online.smsapi.core.SmsModelLoader;
import cn.cydatix.online.smsapi.entity.IdentifyInfo;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.entity.SmsIdentifyResult;
import cn.cydatix.online.smsapi.interfaces.SmsCardDataManager;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.Md5Util;
import cn.com.drateria.autoidfy.recovery.RecoveryApi;
import cn.com.drateria.humanidfy.report.ReportApi;

import java.util.Iterator;

@Keep
public class CardDataProvider implements SmsCardDataManager {

    @Override
    public SmsCardData getCardData(Context context, String port, String sms, long date, String type, boolean isPre) {
        SmsCardData data = CardDataCacheManager.getInstance(context).getCardData(port, sms, date);

        if (null == data) {
            data = CardParseEngine.parseCard(SmsModelLoader.getModels(context, port, type), context, port, sms, date, type, isPre);
            if (null != data
                    && (data.isMatched()
                    || data.isSpam()
                    || data.isFraud()
            )
                    ) {
                CardDataCacheManager.getInstance(context).cacheCardData(data, type, isPre);
            }
        }
        if (null != data && SmsPlus.isSpamEnabled(context)) {
            // The message date is passed as its decimal string to look up a user report.
            boolean isReport = ReportApi.isReportMessageExist(context, "" + date, sms);
            if (isReport) {
                data.getBundle().put("identify_result", 1);
                data.getBundle().put("show_watermarker", isReport);
                data.getBundle().put("safeType",5);
                // Reported messages keep only the anti-fraud guide menu
                for (Iterator<Menu> iterator = data.getMenuList().iterator(); iterator.hasNext();) {
                    Menu menu = iterator.next();
                    if (menu.getName().equals("我要标记为诈骗")) {
                        menu.setName("防诈骗秘笈");
                        menu.setOpenType("5");
                        menu.setOpenUrl(new String(ConfigConstants.ANTI_FRAUD_URL));
                    } else if (!menu.getName().equals("防诈骗秘笈")) {
                        iterator.remove();
                    }
                }
            }
            boolean isRecovery = RecoveryApi.isRecoveryMessageExist(context, port, sms);
            if (isRecovery) {
                data.setSpam(false);
                data.setFraud(false);
            }
            // A record identified by a human sets identify_result to 2, overriding the 1 set above
            // for a reported message.
            IdentifyInfo info = IdentifyDbHelper.getInstance(context).queryByMessageId(Md5Util.digest(sms));
            if (null != info && info.getIdentifyType() == SmsIdentifyResult.IDENTIFY_TYPE_HUMAN) {
                data.getBundle().put("identify_result", 2);
            }
        }
        return data;
    }
}
