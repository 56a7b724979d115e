package cn.cydatix.online.smsapi.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.DisplayUtil;
import cn.cydatix.online.util.ExceptionUtil;

public class SmsPopupActivity extends Activity {

    protected static final String EXTRA_CARD_DATA = "cn.cydatix.online.smsapi.extra_card_data";

    public static final int REQUEST_CODE_SHORTCUT = 100;

    private SmsCardData cardData;

    private LinearLayout container;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                finish();

                StatEvent event = new StatEvent(SmsPopupActivity.this, 50);
                event.setPort(cardData.getPort());
                event.setModelId("" + cardData.getModelId());
                LogManager.enqueue(SmsPopupActivity.this, event);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SHORTCUT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            container = new LinearLayout(this);
            container.setBackgroundColor(Color.parseColor("#99000000"));
            container.setGravity(Gravity.CENTER);
            container.setOrientation(LinearLayout.VERTICAL);

            setContentView(container);

            Intent intent = getIntent();
            if (intent != null) {
                cardData = intent.getParcelableExtra(EXTRA_CARD_DATA);
            }


            if (cardData != null && (cardData.isMatched() || cardData.isFraud())) {
                NCardViewHelper helper = NCardViewHelper.getInstance(this);
                int cardType = helper.getCardType(cardData);
                final CardView cardView = helper.obtainCardView(this, cardType, null);
                cardView.setLoadUrlCallback(new LoadUrlCallback() {
                    @Override
                    public void loadUrl(String pageUrl, String pageTitle) {
                        Intent intent = new Intent(SmsPopupActivity.this, MessageMenuActivity.class);
                        intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", pageUrl);
                        intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", pageTitle);
                        startActivity(intent);
                    }
                });
                cardView.setSendMessageProxy(new SendMessageProxy() {
                    @Override
                    public boolean sendMessage(String port, String content) {
                        Intent intent = new Intent(SmsPopupActivity.this, ConversationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_PORT", port);
                        intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SEND_MESSAGE", content);
                        intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_NAME",
                                cardData.getServerName());
                        intent.putExtra("cn.cydatix.online.smsapi.app.ConversationActivity.EXTRA_BACK_TO_CONVERSATION",
                                true);
                        startActivity(intent);
                        return true;
                    }
                });
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                cardView.setShadow(false);
                if (cardView.onUpdate(cardData)) {
                    cardView.setPopup();
                    cardView.setGravity(Gravity.CENTER);
                    CardClickBinder.bindClickListeners(this, cardData, cardView);

                    TouchListenerLayout trueContainer = new TouchListenerLayout(this);
                    trueContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    trueContainer.addView(cardView);
                    container.addView(trueContainer);

                    ImageView closeView = new ImageView(this);
                    final int imageSize = DisplayUtil.dpToPx(this, 32);
                    final int margin = DisplayUtil.dpToPx(this, 18);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
                    lp.setMargins(0, margin, 0, 0);
                    closeView.setLayoutParams(lp);

                    byte[] closeImage = AssetReader.readAsset(this, "ic_close_pop.png");
                    Bitmap closeBitmap = BitmapUtil.decodeBitmap(closeImage, null);
                    float scale = imageSize / (float) closeBitmap.getWidth();
                    Bitmap scaledCloseBitmap = BitmapUtil.scaleBitmap(closeBitmap, scale);
                    closeView.setImageDrawable(new BitmapDrawable(getResources(), scaledCloseBitmap));
                    container.addView(closeView);
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();

                            StatEvent event = new StatEvent(SmsPopupActivity.this, 44);
                            event.setPort(cardData.getPort());
                            event.setModelId("" + cardData.getModelId());
                            LogManager.enqueue(SmsPopupActivity.this, event);
                        }
                    });

                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();

                            StatEvent event = new StatEvent(SmsPopupActivity.this, 51);
                            event.setPort(cardData.getPort());
                            event.setModelId("" + cardData.getModelId());
                            LogManager.enqueue(SmsPopupActivity.this, event);
                        }
                    });

                    if (10018 == cardData.getStyleId()) {
                        trueContainer.setListener(new TouchListenerLayout.TouchListener() {
                            @Override
                            public void onTouch() {
                                messageHandler.removeMessages(101);
                            }
                        });
                        cardView.setProcessResultListener(new ActionProcessor.ProcessResultListener() {
                            @Override
                            public void onProcess(boolean success, Menu menu) {
                                if (menu != null && "复制验证码".equals(menu.getName())
                                        && success) {
                                    finish();
                                }
                            }
                        });
                        messageHandler.sendEmptyMessageDelayed(101, 5000);
                    } else if (cardData.isFraud()) {
                        cardView.setProcessResultListener(new ActionProcessor.ProcessResultListener() {
                            @Override
                            public void onProcess(boolean success, Menu menu) {
                                if (menu != null && "这是正常短信".equals(menu.getName())
                                        && success) {
                                    finish();
                                }
                            }
                        });
                    }

                    StatEvent event = new StatEvent(this, 3);
                    event.setPort(cardData.getPort());
                    event.setModelId("" + cardData.getModelId());
                    LogManager.enqueue(this, event);
                    return;
                }
            }
            finish();
        } catch (Exception e) {
            finish();
            Log.e(SmsPopupActivity.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeMessages(101);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        NCardViewHelper.getInstance(this).destroy();
    }
}
