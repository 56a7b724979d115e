/*
 * Binds the fraud card list to RecyclerView rows, each a vertical layout with a time line on top
 * and a container holding a card view. For each row the adapter asks NCardViewHelper for a card
 * type, then reuses or swaps the card view. The card updates itself from the data, and the row is
 * hidden when the card reports it cannot show. The adapter shares its list with the activity, so
 * the item count and contents follow the activity's reloads.
 */
package cn.cydatix.online.smsapi.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.cache.FraudManager;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.util.DisplayUtil;

import java.util.List;

public class FraudAdapter extends RecyclerView.Adapter<FraudAdapter.FraudViewHolder> {

    private Context context;
    /**
     * This is the same list instance the activity refills; it is not copied here.
     */
    private List<SmsCardData> cards;

    public FraudAdapter(Context context, List<SmsCardData> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(final FraudViewHolder holder, int position) {
        final SmsCardData data = cards.get(position);
        String time = (String) data.getBundle().get("time");
        holder.timeView.setText(time);
        final NCardViewHelper cardViewHelper = NCardViewHelper.getInstance(context);
        int cardType = cardViewHelper.getCardType(data);
        if (cardType >= 0) {
            CardView cardView = cardViewHelper.obtainCardView(context, cardType, holder.cardView);
            // obtainCardView may hand back the holder's current view for reuse. Only a new view is
            // put into the container and given the link callback, so the callback is not
            // reattached on every bind.
            if (cardView != holder.cardView) {
                holder.cardView = cardView;
                holder.cardContainer.removeAllViews();
                holder.cardContainer.addView(holder.cardView);
                holder.cardView.setLoadUrlCallback(new LoadUrlCallback() {
                    @Override
                    public void loadUrl(String url, String title) {
                        // Links opened from the card go to MessageMenuActivity with URL and title
                        // extras, under the same keys MenuView uses.
                        Intent intent = new Intent(context, MessageMenuActivity.class);
                        intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", url);
                        intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", title);
                        context.startActivity(intent);
                    }
                });
            }

            // When onUpdate returns false the card cannot show this data, so the row is collapsed
            // instead of being left blank.
            boolean active = holder.cardView.onUpdate(data);
            if (active) {
                holder.setItemVisible(true);
                holder.cardView.setPopup();
                // The listener is set on every bind so it captures the current holder. After a
                // successful tap on the restore entry, the row is hidden at once and FraudManager
                // is asked to refresh its items.
                holder.cardView.setProcessResultListener(new ActionProcessor.ProcessResultListener() {
                    @Override
                    public void onProcess(boolean success, Menu menu) {
                        if (success && menu != null) {
                            if (menu.getName().equals("这是正常短信")) {
                                holder.setItemVisible(false);
                                FraudManager.getInstance().refreshItems(context);
                            }
                        }
                    }
                });
            } else {
                holder.setItemVisible(false);
            }
        } else {
            // A negative card type means no card view fits. The container is emptied and
            // holder.cardView is cleared so a later bind cannot reuse a stale view, yet the row
            // stays visible with only its time.
            holder.cardContainer.removeAllViews();
            holder.cardView = null;
            holder.setItemVisible(true);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public FraudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setPadding(DisplayUtil.dpToPx(context, 8), DisplayUtil.dpToPx(context, 5), 0, DisplayUtil.dpToPx(context, 5));

        TextView timeView = new TextView(context);
        timeView.setPadding(DisplayUtil.dpToPx(context, 10), 0, 0, DisplayUtil.dpToPx(context, 5));
        // Plain ids 1 and 2 let the holder find these views with findViewById; the lint
        // suppression covers using literals as ids.
        timeView.setId(1);
        contentContainer.addView(timeView);

        LinearLayout cardContainer = new LinearLayout(context);
        cardContainer.setId(2);
        contentContainer.addView(cardContainer);

        return new FraudViewHolder(contentContainer);
    }

    class FraudViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView timeView;
        LinearLayout cardContainer;

        @SuppressLint("ResourceType")
        public FraudViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(1);
            cardContainer = (LinearLayout) itemView.findViewById(2);
        }

        /**
         * Setting the view to GONE alone would keep its layout size, so width and height are also
         * set to 0 and a hidden row leaves no gap. When shown, the row gets match-parent width and
         * wrap-content height again. Params are created if the view has none yet.
         */
        public void setItemVisible(boolean show) {
            RecyclerView.LayoutParams l = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (l == null) {
                l = new RecyclerView.LayoutParams(0, 0);
            }
            if (show) {
                l.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                l.width = LinearLayout.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                l.height = 0;
                l.width = 0;
            }
            itemView.setLayoutParams(l);
        }
    }

}
