/*
 * Adapts a list of SMS messages to a RecyclerView as chat bubbles, building every row's views in
 * code rather than from layout files. Each bind shows or collapses the row depending on fraud
 * filtering, decides whether a time header appears and styles the bubble by message type. Type 1
 * messages then load card data asynchronously; the result may add a spam correction tip, swap the
 * text for a rich card view or attach a long-press action menu. Holders are recycled, so each bind
 * first resets listeners, tags and visibility before any asynchronous result arrives. The send
 * proxy set on the adapter is handed to every card view created afterwards.
 */
package cn.cydatix.online.smsapi.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.SmsSafeApi;
import cn.cydatix.online.smsapi.cache.FraudManager;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.entity.SmsIdentifyResult;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;
import cn.cydatix.online.smsapi.interfaces.SmsHumanCheckManager;
import cn.cydatix.online.smsapi.interfaces.SmsIdentifyManager;
import cn.cydatix.online.smsapi.nc.util.TextFormatter;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.DisplayUtil;
import cn.melvera.xin.util.SmsUtils;
import cn.com.drateria.autoidfy.recovery.RecoveryApi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * View ids 1 to 5 assigned in onCreateViewHolder are the same ids MessageViewHolder looks up, so
 * the two must change together.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private Context context;
    private List<SmsUtils.SmsMessage> messages;
    /**
     * Stays null until setSendMessageProxy is called, and card views bound before that receive
     * null.
     */
    private SendMessageProxy sendMessageProxy;

    /**
     * Computed once in the constructor from the context's display density, so rows reuse these
     * pixel values instead of converting on every bind.
     */
    private int sidePadding;
    private int smallSpacing;
    private int strokeWidth;

    /**
     * The list is kept by reference, not copied, so the caller must notify the adapter after
     * changing it.
     */
    public MessageAdapter(Context context, List<SmsUtils.SmsMessage> messages) {
        this.context = context;
        this.messages = messages;

        initSizes();
    }

    private void initSizes() {
        sidePadding = DisplayUtil.dpToPx(context, 16);
        smallSpacing = DisplayUtil.dpToPx(context, 8);
        strokeWidth = DisplayUtil.dpToPx(context, 1);
    }

    /**
     * Builds a menu for a long-pressed message; cards that are already matched get no menu at all.
     */
    private void showActionDialog(final SmsCardData data) {
        if (data == null || data.isMatched()) {
            return;
        }

        final CommDialog actionDialog = new CommDialog(context);
        // The first item's label and action both depend on needsIdentify, so once a check has been
        // submitted the same item opens the record screen instead.
        actionDialog.addItem(needsIdentify(data) ? "安全鉴定" : "查看鉴定记录", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionDialog.dismiss();

                // needsIdentify is evaluated again at click time, so a submission finishing
                // between showing and clicking the menu is honoured.
                if (needsIdentify(data)) {
                    CommDialog commDialog = new CommDialog(context);
                    commDialog.setTitle("提示");
                    commDialog.addItem("确认将该短信内容提交示例运营商进行安全鉴定？", null);
                    commDialog.setPositiveListener("确定", new CommDialog.PositiveListener() {
                        @Override
                        public void onPositiveClick() {
                            // The confirm dialog only starts the human check; the result arrives
                            // later through the listener below.
                            SmsSafeApi.getHumanCheckManager(context).humanCheck(context, data.getPort(), data.getSmsText(), new SmsHumanCheckManager.ResultListener() {
                                public void markIdentified(Boolean isSpam) {
                                    // Storing 2 is what makes needsIdentify return false for this
                                    // card afterwards.
                                    data.getBundle().put("identify_result", 2);
                                    Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void loadFail() {
                                    Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void loadSuccess(Object result) {
                                    markIdentified((Boolean) result);
                                }
                            });
                        }
                    });
                    commDialog.show();
                } else {
                    // SINGLE_TOP reuses the record activity if it is already on top instead of
                    // stacking a second copy.
                    Intent i = new Intent(context, SmsIdentifyRecordActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(i);
                }
            }
        });

        // The verification item appears only for ports listed in preferences.
        if (isPortSupportTruth(data.getPort())) {
            actionDialog.addItem("短信验真", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionDialog.dismiss();

                    // A progress dialog is shown while the check runs; both the failure and the
                    // success paths dismiss it.
                    final CommDialog dialog = new CommDialog(context);
                    dialog.addView(new ProgressBar(context));
                    dialog.addItem("查询中...", null, Gravity.CENTER);
                    dialog.show();

                    String smsContent = data.getSmsText();
                    String smsPort = data.getPort();
                    SmsSafeApi.getIdentifyManager().smsTrueCheckAsync(context, smsPort, smsContent, new SmsIdentifyManager.ResultListener() {
                        @Override
                        public void loadFail() {
                            dialog.dismiss();
                            Toast.makeText(context, "查询失败，请重新鉴定！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void loadSuccess(Object result) {
                            showIdentifyResult((SmsIdentifyResult) result);
                        }

                        public void showIdentifyResult(SmsIdentifyResult result) {
                            dialog.dismiss();
                            String tipMsg;
                            // Only a confirmed result (1) gets the official-channel message.
                            if (result.getResult() == 1) {
                                tipMsg = "经查证，此条短信内容来自于官方渠道。";
                            } else {
                                tipMsg = "经查证，此条短信内容疑似非官方渠道，请谨慎操作。";
                            }
                            CommDialog.showSimpleDialog(context, "提示", tipMsg, "我知道了");
                        }
                    });
                }
            });
        }
        // The positive button here only closes the menu.
        actionDialog.setPositiveListener("取消", null);
        actionDialog.show();
    }


    /**
     * The preference holds a comma-separated port list; a port matches only when wrapped by
     * commas, e.g. stored ",123,456," and port "456" finds ",456,", while port "45" does not.
     * Entries at either end match only if the stored string begins and ends with a comma; with no
     * preference the answer is false.
     */
    private boolean isPortSupportTruth(String port) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String portSupportTruth = prefs.getString("cn.cydatix.online.smsapi.app.MessageActivity.PREF_PORT_SUPPORT_TRUTH", null);
        return portSupportTruth != null && portSupportTruth.contains("," + port + ",");
    }

    /**
     * Returns true unless the card's bundle records result 2 (submitted); a null card or a missing
     * key also counts as needing identification.
     */
    private boolean needsIdentify(SmsCardData cardData) {
        if (cardData == null) {
            return true;
        }

        HashMap<String, Serializable> bundle = cardData.getBundle();
        if (bundle.containsKey("identify_result")) {
            int result = (Integer) bundle.get("identify_result");
            return result != 2;
        }
        return true;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return messages == null ? 0 : messages.size();
    }

    /**
     * Both bubble drawables are rebuilt on every bind, the blue one for type 1 being unused and
     * the white one for other types being unused.
     */
    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        GradientDrawable aliceBlueDrawable = new GradientDrawable();
        aliceBlueDrawable.setShape(GradientDrawable.RECTANGLE);
        aliceBlueDrawable.setColor(Color.parseColor("#298def"));
        aliceBlueDrawable.setStroke(strokeWidth, Color.parseColor("#298def"));
        aliceBlueDrawable.setCornerRadius(DisplayUtil.dpToPx(context, 7));

        GradientDrawable whiteDrawable = new GradientDrawable();
        whiteDrawable.setShape(GradientDrawable.RECTANGLE);
        whiteDrawable.setColor(Color.parseColor("#ffffff"));
        whiteDrawable.setCornerRadius(DisplayUtil.dpToPx(context, 7));

        // With spam filtering on, a fraud message collapses its row and returns early, leaving the
        // rest of the holder's views unchanged.
        final SmsUtils.SmsMessage message = messages.get(position);

        if (SmsPlus.isSpamEnabled(context)) {
            if (FraudManager.getInstance().isFraud(context, message.getDate(), message.getBody())) {
                holder.setItemShown(false);
                return;
            } else {
                holder.setItemShown(true);
            }
        }

        // A time header is shown for the first row, when the previous message falls in a different
        // minute, or when the previous message is fraud. For example, two messages in the same
        // minute share one header unless the earlier one was flagged.
        if (position > 0) {
            SmsUtils.SmsMessage preMessage = messages.get(position - 1);
            boolean preIsSpam = FraudManager.getInstance().isFraud(context, preMessage.getDate(), preMessage.getBody());
            boolean isSameMinute = DateUtil.isSameMinute(Long.valueOf(preMessage.getDate()), Long.valueOf(message.getDate()));
            if (!isSameMinute || preIsSpam) {
                holder.timeLayout.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(DateUtil.formatFullTime(Long.valueOf(message.getDate())));
            } else {
                holder.timeLayout.setVisibility(View.GONE);
            }
        } else {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(DateUtil.formatFullTime(Long.valueOf(message.getDate())));
        }

        // This local 11dp value shadows the 16dp field for the rest of this method.
        int sidePadding = DisplayUtil.dpToPx(context, 11);
        int bottomMargin = DisplayUtil.dpToPx(context, 10);
        // Only the last row gets bottom padding and only the first row's header gets top padding,
        // giving the list space at both ends without extra item decorations.
        if (position == (messages.size() - 1)) {
            holder.bubbleLayout.setPadding(sidePadding, 0, sidePadding, bottomMargin);
        } else {
            holder.bubbleLayout.setPadding(sidePadding, 0, sidePadding, 0);
        }

        if (position == 0) {
            holder.timeLayout.setPadding(0, bottomMargin, 0, 0);
        } else {
            holder.timeLayout.setPadding(0, 0, 0, 0);
        }

        // The tag is the message id joined with its date; the card-data callback compares it to
        // the loaded data's id to detect stale results.
        holder.bubbleLayout.setTag(message.getId() + message.getDate());
        // Listeners, link tip and card view are reset because the holder may still carry state
        // from a message it showed before.
        holder.bubbleLayout.setOnLongClickListener(null);
        holder.messageText.setOnLongClickListener(null);
        holder.messageText.setText(message.getBody());
        TextFormatter.format(holder.messageText);
        holder.messageText.setVisibility(View.VISIBLE);
        holder.linkText.setVisibility(View.GONE);
        if (holder.cardView != null) {
            holder.cardView.setVisibility(View.GONE);
        }
        // Type 1 messages are drawn left-aligned on white and are the only ones that load card
        // data; every other type is right-aligned on blue with no card lookup.
        if (message.getType() == 1) {
            holder.timeText.setGravity(Gravity.LEFT);
            holder.bubbleLayout.setGravity(Gravity.LEFT);
            holder.messageText.setTextColor(Color.parseColor("#333333"));
            holder.messageText.setBackgroundDrawable(whiteDrawable);

            CardDataRepository.getInstance(context).loadCardData(message, new CardDataRepository.Callback<SmsCardData>() {
                @Override
                public void onResult(final SmsCardData data) {
                    if (data == null) {
                        return;
                    }
                    // The holder may have been rebound to another message meanwhile
                    String tag = (String) holder.bubbleLayout.getTag();
                    if (!tag.equals(data.getId())) {
                        return;
                    }

                    // The correction span object lives in the link view's tag, set in
                    // onCreateViewHolder, and receives this message's data so a later tap submits
                    // the right values.
                    if (data.isSpam()) {
                        holder.linkText.setVisibility(View.VISIBLE);
                        SpamCorrectionText correctionText = (SpamCorrectionText) holder.linkText.getTag();
                        correctionText.bindRecoveryData(data.getPort(), data.getSmsText(), message.getDate(), data);
                    }

                    if (data.isMatched() || data.isFraud()) {
                        NCardViewHelper helper = NCardViewHelper.getInstance(context);
                        int cardType = helper.getCardType(data);
                        // A negative card type means no card layout applies, and the plain text
                        // stays visible.
                        if (cardType >= 0) {
                            // The helper may hand back the holder's existing card view or a new
                            // one; a new one is added to the bubble hidden until onUpdate accepts
                            // the data.
                            CardView cardView = helper.obtainCardView(context, cardType, holder.cardView);
                            cardView.setLoadUrlCallback(new LoadUrlCallback() {
                                @Override
                                public void loadUrl(String url, String title) {
                                    Intent intent = new Intent(context, MessageMenuActivity.class);
                                    intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", url);
                                    intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", title);
                                    context.startActivity(intent);
                                }
                            });
                            cardView.setProcessResultListener(new ActionProcessor.ProcessResultListener() {
                                @Override
                                public void onProcess(boolean showTip, Menu menu) {
                                    // When the user picks the menu named "我认为不是诈骗" with a tip
                                    // shown, the card is hidden and the original text shown again.
                                    if (showTip && menu != null && menu.getName().equals("我认为不是诈骗")) {
                                        holder.messageText.setVisibility(View.VISIBLE);
                                        holder.cardView.setVisibility(View.GONE);
                                    }
                                }
                            });
                            cardView.setSendMessageProxy(sendMessageProxy);
                            if (cardView != holder.cardView) {
                                holder.cardView = cardView;
                                holder.cardView.setVisibility(View.GONE);
                                holder.bubbleLayout.addView(holder.cardView);
                            }
                            // Only when onUpdate accepts the data are click handlers bound and the
                            // text replaced by the card.
                            if (holder.cardView.onUpdate(data)) {
                                CardClickBinder.bindClickListeners(context, data, holder.cardView);
                                holder.messageText.setVisibility(View.GONE);
                                holder.cardView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // The long-press menu is attached only while the plain text is still visible,
                    // so messages displayed as cards get no menu.
                    if (SmsPlus.isSpamEnabled(context) && holder.messageText.getVisibility() == View.VISIBLE) {
                        holder.messageText.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                showActionDialog(data);
                                // Returning false leaves the long press unconsumed, so the view's
                                // default long-press handling still runs.
                                return false;
                            }
                        });
                    }
                }
            });
        } else {
            holder.timeText.setGravity(Gravity.RIGHT);
            holder.bubbleLayout.setGravity(Gravity.RIGHT);
            holder.messageText.setTextColor(Color.WHITE);
            holder.messageText.setBackgroundDrawable(aliceBlueDrawable);
        }
    }

    /**
     * Builds the row tree: a vertical container with a centred time header and a relative bubble
     * holding the message text and, below it, the correction tip.
     */
    @Override
    @SuppressLint("ResourceType")
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout timeLinearLayout = new LinearLayout(context);
        // Fixed ids are used so the holder constructor can find the views again with findViewById.
        timeLinearLayout.setId(1);
        timeLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        timeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeLinearLayout.setGravity(Gravity.CENTER);
        itemLayout.addView(timeLinearLayout);

        TextView timeTextView = new TextView(context);
        timeTextView.setId(2);
        timeTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        timeTextView.setPadding(DisplayUtil.dpToPx(context, 20), 0, DisplayUtil.dpToPx(context, 20), DisplayUtil.dpToPx(context, 10));
        timeTextView.setTextSize(11);
        timeTextView.setTextColor(Color.parseColor("#999999"));
        timeLinearLayout.addView(timeTextView);

        RelativeLayout bubbleLayout = new RelativeLayout(context);
        bubbleLayout.setId(3);
        bubbleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        itemLayout.addView(bubbleLayout);

        TextView messageText = new TextView(context);
        messageText.setId(4);
        messageText.setMaxWidth(DisplayUtil.dpToPx(context, 300));
        messageText.setTextSize(15);
        int messageTextPadding = DisplayUtil.dpToPx(context, 9);
        messageText.setPadding(sidePadding, messageTextPadding, sidePadding, messageTextPadding);
        messageText.setTextColor(Color.parseColor("#333333"));
        RelativeLayout.LayoutParams messageTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageTextLayoutParams.leftMargin = DisplayUtil.dpToPx(context, 9);
        messageTextLayoutParams.rightMargin = DisplayUtil.dpToPx(context, 9);
        messageTextLayoutParams.bottomMargin = DisplayUtil.dpToPx(context, 10);
        bubbleLayout.addView(messageText, messageTextLayoutParams);

        TextView linkText = new TextView(context);
        linkText.setId(5);
        linkText.setTextSize(12);
        linkText.setTextColor(Color.parseColor("#666666"));
        // LinkMovementMethod is required for the ClickableSpan on "纠错" to receive taps.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        SpamCorrectionText correctionText = new SpamCorrectionText();
        correctionText.setTipView(linkText);
        linkText.setText(correctionText);
        // The span is also stored as the tag so onBindViewHolder can reach it and bind per-message
        // data.
        linkText.setTag(correctionText);
        // If the icon asset is missing or empty, the tip is shown without an icon; otherwise it is
        // scaled to a 16dp square.
        byte[] data = AssetReader.readAsset(context, "ic_tips.png");
        if (data != null && data.length != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, sidePadding, sidePadding);
            linkText.setCompoundDrawables(drawable, null, null, null);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtil.dpToPx(context, 10);
        params.topMargin = sidePadding;
        params.bottomMargin = sidePadding;
        // Placing the tip BELOW the message text relies on messageText having id 4 set above.
        params.addRule(RelativeLayout.BELOW, messageText.getId());
        bubbleLayout.addView(linkText, params);

        return new MessageViewHolder(itemLayout);
    }

    /**
     * Caches the row's views; cardView starts null and is only created once card data calls for
     * one.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout timeLayout;
        TextView timeText;

        RelativeLayout bubbleLayout;
        TextView messageText;
        TextView linkText;
        CardView cardView;

        @SuppressLint("ResourceType")
        public MessageViewHolder(View view) {
            super(view);
            timeLayout = (LinearLayout) view.findViewById(1);
            timeText = (TextView) view.findViewById(2);

            bubbleLayout = (RelativeLayout) view.findViewById(3);
            messageText = (TextView) view.findViewById(4);
            linkText = (TextView) view.findViewById(5);
            cardView = null;
        }

        /**
         * Setting GONE alone is paired with zero width and height so a hidden row occupies no
         * space; reassigning the params makes the change take effect.
         */
        public void setItemShown(boolean shown) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (shown) {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Spannable tip text whose "纠错" word opens a correction dialog; one instance exists per holder
     * and bindRecoveryData overwrites its data on each spam bind.
     */
    private class SpamCorrectionText extends SpannableString {

        private String recoveryPort;
        private String recoveryContent;
        private String recoveryNumber;
        private SmsCardData cardData;
        private TextView tipView;

        public SpamCorrectionText() {
            this("疑似垃圾短信，如果不是，请纠错 (公测版)");
        }

        private SpamCorrectionText(CharSequence text) {
            super(text);
            // The span covers exactly the two characters of "纠错", found by indexOf in the fixed
            // tip text.
            int correctionStart = text.toString().indexOf("纠错");
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showCorrectionDialog();
                }
            }, correctionStart, correctionStart + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        /**
         * Uses the port, content, number and card last passed to bindRecoveryData, so the tip must
         * have been bound before it is tapped.
         */
        private void showCorrectionDialog() {
            new CommDialog(context).setTitle("").addItem("纠正误判短信，帮助智能短信更准确的识别垃圾短信。", null)
                .setNegativeButton("取消").setPositiveListener("确定", new CommDialog.PositiveListener() {
                    @Override
                    public void onPositiveClick() {
                        RecoveryApi.recoveryAsync(context, recoveryPort, recoveryContent, recoveryNumber, new RecoveryApi.RecoveryCallback() {
                            @Override
                            public void callback(boolean success) {
                                // On success the card is marked as not spam and the tip hidden, so
                                // a later rebind of the same card data does not show it again.
                                if (success) {
                                    cardData.setSpam(false);
                                    Toast.makeText(context, "纠错提交成功", Toast.LENGTH_LONG).show();
                                    tipView.setVisibility(View.GONE);
                                } else {
                                    Toast.makeText(context, "纠错提交失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).show();
        }

        public void setTipView(TextView tipView) {
            this.tipView = tipView;
        }

        /**
         * Called from onBindViewHolder with the card's port and text, the message date as the
         * number, and the card itself.
         */
        public void bindRecoveryData(String port, String content, String number, SmsCardData data) {
            this.recoveryPort = port;
            this.recoveryContent = content;
            this.recoveryNumber = number;
            this.cardData = data;
        }
    }

    /**
     * Affects only card views bound after this call.
     */
    public void setSendMessageProxy(SendMessageProxy sendMessageProxy) {
        this.sendMessageProxy = sendMessageProxy;
    }
}
