/*
 * Shows one SMS conversation for the port number passed in the launching intent, lets the user
 * send text to that port, and offers the port's server menus as a bottom bar with popup submenus.
 * onCreate reads the intent extras, builds the views, then fills the shared messages list in one
 * of three ways: from search results, from the local SmsDatabase, or asynchronously through
 * SmsDataLoader, whose onResult rebuilds the adapter. Port info loaded alongside may rename the
 * title and switch the bottom area from the text input to the menu bar. Two receivers registered
 * in onCreate and removed in onDestroy append incoming messages and react to send results. onStart
 * and onStop log page usage time.
 */
package cn.melvera.xin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.app.SmsObserver;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.melvera.xin.adapter.MessageAdapter;
import cn.melvera.xin.database.SmsDatabase;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.cydatix.online.util.DisplayUtil;
import cn.cydatix.online.smsapi.core.SmsSender;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.widget.CommonTitleBar;
import cn.melvera.xin.widget.MenuView;
import cn.melvera.xin.widget.ScrollControlLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the loader callback itself so that loadMessages can pass this and receive the message
 * list in onResult.
 */
public class MessageActivity extends StatusBarActivity implements SmsDataLoader.Callback<List<SmsUtils.SmsMessage>> {
    /**
     * Id of the message to scroll to once the loader delivers its list. It defaults to -1 from the
     * intent, which normally matches nothing, so a non-empty list lands on its last message.
     */
    private int enterTextId;
    private CommonTitleBar titleBar;
    private RecyclerView recyclerView;
    private String portNumber;
    private String serverName;

    private ImageView keyboardToggle;
    private LinearLayout menuContainer;
    private PopupWindow subMenuPopup;
    private RelativeLayout inputContainer;
    private EditText smsInput;
    private Button sendButton;

    private MessageAdapter adapter;
    private boolean refreshing = false;
    /**
     * Handed to every adapter that initAdapter builds. It is cleared and refilled rather than
     * replaced, so the adapters and the receivers all work on this one list object.
     */
    private List<SmsUtils.SmsMessage> messages = new ArrayList<>();

    /**
     * Non-null only when the launching intent carries search results; onCreate then shows these
     * directly and skips loadMessages.
     */
    private List<SmsUtils.SmsMessage> searchResults = null;

    private SmsChangeReceiver changeReceiver;
    private BroadcastReceiver sentReceiver;

    /**
     * Both this and the category default to 0. A category of 100006 or 100007 makes loadMessages
     * read from SmsDatabase by category and thread id instead of going through SmsDataLoader.
     */
    private int conversationId;
    private int conversationCategory;

    /**
     * Start of the visible period, set in onStart; onStop logs usage time only when this is
     * positive.
     */
    private long resumeTime = 0;
    private long stopTime = 0;

    /**
     * Scans linearly for the message whose id equals the given id and returns its index. With five
     * messages and no match, the loop ends at i = 5 and the method answers 4. A null or empty list
     * gives -1, which equals RecyclerView.NO_POSITION, so onResult skips scrolling.
     */
    private int findPositionById(long id, List<SmsUtils.SmsMessage> messages){
        if (null != messages && false == messages.isEmpty()) {
            int i;
            for (i = 0; i < messages.size(); i++) {
                SmsUtils.SmsMessage message = messages.get(i);
                if (null != message && message.getId() == id) {
                    return i;
                }
            }
            //未找到时返回最后一条的位置
            return i - 1;
        }
        return -1;
    }

    /**
     * Builds a fresh adapter over the shared list on every load. It needs initViews to have run
     * first, because the cast assumes the ScrollControlLayoutManager installed there.
     */
    private void initAdapter(){
        adapter = new MessageAdapter(this, "会话详情界面", messages);
        adapter.setConversationCategory(conversationCategory);
        adapter.setScrollContainer((ScrollControlLayoutManager)recyclerView.getLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Gives every column an equal share of the screen width minus 46dp. On a 1080px screen at
     * density 3, 46dp is 138px, so three menus get (1080 - 138) / 3 = 314px each; integer division
     * drops any remainder.
     */
    private void addMenuColumn(Context ctx, ViewGroup parent, View menu, int columns){
        int width = (DisplayUtil.getScreenWidth(ctx) - DisplayUtil.dpToPx(ctx, 46)) / columns;
        parent.addView(menu, new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds one tappable, centered row for a submenu. Tapping it runs the menu action for this
     * port, closes the popup and logs a click. Every row except the last is followed by a 1px
     * divider inset 10dp on each side.
     */
    private void addSubMenuItem(Context ctx, ViewGroup parent, final Menu menu, boolean isNeedDivider){
        TextView subMenuItem = new TextView(ctx);
        subMenuItem.setText(menu.getName());
        subMenuItem.setTextColor(Color.parseColor("#333333"));
        subMenuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = DisplayUtil.dpToPx(ctx, 14);
        int margin = DisplayUtil.dpToPx(ctx, 10);
        //设置padding
        subMenuItem.setPadding(0, padding, 0, padding);
        subMenuItem.setGravity(Gravity.CENTER);
        subMenuItem.setIncludeFontPadding(false);
        subMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TerminalApi.getActionProcessor(MessageActivity.this)
                        .processPortServerAction(MessageActivity.this, portNumber, menu, null);
                if (null != subMenuPopup) {
                    subMenuPopup.dismiss();
                }
                reportMenuClick(menu);
            }
        });
        parent.addView(subMenuItem);
        if (false == isNeedDivider) {
            return;
        }
        View devide = new View(ctx);
        devide.setBackgroundColor(Color.parseColor("#dddddd"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = margin;
        params.rightMargin = margin;
        devide.setLayoutParams(params);
        parent.addView(devide);
    }

    /**
     * Logs analytics event 10025 with the port and the menu's id and name. It is called for each
     * top-level menu when the bar is built, and for each submenu every time its popup opens.
     */
    private void reportMenuShow(Menu menu){
        DataAnalysis data = new DataAnalysis(10025);
        data.setPortNumber(portNumber);
        data.setMenuId(menu.getId());
        data.setMenuName(menu.getName());
        LogManager.Companion.log(MessageActivity.this, data);
    }

    /**
     * Applies the port info delivered by loadPortData. A missing, empty or literal null name keeps
     * the name from the intent. When at least one menu exists, the bar replaces the text input and
     * the keyboard icon lets the user switch between them. With no menus, the views stay as
     * initViews left them.
     */
    private void bindPortData(SmsPortData data){
        if (null == data || false == data.isHasData()) {
            return;
        }
        String name = data.getName();
        if (null == name || name.length() == 0 || "null".equals(name)) {
            name = null;
        }
        if (null != name) {
            serverName = name;
            if (null != titleBar) {
                titleBar.getCenterTextView().setText(serverName);
            }
        }
        List<Menu> menus = data.getMenuList();
        int count = null != menus ? menus.size() : 0;
        if (count > 0) {
            keyboardToggle.setVisibility(View.VISIBLE);
            menuContainer.setVisibility(View.VISIBLE);
            inputContainer.setVisibility(View.GONE);
            keyboardToggle.setBackgroundResource(R.mipmap.ic_keyboard_open);
            keyboardToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu bar counts as showing only while the input is hidden. Any other
                    // state falls to the else branch, which also closes the soft keyboard before
                    // bringing the menu back.
                    if (menuContainer.getVisibility() == View.VISIBLE && inputContainer.getVisibility() == View.GONE) {
                        keyboardToggle.setBackgroundResource(R.mipmap.ic_keyboard_close);
                        menuContainer.setVisibility(View.GONE);
                        inputContainer.setVisibility(View.VISIBLE);
                    } else {
                        hideKeyboard();
                        keyboardToggle.setBackgroundResource(R.mipmap.ic_keyboard_open);
                        menuContainer.setVisibility(View.VISIBLE);
                        inputContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
        for (int   i = 0; i < count; i++){
            final Menu menu = menus.get(i);
            final List<Menu> subMenus = menu.getSubMenuList();
            final int subMenuCount = null != subMenus ? subMenus.size() : 0;
            // Each MenuView gets the total column count and its own submenu count, and each column
            // is logged as shown once it has been added.
            MenuView view = new MenuView(this, menu, count, subMenuCount);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A menu with submenus opens a popup instead of acting. The popup content is
                    // inflated anew on each tap, so items do not pile up across opens.
                    if (null != subMenus && subMenus.size() > 0) {
                        View subMenuView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.sub_menu_list_layout, null, false);
                        for (int i = 0; i < subMenuCount; i++){
                            LinearLayout subMenuContainer = (LinearLayout)subMenuView.findViewById(R.id.sub_menu_container);
                            boolean needDivider = i == (subMenuCount - 1) ? false : true;
                            addSubMenuItem(MessageActivity.this, subMenuContainer, subMenus.get(i), needDivider);
                            reportMenuShow(subMenus.get(i));
                        }
                        // The popup is created on the first tap with the tapped column's width,
                        // and is focusable and touchable outside so that an outside tap dismisses
                        // it. Later taps only swap its content and keep that first width.
                        if (null == subMenuPopup) {
                            subMenuPopup = new PopupWindow(subMenuView, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            subMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            subMenuPopup.setOutsideTouchable(true);
                        } else {
                            subMenuPopup.setContentView(subMenuView);
                        }
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // Measuring with unspecified specs gives the content's natural height
                        // before it is shown, so the popup can sit directly above the column. For
                        // example, a column top at y = 1800 with a 300px popup places the popup at
                        // y = 1500.
                        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        subMenuView.measure(width, height);
                        int h = subMenuView.getMeasuredHeight();
                        subMenuPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - h);
                    } else {
                        // A menu without submenus runs its action straight away, the same way a
                        // submenu row does.
                        TerminalApi.getActionProcessor(MessageActivity.this)
                                .processPortServerAction(MessageActivity.this, portNumber, menu, null);
                        if (null != subMenuPopup) {
                            subMenuPopup.dismiss();
                        }
                        reportMenuClick(menu);
                    }
                }
            });
            addMenuColumn(this, menuContainer, view, count);
            reportMenuShow(menu);
        }
    }

    /**
     * Shows the server name when one arrived through the intent, otherwise the raw port number;
     * bindPortData may replace it later.
     */
    private void updateTitle(){
        String title = portNumber;
        if (null != serverName && serverName.length() > 0) {
            title = serverName;
        }
        titleBar.getCenterTextView().setText(title);
    }

    /**
     * Logs analytics event 10026 for a menu or submenu tap, with the port and the menu id and
     * name.
     */
    private void reportMenuClick(Menu menu){
        DataAnalysis data = new DataAnalysis(10026);
        data.setPortNumber(portNumber);
        data.setMenuId(menu.getId());
        data.setMenuName(menu.getName());
        LogManager.Companion.log(MessageActivity.this, data);
    }

    private void initViews(){
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.getLeftCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ScrollControlLayoutManager layoutManager = new ScrollControlLayoutManager(this);
        layoutManager.setScrollEnable(true);
        recyclerView.setLayoutManager(layoutManager);

        smsInput = (EditText) findViewById(R.id.sms_content);
        smsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Logs event 10023 each time the input gains focus, not when it loses it.
                if (hasFocus == true) {
                    LogManager.Companion.log(MessageActivity.this, new DataAnalysis(10023));
                }
            }
        });

        sendButton = (Button) findViewById(R.id.send_msg_btn);
        // An empty input only shows a toast. Otherwise the text goes to the port through
        // SmsSender, and the outcome arrives later in the sent receiver, which clears the field on
        // success. Event 10024 is logged for every tap, empty or not.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = smsInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(MessageActivity.this, R.string.text_msg_content_null, Toast.LENGTH_SHORT).show();
                } else {
                    SmsSender.sendTextMessage(MessageActivity.this, portNumber, content);
                }
                LogManager.Companion.log(MessageActivity.this, new DataAnalysis(10024));
            }
        });

        keyboardToggle = (ImageView) findViewById(R.id.ic_keyboard);
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
        inputContainer = (RelativeLayout) findViewById(R.id.input_edit);
        // The menu controls stay hidden until bindPortData finds at least one menu.
        keyboardToggle.setVisibility(View.GONE);
        menuContainer.setVisibility(View.GONE);
    }

    private void registerSmsChangeReceiver(){
        changeReceiver = new SmsChangeReceiver();
        IntentFilter filter = new IntentFilter(SmsObserver.getActionSmsNew(this));
        // Passing the SmsObserver permission means only senders holding it can deliver the
        // new-message broadcast here.
        registerReceiver(changeReceiver, filter, SmsObserver.getBroadcastPermission(this), null);
    }

    private void registerSentReceiver(){
        // Handles the SmsSender SENT broadcast. Result code -1 clears the input and hides the
        // keyboard, codes 1 to 4 show a send-failure toast, and any other code is ignored. On
        // failure the input is left untouched, so the text is still there to resend.
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int count = getResultCode();
                switch (count) {
                    case -1:
                        smsInput.setText("");
                        hideKeyboard();
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        Toast.makeText(MessageActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        registerReceiver(sentReceiver, new IntentFilter("cn.cydatix.online.smsapi.core.SmsSender.SENT"));
    }

    private void unregisterSentReceiver(){
        unregisterReceiver(sentReceiver);
    }

    private void unregisterSmsChangeReceiver(){
        if (null != changeReceiver) {
            unregisterReceiver(changeReceiver);
        }
    }

    private void hideKeyboard(){
        // Any exception is swallowed, so callers never see an error from hiding the keyboard.
        try {
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(smsInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {}
    }

    /**
     * Categories 100006 and 100007 read synchronously from SmsDatabase by category and thread, and
     * do not scroll to enterTextId. Every other category asks SmsDataLoader for the port's
     * messages, using the filtered list when the refreshing extra was set; that list arrives later
     * in onResult.
     */
    private void loadMessages(){
        if (conversationCategory == 100006 ||
                conversationCategory == 100007) {
            List<SmsUtils.SmsMessage> smsMessages = SmsDatabase.getInstance(this).getByCategoryAndThread(conversationCategory, conversationId);
            messages.clear();
            messages.addAll(smsMessages);
            initAdapter();
        } else {
            if (true == refreshing) {
                SmsDataLoader.getInstance(this).loadFilteredCardList(portNumber, this);
            } else {
                SmsDataLoader.getInstance(this).loadCardList(portNumber, this);
            }
        }
    }

    /**
     * Loads port info asynchronously; a null result leaves the title and bottom area unchanged.
     */
    private void loadPortData() {
        SmsDataLoader.getInstance(this).loadPortInfo(portNumber, new SmsDataLoader.Callback<SmsPortData>() {
            @Override
            public void onResult(SmsPortData result) {
                if (null != result) {
                    bindPortData(result);
                }
            }
        });
    }

    /*--------------------------------------------------------*/
    @Override
    public void onResult(List<SmsUtils.SmsMessage> result) {
        // A null result keeps whatever is shown. Otherwise the list is replaced, a new adapter is
        // attached, and the view jumps to the position of enterTextId, or to the last message when
        // that id is absent.
        if (null != result) {
            messages.clear();
            messages.addAll(result);
            initAdapter();
            int position = findPositionById(enterTextId, result);
            if (position != RecyclerView.NO_POSITION) {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.sms_details_list_layout);

        // Every extra has a default: enterTextId is -1, conversation id and category are 0, and
        // refreshing is false. Port, name and search results may be null.
        if (null != getIntent()) {
            searchResults = getIntent().getParcelableArrayListExtra("cn.melvera.xin.MessageActivity.EXTRA_SEARCH_RESULT");
            portNumber = getIntent().getStringExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT");
            serverName = getIntent().getStringExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_NAME");
            enterTextId = getIntent().getIntExtra("cn.melvera.xin.MessageActivity.EXTRA_ENTER_TEXT_ID", -1);
            conversationId = getIntent().getIntExtra("cn.melvera.xin.MessageActivity.EXTRA_CONVERSATION_ID", 0);
            conversationCategory = getIntent().getIntExtra("cn.melvera.xin.MessageActivity.EXTRA_CONVERSATION_CATEGORY", 0);
            refreshing = getIntent().getBooleanExtra("cn.melvera.xin.MessageActivity.EXTRA_REFRESHING", false);
        }

        // initViews runs first because updateTitle and the loaders use the title bar and recycler
        // view it sets.
        initViews();
        updateTitle();
        if (null == searchResults) {
            loadMessages();
        } else {
            messages.addAll(searchResults);
            initAdapter();
        }
        // Port info loads regardless of where the messages came from. The receivers are registered
        // only after the views exist, because their callbacks touch those views.
        loadPortData();
        registerSmsChangeReceiver();
        registerSentReceiver();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Both receivers are removed here, pairing with their registrations in onCreate.
        unregisterSmsChangeReceiver();
        unregisterSentReceiver();
        NCardViewHelper.getInstance(this).destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the start of a visible period and logs page event 10004 tagged with the port.
        resumeTime = System.currentTimeMillis();

        DataAnalysis data = new DataAnalysis(10004);
        data.setPageTag("会话详情界面");
        data.setPageSubTag(portNumber);
        LogManager.Companion.log(MessageActivity.this, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs event 10005 with the whole seconds the page was visible. A start at 10,000 ms and a
        // stop at 105,800 ms give 95800 / 1000 = 95.
        if (resumeTime > 0) {
            stopTime = System.currentTimeMillis();

            DataAnalysis data = new DataAnalysis(10005);
            data.setPageTag("会话详情界面");
            data.setPageSubTag(portNumber);
            data.setPageUseTime((stopTime - resumeTime) / 1000);
            LogManager.Companion.log(MessageActivity.this, data);
        }
    }

    /**
     * Keeps the open conversation in step with broadcasts. For the new-message action, it rebuilds
     * a message from the extras and appends it only when its address equals this port. It then
     * refreshes the list and scrolls to the new last item.
     */
    private class SmsChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SmsObserver.getActionSmsNew(context).equals(action)) {
                SmsUtils.SmsMessage message = new SmsUtils.SmsMessage();
                message.setId(intent.getIntExtra("id", -1));
                message.setThreadId(intent.getIntExtra("threadId", -1));
                message.setAddress(intent.getStringExtra("address"));
                message.setBody(intent.getStringExtra("body"));
                message.setDate(intent.getStringExtra("date"));
                message.setRead(intent.getIntExtra("read", -1));
                message.setType(intent.getIntExtra("type", -1));
                if (null != messages && message.getAddress().equals(portNumber)) {
                    messages.add(message);
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                        recyclerView.smoothScrollToPosition(messages.size() - 1);
                    }
                }
            } else {
                // Any other action removes the first message whose body and date both equal the
                // extras. When either side is empty nothing matches, and only one copy is removed
                // even if several messages are identical.
                String date = intent.getStringExtra("date");
                String body = intent.getStringExtra("body");
                if (null != messages) {
                    SmsUtils.SmsMessage target = null;
                    for (SmsUtils.SmsMessage message : messages){
                        String itemBody = message.getBody();
                        String itemDate = message.getDate();
                        if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(itemBody) &&
                                !TextUtils.isEmpty(date) && !TextUtils.isEmpty(itemDate) &&
                                body.equals(itemBody) && date.equals(itemDate)) {
                            target = message;
                            break;
                        }
                    }
                    if (null != target) {
                        messages.remove(target);
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
