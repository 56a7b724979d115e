package cn.melvera.xin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.cydatix.online.smsapi.app.SmsObserver;
import cn.cydatix.online.smsapi.app.SmsReceiver;
import cn.melvera.xin.adapter.ConversationAdapter;
import cn.melvera.xin.database.SmsDatabase;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.search.SearchCallback;
import cn.melvera.xin.search.SearchHelper;
import cn.melvera.xin.search.SearchResult2;
import cn.melvera.xin.util.PortPreferences;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.widget.CommonTitleBar;
import cn.melvera.xin.widget.ScrollControlLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryConversationActivity extends StatusBarActivity implements SearchCallback {

    private RecyclerView                 recyclerView;
    private CommonTitleBar               titleBar;
    private EditText              searchInput;
    private TextView              searchCancel;
    private View                  clearButton;
    private List<SmsUtils.SmsThread> conversations;
    private List<String>         ports;
    private ConversationAdapter  adapter;
    private boolean              searchActive = false;
    private SearchHelper         searchPresenter;
    private int                  categoryType;
    private String               categoryTitle;
    private DeleteActionReceiver deleteReceiver;

    private List<String> getCategoryPorts(int category) {
        String[] portsCategory = null;
        List<String> stored    = null;
        String prefKey         = null;
        List<String> ports     = new ArrayList<>();
        switch (category) {
            case 100001:
                portsCategory = getResources().getStringArray(R.array.finance_ports);
                prefKey = "pref_finance_insurance";
                stored = PortPreferences.getStoredValues(CategoryConversationActivity.this, prefKey);
                break;
            case 100002:
                portsCategory = getResources().getStringArray(R.array.express_ports);
                prefKey = "pref_express";
                stored = PortPreferences.getStoredValues(CategoryConversationActivity.this, prefKey);
                break;
            case 100003:
                portsCategory = getResources().getStringArray(R.array.travel_ports);
                prefKey = "pref_travel";
                stored = PortPreferences.getStoredValues(CategoryConversationActivity.this, prefKey);
                break;
            case 100004:
                portsCategory = getResources().getStringArray(R.array.operator_ports);
                prefKey = "pref_operator";
                stored = PortPreferences.getStoredValues(CategoryConversationActivity.this, prefKey);
                break;
            case 100005:
                portsCategory = getResources().getStringArray(R.array.live_payment_ports);
                prefKey = "pref_live_payment";
                stored = PortPreferences.getStoredValues(CategoryConversationActivity.this, prefKey);
                break;
            default:
                break;
        }

        if (portsCategory != null && stored != null) {
            List<String> presets = Arrays.asList(portsCategory);
            List<String> merged  = new ArrayList<>();

            merged.addAll(presets);

            merged.addAll(stored);
            ports = merged;
        }
        return ports;
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_search);
        searchCancel = (TextView) findViewById(R.id.search_cancel);
        clearButton = findViewById(R.id.et_clear);

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchCancel.setVisibility(View.VISIBLE);

                    final DataAnalysis event = new DataAnalysis(10018);
                    event.setPageTag("\u4f1a\u8bdd\u5217\u8868\u754c\u9762");
                    LogManager.Companion.log(CategoryConversationActivity.this, event);
                } else {
                    searchCancel.setVisibility(View.GONE);
                }
            }
        });
        searchCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchInput.setText("");
                clearSearchFocus();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String text = s.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    searchActive = false;
                    searchPresenter.cancelSearch();
                    clearButton.setVisibility(View.GONE);
                    adapter.setItems(conversations);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchPresenter.search(text);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearSearchFocus();
                return false;
            }
        });
        ((TextView) titleBar.getLeftCustomView().findViewById(R.id.left_text)).setText(categoryTitle);
        titleBar.getLeftCustomView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CategoryConversationActivity.this.onBackPressed();
            }
        });
        final ScrollControlLayoutManager layoutManager = new ScrollControlLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (ports == null || ports.size() == 0) {
            conversations = SmsDatabase.getInstance(this).getByCategory(categoryType);
        } else {
            conversations = SmsUtils.getConversationsForAddresses(this, ports, categoryType);
        }


        List<Object> configs = new ArrayList<>();
        configs.addAll(conversations);
        searchPresenter = new SearchHelper(this, conversations, this);
        adapter = new ConversationAdapter(this, "\u4f1a\u8bdd\u5217\u8868\u754c\u9762", configs);

        recyclerView.setAdapter(adapter);

        adapter.setScrollControl((ScrollControlLayoutManager) recyclerView.getLayoutManager());
        adapter.setCategory(categoryType);
        if (conversations == null || conversations.size() == 0) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private String getCategoryTitle(int category) {
        String title = "";
        switch (category) {
            case 100001:
                title = getResources().getString(R.string.category_finance_insurance);
                break;
            case 100002:
                title = getResources().getString(R.string.category_express);
                break;
            case 100003:
                title = getResources().getString(R.string.category_travel);
                break;
            case 100004:
                title = getResources().getString(R.string.category_operator);
                break;
            case 100005:
                title = getResources().getString(R.string.category_live_payment);
                break;
            case 100006:
                title = getResources().getString(R.string.category_coupon);
                break;
            case 100007:
                title = getResources().getString(R.string.category_verification_code);
                break;
            default:
                break;
        }
        return title;
    }

    private void clearSearchFocus() {
        if (searchInput.hasFocus() && TextUtils.isEmpty(searchInput.getText().toString())) {
            searchInput.clearFocus();
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        try {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    private void registerDeleteReceiver() {
        deleteReceiver = new DeleteActionReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("cn.melvera.xin.DELETE_THREAD");
        filter.addAction("cn.melvera.xin.DELETE_CATEGORY");
        filter.addAction("cn.melvera.xin.DELETE_SMS");
        registerReceiver(deleteReceiver, filter, SmsObserver.getBroadcastPermission(this), null);
    }

    private void unregisterDeleteReceiver() {
        if (deleteReceiver != null) {
            unregisterReceiver(deleteReceiver);
        }
    }

    @Override
    public void onSearchResult(String text, List<SearchResult2> results) {
        searchActive = true;
        adapter.setSearchResults(results);

        final DataAnalysis event = new DataAnalysis(10019);
        event.setPageTag("\u4f1a\u8bdd\u5217\u8868\u754c\u9762");
        event.setInputText(text);
        LogManager.Companion.log(CategoryConversationActivity.this, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_connversation_list_layout);
        Intent intent = getIntent();
        if (intent != null) {
            categoryType = intent.getIntExtra("conversation_category_type", 0);
            ports = getCategoryPorts(categoryType);
            categoryTitle = getCategoryTitle(categoryType);
        }

        initViews();
        registerDeleteReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchPresenter.release();
        unregisterDeleteReceiver();
    }

    private long resumeTime = 0;
    private long stopTime   = 0;

    @Override
    protected void onStart() {
        super.onStart();
        resumeTime = System.currentTimeMillis();
        final DataAnalysis event = new DataAnalysis(10004);
        event.setPageTag("\u4f1a\u8bdd\u5217\u8868\u754c\u9762");
        event.setPageSubTag(categoryType+"");
        LogManager.Companion.log(CategoryConversationActivity.this, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (resumeTime > 0) {
            stopTime = System.currentTimeMillis();
            final DataAnalysis event = new DataAnalysis(10005);
            event.setPageTag("\u4f1a\u8bdd\u5217\u8868\u754c\u9762");
            event.setPageSubTag(categoryType+"");
            event.setPageUseTime((stopTime - resumeTime) / 1000);
            LogManager.Companion.log(CategoryConversationActivity.this, event);
        }
    }

    private class DeleteActionReceiver extends SmsReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            if ("cn.melvera.xin.DELETE_THREAD".equals(action)) {
                final int category = intent.getIntExtra("conversation_category_type", 0);
                final String address = intent.getStringExtra("address");
                final String body = intent.getStringExtra("body");
                final String date = intent.getStringExtra("date");
                final int threadId = intent.getIntExtra("threadId", -1);
                if (CategoryConversationActivity.this.conversations == null) {
                    return;
                }

                SmsUtils.SmsThread delThread = null;
                for (final SmsUtils.SmsThread thread : CategoryConversationActivity.this.conversations) {
                    if (category == CategoryConversationActivity.this.categoryType && address.equals(thread.getAddress())) {
                        delThread = thread;
                        break;
                    }
                }
                if (delThread == null) {
                    return;
                }

                final int index = conversations.indexOf(delThread);
                conversations.remove(delThread);
                if (body != null) {
                    final SmsUtils.SmsThread thread = new SmsUtils.SmsThread();
                    thread.setCategory(category);
                    thread.setBody(body);
                    thread.setThreadId(Integer.valueOf(threadId).intValue());
                    thread.setDate(date);
                    thread.setAddress(address);
                    conversations.add(index, thread);
                }
                if (CategoryConversationActivity.this.adapter == null || CategoryConversationActivity.this.searchActive) {
                    return;
                }

                CategoryConversationActivity.this.adapter.setItems(conversations);
            } else if ("cn.melvera.xin.DELETE_CATEGORY".equals(action)) {
                if (CategoryConversationActivity.this.conversations == null) {
                    return;
                }
                final List<SmsUtils.SmsThread> reloaded = (ports == null || ports.size() == 0)
                        ? SmsDatabase.getInstance(CategoryConversationActivity.this).getByCategory(categoryType)
                        : SmsUtils.getConversationsForAddresses(CategoryConversationActivity.this, ports, categoryType);
                conversations.clear();
                if (reloaded != null) {
                    conversations.addAll(reloaded);
                }
                if (CategoryConversationActivity.this.searchPresenter != null) {
                    CategoryConversationActivity.this.searchPresenter.reloadIndex();
                }
                if (CategoryConversationActivity.this.adapter != null && !CategoryConversationActivity.this.searchActive) {
                    CategoryConversationActivity.this.adapter.setItems(conversations);
                }
            } else if ("cn.melvera.xin.DELETE_SMS".equals(action)) {
                if (CategoryConversationActivity.this.searchPresenter != null) {
                    CategoryConversationActivity.this.searchPresenter.reloadIndex();
                }
            }
        }
    }
}
