package cn.cydatix.online.smsapi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.cache.FraudManager;
import cn.cydatix.online.util.StringUtil;
import cn.melvera.xin.util.SmsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's list of sender ports, with the spam header on top. A port extra (from the new-card
 * notification, a card header or the popup's send action) opens that port's MessageActivity, or
 * FraudActivity for a fraud card, over this list.
 */
public class ConversationActivity extends AppCompatActivity implements ConversationAdapter.ItemClickListener {
    protected static final String EXTRA_BACK_TO_CONVERSATION = "cn.cydatix.online.smsapi.app.ConversationActivity.EXTRA_BACK_TO_CONVERSATION";
    protected static final String EXTRA_IS_FRAUD = "cn.cydatix.online.smsapi.app.ConversationActivity.EXTRA_IS_FRAUD";

    private List<SmsUtils.SmsThread> conversations = new ArrayList<>();
    private ConversationAdapter adapter;

    private BroadcastReceiver newSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = StringUtil.normalizeAddress(intent.getStringExtra("address"));
            if (address == null || StringUtil.isExcludedAddress(address)) {
                return;
            }
            PortDataRepository.getInstance(context).insertPortSorted(conversations, new SmsUtils.SmsThread(
                    intent.getIntExtra("threadId", -1), address, null, intent.getStringExtra("body"), intent.getStringExtra("date")));
            adapter.notifyDataSetChanged();
        }
    };

    private void openPort(Intent intent) {
        String port = intent.getStringExtra(MessageActivity.EXTRA_SERVER_PORT);
        if (port == null) {
            return;
        }
        Intent target;
        if (intent.getBooleanExtra(EXTRA_IS_FRAUD, false)) {
            target = new Intent(this, FraudActivity.class);
        } else {
            target = new Intent(this, MessageActivity.class);
            target.putExtra(MessageActivity.EXTRA_SERVER_PORT, port);
            target.putExtra(MessageActivity.EXTRA_SERVER_NAME, intent.getStringExtra(MessageActivity.EXTRA_SERVER_NAME));
            target.putExtra(MessageActivity.EXTRA_SEND_MESSAGE, intent.getStringExtra(MessageActivity.EXTRA_SEND_MESSAGE));
        }
        startActivity(target);
        // Without the flag the port's screen replaces this list instead of opening over it.
        if (!intent.getBooleanExtra(EXTRA_BACK_TO_CONVERSATION, false)) {
            finish();
        }
    }

    private void loadConversations() {
        PortDataRepository.getInstance(this).loadPortList(new PortDataRepository.Callback<List<SmsUtils.SmsThread>>() {
            @Override
            public void onResult(List<SmsUtils.SmsThread> result) {
                conversations.clear();
                conversations.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
        if (SmsPlus.isSpamEnabled(this)) {
            FraudManager.getInstance().refreshItems(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setBackgroundColor(Color.WHITE);
        ActionBarStyler.setupStatusBar(this, recyclerView);
        ActionBarStyler.initActionBar(this, true);
        ActionBarStyler.setActionBarTitle(this, "服务号");
        setContentView(recyclerView);
        adapter = new ConversationAdapter(this, conversations, this);
        recyclerView.setAdapter(adapter);
        loadConversations();
        registerReceiver(newSmsReceiver, new IntentFilter(SmsObserver.getActionSmsNew(this)), SmsObserver.getBroadcastPermission(this), null);
        openPort(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openPort(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newSmsReceiver);
    }

    @Override
    public void onItemClick(SmsUtils.SmsThread conversation) {
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra(MessageActivity.EXTRA_CONVERSATION_ID, conversation.getThreadId());
        intent.putExtra(MessageActivity.EXTRA_SERVER_PORT, conversation.getAddress());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, "搜索").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, 2, Menu.NONE, "关于");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case 1:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case 2:
                startActivity(new Intent(this, MessageMenuActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
