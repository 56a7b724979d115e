/*
 * Feeds a RecyclerView with SMS conversation threads, preceded by one header row at position 0
 * that summarises filtered spam. onCreateViewHolder builds every row in code and tags child views
 * with ids 1 to 6, which the view holder looks up. onBindViewHolder then fills either the header
 * (view type 0) or a thread (type 1, list index position - 1). When spam filtering is on, threads
 * FraudManager marks as fraud are collapsed to zero size rather than removed. The manager,
 * registered in the constructor, pushes header text and visibility through the FraudItemView
 * methods and asks for thread rows to be redrawn. Sender names and logos arrive asynchronously
 * from PortDataRepository.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.ImageLoader;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.cache.FraudManager;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.DisplayUtil;
import cn.melvera.xin.util.SmsUtils;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder>
        implements FraudManager.FraudItemView {
    /**
     * Thread i of this list is shown at adapter position i + 1.
     */
    private List<SmsUtils.SmsThread> conversations;
    private ItemClickListener itemClickListener;
    private Context context;
    private Drawable headIcon;
    private Bitmap arrowIcon;
    private Drawable fraudIcon;
    /**
     * The holder last bound to the header row, updated directly by the FraudItemView callbacks. It
     * stays null until the header is bound with spam filtering on.
     */
    private ConversationViewHolder fraudItemHolder;

    class ConversationViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView timeView;
        TextView tipView;
        ImageView arrowView;
        View dividerView;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            // These ids must match the setId calls in onCreateViewHolder; changing one side needs
            // the other.
            iconView = (ImageView) itemView.findViewById(1);
            titleView = (TextView) itemView.findViewById(2);
            timeView = (TextView) itemView.findViewById(3);
            tipView = (TextView) itemView.findViewById(4);
            arrowView = (ImageView) itemView.findViewById(5);
            dividerView = itemView.findViewById(6);
        }

        /**
         * Hiding collapses the row to 0x0 instead of removing the item, so adapter positions stay
         * aligned with list indexes. Showing restores the 58dp height set in onCreateViewHolder.
         */
        public void setItemVisible(boolean visible) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visible) {
                params.height = DisplayUtil.dpToPx(context, 58);
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            // Reassigning the params makes the new size take effect on the next layout pass.
            itemView.setLayoutParams(params);
        }
    }

    ConversationAdapter(Context context, List<SmsUtils.SmsThread> conversations, ItemClickListener itemClickListener) {
        this.context = context;
        // Assets are decoded once here and shared by all rows. The head and fraud icons are scaled
        // to the pixel width of 24dp: a 72px target over a 96px-wide image gives a scale of 0.75.
        Bitmap picture = BitmapUtil.decodeBitmap(AssetReader.readAsset(this.context, "icon_head.png"), null);
        float scale = DisplayUtil.dpToPx(this.context, 24) / (float) picture.getWidth();
        picture = BitmapUtil.scaleBitmap(picture, scale);
        this.headIcon = new BitmapDrawable(context.getResources(), picture);
        // The arrow is left unscaled; its 8x16dp ImageView bounds it.
        this.arrowIcon = BitmapUtil.decodeBitmap(AssetReader.readAsset(this.context, "icon_arrow.png"), null);

        Bitmap fraudBitmap = BitmapUtil.decodeBitmap(AssetReader.readAsset(this.context, "icon-fraud.png"), null);
        float scaleDouble = DisplayUtil.dpToPx(this.context, 24) / (float) fraudBitmap.getWidth();
        fraudBitmap = BitmapUtil.scaleBitmap(fraudBitmap, scaleDouble);
        this.fraudIcon = new BitmapDrawable(context.getResources(), fraudBitmap);

        this.conversations = conversations;
        this.itemClickListener = itemClickListener;
        // The adapter only registers with FraudManager when spam filtering is on at construction.
        if (SmsPlus.isSpamEnabled(this.context)) {
            FraudManager.getInstance().addItem(this);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the header row. A null list gives zero items, header included.
        return conversations == null ? 0 : conversations.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; every other position is a thread.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final ConversationViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            // Offset by one because position 0 is the header.
            final SmsUtils.SmsThread conversation = conversations.get(position - 1);
            boolean isFraud = FraudManager.getInstance().isThreadFraud(context, conversation.getThreadId());
            // A fraud thread is hidden only while filtering is on; with filtering off every thread
            // shows.
            if (!isFraud || !SmsPlus.isSpamEnabled(context)) {
                // Visibility is reset on each bind because a recycled holder may have been
                // collapsed for an earlier fraud thread.
                holder.setItemVisible(true);
                holder.iconView.setImageDrawable(headIcon);
                holder.titleView.setText(conversation.getAddress());
                String tipContent = conversation.getBody();
                String lastDate = conversation.getDate();
                if (SmsPlus.isSpamEnabled(context)) {
                    // A non-empty tip is a body and a numeric date string joined by four dollar
                    // signs. It replaces the thread's own body and date only when the split yields
                    // exactly two parts, so "hi$$$$12345" gives tip "hi" and date "12345".
                    String tipAndDate = FraudManager.getInstance().getThreadTip(context, conversation.getThreadId());
                    if (tipAndDate != null && tipAndDate.length() > 0) {
                        // Each dollar sign is escaped because split takes a regex, where $ is an
                        // anchor.
                        String[] splits = tipAndDate.split("\\$\\$\\$\\$");
                        if (splits != null && splits.length == 2) {
                            tipContent = splits[0];
                            lastDate = splits[1];
                        }
                    }
                }
                holder.tipView.setText(tipContent);
                // An empty date clears the time so a recycled row keeps no old value. A non-empty
                // date must parse as a long or Long.valueOf throws.
                if (lastDate != null && lastDate.length() > 0) {
                    Long date = Long.valueOf(lastDate);
                    holder.timeView.setText(DateUtil.formatShortTime(date.longValue()));
                } else {
                    holder.timeView.setText("");
                }
                PortDataRepository.getInstance(context).loadPortData(conversation.getAddress(), new PortDataRepository.Callback<SmsPortData>() {
                    @Override
                    public void onResult(SmsPortData portData) {
                        if (portData == null || !portData.isHasData()) {
                            return;
                        }
                        // Drops results that no longer apply: once the holder is rebound, or a
                        // name has replaced the address, the title no longer equals the port.
                        if (!holder.titleView.getText().toString().equals(portData.getPort())) {
                            return;
                        }
                        String name = portData.getName();
                        if (!TextUtils.isEmpty(name)) {
                            holder.titleView.setText(name);
                        }
                        String logoUrl = portData.getLogoUrl();
                        if (!TextUtils.isEmpty(logoUrl)) {
                            // The tag is set before loading, so the view carries the URL of the
                            // logo requested last.
                            holder.iconView.setTag(logoUrl);
                            ImageLoader.getInstance().loadImage(context, holder.iconView, logoUrl, new Handler(Looper.getMainLooper()));
                        }
                    }
                });
                // The listener is replaced on every bind so a recycled row reports its current
                // thread.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(conversation);
                    }
                });
            } else {
                holder.setItemVisible(false);
            }
        } else {
            if (SmsPlus.isSpamEnabled(context)) {
                // Remembers the header holder so FraudManager callbacks can update it without a
                // rebind.
                fraudItemHolder = holder;
                holder.titleView.setText("垃圾短信过滤");
                holder.titleView.setTextColor(Color.parseColor("#FF4848"));
                holder.iconView.setImageDrawable(fraudIcon);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, FraudActivity.class);
                        context.startActivity(intent);
                    }
                });
                // The header shows only when filtering is on and the fraud count is positive.
                int count = FraudManager.getInstance().getFraudSmsCount(context);
                if (count > 0) {
                    holder.setItemVisible(true);
                    int newCount = FraudManager.getInstance().getLastCount();
                    // A value of -1 shows a scanning message. Other values of 0 or less show the
                    // total count, and a positive value shows only the new ones.
                    if (newCount == -1) {
                        holder.tipView.setText("扫描中...");
                    } else {
                        // Each span covers the digits after the fixed prefix (3 or 4 characters).
                        // For 12 in the first text, [3, 5) colors "12".
                        SpannableString text;
                        if (newCount <= 0) {
                            String str = count + "";
                            text = new SpannableString(String.format("共过滤%s条垃圾短信", str));
                            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF4848"));
                            text.setSpan(span, 3, str.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            String str = newCount + "";
                            text = new SpannableString(String.format("新增过滤%s条垃圾短信", str));
                            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF4848"));
                            text.setSpan(span, 4, str.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.tipView.setText(text);
                    }
                    // Formats the last fraud time as 24-hour hours and minutes.
                    String lastDate = DateFormat.format("HH:mm", FraudManager.getInstance().getLastFraudTime(context)).toString();
                    holder.timeView.setText(lastDate);
                } else {
                    holder.setItemVisible(false);
                }
            } else {
                holder.setItemVisible(false);
            }
        }
    }

    /**
     * Both view types share this layout; the header and thread rows differ only in what
     * onBindViewHolder writes. A 24dp circular icon sits at the left and an 8x16dp arrow at the
     * right. Between them is a title row (title weight 2, right-aligned time weight 1) above a
     * single-line tip, with a divider along the bottom.
     */
    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = DisplayUtil.dpToPx(context, 4);
        int marginLeftRight = DisplayUtil.dpToPx(context, 10);
        int leftMargin = DisplayUtil.dpToPx(context, 12);
        int edgeMargin = DisplayUtil.dpToPx(context, 20);

        RelativeLayout wrapper = new RelativeLayout(context);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 58));
        wrapper.setLayoutParams(layoutParams);

        // A border width of 0 draws the circle without a ring.
        CircleImageView iconView = new CircleImageView(context, 0, 0);
        // Ids 1 to 6 are what ConversationViewHolder looks up; the RIGHT_OF and LEFT_OF rules
        // below also depend on them.
        iconView.setId(1);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 24), DisplayUtil.dpToPx(context, 24));
        iconParams.leftMargin = edgeMargin;
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconView.setLayoutParams(iconParams);
        wrapper.addView(iconView);

        ImageView arrowIconView = new ImageView(context);
        arrowIconView.setId(5);
        arrowIconView.setImageBitmap(arrowIcon);
        RelativeLayout.LayoutParams arrowIconParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 16));
        arrowIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowIconParams.rightMargin = edgeMargin;
        arrowIconView.setLayoutParams(arrowIconParams);
        wrapper.addView(arrowIconView);

        LinearLayout textContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams textConatinerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textConatinerParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        textConatinerParams.addRule(RelativeLayout.LEFT_OF, arrowIconView.getId());
        textConatinerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textConatinerParams.rightMargin = marginLeftRight;
        textContainer.setLayoutParams(textConatinerParams);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(textContainer);

        LinearLayout titleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.leftMargin = leftMargin;
        titleLayout.setLayoutParams(layoutParams2);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        textContainer.addView(titleLayout);

        TextView titleTextView = new TextView(context);
        titleTextView.setId(2);
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        titleTextView.setLayoutParams(titleTextParams);
        titleTextView.setTextColor(Color.parseColor("#333333"));
        titleTextView.setTextSize(14);
        titleTextView.setSingleLine(true);
        titleTextView.setIncludeFontPadding(false);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.addView(titleTextView);

        TextView timeTextView = new TextView(context);
        timeTextView.setId(3);
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        timeTextView.setLayoutParams(timeParams);
        timeTextView.setGravity(Gravity.RIGHT);
        timeTextView.setTextColor(Color.parseColor("#999999"));
        timeTextView.setTextSize(12);
        timeTextView.setIncludeFontPadding(false);
        titleLayout.addView(timeTextView);

        TextView tipTextView = new TextView(context);
        tipTextView.setId(4);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.leftMargin = leftMargin;
        tipTextView.setLayoutParams(textViewParams);
        tipTextView.setPadding(0, padding, 0, 0);
        tipTextView.setSingleLine(true);
        tipTextView.setTextColor(Color.parseColor("#666666"));
        tipTextView.setTextSize(12);
        tipTextView.setIncludeFontPadding(false);
        tipTextView.setEllipsize(TextUtils.TruncateAt.END);
        textContainer.addView(tipTextView);

        View dividerView = new View(context);
        dividerView.setId(6);
        dividerView.setBackgroundColor(Color.parseColor("#d7d7d7"));
        // The height is 1 pixel, not 1dp.
        RelativeLayout.LayoutParams dividerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        dividerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dividerViewParams.leftMargin = edgeMargin;
        dividerView.setLayoutParams(dividerViewParams);
        wrapper.addView(dividerView);
        return new ConversationViewHolder(wrapper);
    }

    @Override
    public void setFraudItemTime(String time) {
        if (fraudItemHolder != null) {
            fraudItemHolder.timeView.setText(time);
        }
    }

    @Override
    public void setFraudItemTip(CharSequence tip) {
        if (fraudItemHolder != null) {
            fraudItemHolder.tipView.setText(tip);
        }
    }

    @Override
    public void setFraudItemVisible(boolean visible) {
        if (fraudItemHolder != null) {
            fraudItemHolder.setItemVisible(visible);
        }
    }

    /**
     * The count equals the list size, so every thread row, positions 1 to size, is rebound and
     * re-checked against the fraud state.
     */
    @Override
    public void updateConversationList() {
        //the first item is head, so in order not to change it's value, we set start position to 1
        notifyItemRangeChanged(1, conversations.size());
    }

    /**
     * Receives the thread of a tapped conversation row; tapping the header opens FraudActivity
     * instead.
     */
    interface ItemClickListener {
        void onItemClick(SmsUtils.SmsThread conversation);
    }
}
