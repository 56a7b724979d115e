/*
 * Lists SMS conversations in a RecyclerView, where each item is either an SmsThread or a
 * SearchResult2 wrapping one; bindItem unwraps both the same way. Binding fills the snippet, date
 * and sender address, then asks SmsDataRepository for port data that may replace the title and
 * icon. A tap opens MessageActivity with the thread's extras, plus the matched messages for search
 * results. A long press on a plain thread shows a delete popup, then a confirm dialog. Deletion
 * goes to the local database or the system store, sends two broadcasts and removes the row.
 * selectedPosition and scrollControl are shared between binding and the popup callbacks.
 */
package cn.melvera.xin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cydatix.online.smsapi.ImageLoader;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.melvera.xin.ChoicePopup;
import cn.melvera.xin.MessageActivity;
import cn.melvera.xin.R;
import cn.melvera.xin.SmsDataRepository;
import cn.melvera.xin.database.SmsDatabase;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.search.SearchResult2;
import cn.melvera.xin.util.DateUtil;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.widget.ConfirmDialog;
import cn.melvera.xin.widget.ScrollControl;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter {

    /**
     * Optional; when set, scrolling is disabled while the long-press popup is open and enabled
     * again when it is dismissed.
     */
    private ScrollControl scrollControl;
    /**
     * Set through setCategory and sent only as an extra of the DELETE_CATEGORY broadcast. It is
     * separate from each thread's own category, which picks where deletion happens.
     */
    private int category;
    private Context context;
    /**
     * The caller's list is stored by reference and changed in place by setItems, setSearchResults
     * and deletion, so the caller sees those changes.
     */
    private List<Object> items;
    /**
     * Adapter position of the row highlighted by a long press, or -1 when none; bindItem reads it
     * to choose the background.
     */
    private int selectedPosition = -1;
    private String pageTag;

    public ConversationAdapter(Context context, String pageTag,  List<Object> items) {
        this.context = context;
        this.pageTag = pageTag;
        this.items = items;
    }

    public ConversationViewHolder newItemHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(LayoutInflater.from(context).inflate(R.layout.conversation_item_layout, parent, false));
    }

    public void setCategory(int category) {
        this.category = category;
    }


    public void bindItem(final ConversationViewHolder holder, int position) {
        final Object item = items.get(position);
        final SmsUtils.SmsThread thread;
        if(item instanceof SearchResult2) {
            SearchResult2 sr = (SearchResult2) item;
            thread = sr.getGroup();
        } else {
            thread = (SmsUtils.SmsThread) item;
        }

        // A translucent dark background marks the long-pressed row; every other row gets the
        // normal selector, which resets recycled views.
        if(selectedPosition == position) {
            holder.container.setBackgroundColor(Color.parseColor("#0F000000"));
        } else {
            holder.container.setBackgroundResource(R.drawable.comm_setting_item_selector);
        }
        holder.snippet.setText(thread.getBody());
        holder.date.setText(thread.getDate());

        // The thread date is an epoch-millisecond string. When present, it must be numeric for
        // Long.valueOf and is shown in short form; null or empty shows nothing.
        if(thread.getDate() != null && thread.getDate().length() > 0) {
            Long time = Long.valueOf(thread.getDate());
            holder.date.setText(DateUtil.formatDateShort(time));
        } else {
            holder.date.setText("");
        }

        holder.title.setText(thread.getAddress());
        holder.icon.setBackgroundResource(R.mipmap.icon_head);
        // The result arrives through a callback, and by then the holder may have been rebound to
        // another thread. It is applied only while the title still equals the returned port, so
        // data for an old thread is not drawn into a reused view.
        SmsDataRepository.getInstance(context).getPortData(thread.getAddress(), new SmsDataRepository.ResultCallback<SmsPortData>() {
            @Override
            public void onResult(SmsPortData data) {
                if(data != null && data.isHasData()) {
                    if(!holder.title.getText().toString().equals(data.getPort()))
                        return;

                    String name = data.getName();
                    if(!TextUtils.isEmpty(name))
                        holder.title.setText(name);
                    String logoUrl = data.getLogoUrl();
                    if(!TextUtils.isEmpty(logoUrl)) {
                        // The logo URL is stored as the icon's tag before the image load is
                        // started on the main-looper handler.
                        holder.icon.setTag(logoUrl);
                        ImageLoader.getInstance().loadImage(context, holder.icon, logoUrl, new Handler(Looper.getMainLooper()));
                    }

                }
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MessageActivity.class);
                // MessageActivity receives thread id, address, contact name and the thread's
                // category. For a search result it also gets the list of matched messages.
                intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_CONVERSATION_ID", thread.getThreadId());
                intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT", thread.getAddress());
                intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_NAME", thread.getContactName());
                intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_CONVERSATION_CATEGORY", thread.getCategory());
                if(item instanceof SearchResult2) {
                    ArrayList<SmsUtils.SmsMessage> array = ((SearchResult2)item).getItems();
                    intent.putParcelableArrayListExtra("cn.melvera.xin.MessageActivity.EXTRA_SEARCH_RESULT", array);
                }
                context.startActivity(intent);
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Search results get no delete menu; returning false leaves the long press
                // unconsumed.
                if(item instanceof SearchResult2) {
                    return false;
                }

                // getAdapterPosition gives the holder's current position, which may differ from
                // the position bindItem was called with if the list changed since binding.
                selectedPosition = holder.getAdapterPosition();
                ChoicePopup choicePopup = new ChoicePopup();
                // The popup is given the selected position. The position it hands back to
                // onItemClick is used later to index items.
                choicePopup.setGroupId(selectedPosition);
                // On dismiss, scrolling is restored, the highlight is cleared and all rows are
                // rebound.
                choicePopup.showAbove(context, holder.container, new String[]{"删除短信"}, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(scrollControl != null) {
                        scrollControl.setScrollEnable(true);
                    }
                    selectedPosition = -1;
                    notifyDataSetChanged();
                }
            });

                if(scrollControl != null) {
                    scrollControl.setScrollEnable(false);
                }

                holder.container.setBackgroundColor(Color.parseColor("#0F000000"));
                choicePopup.setListener(new ChoicePopup.ItemClickListener() {
                    @Override
                    public void onItemClick(final int position, int id) {
                        // The dialog is shown and event 10021 is logged when the delete choice is
                        // picked; event 10022 is logged after confirming, whether or not deletion
                        // succeeded.
                        new ConfirmDialog(context, "提示",
                                "您确认删除吗？删除后此类别下的所有短信都会被删除。", "取消", "确定", new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirmClick() {
                                SmsUtils.SmsThread thread = null;
                                // The item is read again at confirm time from the position the
                                // popup passed back.
                                Object item = items.get(position);
                                if(item instanceof SearchResult2) {
                                    SearchResult2 sr = (SearchResult2) item;
                                    thread = sr.getGroup();
                                } else {
                                    thread = (SmsUtils.SmsThread) item;
                                }

                                // result stays false if deletion fails, and then no broadcast is
                                // sent and the row stays.
                                boolean result = false;
                                int category = thread.getCategory();
                                // 这两类会话存在本地数据库中
                                if(category == 100006 || category == 100007) {
                                    result = SmsDatabase.getInstance(context).deleteByThread(thread.getThreadId());
                                }
                                else {
                                    result = SmsUtils.deleteConversation(context, thread.getThreadId());
                                }

                                if (result) {
                                    // DELETE_SMS is broadcast without a target package.
                                    // DELETE_CATEGORY is limited to this app's package and carries
                                    // the adapter's category and the thread address.
                                    Intent caregory = new Intent();
                                    caregory.setAction("cn.melvera.xin.DELETE_SMS");
                                    context.sendBroadcast(caregory);

                                    Intent smsDelete = new Intent();
                                    smsDelete.setAction("cn.melvera.xin.DELETE_CATEGORY");
                                    smsDelete.putExtra("conversation_category_type", ConversationAdapter.this.category);
                                    smsDelete.putExtra("address", thread.getAddress());
                                    smsDelete.setPackage(context.getPackageName());
                                    context.sendBroadcast(smsDelete);

                                    // Removing by index and then refreshing everything keeps
                                    // positions consistent with items for later binds.
                                    items.remove(position);
                                    notifyDataSetChanged();
                                }

                                DataAnalysis da = new DataAnalysis(10022);
                                da.setPageTag(ConversationAdapter.this.pageTag);
                                LogManager.Companion.log(context, da);
                            }
                        }).show();

                        DataAnalysis da = new DataAnalysis(10021);
                        da.setPageTag(ConversationAdapter.this.pageTag);
                        LogManager.Companion.log(context, da);
                    }
                });

                // Rebinding all rows lets bindItem apply the highlight for the new
                // selectedPosition.
                notifyDataSetChanged();

                DataAnalysis da = new DataAnalysis(10020);
                da.setPageTag(ConversationAdapter.this.pageTag);
                LogManager.Companion.log(context, da);
                return true;
            }
        });
    }

    public void setScrollControl(ScrollControl scrollControl) {
        this.scrollControl = scrollControl;
    }

    /**
     * Replaces the list contents with plain threads; setSearchResults does the same with search
     * results, so each call leaves one kind of item.
     */
    public void setItems(List<SmsUtils.SmsThread> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSearchResults(List<SearchResult2> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports zero when no list was given.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ConversationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newItemHolder(parent, viewType);
    }

    /**
     * Looks up the row's views once per holder so bindItem can reuse them on every bind.
     */
    static class ConversationViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        ImageView icon;
        TextView title;
        TextView date;
        TextView snippet;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.conversation_item);
            icon = (ImageView) itemView.findViewById(R.id.icon_category);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            snippet = (TextView) itemView.findViewById(R.id.snippet);
        }
    }
}
