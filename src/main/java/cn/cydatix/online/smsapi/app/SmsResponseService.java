package cn.cydatix.online.smsapi.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.core.SmsSender;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.parse.PortRegularManager;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.DeviceInfo;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.Md5Util;
import cn.cydatix.online.util.NotificationHelper;
import cn.cydatix.online.util.StringUtil;

public class SmsResponseService extends IntentService {

    protected int mId;

    protected int mThreadId;

    protected String mAddress;

    protected String mBody;

    protected String mDate;

    protected int mRead;

    protected int mType;

    private Handler workHandler;

    public SmsResponseService() {
        super("SmsResponseService");
    }

    private void showCardPopup(Parcelable card) {
        if (card != null && card instanceof SmsCardData) {
            SmsPopHelper.getInstance().postNotification(this, (SmsCardData) card, mId, mThreadId);
            if (SmsPopHelper.getInstance().shouldShow(this, (SmsCardData) card)) {
                try {
                    Intent popupIntent = new Intent(SmsResponseService.this, SmsPopupActivity.class);
                    popupIntent.putExtra(SmsPopupActivity.EXTRA_CARD_DATA, card);
                    popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(popupIntent);
                } catch (Exception e) {
                    Log.e(SmsResponseService.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
                }
            }
        }
    }

    /**
     * 收到指令回复
     */
    private boolean handleCommandReply(int mId, String content) {
        String[] data = content.split(";");
        boolean ret = false;
        if (data.length >= 2) {
            String msisdn = data[0];
            if (StringUtil.isNotBlank(msisdn)) {
                DeviceInfo.savePhoneNumber(this, msisdn);
                ret = true;
            }
        }
        SmsSender.deleteMessage(this, mId);
        return ret;
    }

    /**
     * 尝试弹窗
     */
    private boolean tryShowCard(Context context) {
        boolean ret = false;
        try {
            NCardViewHelper cardHelper = NCardViewHelper.getInstance(context);
            final SmsCardData card = cardHelper.getCardData(context, mId, mAddress, mBody, Long.parseLong(mDate));
            PortRegularManager regularManager = PortRegularManager.getInstance(context);
            Pair<Boolean, String> data = regularManager.getRegularAndPopup(context);
            boolean matchRegular = regularManager.matchesRegular(mAddress, data.second);
            boolean popup = data.first == matchRegular;

            if (card != null &&
                    (card.isMatched() || (card.isFraud() && !card.isIllegal())) && popup) {
                if (SmsPlus4App.isCardEnabled(context)) {
                    if (!card.isSpam() || SmsPlus.isSpamEnabled(context)) {
                        ret = true;
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCardPopup(card);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Log.e(SmsResponseService.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
        }

        return ret;
    }

    private long lastHandleTimeMillis;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(SmsResponseService.class.getSimpleName(), "create response service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(-100001, NotificationHelper.buildChannelNotification(this));
        }

        workHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(SmsResponseService.class.getSimpleName(), "destroy response service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastHandleTimeMillis <= 800) {
            return;
        }
        lastHandleTimeMillis = nowTime;

        Log.d(SmsResponseService.class.getSimpleName(), "on handle intent");

        mId = intent.getIntExtra("id", -1);
        mThreadId = intent.getIntExtra("threadId", -1);
        mAddress = intent.getStringExtra("address");
        mBody = intent.getStringExtra("body");
        mDate = intent.getStringExtra("date");
        mRead = intent.getIntExtra("read", -1);
        mType = intent.getIntExtra("type", -1);

        if (TextUtils.isEmpty(mAddress)) {
            return;
        }
        mAddress = mAddress.replace("+86", "");

        String action = intent.getAction();

        if (SmsObserver.getActionSmsNew(this).equals(action)) {
            boolean handled = false;
            if (new String(ConfigConstants.COMMAND_ADDRESS).equals(mAddress)) {
                String content = Md5Util.decode(mBody);
                if (content != null && content.contains(";")) {
                    handled = handleCommandReply(mId, content);
                }
            }
            if (handled) {
                return;
            }

            if (SmsPlus4App.isCardEnabled(this)) {
                tryShowCard(this);
            }
        }
    }
}
