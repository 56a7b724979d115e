/*
 * Shows a list of SMS messages flagged by FraudManager as cards in a RecyclerView. onCreate builds
 * the view, fills the cards list through loadCards and hands that same list to FraudAdapter.
 * onNewIntent refills the list in place and tells the adapter to redraw. loadCards turns each
 * Message into a card with buildFraudCard. That method sets colour, title, icon and menu entries
 * by safe type, turns the menus into a tips link once the message was reported, and drops messages
 * the user restored as normal.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.ViewGroup;

import cn.cydatix.online.smsapi.cache.FraudManager;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.util.ConfigConstants;
import cn.com.drateria.autoidfy.recovery.RecoveryApi;
import cn.com.drateria.base.entity.Message;
import cn.com.drateria.humanidfy.report.ReportApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FraudActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private List<SmsCardData> cards;
    private FraudAdapter adapter;

    /**
     * Returns null when the message is in the restore list, so callers must skip null. Only safe
     * types 2, 3 and 6 get a colour, title, icon and the two menu entries; any other value yields
     * a card with an empty menu list.
     */
    private SmsCardData buildFraudCard(Message message) {
        SmsCardData cardData = new SmsCardData();
        cardData.setFraud(true);
        List<Menu> menus = new ArrayList<>();
        // Each menu payload is the prefix spam_ or recovery_ followed by address, content and date
        // joined with '*'. For example, address 123, content hi and date 1700 give
        // recovery_123*hi*1700.
        String messageInfo = message.getAddress() + "*" + message.getContent() + "*" + message.getDate();
        String icon = null;
        if (message.getmSafeType() == 2 || message.getmSafeType() == 3) {
            cardData.setPrimaryColor("#FF4848");
            cardData.setServerName("疑似诈骗短信");
            menus.add(new Menu(-1L, "标记为诈骗短信", "6", "spam_" + messageInfo));
            menus.add(new Menu(-1L, "这是正常短信", "6", "recovery_" + messageInfo));
            icon = "file:///android_asset/ic_fraud.png";
            cardData.setIcon(icon);
        } else if (message.getmSafeType() == 6) {
            cardData.setIllegal(true);
            cardData.setPrimaryColor("#F79F41");
            cardData.setServerName("疑似违法不良短信");
            menus.add(new Menu(-1L, "标记为违法短信", "6", "spam_" + messageInfo));
            menus.add(new Menu(-1L, "这是正常短信", "6", "recovery_" + messageInfo));
            icon = "file:///android_asset/icon-illegal.png";
            cardData.setIcon(icon);
        }
        cardData.setPort(message.getAddress());
        cardData.setSmsText(message.getContent());
        cardData.setId(message.getId() + "");
        // The date string must hold milliseconds since the epoch; a non-numeric value makes
        // parseLong throw and aborts the whole load.
        long timestamp = Long.parseLong(message.getDate());
        CharSequence showTime = DateFormat.format("MM-dd HH:mm", timestamp);
        cardData.getBundle().put("time", showTime.toString());
        cardData.setMenuList(menus);
        cardData.getBundle().put("fraudInlist", true);
        cardData.getBundle().put("safeType", message.getmSafeType());
        cardData.getBundle().put("opType", message.getmOpType());

        // The report lookup matches on date and content, while the restore lookup below matches on
        // address and content.
        boolean exists = ReportApi.isReportMessageExist(FraudActivity.this, message.getDate(), message.getContent());
        if (exists) {
            cardData.getBundle().put("identify_result", 1);
            cardData.getBundle().put("show_watermarker", exists);
            // An already reported message keeps only the anti-fraud tips entry
            Iterator<Menu> iterator = menus.iterator();
            // For a reported message, each mark entry is renamed in place into the tips link with
            // open type 5 and its URL, the restore entry is removed, and an existing tips entry is
            // kept. Removing through the iterator avoids a ConcurrentModificationException.
            while (iterator.hasNext()) {
                Menu menu = iterator.next();
                if (menu.getName().equals("标记为诈骗短信")
                        || menu.getName().equals("标记为违法短信")) {
                    menu.setName("防诈骗秘笈");
                    menu.setOpenType("5");
                    menu.setOpenUrl(new String(ConfigConstants.FRAUD_TIPS_URL));
                } else {
                    if (!menu.getName().equals("防诈骗秘笈")) {
                        iterator.remove();
                    }
                }
            }
        }

        // Messages the user restored as normal are not listed
        boolean inRestoredList = RecoveryApi.isRecoveryMessageExist(FraudActivity.this, message.getAddress(), message.getContent());
        if (inRestoredList) {
            cardData = null;
        }
        return cardData;
    }

    /**
     * Clears and refills the cards list in place rather than replacing it, because FraudAdapter
     * holds the same list reference and would not see a new list.
     */
    private void loadCards() {
        List<Message> fraudResult = FraudManager.getInstance().getFraudSmsList(FraudActivity.this);
        cards.clear();
        Message message;
        SmsCardData cardData;
        for (Iterator<Message> messageIterator = fraudResult.iterator(); messageIterator.hasNext(); ) {
            message = messageIterator.next();
            cardData = buildFraudCard(message);
            if (cardData == null)
                continue;
            cards.add(cardData);
        }
    }

    private void setupToolbar(ViewGroup container) {
        ActionBarStyler.setupStatusBar(this, container);
        ActionBarStyler.initActionBar(this, true);
        ActionBarStyler.setActionBarTitle(this, "垃圾短信过滤");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end anchors the content at the bottom of the list.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        setupToolbar(recyclerView);
        setContentView(recyclerView);
        // The list must exist before loadCards, which starts by clearing it.
        cards = new ArrayList<>();
        loadCards();
        adapter = new FraudAdapter(FraudActivity.this, cards);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent returns it, then reloads the cards and scrolls to the
        // last one, the bottom of the stack-from-end list.
        setIntent(intent);
        loadCards();
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(cards.size() - 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow in the action bar closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
