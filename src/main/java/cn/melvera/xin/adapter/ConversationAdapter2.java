/*
 * Backs a RecyclerView list of SMS conversations in which each entry is either an
 * SmsUtils.SmsThread or a SearchResult2 that wraps one. Binding first resolves the thread. Items
 * whose category is non-zero and not 100008 show a fixed category name and icon. Other items show
 * the address and ask SmsDataRepository asynchronously for a display name and logo. Tapping a row
 * opens a category screen or a message screen; long-pressing a row that is not a search result
 * highlights it, opens a delete popup and then a confirmation dialog, and a successful deletion
 * removes the entry and broadcasts the change.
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
import cn.melvera.xin.CategoryConversationActivity;
import cn.melvera.xin.MessageActivity;
import cn.melvera.xin.R;
import cn.melvera.xin.SmsDataRepository;
import cn.melvera.xin.database.SmsDatabase;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.search.SearchResult2;
import cn.melvera.xin.util.DateUtil;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.ChoicePopup;
import cn.melvera.xin.widget.ConfirmDialog;
import cn.melvera.xin.widget.ScrollControl;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter2 extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds SmsThread and SearchResult2 entries together; every place that reads an entry casts
     * anything that is not a SearchResult2 to SmsThread, so an entry of any other type throws
     * ClassCastException.
     */
    private List<Object> conversations = new ArrayList<>();
    /**
     * Adapter position of the row whose popup is open, or -1 when no popup is open; bindItem gives
     * that row a translucent dark background instead of the normal selector.
     */
    private int selectedPosition = -1;
    private ScrollControl scrollController;
    /**
     * Main-looper handler passed to ImageLoader when logos are loaded.
     */
    private Handler handler;
    /**
     * Attached to every analytics event this adapter logs.
     */
    private String pageTag;
    /**
     * The constructor adds the given items to the adapter's own list, so later adds or removes on
     * the caller's list are not seen here; a null list leaves the adapter empty.
     */
    public ConversationAdapter2(Context context, String pageTag, List<Object> items) {
        this.context = context;
        this.pageTag = pageTag;
        if(items != null){
            conversations.addAll(items);
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Gives the port addresses used to delete a grouped category by address; any code without a
     * case, including 100006 and 100007, gets an empty array.
     */
    private String[] getPortArray(int category){
        String [] port_addresses = new String[]{};
        switch (category){
            case 100001:
                port_addresses = context.getResources().getStringArray(R.array.finance_ports);
                break;
            case 100002:
                port_addresses = context.getResources().getStringArray(R.array.express_ports);
                break;
            case 100003:
                port_addresses = context.getResources().getStringArray(R.array.travel_ports);
                break;
            case 100004:
                port_addresses = context.getResources().getStringArray(R.array.operator_ports);
                break;
            case 100005:
                port_addresses = context.getResources().getStringArray(R.array.live_payment_ports);
                break;
            default:
                break;
        }
        return port_addresses;
    }

    /**
     * Maps a category code to its display string; an unmatched code gives an empty string.
     */
    private String getCategoryName(int category){
        String category_name = "";
        switch (category){
            case 100001:
                category_name = context.getString(R.string.category_finance_insurance);
                break;
            case 100002:
                category_name = context.getString(R.string.category_express);
                break;
            case 100003:
                category_name = context.getString(R.string.category_travel);
                break;
            case 100004:
                category_name = context.getString(R.string.category_operator);
                break;
            case 100005:
                category_name = context.getString(R.string.category_live_payment);
                break;
            case 100006:
                category_name = context.getString(R.string.category_coupon);
                break;
            case 100007:
                category_name = context.getString(R.string.category_verification_code);
                break;
            default:
                break;
        }
        return category_name;
    }

    /**
     * Maps a category code to an icon resource id; an unmatched code gives 0.
     */
    private int getCategoryIcon(int category){
        int icon = 0;
        switch (category){
            case 100001:
                icon = R.mipmap.ic_finance;
                break;
            case 100002:
                icon = R.mipmap.ic_express;
                break;
            case 100003:
                icon = R.mipmap.ic_travel;
                break;
            case 100004:
                icon = R.mipmap.ic_operator;
                break;
            case 100005:
                icon = R.mipmap.ic_live_payment;
                break;
            case 100006:
                icon = R.mipmap.ic_coupon;
                break;
            case 100007:
                icon = R.mipmap.ic_verifi_code;
                break;
            default:
                break;
        }
        return icon;
    }


    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it itself;
     * viewType is not used.
     */
    public ConversationViewHolder createConversationViewHolder(ViewGroup parent, int viewType) {
        View conversationView = LayoutInflater.from(context)
                .inflate(R.layout.conversation_item_layout, parent, false);
        return new ConversationViewHolder(conversationView);
    }

    /**
     * Binds one row and installs its listeners; the final copies of item, thread and category let
     * the listeners act on the data from this bind.
     */
    public void bindItem(final ConversationViewHolder holder, int position) {
        final Object item = conversations.get(position);
        SmsUtils.SmsThread smsThreadTemp;
        if(item instanceof SearchResult2){
            smsThreadTemp = ((SearchResult2) item).getGroup();
        }else{
            smsThreadTemp = (SmsUtils.SmsThread) item;
        }
        final SmsUtils.SmsThread smsThreadFinal = smsThreadTemp;
        if (selectedPosition == position) {
            holder.container.setBackgroundColor(Color.parseColor("#0F000000"));
        } else {
            holder.container.setBackgroundResource(R.drawable.comm_setting_item_selector);
        }

        holder.snippetView.setText(smsThreadFinal.getBody());
        // This raw value is overwritten just below, either with the formatted date or with an
        // empty string.
        holder.dateView.setText(smsThreadFinal.getDate());
        String dateStr = smsThreadFinal.getDate();
        // 日期为空时不显示
        if (dateStr != null && dateStr.length() > 0) {
            // A non-empty date must be a numeric string, because Long.valueOf throws
            // NumberFormatException on anything else.
            Long dateL = Long.valueOf(smsThreadFinal.getDate());
            String formatDate = DateUtil.formatDateShort(dateL);
            holder.dateView.setText(formatDate);
        } else {
            holder.dateView.setText("");
        }
        final int category = smsThreadFinal.getCategory();
        // The same category test is repeated in the click handler and in the delete callback, so
        // all three places must agree on it.
        if(category != 0 && category != 100008){
            holder.icon.setTag(category);
            holder.icon.setImageResource(getCategoryIcon(category));
            holder.titleView.setText(getCategoryName(category));
        }else{
            // The title starts as the raw address, and the lookup callback relies on that text to
            // spot a stale result.
            holder.titleView.setText(smsThreadFinal.getAddress());
            holder.icon.setImageResource(R.mipmap.icon_head);
            SmsDataRepository.getInstance(context).getPortData(smsThreadFinal.getAddress(), new SmsDataRepository.ResultCallback<SmsPortData>() {
                @Override
                public void onResult(SmsPortData _data) {
                    if(_data != null && _data.isHasData()){
                        // If this holder was rebound to another address before the lookup
                        // returned, the title no longer matches the port, and the result is
                        // dropped so it cannot overwrite the other row.
                        if (!holder.titleView.getText().toString().equals(_data.getPort())) {
                            return;
                        }
                        String name = _data.getName();
                        if(!TextUtils.isEmpty(name)){
                            holder.titleView.setText(name);
                        }
                        String url = _data.getLogoUrl();
                        if(!TextUtils.isEmpty(url)){
                            // The icon's tag is replaced with the logo URL before the image is
                            // loaded into it.
                            holder.icon.setTag(url);
                            ImageLoader.getInstance().loadImage(context, holder.icon, url, handler);
                        }
                    }
                }
            });

        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A grouped category opens CategoryConversationActivity with only the category
                // code; a single conversation opens MessageActivity with its thread id, address
                // and contact name.
                if(category != 0 && category != 100008){
                    intent = new Intent(context, CategoryConversationActivity.class);
                    intent.putExtra("conversation_category_type", category);
                }else{
                    if(item instanceof SearchResult2){
                        intent = new Intent(context, MessageActivity.class);
                        // A search result also passes its matched items so MessageActivity
                        // receives them.
                        intent.putParcelableArrayListExtra("cn.melvera.xin.MessageActivity.EXTRA_SEARCH_RESULT", ((SearchResult2) item).getItems());
                    }else{
                        intent = new Intent(context, MessageActivity.class);
                    }
                    intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_CONVERSATION_ID", smsThreadFinal.getThreadId());
                    intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT", smsThreadFinal.getAddress());
                    intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_NAME", smsThreadFinal.getContactName());
                }
                context.startActivity(intent);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 如果是搜索结果，不能删除
                if(item instanceof SearchResult2){
                    // Returning false leaves the long press unconsumed, so no popup appears.
                    return false;
                }
                // getAdapterPosition gives the row's current position, which can differ from the
                // position captured at bind time.
                selectedPosition = holder.getAdapterPosition();
                final ChoicePopup choicePopup = new ChoicePopup();
                choicePopup.setGroupId(selectedPosition);
                // On dismiss, scrolling is re-enabled, the selection is cleared and every row is
                // redrawn so the highlight goes away.
                choicePopup.showAbove(context, holder.container, new String[]{"删除短信"}, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (scrollController != null) {
                            scrollController.setScrollEnable(true);
                        }
                        selectedPosition = -1;
                        notifyDataSetChanged();
                    }
                });
                if (scrollController != null) {
                    // Scrolling stays disabled for as long as the popup is open.
                    scrollController.setScrollEnable(false);
                }
                choicePopup.setListener(new ChoicePopup.ItemClickListener() {
                    @Override
                    public void onItemClick(final int position, int groupId) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(context,
                                "提示",
                                "您确认删除吗？删除后此类别下的所有短信都会被删除。",
                                "取消",
                                "确定",
                                new ConfirmDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirmClick() {
                                        // The delete path is chosen by category: 100006 and 100007
                                        // delete by category from SmsDatabase, other grouped
                                        // categories delete messages from every address in their
                                        // port array, and single conversations delete by thread
                                        // id.
                                        boolean result = false;
                                        Object itemTemp = conversations.get(position);
                                        SmsUtils.SmsThread smsThreadTemp;
                                        if(itemTemp instanceof SearchResult2){
                                            smsThreadTemp = ((SearchResult2) itemTemp).getGroup();
                                        }else{
                                            smsThreadTemp = (SmsUtils.SmsThread) itemTemp;
                                        }
                                        int currentCategory = smsThreadTemp.getCategory();
                                        if(currentCategory != 0 && currentCategory != 100008){
                                            if(currentCategory == 100006 || currentCategory == 100007){
                                                result = SmsDatabase.getInstance(context).deleteByCategory(currentCategory);
                                            }else{
                                                result = SmsUtils.deleteMessagesByAddress(context, getPortArray(currentCategory));
                                            }
                                        }else{
                                            result = SmsUtils.deleteConversation(context, smsThreadTemp.getThreadId());
                                        }
                                        // The entry is removed and the DELETE_SMS broadcast is
                                        // sent only when the delete succeeded; the broadcast is
                                        // limited to this app's package and carries the address
                                        // and category.
                                        if(result){
                                            conversations.remove(position);
                                            notifyDataSetChanged();
                                            Intent intent = new Intent();
                                            intent.putExtra("address", smsThreadTemp.getAddress());
                                            intent.putExtra("conversation_category_type", currentCategory);
                                            intent.setAction("cn.melvera.xin.DELETE_SMS");
                                            intent.setPackage(context.getPackageName());
                                            context.sendBroadcast(intent);
                                        }
                                        // Event 10022 is logged whether or not the delete
                                        // succeeded.
                                        DataAnalysis dataAnalysis = new DataAnalysis(10022);
                                        dataAnalysis.setPageTag(pageTag);
                                        LogManager.Companion.log(context, dataAnalysis);
                                    }
                                });
                        confirmDialog.show();
                        // Event 10021 is logged when the confirmation dialog is shown, before the
                        // user answers.
                        DataAnalysis dataAnalysis = new DataAnalysis(10021);
                        dataAnalysis.setPageTag(pageTag);
                        LogManager.Companion.log(context, dataAnalysis);
                    }
                });
                // Redraws the rows so the one at selectedPosition shows its highlight; event 10020
                // then records the long press.
                notifyDataSetChanged();
                DataAnalysis dataAnalysis = new DataAnalysis(10020);
                dataAnalysis.setPageTag(pageTag);
                LogManager.Companion.log(context, dataAnalysis);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    public void setScrollController(ScrollControl scrollController) {
        this.scrollController = scrollController;
    }

    /**
     * Replaces all entries with plain threads and redraws every row.
     */
    public void setConversations(List<SmsUtils.SmsThread> data) {
        conversations.clear();
        if(data != null){
            conversations.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all entries with search results, which can be opened but not deleted.
     */
    public void setSearchResults(List<SearchResult2> data){
        conversations.clear();
        if(data != null){
            conversations.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return conversations != null ? conversations.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for that same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ConversationViewHolder.
        bindItem((ConversationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createConversationViewHolder(parent, viewType);
    }

    /**
     * Looks up the row's views once so that binding does not repeat findViewById.
     */
    static class ConversationViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        ImageView icon;
        TextView titleView;
        TextView dateView;
        TextView snippetView;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            this.container = (ViewGroup) itemView.findViewById(R.id.conversation_item);
            this.icon = (ImageView) itemView.findViewById(R.id.icon_category);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.dateView = (TextView) itemView.findViewById(R.id.date);
            this.snippetView = (TextView) itemView.findViewById(R.id.snippet);
        }
    }
}
