/*
 * Shows SMS threads as one list in which each sender category collapses into a single row, with a
 * search box over the same threads. loadSms asks SmsDataRepository.loadCardData for threads, and
 * its callback passes them to showSms, which keeps a raw copy in smsList, builds displayList with
 * buildDisplayList and hands it to the adapter. buildDisplayList also refills categorizedMap, the
 * full per-category lists that the delete broadcasts edit alongside displayList. The searching
 * flag is set when search results arrive and cleared when the query empties; while it is set, list
 * refreshes change displayList but do not reach the adapter. A receiver registered in
 * onActivityCreated and removed in onDestroyView reloads or patches the list when messages arrive
 * or are deleted.
 */
package cn.melvera.xin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.app.SmsObserver;
import cn.cydatix.online.smsapi.app.SmsReceiver;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.adapter.ConversationAdapter2;
import cn.melvera.xin.search.SearchCallback;
import cn.melvera.xin.search.SearchHelper;
import cn.melvera.xin.search.SearchResult2;
import cn.melvera.xin.util.ConfigConstants;
import cn.melvera.xin.util.PermissionUtil;
import cn.melvera.xin.util.PortPreferences;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.util.StatusBarUtil;
import cn.melvera.xin.util.TextMatcher;
import cn.melvera.xin.widget.ScrollControl;
import cn.melvera.xin.widget.ScrollControlLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs inside a view pager, as the constructor declares, and receives search results from its
 * SearchHelper through the SearchCallback methods.
 */
public class SmsManageFragment extends TrackedFragment implements SearchCallback {

    /**
     * Holds the threads from the last non-empty load; showSms clears and refills it, and the empty
     * branch of loadSms clears it.
     */
    private List<SmsUtils.SmsThread> smsList = new ArrayList<SmsUtils.SmsThread>();
    private RecyclerView recyclerView;
    private ConversationAdapter2 categoryAdapter;

    private SmsChangeReceiver smsReceiver;
    /**
     * Optional outside listener set through setScrollListener; the adapter's scroll toggles are
     * passed to it as well as to the layout manager.
     */
    private ScrollControl scrollListener;

    private LinearLayout progressView;
    private TextView searchCancel;
    private EditText searchEdit;
    private View rootView;
    private View clearButton;
    /**
     * Built once from the first load result and null until then, so the text watcher, the receiver
     * and onDestroy all check it before use.
     */
    private SearchHelper searchAdapter;
    /**
     * True only between onSearchResult and the query becoming empty; while true, reloads and
     * delete broadcasts update displayList without pushing it to the adapter, so search results
     * stay on screen.
     */
    private boolean searching = false;
    private LinearLayout emptyView;

    // 以分类类型为键的内部会话列表
    private HashMap<Integer, List<SmsUtils.SmsThread>> categorizedMap = new HashMap<Integer, List<SmsUtils.SmsThread>>();

    // 展示用会话列表
    private List<SmsUtils.SmsThread> displayList;

    public SmsManageFragment() {
        setInViewPager(true);
    }

    /**
     * Orders threads newest first by reading their date strings as epoch-style longs; it is a raw
     * Comparator, so compare casts both arguments.
     */
    private static class SmsTimeComparator implements Comparator {

        public int compareByTime(SmsUtils.SmsThread s1, SmsUtils.SmsThread s2) {
            int r = 0;
            try {
                // If either date is null or not numeric, the exception is swallowed and r stays 0,
                // so the pair counts as equal and the sort goes on; with dates 2000 and 1000 the
                // result is -1, putting the 2000 thread first.
                long l1 = Long.parseLong(s1.getDate());
                long l2 = Long.parseLong(s2.getDate());
                if (l1 > l2) {
                    r = -1;
                } else if (l1 < l2) {
                    r = 1;
                }
            } catch (Exception e) {

            }
            return r;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((SmsUtils.SmsThread) o1, (SmsUtils.SmsThread) o2);
        }
    }

    /**
     * Copies the threads into a List<Object> for the adapter; a null list is passed on as null,
     * not as an empty list.
     */
    private ConversationAdapter2 createCategoryAdapter(Context ctx, List<SmsUtils.SmsThread> list) {
        List<Object> newList = null;
        if (list != null) {
            newList = new ArrayList<Object>();
            newList.addAll(list);
        }
        return new ConversationAdapter2(ctx, getPageTag(), newList);
    }

    /**
     * 加载短信数据
     *
     * @param sms 短信详情业务信息
     */
    private void loadSms(SmsUtils.SmsMessage sms) {
        // loadAllSms passes a null sms, while the new-message receiver passes the incoming message
        // along with the request.
        SmsDataRepository dataRepository = SmsDataRepository.getInstance(getContext());
        SmsDataRepository.ResultCallback<List<SmsUtils.SmsThread>> callback = new SmsDataRepository.ResultCallback<List<SmsUtils.SmsThread>>() {
            @Override
            public void onResult(List<SmsUtils.SmsThread> data) {
                // The callback can run after the fragment has been detached, when views and
                // getContext are no longer usable, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                // The search index is built from the first result only; later loads do not rebuild
                // it, which is why the receiver adds new messages to it and reloads it after
                // deletions.
                if (searchAdapter == null) {
                    searchAdapter = new SearchHelper(getContext(),data,SmsManageFragment.this);
                    // 加载数据完成后搜索文本框才可编辑
                    searchEdit.setEnabled(true);
                }
                // A non-empty result hides the empty screen and goes through showSms, which also
                // hides the progress view.
                if (null != data && data.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    showSms(data);
                } else {
                    // For a null or empty result both lists are reset, the adapter gets the empty
                    // list unless search results are showing, and then one of the two empty
                    // screens is chosen by StatusBarUtil.isMiui.
                    smsList.clear();
                    displayList = new ArrayList<SmsUtils.SmsThread>();
                    if (categoryAdapter != null && !searching) {
                        categoryAdapter.setConversations(displayList);
                    }
                    // 没有会话信息或会话信息处理完之后为0条时显示相应的空界面
                    if (StatusBarUtil.isMiui()){
                        showEmptyState();
                    }else {
                        showNoResultState();
                    }
                }
            }
        };
        dataRepository.loadCardData(callback, sms);
    }

    /**
     * On the first call the adapter is created and attached to the RecyclerView; later calls only
     * swap in the new displayList, and not while search results are showing.
     */
    private void showSms(List<SmsUtils.SmsThread> data) {
        if (null == data) return;
        if (data.size() > 0) {
            progressView.setVisibility(View.GONE);
        }

        smsList.clear();
        smsList.addAll(data);
        displayList = buildDisplayList(smsList);
        if (categoryAdapter == null) {
            categoryAdapter = createCategoryAdapter(getContext(), displayList);
            recyclerView.setAdapter(categoryAdapter);
            // The adapter's scroll requests go to both the outside listener and the layout
            // manager; the cast holds because initViews installs a ScrollControlLayoutManager.
            categoryAdapter.setScrollController(new ScrollControl() {
                @Override
                public void setScrollEnable(boolean isScroll) {
                    if( scrollListener != null )
                        scrollListener.setScrollEnable(isScroll);
                    ((ScrollControlLayoutManager) recyclerView.getLayoutManager())
                            .setScrollEnable(isScroll);
                }
            });
        } else {
            if (!searching) {
                categoryAdapter.setConversations(displayList);
            }
        }
    }

    private void loadAllSms() {
        loadSms(null);
    }

    private void registerSmsReceiver() {
        smsReceiver = new SmsChangeReceiver();
        // Listens for the new-SMS action and three delete actions; passing the broadcast
        // permission means only senders holding that permission can reach this receiver.
        IntentFilter filter = new IntentFilter(SmsObserver.getActionSmsNew(getContext()));
        filter.addAction("cn.melvera.xin.DELETE_THREAD");
        filter.addAction("cn.melvera.xin.DELETE_CATEGORY");
        filter.addAction("cn.melvera.xin.DELETE_SMS");
        getActivity().registerReceiver(smsReceiver, filter, SmsObserver.getBroadcastPermission(getContext()), null);
    }

    /**
     * Does nothing when registerSmsReceiver has not run, since the field is still null.
     */
    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            getActivity().unregisterReceiver(smsReceiver);
        }
    }

    /**
     * 检测搜索框的文本是否为空，若为空则隐藏输入法
     */
    private void hideKeyboardIfEmpty() {
        // Acts only on a focused, empty field, so touching the list while a query is typed keeps
        // the keyboard open.
        if (searchEdit.hasFocus() && TextUtils.isEmpty(searchEdit.getText().toString())) {
            searchEdit.clearFocus();
            hideKeyboard();
        }
    }

    /**
     * 隐藏输入法
     */
    private void hideKeyboard() {
        // Any failure here, such as a missing context, is swallowed and the keyboard just stays as
        // it is.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        } catch (Exception e){

        }
    }

    /**
     * 构造显示列表。从原始短信列表中按分类归集会话，
     * 每一分类取其首条会话，按时间排序后放在列表前部
     *
     * @param list 原始会话列表
     * @return 显示列表
     */
    private List<SmsUtils.SmsThread> buildDisplayList(List<SmsUtils.SmsThread> list) {
        // Returns null rather than an empty list for empty input; the receiver branches check
        // displayList for null before using it.
        if (list == null || list.size() == 0) {
            return null;
        }
        // Each category is matched by exact sender address, either against a built-in resource
        // array or against a user-stored list from PortPreferences.
        String[] pFinance = getResources().getStringArray(R.array.finance_ports);
        List<String> providerFinance = Arrays.asList(pFinance);

        String[] pExpressDelivery = getResources().getStringArray(R.array.express_ports);
        List<String> providerExpressDelivery = Arrays.asList(pExpressDelivery);

        String[] pTrip = getResources().getStringArray(R.array.travel_ports);
        List<String> providerTrip = Arrays.asList(pTrip);


        String[] pLivePayment = getResources().getStringArray(R.array.live_payment_ports);
        List<String> providerLivePayment = Arrays.asList(pLivePayment);

        String[] pOperator = getResources().getStringArray(R.array.operator_ports);
        List<String> providerOperator = Arrays.asList(pOperator);

        List<String> userDefinedFinance = PortPreferences.getStoredValues(getContext(), "pref_finance_insurance");
        List<String> userDefinedExpressDelivery = PortPreferences.getStoredValues(getContext(), "pref_express");
        List<String> userDefinedTrip = PortPreferences.getStoredValues(getContext(), "pref_travel");
        List<String> userDefinedOperator = PortPreferences.getStoredValues(getContext(), "pref_operator");
        List<String> userDefinedLivePayment = PortPreferences.getStoredValues(getContext(), "pref_live_payment");


        // One bucket per category; categorizedMap is replaced on every build, so the delete
        // branches always edit the lists of the latest load.
        List<SmsUtils.SmsThread> financeList = new ArrayList<SmsUtils.SmsThread>();
        List<SmsUtils.SmsThread> expressDeliveryList = new ArrayList<SmsUtils.SmsThread>();
        List<SmsUtils.SmsThread> tripList = new ArrayList<SmsUtils.SmsThread>();
        List<SmsUtils.SmsThread> operatorList = new ArrayList<SmsUtils.SmsThread>();
        List<SmsUtils.SmsThread> livePaymentList = new ArrayList<SmsUtils.SmsThread>();
        List<SmsUtils.SmsThread> pushList = new ArrayList<SmsUtils.SmsThread>();
        List<SmsUtils.SmsThread> noticeList = new ArrayList<SmsUtils.SmsThread>();
        List<SmsUtils.SmsThread> messageList = new LinkedList<SmsUtils.SmsThread>();

        // 另建一份以分类类型为键的内部会话列表
        categorizedMap = new HashMap<Integer, List<SmsUtils.SmsThread>>();

        // Threads already carrying category 100007 or 100006 keep it; all others are matched by
        // address in the fixed order finance, express, travel, operator, live payment, so an
        // address found in several lists lands in the first, and unmatched threads stay as single
        // rows in input order.
        for (SmsUtils.SmsThread t : list) {
            String address = t.getAddress();
            if (t.getCategory() == 100007) {
                noticeList.add(t);
            } else if (t.getCategory() == 100006) {
                pushList.add(t);
            } else {
                // 金融保险
                if (providerFinance.contains(address) || userDefinedFinance.contains(address)) {
                    financeList.add(t);
                } else if (providerExpressDelivery.contains(address) || userDefinedExpressDelivery.contains(address)) {
                    // 取出快递号码
                    expressDeliveryList.add(t);
                } else if (providerTrip.contains(address) || userDefinedTrip.contains(address)) {
                    tripList.add(t);
                } else if (providerOperator.contains(address) || userDefinedOperator.contains(address)) {
                    operatorList.add(t);
                } else if (providerLivePayment.contains(address) || userDefinedLivePayment.contains(address)) {
                    livePaymentList.add(t);
                } else {
                    messageList.add(t);
                }
            }
        }

        // For each non-empty bucket the first thread in input order becomes the category's only
        // row and the full bucket is stored in categorizedMap under its code; address-matched
        // heads have their category overwritten with that code, changing the same object held in
        // smsList, and the receiver later matches rows on it.
        List<SmsUtils.SmsThread> categorizedList = new ArrayList<SmsUtils.SmsThread>(8);
        if (noticeList.size() > 0) {
            categorizedMap.put(100007, noticeList);
            categorizedList.add(0, noticeList.get(0));
        }
        if (pushList.size() > 0) {
            categorizedMap.put(100006, pushList);
            categorizedList.add(0, pushList.get(0));
        }
        if (livePaymentList.size() > 0) {
            categorizedMap.put(100005, livePaymentList);
            livePaymentList.get(0).setCategory(100005);
            categorizedList.add(0, livePaymentList.get(0));
        }
        if (operatorList.size() > 0) {
            categorizedMap.put(100004, operatorList);
            operatorList.get(0).setCategory(100004);
            categorizedList.add(0, operatorList.get(0));
        }
        if (tripList.size() > 0) {
            categorizedMap.put(100003, tripList);
            tripList.get(0).setCategory(100003);
            categorizedList.add(0, tripList.get(0));
        }
        if (expressDeliveryList.size() > 0) {
            categorizedMap.put(100002, expressDeliveryList);
            expressDeliveryList.get(0).setCategory(100002);
            categorizedList.add(0, expressDeliveryList.get(0));
        }
        if (financeList.size() > 0) {
            categorizedMap.put(100001, financeList);
            financeList.get(0).setCategory(100001);
            categorizedList.add(0, financeList.get(0));
        }
        if (categorizedList.size() > 0) {
            // The heads are sorted newest first and placed before all single rows; the sort is
            // stable, so equal dates keep the insertion order, in which finance comes first.
            // Example: finance head dated 2000, express head 3000, and single rows A, B give
            // [express, finance, A, B].
            Collections.sort(categorizedList, new SmsTimeComparator());
            messageList.addAll(0, categorizedList);
        }
        return messageList;

    }

    /**
     * Binds the views and wires every listener; the search field starts disabled and is enabled
     * only by the first load callback.
     */
    private void initViews(View view) {
        rootView = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        progressView = (LinearLayout) view.findViewById(R.id.progress_view);
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        searchCancel = (TextView) view.findViewById(R.id.search_cancel);
        clearButton = view.findViewById(R.id.et_clear);
        ScrollControlLayoutManager layoutManager = new ScrollControlLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The feedback banner opens a web page and logs event 10017; its close button only hides
        // the banner for this view.
        final View nps = view.findViewById(R.id.nps);
        nps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The URL constant is passed as a new String under the page-URL key, with a fixed
                // title under the page-title key.
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", new String(ConfigConstants.EVALUATE_SMS_URL));
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", "功能评价");
                getActivity().startActivity(intent);

                // 上报数据
                LogManager.Companion.log(getContext(), new DataAnalysis(10017));
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nps.setVisibility(View.GONE);
            }
        });

        // Gaining focus shows the cancel button and logs event 10018 with the page tag; losing
        // focus hides the button.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    searchCancel.setVisibility(View.VISIBLE);

                    // 上报数据
                    DataAnalysis dataAnalysis = new DataAnalysis(10018);
                    dataAnalysis.setPageTag(getPageTag());
                    LogManager.Companion.log(getContext(), dataAnalysis);

                } else {
                    searchCancel.setVisibility(View.GONE);
                }
            }
        });

        // Clearing the text runs the text watcher, which ends the search; since the field is then
        // empty, focus and the keyboard are dropped as well.
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                hideKeyboardIfEmpty();
            }
        });

        // Returning false leaves the touch unconsumed, so the list still scrolls and handles
        // clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboardIfEmpty();
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });

        // XXX 在加载数据完成后设置为true
        searchEdit.setEnabled(false);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text that is empty after trimming ends the search: searching is cleared, any
                // running search is cancelled and displayList is shown again. Any other text
                // starts a search, but searching only turns true when onSearchResult runs.
                String text = charSequence.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    searching = false;
                    if (null != searchAdapter) {
                        searchAdapter.cancelSearch();
                    }

                    clearButton.setVisibility(View.GONE);
                    if (null != categoryAdapter) {
                        categoryAdapter.setConversations(displayList);
                    }
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    if (null != searchAdapter) {
                        searchAdapter.search(text);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 显示空界面
     */
    private void showEmptyState() {
        // Used when SMS permission is missing and, when StatusBarUtil.isMiui is true, when the
        // load found nothing; it shows the first two hints.
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.emptyHintText1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.emptyHintText2).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.emptyHintText3).setVisibility(View.GONE);
    }

    /**
     * 显示无数据提示界面
     */
    private void showNoResultState() {
        // Shown for an empty load when StatusBarUtil.isMiui is false; only the third hint is
        // visible.
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.emptyHintText1).setVisibility(View.GONE);
        rootView.findViewById(R.id.emptyHintText2).setVisibility(View.GONE);
        rootView.findViewById(R.id.emptyHintText3).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root element are not resolved against
        // the container.
        return inflater.inflate(R.layout.sms_manage_layout, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The field is read each time the adapter toggles scrolling, so it can be set or replaced at
     * any point.
     */
    public void setScrollListener(ScrollControl l) {
        scrollListener = l;
    }

    @Override
    public void onSearchResult(String query, List<SearchResult2> result) {
        // Setting searching first keeps later reloads from replacing the results; the query is
        // then logged with event 10019 and the page tag.
        searching = true;
        if (categoryAdapter != null) {
            categoryAdapter.setSearchResults(result);
        }

        // 上报数据
        DataAnalysis dataAnalysis = new DataAnalysis(10019);
        dataAnalysis.setPageTag(getPageTag());
        dataAnalysis.setInputText(query);
        LogManager.Companion.log(getContext(), dataAnalysis);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The receiver's lifetime follows the view, matching its registration in
        // onActivityCreated.
        unregisterSmsReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without SMS read permission nothing loads, the empty screen shows, and the search field
        // stays disabled because no load callback runs; the receiver is registered in both cases.
        if(PermissionUtil.hasReadSmsPermission(getContext())) {
            loadAllSms();
        }else {
            showEmptyState();
        }
        registerSmsReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search helper lives until the fragment is destroyed, beyond the view's lifetime.
        if (searchAdapter != null) {
            searchAdapter.release();
        }
    }

    @Override
    public String getPageTag() {
        return "短信管理界面";
    }

    private class SmsChangeReceiver extends SmsReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                // New message: the extras are read with fallbacks of -1 for the ids and 1 for read
                // and type, then wrapped in an SmsMessage.
                if (SmsObserver.getActionSmsNew(getContext()).equals(action)) {
                    int id = intent.getIntExtra("id", -1);
                    int threadId = intent.getIntExtra("threadId", -1);
                    String address = intent.getStringExtra("address");
                    String body = intent.getStringExtra("body");
                    int read = intent.getIntExtra("read", 1);
                    int type = intent.getIntExtra("type", 1);
                    String date = intent.getStringExtra("date");

                    SmsUtils.SmsMessage sms = new SmsUtils.SmsMessage(id,threadId,body,null,address,type,read,date);

                    // 仅处理非手机号码发来的短信
                    String rawNumber = TextMatcher.stripWhitespace(address);
                    // Only messages with a valid id and a non-empty sender that is not a mobile
                    // number trigger a reload, and they are also added to the search index.
                    if (id>-1&&!TextUtils.isEmpty(rawNumber) && !TextMatcher.isMobileNumber(rawNumber)) {
                        loadSms(sms);

                        if(searchAdapter!=null){
                            searchAdapter.addItem(sms);
                        }
                    }
                } else if ("cn.melvera.xin.DELETE_THREAD".equals(action)) {

                    // Thread deletion: category is 0 when the extra is missing, and the address
                    // extra must be present, since equals is called on it.
                    int category = intent.getIntExtra("conversation_category_type", 0);
                    String address = intent.getStringExtra("address");
                    String body = intent.getStringExtra("body");
                    String date = intent.getStringExtra("date");
                    int threadId = intent.getIntExtra("threadId", -1);

                    // 更新内部会话列表

                    List<SmsUtils.SmsThread> innerList = categorizedMap.get(category);
                    // Removes every thread with this address from the category's full list, so the
                    // refill below cannot pick the deleted thread.
                    if (innerList != null) {
                        for (Iterator<SmsUtils.SmsThread> itr = innerList.iterator(); itr.hasNext(); ) {
                            if (address.equals(itr.next().getAddress())) {
                                itr.remove();
                            }
                        }
                    }

                    // 更新展示列表
                    SmsUtils.SmsThread t = null;
                    // Before any load displayList is null and there is no row to patch.
                    if (displayList == null) {
                        return;
                    }
                    // Finds the first row whose category code and address both match the
                    // broadcast.
                    for (Iterator<SmsUtils.SmsThread> itr = displayList.iterator(); itr.hasNext(); ) {
                        SmsUtils.SmsThread item = itr.next();
                        if (category == item.getCategory() && address.equals(item.getAddress())) {
                            t = item;
                            break;
                        }
                    }

                    if (t == null) {
                        return;
                    }

                    // The position is kept so the replacement goes back into the same slot.
                    int index = displayList.indexOf(t);
                    displayList.remove(t);
                    t = null;

                    // If the category still has threads, its first remaining one becomes the row
                    // and is given the category code again.
                    if (innerList != null && innerList.size() > 0) {

                        // 将内部会话列表中的首条会话放回展示列表
                        t = innerList.get(0);
                        String prevDate = t.getDate();
                        t.setCategory(category);

                        // When the broadcast carries a body and date newer than the remaining
                        // head, a new thread built from the broadcast fields is shown instead; for
                        // example, head date 1000 and broadcast date 1500 show the broadcast
                        // content. Both dates must be numeric strings here.
                        if (body != null && date != null) {
                            // 若删除的消息要比内部会话列表中剩余的最新消息还要新，则用这条消息内容替换之
                            if (Long.valueOf(prevDate) < Long.valueOf(date)) {
                                t = new SmsUtils.SmsThread();
                                t.setCategory(category);
                                t.setBody(body);
                                t.setDate(date);
                                t.setAddress(address);
                                t.setThreadId(Integer.valueOf(threadId));
                            }
                        }
                    } else if (body != null) {
                        // 内部会话列表中已无剩余会话，用广播中的消息内容放到展示列表中
                        t = new SmsUtils.SmsThread();
                        t.setCategory(category);
                        t.setBody(body);
                        t.setAddress(address);
                        t.setDate(date);
                        t.setThreadId(Integer.valueOf(threadId));
                    }

                    // When the category is empty and no body came with the broadcast, t is still
                    // null and the row just disappears.
                    if (t != null) {
                        // 注入展示列表
                        displayList.add(index, t);
                    }

                    // displayList has already changed; with search results showing, the adapter
                    // gets it later when the query is cleared.
                    if (categoryAdapter == null || searching) {
                        return;
                    }
                    categoryAdapter.setConversations(displayList);
                } else if ("cn.melvera.xin.DELETE_CATEGORY".equals(action)) {

                    // Category deletion follows the thread case, but category 0 never matches a
                    // row, and the slot is refilled only from the full list, never from broadcast
                    // content.
                    int category = intent.getIntExtra("conversation_category_type", 0);
                    String address = intent.getStringExtra("address");

                    // 更新内部会话列表

                    List<SmsUtils.SmsThread> innerList = categorizedMap.get(category);
                    // Removes every thread with this address from the category's full list, so the
                    // refill below cannot pick a deleted thread.
                    if (innerList != null) {
                        for (Iterator<SmsUtils.SmsThread> itr = innerList.iterator(); itr.hasNext(); ) {
                            if (address.equals(itr.next().getAddress())) {
                                itr.remove();
                            }
                        }
                    }

                    // 更新展示列表
                    SmsUtils.SmsThread t = null;
                    if (displayList == null) {
                        return;
                    }
                    for (Iterator<SmsUtils.SmsThread> itr = displayList.iterator(); itr.hasNext(); ) {
                        SmsUtils.SmsThread item = itr.next();
                        if (category != 0 && category == item.getCategory() && address.equals(item.getAddress())) {
                            t = item;
                            break;
                        }
                    }

                    if (t == null) {
                        return;
                    }

                    int index = displayList.indexOf(t);
                    displayList.remove(index);
                    t = null;

                    if (innerList != null && innerList.size() > 0) {

                        // 将内部会话列表中的首条会话放回展示列表
                        SmsUtils.SmsThread s = innerList.get(0);
                        t = s;
                        t.setCategory(category);
                        displayList.add(index, t);
                    }

                    if (categoryAdapter == null || searching) {
                        return;
                    }
                    categoryAdapter.setConversations(displayList);
                } else if ("cn.melvera.xin.DELETE_SMS".equals(action)) {
                    // 重新加载，已删除的会话不再留在展示列表中
                    loadAllSms();
                    // loadAllSms does not rebuild the search helper, so its index is reloaded
                    // separately.
                    if (null != searchAdapter) {
                        searchAdapter.reloadIndex();
                    }
                }
            }
        }
    }

}
