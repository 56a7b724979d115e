/*
 * Builds chat-style rows for a list of SMS messages in a RecyclerView, creating each row's views
 * in code and binding one message to them. A row hides its date header when the previous message
 * falls in the same minute. For inbox messages, card data loads asynchronously and may reveal a
 * spam hint with a correction link, or replace the text bubble with a card view. A long press
 * opens a popup to delete the message, which broadcasts refresh intents, or to request a human
 * check of the stored card data; any scroll container is locked while the popup is open.
 */
package cn.melvera.xin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.SmsSafeApi;
import cn.cydatix.online.smsapi.app.SmsIdentifyRecordActivity;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.SmsHumanCheckManager;
import cn.melvera.xin.ChoicePopup;
import cn.melvera.xin.R;
import cn.melvera.xin.SmsDataLoader;
import cn.melvera.xin.WebActivity;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.util.AssetReader;
import cn.melvera.xin.util.DateUtil;
import cn.cydatix.online.util.DisplayUtil;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.util.SmsUtils.SmsMessage;
import cn.melvera.xin.widget.ConfirmDialog;
import cn.melvera.xin.widget.ScrollControl;
import cn.com.drateria.autoidfy.recovery.RecoveryApi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The items list is shared with the caller and changed in place on delete. Rows read it by adapter
 * position at bind, press and click time.
 */
public class MessageAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Read by position when binding and in the long-press handlers; an entry is removed from it
     * when a delete succeeds.
     */
    private List<SmsMessage> items;

    /**
     * Sent unchanged in the thread-update broadcast after a delete; stays zero until
     * setConversationCategory is called.
     */
    private int conversationCategory;

    /**
     * Pixel sizes converted once in loadDimens from 16, 8, 4, 2 and 1 dp, in field order.
     */
    private int paddingLarge;

    private int paddingMedium;

    private int paddingSmall;

    private int paddingTiny;

    private int paddingMinimal;

    /**
     * Optional; while a long-press popup is showing its scrolling is turned off, and it is turned
     * back on when the popup is dismissed.
     */
    private ScrollControl scrollContainer;

    /**
     * Attached to the analytics events logged for the long press and for the delete choice.
     */
    private String pageTag;

    public MessageAdapter(Context context, String pageTag,
                          List<SmsMessage> items) {
        this.context = context;
        this.pageTag = pageTag;
        this.items = items;
        // Must run after context is assigned, because the dp conversions need it.
        loadDimens();
    }

    private void loadDimens() {
        this.paddingLarge = DisplayUtil.dpToPx(context, 16);
        this.paddingMedium = DisplayUtil.dpToPx(context, 8);
        this.paddingSmall = DisplayUtil.dpToPx(context, 4);
        this.paddingTiny = DisplayUtil.dpToPx(context, 2);
        this.paddingMinimal = DisplayUtil.dpToPx(context, 1);
    }

    /**
     * Shows a dialog with one content action. If the card is not yet recorded as submitted, the
     * action confirms and then submits the message for a human check; otherwise it opens the list
     * of past submissions. Does nothing for a null or matched card.
     */
    private void showIdentifyDialog(final SmsCardData smsCard) {
        if (smsCard == null || smsCard.isMatched()) {
            return;
        }
        boolean needsIdentify = needsIdentify(smsCard);
        // The title is chosen once here, but the click handler calls needsIdentify again, so a
        // submission made while this dialog was open sends the user to the record list instead.
        String titleText = needsIdentify ? "安全鉴定" : "查看鉴定记录";
        final ConfirmDialog dialog = new ConfirmDialog(context, titleText, "取消");
        dialog.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (needsIdentify(smsCard)) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(context, "提示", "确认将该短信内容提交示例运营商进行安全鉴定？", "取消", "确认", new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirmClick() {
                            // Submits the card's port and text. Only the success callback does
                            // anything; a failure leaves the card unmarked.
                            SmsHumanCheckManager checkManager = SmsSafeApi.getHumanCheckManager(context);
                            checkManager.humanCheck(context, smsCard.getPort(), smsCard.getSmsText(), new SmsHumanCheckManager.ResultListener() {
                                @Override
                                public void loadSuccess(Object result) {
                                    handleResult((Boolean) result);
                                }

                                public void handleResult(Boolean result) {
                                    // Storing 2 makes needsIdentify return false, so later dialogs
                                    // open the record list. The Boolean result itself is not
                                    // checked.
                                    smsCard.getBundle().put("identify_result", 2);
                                    Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void loadFail() {

                                }
                            });
                        }
                    });
                    confirmDialog.show();
                } else {
                    // 跳到提交记录列表
                    Intent recIntent = new Intent(context, SmsIdentifyRecordActivity.class);
                    // SINGLE_TOP reuses the record activity when it is already on top instead of
                    // stacking a second copy.
                    recIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(recIntent);
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns true for a null card, a bundle without identify_result, or any value other than 2.
     * For example, a value of 1 still needs identification. A value that is not an Integer would
     * fail the cast.
     */
    private boolean needsIdentify(SmsCardData smsCard) {
        if (smsCard == null) {
            return true;
        }
        HashMap<String, Serializable> bundle = smsCard.getBundle();
        boolean needsIdentify = !bundle.containsKey("identify_result")
                || (Integer) bundle.get("identify_result") != 2;
        return needsIdentify;
    }

    @Override
    @SuppressLint("ResourceType")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Every view type gets the same row built by buildViewHolder.
        return buildViewHolder(parent, viewType);
    }

    /**
     * Builds a row in code: a vertical container holding a centred date row, then a RelativeLayout
     * with a frame for the text bubble and a spam hint below it. MessageViewHolder looks up views
     * by the numeric ids 1 to 6 set here, so the two must change together.
     */
    @SuppressLint("ResourceType")
    public MessageViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        LinearLayout msgContainer = new LinearLayout(context);
        msgContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        msgContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout dateLayout = new LinearLayout(context);
        dateLayout.setId(1);
        dateLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setGravity(Gravity.CENTER);
        dateLayout.setPadding(0, paddingMedium, 0, 0);
        msgContainer.addView(dateLayout);

        TextView dateView = new TextView(context);
        dateView.setId(2);
        dateView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dateView.setPadding(paddingSmall, paddingMedium, paddingSmall, paddingMedium);
        dateView.setTextSize(12);
        dateView.setTextColor(Color.parseColor("#5C5C5C"));

        dateLayout.addView(dateView);

        RelativeLayout contentLayout = new RelativeLayout(context);
        contentLayout.setId(3);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.leftMargin = paddingLarge;
        contentParams.topMargin = paddingMedium;
        contentParams.rightMargin = paddingLarge;
        contentParams.bottomMargin = paddingMedium;
        contentLayout.setLayoutParams(contentParams);

        msgContainer.addView(contentLayout);

        FrameLayout bubbleLayout = new FrameLayout(context);
        bubbleLayout.setId(6);
        contentLayout.addView(bubbleLayout);

        TextView tvBubble = new TextView(context);
        tvBubble.setId(4);
        // Caps the bubble width at 300 dp so long bodies wrap.
        int maxWidth = DisplayUtil.dpToPx(context, 300);
        tvBubble.setMaxWidth(maxWidth);
        tvBubble.setTextSize(15);
        tvBubble.setPadding(paddingLarge, paddingLarge, paddingLarge, paddingLarge);
        tvBubble.setTextColor(Color.parseColor("#000000"));
        // Turns web URLs in the message body into tappable links.
        tvBubble.setAutoLinkMask(Linkify.WEB_URLS);

        FrameLayout.LayoutParams bubbleLpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bubbleLpParams.leftMargin = DisplayUtil.dpToPx(context, 10);
        bubbleLayout.addView(tvBubble, bubbleLpParams);

        TextView tvTips = new TextView(context);
        tvTips.setId(5);
        tvTips.setTextSize(12);
        tvTips.setTextColor(Color.parseColor("#666666"));
        // LinkMovementMethod is what lets the ClickableSpan inside the hint receive taps.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        SpamHintSpan spanTips = new SpamHintSpan();
        spanTips.setHintTextView(tvTips);
        tvTips.setText(spanTips);
        // Stores the span as the view's tag so binding can later hand it the current card's
        // correction data.
        tvTips.setTag(spanTips);

        // The icon is optional: when the asset is missing or empty, the hint shows without it.
        // Otherwise it is drawn 16 dp square to the left of the text.
        byte[] tipsBytes = AssetReader.readAsset(context, "ic_tips.png");
        if (tipsBytes != null && tipsBytes.length != 0) {
            Bitmap tipsIcon = BitmapFactory.decodeByteArray(tipsBytes, 0, tipsBytes.length);
            Drawable tipsDraw = new BitmapDrawable(tipsIcon);
            tipsDraw.setBounds(0, 0, paddingLarge, paddingLarge);
            tvTips.setCompoundDrawables(tipsDraw, null, null, null);
        }

        RelativeLayout.LayoutParams tipsPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsPrams.leftMargin = DisplayUtil.dpToPx(context, 10);
        tipsPrams.topMargin = paddingMedium;
        tipsPrams.bottomMargin = paddingMedium;
        // Places the hint below the view with id 6, the bubble frame.
        tipsPrams.addRule(RelativeLayout.BELOW, 6);
        contentLayout.addView(tvTips, tipsPrams);

        return new MessageViewHolder(msgContainer);
    }

    public void setConversationCategory(int conversationCategory) {
        this.conversationCategory = conversationCategory;
    }

    /**
     * Resets a possibly recycled holder to plain text, then styles it by direction. Inbox rows
     * request card data. That callback can arrive after the holder has been rebound to another
     * message, so it compares the bubble tag set here with the card id and drops results that no
     * longer match.
     */
    public void bindViewHolder(final MessageViewHolder holder, int position) {
        Drawable meDrawable = context.getResources().getDrawable(R.drawable.send_item_bg);
        Drawable youDrawable = context.getResources().getDrawable(R.drawable.receive_item_bg);
        final SmsMessage message = items.get(position);
        // The first row always shows its date. A later row hides the header when
        // DateUtil.isSameMinute holds for the previous and the current timestamp.
        if (position > 0 && DateUtil.isSameMinute(Long.valueOf(items.get(position - 1).getDate()), Long.valueOf(message.getDate()))) {
            holder.rootLayout.setVisibility(View.GONE);
        } else {
            holder.rootLayout.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(DateUtil.formatDateTime(Long.valueOf(message.getDate())));
        }
        // Records which message the holder shows now; the async card callback checks this tag.
        holder.bubbleLayout.setTag(message.getId() + message.getDate());
        holder.contentView.setText(message.getBody());
        holder.contentView.setVisibility(View.VISIBLE);
        // Clears every state the card callback may have changed, since holders are reused for
        // other messages.
        holder.spamHintView.setVisibility(View.GONE);
        holder.smsCard = null;

        if (holder.cardView != null) {
            holder.cardView.setVisibility(View.GONE);
        }

        if (message.getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
            holder.bubbleLayout.setGravity(Gravity.LEFT);
            holder.contentView.setTextColor(Color.BLACK);
            holder.contentView.setBackgroundDrawable(youDrawable);
            SmsDataLoader.getInstance(context).fetchCardData(message, new SmsDataLoader.Callback<SmsCardData>() {
                @Override
                public void onResult(SmsCardData smsCard) {
                    if (smsCard == null) {
                        return;
                    }
                    if (!((String) holder.bubbleLayout.getTag()).equals(smsCard.getId())) {
                        // holder 对应的数据已改变，不再刷新该 holder
                        return;
                    }
                    // A spam card shows the hint and gives its span the card details that a
                    // correction will submit.
                    if (smsCard.isSpam()) {
                        holder.spamHintView.setVisibility(View.VISIBLE);
                        SpamHintSpan span = (SpamHintSpan) holder.spamHintView.getTag();
                        span.setRecoveryInfo(smsCard.getPort(), smsCard.getSmsText(), message.getDate(), smsCard);
                    }
                    if (smsCard.isMatched() || smsCard.isFraud()) {
                        NCardViewHelper helper = NCardViewHelper.getInstance(context);
                        // A negative type means there is no card layout for this data, so the
                        // plain text bubble stays.
                        int type = helper.getCardType(smsCard);
                        if (type >= 0) {
                            // May return the holder's existing card view for reuse, or a new one.
                            CardView cardView = helper.obtainCardView(context, type, holder.cardView);
                            cardView.setLoadUrlCallback(new LoadUrlCallback() {
                                @Override
                                public void loadUrl(String url, String title) {
                                    Intent webIntent = new Intent(context, WebActivity.class);
                                    webIntent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", url);
                                    webIntent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", title);
                                    context.startActivity(webIntent);
                                }
                            });

                            cardView.setProcessResultListener(new ActionProcessor.ProcessResultListener() {
                                @Override
                                public void onProcess(boolean successed, Menu menu) {
                                    if (successed && menu != null) {
                                        // When the chosen menu action succeeds and is the "not
                                        // fraud" entry, the text bubble comes back in place of the
                                        // card.
                                        if (menu.getName().equals("我认为不是诈骗")) {
                                            holder.contentView.setVisibility(View.VISIBLE);
                                            holder.cardView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                            // A different card view replaces the old one in the frame, gets its
                            // own long-press listener through setCardView, and starts hidden.
                            if (cardView != holder.cardView) {
                                if (holder.cardView != null) {
                                    holder.cardFrame.removeView(holder.cardView);
                                }
                                holder.setCardView(cardView);
                                holder.cardView.setVisibility(View.GONE);
                                holder.cardFrame.addView(holder.cardView);
                            }
                            // The card is shown and the text hidden only when onUpdate accepts the
                            // data.
                            if (holder.cardView.onUpdate(smsCard)) {
                                holder.contentView.setVisibility(View.GONE);
                                holder.cardView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Stored for the long-press identify option. It stays null for sent messages,
                    // and for inbox rows until this callback runs.
                    holder.smsCard = smsCard;
                }
            });
        } else {
            // Sent messages are right-aligned with white text and never fetch card data.
            holder.bubbleLayout.setGravity(Gravity.RIGHT);
            holder.contentView.setTextColor(Color.WHITE);
            holder.contentView.setBackgroundDrawable(meDrawable);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MessageViewHolder) holder, position);
    }


    /**
     * Holds a row's views, found by the fixed ids given in buildViewHolder, plus the card view and
     * card data that binding fills in later.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;

        TextView dateView;

        RelativeLayout bubbleLayout;

        TextView contentView;

        TextView spamHintView;

        FrameLayout cardFrame;

        CardView cardView;

        SmsCardData smsCard;

        @SuppressLint("ResourceType")
        public MessageViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(1);
            dateView = (TextView) itemView.findViewById(2);
            bubbleLayout = (RelativeLayout) itemView.findViewById(3);
            contentView = (TextView) itemView.findViewById(4);
            spamHintView = (TextView) itemView.findViewById(5);
            cardFrame = (FrameLayout) itemView.findViewById(6);
            cardView = null;

            // The text bubble gets the long-press menu here; a card view gets its own when
            // setCardView attaches it.
            contentView.setOnLongClickListener(createLongClickListener(contentView));
        }

        /**
         * Returns a listener that anchors the popup at the given view. Only inbox messages react;
         * others return false, so the press is not consumed. The identify option appears only when
         * spam checks are enabled and the text bubble is visible, meaning no card covers it.
         */
        private View.OnLongClickListener createLongClickListener(final View anchorView) {
            return new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read at press time, because the row may have moved since it
                    // was bound.
                    final int position = getAdapterPosition();
                    SmsMessage message = items.get(position);
                    if (message.getType() != Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
                        return false;
                    }
                    boolean showIdentify = SmsPlus.isSpamEnabled(context) && contentView.getVisibility() == View.VISIBLE;

                    ChoicePopup choicePopup = new ChoicePopup();
                    String[] optionTexts = {"删除"};
                    if (showIdentify) {
                        optionTexts = new String[]{"删除", "安全鉴定"};
                    }
                    // Dismissing the popup re-enables the scrolling that is disabled just below.
                    choicePopup.showBelow(itemView.getContext(), anchorView, optionTexts, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (scrollContainer != null) {
                                scrollContainer.setScrollEnable(true);
                            }
                        }
                    });
                    if (scrollContainer != null) {
                        scrollContainer.setScrollEnable(false);
                    }
                    choicePopup.setListener(new ChoicePopup.ItemClickListener() {
                        @Override
                        public void onItemClick(int id, int pos) {
                            if (pos == 0) {
                                // The position is read again on click, since the list may have
                                // changed while the popup was open.
                                final int adapterPosition = MessageViewHolder.this.getAdapterPosition();
                                SmsMessage message = items.get(adapterPosition);
                                long id1 = message.getId();
                                // Only a successful delete broadcasts, removes the item and
                                // refreshes the list. The analytics event below is logged either
                                // way.
                                if (SmsUtils.deleteMessage(itemView.getContext(), id1)) {
                                    Intent intent = new Intent();
                                    intent.setAction("cn.melvera.xin.DELETE_SMS");
                                    itemView.getContext().sendBroadcast(intent);
                                    // Deleting the last item also sends a thread update. With more
                                    // than one item, the previous message's body, date and thread
                                    // id go along as the new latest; with one item, only the
                                    // address and category are sent. For example, with 5 items,
                                    // deleting position 4 sends item 3's data.
                                    if (getItemCount() - 1 == adapterPosition) {
                                        Intent refreshConversation = new Intent();
                                        refreshConversation.setAction("cn.melvera.xin.DELETE_THREAD");
                                        refreshConversation.putExtra("address", message.getAddress());
                                        if (getItemCount() > 1) {
                                            refreshConversation.putExtra("body", items.get(adapterPosition - 1).getBody());
                                            refreshConversation.putExtra("date", items.get(adapterPosition - 1).getDate());
                                            refreshConversation.putExtra("threadId", items.get(adapterPosition - 1).getThreadId());
                                        }
                                        refreshConversation.putExtra("conversation_category_type", conversationCategory);
                                        // Setting the package limits delivery of this broadcast to
                                        // receivers in this app.
                                        refreshConversation.setPackage(itemView.getContext().getPackageName());
                                        itemView.getContext().sendBroadcast(refreshConversation);
                                    }
                                    items.remove(adapterPosition);
                                    // A full rebind recomputes the date headers of the rows next
                                    // to the removed one.
                                    notifyDataSetChanged();
                                }
                                DataAnalysis analysis = new DataAnalysis(10021);
                                analysis.setPageTag(pageTag);
                                LogManager.Companion.log(context, analysis);
                            } else { // 安全鉴定
                                // Uses the card data stored by the bind callback;
                                // showIdentifyDialog returns at once if it is still null.
                                showIdentifyDialog(smsCard);
                            }

                        }
                    });

                    // Logs the popup-open event with the page tag each time the menu appears.
                    DataAnalysis analysis = new DataAnalysis(10020);
                    analysis.setPageTag(pageTag);
                    LogManager.Companion.log(context, analysis);
                    return true;
                }
            };
        }

        /**
         * A null argument is ignored, so the previous card view stays.
         */
        public void setCardView(CardView cardView) {
            if (cardView == null) {
                return;
            }
            this.cardView = cardView;
            this.cardView.setOnLongClickListener(createLongClickListener(this.cardView));
        }
    }

    public void setScrollContainer(ScrollControl scrollContainer) {
        this.scrollContainer = scrollContainer;
    }

    /**
     * Hint text with a clickable correction word. A click asks for confirmation and submits a
     * recovery request; on success it clears the card's spam flag and hides the hint view.
     */
    private class SpamHintSpan extends SpannableString {

        private TextView hintTextView;

        private String recipientPort;

        private String recipientAddress;

        private String recipientSmsId;

        private SmsCardData smsCard;

        public SpamHintSpan() {
            this(" 疑似垃圾短信，如果不是，请纠错 (公测版)");
        }

        private SpamHintSpan(CharSequence source) {
            super(source);
            // The clickable range covers the two characters of the correction word found in the
            // text.
            int start = source.toString().indexOf("纠错");
            int end = start + 2;
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    showCorrectionDialog();
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        private void showCorrectionDialog() {
            final ConfirmDialog dialog = new ConfirmDialog(context, "提示", "纠正误判短信，帮助短信助理更准确的识别垃圾短信。", "取消", "确定", new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirmClick() {
                    // Sends whatever setRecoveryInfo stored last; until it is called, these fields
                    // are null.
                    RecoveryApi.recoveryAsync(context, recipientAddress, recipientSmsId, recipientPort, new RecoveryApi.RecoveryCallback() {
                        @Override
                        public void callback(boolean success) {
                            if (success) {
                                smsCard.setSpam(false);// 标记为非垃圾短信
                                Toast.makeText(context, "纠错提交成功", Toast.LENGTH_LONG).show();
                                // Only hides the view. A later rebind fetches the card again and
                                // decides visibility from its isSpam value.
                                hintTextView.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(context, "纠错提交失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            dialog.show();
        }

        // 这个方法要提前调一下，要在点击纠错前设置
        public void setRecoveryInfo(String address, String id, String port, SmsCardData smsCard) {
            this.recipientAddress = address;
            this.recipientSmsId = id;
            this.recipientPort = port;
            this.smsCard = smsCard;
        }

        /**
         * Sets the view that is hidden after a successful correction.
         */
        public void setHintTextView(TextView hintTextView) {
            this.hintTextView = hintTextView;
        }
    }
}
