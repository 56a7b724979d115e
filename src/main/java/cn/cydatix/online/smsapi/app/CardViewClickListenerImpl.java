package cn.cydatix.online.smsapi.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.interfaces.OnCardViewClickListener;
import cn.cydatix.online.util.ShareUtil;

/**
 * The context must be an Activity, because the shortcut and save handlers cast it to Activity and
 * would throw ClassCastException otherwise.
 */
public class CardViewClickListenerImpl implements OnCardViewClickListener {

    private Context context;

    private SmsCardData cardData;

    private CardView cardView;

    private SmsDownloader downloader;

    public CardViewClickListenerImpl(Context context, SmsCardData cardData, CardView cardView) {
        this.context = context;
        this.cardData = cardData;
        this.cardView = cardView;
        this.downloader = new SmsDownloader(context);
    }

    @Override
    public void onHelpButtonClick() {
        Intent intent = new Intent(context, MessageMenuActivity.class);
        context.startActivity(intent);

        // 上报帮助按钮点击
        StatEvent reporter = new StatEvent(context, 45);
        reporter.setPort(cardData.getPort());
        // Appending "" turns the model id into the String the reporter expects.
        reporter.setModelId(cardData.getModelId() + "");
        LogManager.enqueue(context, reporter);

    }

    @Override
    public void onShortCutClick() {


        //打开快捷方式弹窗
        Activity activity = ((Activity) context);
        Intent pickPictureIntent = new Intent(context, ShortCutPopupActivity.class);
        // The hosting activity receives the popup's result in onActivityResult under request code
        // 100.
        activity.startActivityForResult(pickPictureIntent, 100);

        // 上报快捷方式按钮点击
        StatEvent reporter = new StatEvent(context, 46);
        reporter.setPort(cardData.getPort());
        reporter.setModelId(cardData.getModelId() + "");
        LogManager.enqueue(context, reporter);
    }

    @Override
    public void onShareButtonClick() {

        // 分享卡片
        ShareUtil.share(context, cardView);

        // 上报分享按钮点击
        StatEvent reporter = new StatEvent(context, 32);
        reporter.setPort(cardData.getPort());
        reporter.setModelId(cardData.getModelId() + "");
        LogManager.enqueue(context, reporter);

    }


    @Override
    public void onPopBodyClick(String target, String childTarget) {

    }

    @Override
    public void onJumpServerButtonClick(String target, String childTarget) {

    }

    @Override
    public void onSaveButtonClick(String target, String childTarget) {
        //已安装则打开该应用的会话界面，否则获取下载信息
        if (AppInstallChecker.isInstalled(context, "wyl.com.cardsms")) {
            try {
                // 指定包名、需启动的Activity的全路径名。
                Intent intent = new Intent();
                // This launches an explicit component in another package, so the target's activity
                // name must match exactly.
                ComponentName componentName = new ComponentName("wyl.com.cardsms", "cn.cydatix.online.smsapi.app.ConversationActivity");
                intent.setComponent(componentName);
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_PORT", target);
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_NAME", childTarget);
                // Starts the conversation in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((Activity) context).finish();
            } catch (Exception e) {
                // If the launch throws, only this toast appears and the current activity stays
                // open.
                Toast.makeText(context, "应用已安装", Toast.LENGTH_SHORT).show();
            }
        } else {
            downloader.download(new SmsDownloader.DownloadCallback() {
                @Override
                public void onDownloadComplete(DownloadMessage message) {
                    // A null message means the download info could not be fetched, so nothing is
                    // launched.
                    if (null != message) {
                        Intent intent = new Intent(context, SmsInstallPopupActivity.class);
                        // putExtra accepts this only because DownloadMessage is Parcelable or
                        // Serializable.
                        intent.putExtra("downloadMessage", message);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else {
                        Toast.makeText(context, "信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
