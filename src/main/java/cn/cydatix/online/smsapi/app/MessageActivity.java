/*
 * Shows one SMS conversation with a single sender number, with every view built in code: a message
 * list sits above a bottom bar that switches between a text input row and a row of menu buttons.
 * On create it reads the number, the display name and an optional draft from the intent, builds
 * the views and asks for SMS and phone permissions. It then loads stored messages and per-number
 * menu data through CardDataRepository. Two broadcast receivers live from create to destroy: one
 * appends incoming texts from this number to the shared message list, and the other handles the
 * result of a sent text. While the activity is visible it turns the card setting off, and it turns
 * it back on when stopped.
 */
package cn.cydatix.online.smsapi.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.core.SmsSender;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.cache.FraudManager;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.DisplayUtil;
import cn.cydatix.online.util.PermissionHelper;
import cn.melvera.xin.util.SmsUtils;
import cn.com.drateria.autoidfy.FraudIdentiApi;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends AppCompatActivity implements SendMessageProxy {


  /**
   * Intent extra keys; onCreate and onNewIntent read them, and sendMessage writes the port and
   * message keys when it opens another conversation.
   */
  protected static final String EXTRA_SERVER_PORT = "cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_PORT";
  protected static final String EXTRA_SERVER_NAME = "cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_NAME";
  protected static final String EXTRA_CONVERSATION_ID = "cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_CONVERSATION_ID";

  /**
   * Null until the first showMenus call, which creates it; later calls reuse it and clear it.
   */
  private List<MenuView> menuViews;
  /**
   * The adapter is given this same list instance, so appending here and calling
   * notifyDataSetChanged is enough to show a new message.
   */
  private List<SmsUtils.SmsMessage> messages = new ArrayList<SmsUtils.SmsMessage>();
  private String serverPort;
  private String serverName;
  private MessageAdapter adapter;
  private RecyclerView messageList;
  private LinearLayout menuBar;

  /**
   * True between onStop and onStart; incoming messages are still appended while it is true, but
   * the list is only refreshed on the next onStart.
   */
  private boolean paused;
  /**
   * Card state captured in onStart, so onStop turns the card back on only if it was on before.
   */
  private boolean cardEnabled;

  protected static final String EXTRA_SEND_MESSAGE = "cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SEND_MESSAGE";
  /**
   * Draft text from the intent; if it is non-empty, buildInputBar prefills the input and showMenus
   * leaves the menu bar hidden.
   */
  private String pendingMessage;

  private ImageView keyboardUpButton;
  private EditText inputEdit;
  private ImageView keyboardDownButton;
  private LinearLayout inputBar;
  private LinearLayout loadingView;

  // BroadcastReceiver 使用
  private NewSmsReceiver newSmsReceiver;
  private BroadcastReceiver sentReceiver;

  /**
   * Turns an incoming-SMS broadcast into a message and appends it only when its address equals
   * this conversation's number.
   */
  private class NewSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

      // Missing int extras become -1 and missing string extras become null.
      final SmsUtils.SmsMessage smsMessage = new SmsUtils.SmsMessage();
      smsMessage.setId(intent.getIntExtra("id", -1));
      smsMessage.setThreadId(intent.getIntExtra("threadId", -1));
      smsMessage.setAddress(intent.getStringExtra("address"));
      smsMessage.setBody(intent.getStringExtra("body"));
      smsMessage.setDate(intent.getStringExtra("date"));
      smsMessage.setRead(intent.getIntExtra("read", -1));
      smsMessage.setType(intent.getIntExtra("type", -1));

      // With spam checking on, the message is appended only after the fraud check calls back;
      // otherwise it is appended at once.
      if (SmsPlus.isSpamEnabled(context)) {
        FraudIdentiApi.FraudIdentiCallback fraudIdentiCallback = new FraudIdentiApi.FraudIdentiCallback() {
          public void handleFraudResult(Integer result) {
            // Refreshes the fraud cache for the thread before the message is shown; the integer
            // result itself only passes through.
            FraudManager.getInstance().refreshThread(context, smsMessage.getThreadId());
            if (messages != null && smsMessage.getAddress().equals(serverPort)) {
              messages.add(smsMessage);
              if (adapter != null && !paused) {
                adapter.notifyDataSetChanged();
                // Scrolls to the newest message, which is the last index after the append.
                messageList.scrollToPosition(messages.size() - 1);
              }
            }
          }

          @Override
          public void onResult(Object result) {
            handleFraudResult((Integer) result);
          }
        };
        // Saves the message time as the last identification time; the date extra is parsed as a
        // millisecond long here, before the check starts.
        FraudManager.getInstance().saveLastIdentiTime(context, Long.parseLong(intent.getStringExtra("date")));
        FraudIdentiApi.fraudIdenti(getApplicationContext(), smsMessage.getAddress(),
                smsMessage.getBody(), smsMessage.getThreadId(), smsMessage.getDate(), fraudIdentiCallback);
      } else {
        if (messages != null && smsMessage.getAddress().equals(serverPort)) {

          messages.add(smsMessage);
          if (adapter != null && !paused) {
            adapter.notifyDataSetChanged();
            messageList.scrollToPosition(messages.size() - 1);
          }
        }
      }
    }
  }

  /**
   * 申请运行时权限
   */
  private void requestPermissions(){
    // Collects only the permissions not yet held. READ_SMS is added first when it is missing,
    // which onRequestPermissionsResult depends on.
    List<String> requestList = new ArrayList<>();
    if (!PermissionHelper.hasReadSmsPermission(this)) {
      requestList.add(Manifest.permission.READ_SMS);
    }
    if (!PermissionHelper.hasSendSmsPermission(this)) {
      requestList.add(Manifest.permission.SEND_SMS);
    }
    if (!PermissionHelper.hasPhoneStatePermission(this)){
      requestList.add(Manifest.permission.READ_PHONE_STATE);
    }
    if (!PermissionHelper.hasCallPhonePermission(this)){
      requestList.add(Manifest.permission.CALL_PHONE);
    }
    // No dialog is shown when every permission is already held. Request code 1 is not checked in
    // the result handler.
    if(requestList.size()>0){
      String[] permissions = new String[requestList.size()];
      for(int i =0;i<requestList.size();i++){
        permissions[i] = requestList.get(i);
      }
      PermissionHelper.requestPermissions(this,permissions,
              1);
    }
  }

  /**
   * A null intent leaves all three fields unchanged. Otherwise each field is overwritten, and an
   * absent extra becomes null.
   */
  private void readIntentExtras(Intent intent) {
    if (intent != null) {
      serverPort = intent.getStringExtra(EXTRA_SERVER_PORT);
      serverName = intent.getStringExtra(EXTRA_SERVER_NAME);
      pendingMessage = intent.getStringExtra(EXTRA_SEND_MESSAGE);
    }
  }

  private void setupWindow(ViewGroup viewGroup) {
    applyWindowInsets(viewGroup);
    updateTitle();
  }

  /**
   * Rebuilds the menu buttons from port data. A null result, or one without data, changes nothing.
   */
  private void showMenus(SmsPortData portData) {
    if (portData == null || !portData.isHasData()) {
      return;
    }

    // 使用portData中的服务号名称覆盖传入的服务号
    String serverName = portData.getName();
    // An empty name or the literal text "null" counts as no name, so the title set by updateTitle
    // stays.
    if (serverName != null && (serverName.length() == 0 || "null".equals(serverName))) {
      serverName = null;
    }
    if(serverName != null){
      ActionBarStyler.setActionBarTitle(this,serverName);
    }

    List<Menu> menuList = portData.getMenuList();

    // make sure menu views
    if (menuViews == null) {
      menuViews = new ArrayList<>();
    } else {
      // The first two children of menuBar are the keyboard-up button and its divider, so
      // everything after index 2 is removed. This clears the dividers between menus left by the
      // previous call.
      for (MenuView menuView : menuViews) {
        menuBar.removeView(menuView);

      }
      if (menuBar.getChildCount() > 2) {
        menuBar.removeViews(2, menuBar.getChildCount() - 2);
      }
      menuViews.clear();
    }

    if (menuList != null && menuList.size() > 0) {
      for (int i = 0; i < menuList.size(); i++) {
        MenuView menuView = new MenuView(this, menuList.get(i), this.serverPort);
        // A width of 1 with weight 1 gives every menu an equal share of the bar; for example,
        // three menus each take about a third.
        menuView.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        menuBar.addView(menuView);
        menuViews.add(menuView);

        // Dividers go only between menus, so n menus add n-1 dividers.
        if (i != menuList.size() - 1) {
          View divider = new View(this);
          divider.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
          divider.setBackgroundColor(Color.parseColor("#dddddd"));
          menuBar.addView(divider);
        }
      }

      // The keyboard-down button is only useful when there is a menu bar to switch back to, so it
      // stays hidden for numbers without menus.
      keyboardDownButton.setVisibility(View.VISIBLE);

      // When a draft is pending the input row stays in front, so the user sees the text to send.
      if (TextUtils.isEmpty(pendingMessage)) {
        menuBar.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * A null draft clears the input and skips moving the cursor. Otherwise the cursor is placed
   * after the last character.
   */
  private void showDraft(String draft) {
    inputEdit.setText(draft);
    if (draft != null) {
      inputEdit.setSelection(draft.length());
    }

    menuBar.setVisibility(View.GONE);
    inputBar.setVisibility(View.VISIBLE);
  }

  private void loadMessages() {
    // Replaces the shown messages and builds a new adapter on each load. A null result leaves the
    // loading overlay visible.
    CardDataRepository.getInstance(this).loadCardList(serverPort, new CardDataRepository.Callback<List<SmsUtils.SmsMessage>>() {
      @Override
      public void onResult(List<SmsUtils.SmsMessage> entity) {
        if (entity != null) {
          messages.clear();
          messages.addAll(entity);
          adapter = new MessageAdapter(MessageActivity.this, messages);
          adapter.setSendMessageProxy(MessageActivity.this);
          messageList.setAdapter(adapter);

          // Hides the loading overlay 150 ms after the adapter is set.
          loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
              loadingView.setVisibility(View.GONE);
            }
          }, 150);
        }
      }
    });
    // Loaded separately from the messages, so menus and title can appear before or after the list.
    CardDataRepository.getInstance(this).loadPortData(serverPort, new CardDataRepository.Callback<SmsPortData>() {
      @Override
      public void onResult(SmsPortData entity) {
        if (entity != null) {
          showMenus(entity);
          if (entity.isSupportTruth()) {
            // Keeps a comma-wrapped list of ports. For example, the default "," plus port 1234
            // gives ",1234,", and adding 5678 gives ",1234,5678,", so a lookup of ",port," matches
            // whole entries.
            String ports = PreferenceManager.getDefaultSharedPreferences(MessageActivity.this).
                   getString(MessageActivity.PREF_PORT_SUPPORT_TRUTH, ",") + serverPort + ",";
            PreferenceManager.getDefaultSharedPreferences(MessageActivity.this).edit().
                    putString(PREF_PORT_SUPPORT_TRUTH, ports).apply();
          }
        }
      }
    });
  }

  private void applyWindowInsets(ViewGroup viewGroup) {
    ActionBarStyler.setupStatusBar(this, viewGroup);
    ActionBarStyler.initActionBar(this, true);
  }

  /**
   * Must run before restoreCard, because it records the state that restoreCard checks.
   */
  private void disableCardIfEnabled() {
    cardEnabled = SmsPlus4App.isCardEnabled(this);
    if (cardEnabled) {
      SmsPlus4App.setCardEnable(this, false);
    }
  }

  private void restoreCard() {
    if (cardEnabled) {
      SmsPlus4App.setCardEnable(this, true);
    }
  }

  /*********************************
   * 
   * 使用代码来设置界面
   * 
   *********************************/
  private ViewGroup buildContentView() {
    // Children are stacked in order, so the loading view is drawn over the message view until it
    // is hidden.
    FrameLayout frameLayout = new FrameLayout(this);
    frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    View messageView = buildMessageView();
    View loadingView = buildLoadingView();

    frameLayout.addView(messageView);
    frameLayout.addView(loadingView);

    return frameLayout;
  }

  private View buildLoadingView() {
    loadingView = new LinearLayout(this);
    loadingView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ((LinearLayout) loadingView).setOrientation(LinearLayout.VERTICAL);
    ((LinearLayout) loadingView).setGravity(Gravity.CENTER);
    loadingView.setBackgroundColor(Color.parseColor("#EBEBEB"));

    ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
    progressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    progressBar.setIndeterminate(true);
    loadingView.addView(progressBar);

    return loadingView;
  }

  @SuppressLint("ResourceType")
  private View buildMessageView() {
    RelativeLayout relativeLayout = new RelativeLayout(this);
    relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    messageList = new RecyclerView(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // Items fill from the bottom, so a short conversation sits just above the input bar.
    layoutManager.setStackFromEnd(true);
    messageList.setLayoutManager(layoutManager);
    messageList.setBackgroundColor(Color.parseColor("#f2f2f2"));
    RelativeLayout.LayoutParams messageListParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Keeps the list above the bottom bar, which gets id 1 further down.
    messageListParams.addRule(RelativeLayout.ABOVE, 1);
    messageList.setLayoutParams(messageListParams);

    RelativeLayout bottomRelativeLayout = new RelativeLayout(this);
    RelativeLayout.LayoutParams bottomRelativeLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    bottomRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    bottomRelativeLayout.setLayoutParams(bottomRelativeLayoutParams);
    // Id 1 is the id the list's ABOVE rule points to.
    bottomRelativeLayout.setId(1);
    View inputBar = buildInputBar();
    View keyboardBar = buildKeyboardBar();
    bottomRelativeLayout.addView(inputBar);
    // The input row and menu bar overlap in the same spot. The menu bar is added last, so when
    // visible its white background covers the input row.
    bottomRelativeLayout.addView(keyboardBar);

    relativeLayout.addView(messageList);
    relativeLayout.addView(bottomRelativeLayout);

    return relativeLayout;
  }

  private View buildInputBar() {
    inputBar = new LinearLayout(this);
    // Holds the keyboard-down button, a divider, the text field and the send button in one 48dp
    // row.
    RelativeLayout.LayoutParams inputBarParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this, 48));
    inputBar.setLayoutParams(inputBarParams);
    inputBar.setBackgroundColor(Color.parseColor("#ffffff"));
    inputBar.setOrientation(LinearLayout.HORIZONTAL);

    int iconWidth = DisplayUtil.dpToPx(this, 48);
    keyboardDownButton = new ImageView(this);
    LinearLayout.LayoutParams keyboardDownButtonParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
    keyboardDownButton.setLayoutParams(keyboardDownButtonParams);
    int paddingSize = DisplayUtil.dpToPx(this, 10);
    keyboardDownButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
    keyboardDownButton.setScaleType(ImageView.ScaleType.FIT_XY);
    Bitmap keyboardDownIcon = BitmapUtil.decodeBitmap(AssetReader.readAsset(this,"ic_keyboard_down.png"), null);
    keyboardDownButton.setImageBitmap(keyboardDownIcon);
    keyboardDownButton.setBackgroundDrawable(createButtonBackground());

    // Hides the keyboard, then swaps the input row for the menu bar.
    keyboardDownButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideKeyboard();

        inputBar.setVisibility(View.GONE);
        menuBar.setVisibility(View.VISIBLE);
      }
    });
    // Hidden until showMenus finds at least one menu.
    keyboardDownButton.setVisibility(View.GONE);
    inputBar.addView(keyboardDownButton);

    View divider = new View(this);
    divider.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
    divider.setBackgroundColor(Color.parseColor("#dddddd"));
    inputBar.addView(divider);

    final ImageView sendButton = new ImageView(this);
    LinearLayout.LayoutParams sendButtonParams = new LinearLayout.LayoutParams(
            DisplayUtil.dpToPx(this, 60), DisplayUtil.dpToPx(this, 32));
    sendButtonParams.setMargins(0, 0, DisplayUtil.dpToPx(this, 10), 0);
    sendButtonParams.gravity = Gravity.CENTER;
    sendButton.setLayoutParams(sendButtonParams);
    Bitmap sendButtonBm = BitmapUtil.decodeBitmap(AssetReader.readAsset(this,"ic_button_send.png"), null);
    sendButton.setImageBitmap(sendButtonBm);
    // Disabled at first; the text watcher below enables it.
    sendButton.setEnabled(false);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendInputText();
      }
    });

    inputEdit = new EditText(this);
    // Zero width with weight 1 lets the field take the space left between the buttons.
    LinearLayout.LayoutParams inputEditParams = new LinearLayout.LayoutParams(0,
            DisplayUtil.dpToPx(this, 32), 1.0f);
    inputEditParams.setMargins(DisplayUtil.dpToPx(this, 10), 0, DisplayUtil.dpToPx(this, 10), 0);
    inputEditParams.gravity = Gravity.CENTER;
    inputEdit.setLayoutParams(inputEditParams);

    GradientDrawable border = new GradientDrawable();
    border.setShape(GradientDrawable.RECTANGLE);
    border.setColor(Color.parseColor("#333333"));

    GradientDrawable background = new GradientDrawable();
    background.setShape(GradientDrawable.RECTANGLE);
    background.setColor(Color.WHITE);

    // The white layer is inset 1 px from the bottom, so the dark layer shows as a 1 px line under
    // the text.
    InsetDrawable inset = new InsetDrawable(background, 0, 0, 0, 1);
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{border, inset});
    inputEdit.setBackgroundDrawable(layerDrawable);
    inputEdit.setTextSize(16);
    inputEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Enabled only for text that is non-empty after trimming; for example, "  " keeps the
        // button disabled.
        if (inputEdit.getText().toString().trim().length() > 0) {
          sendButton.setEnabled(true);
        } else {
          sendButton.setEnabled(false);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    // Set after the watcher is attached, so a prefilled draft also enables the send button.
    if (!TextUtils.isEmpty(pendingMessage)) {
      inputEdit.setText(pendingMessage);
    }

    inputBar.addView(inputEdit);
    inputBar.addView(sendButton);

    return inputBar;
  }

  private View buildKeyboardBar() {
    menuBar = new LinearLayout(this);
    RelativeLayout.LayoutParams inputBarParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this, 48));
    menuBar.setLayoutParams(inputBarParams);
    menuBar.setBackgroundColor(Color.parseColor("#ffffff"));
    menuBar.setOrientation(LinearLayout.HORIZONTAL);
    // Invisible rather than gone, so it keeps its space until showMenus or a button click changes
    // it.
    menuBar.setVisibility(View.INVISIBLE);

    keyboardUpButton = new ImageView(this);
    LinearLayout.LayoutParams keyboardDownButtonParams = new LinearLayout.LayoutParams(
            DisplayUtil.dpToPx(this, 48), DisplayUtil.dpToPx(this, 48));
    keyboardUpButton.setLayoutParams(keyboardDownButtonParams);
    int paddingSize = DisplayUtil.dpToPx(this, 10);
    keyboardUpButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
    keyboardUpButton.setScaleType(ImageView.ScaleType.FIT_XY);
    Bitmap keyboardDownIcon = BitmapUtil.decodeBitmap(AssetReader.readAsset(this,"ic_keyboard_up.png"), null);
    keyboardUpButton.setImageBitmap(keyboardDownIcon);
    keyboardUpButton.setBackgroundDrawable(createButtonBackground());

    keyboardUpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Swaps the menu bar for the input row, then focuses the field and asks for the soft
        // keyboard.
        menuBar.setVisibility(View.GONE);
        inputBar.setVisibility(View.VISIBLE);

        // 显示键盘
        inputEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    menuBar.addView(keyboardUpButton);

    View divider = new View(this);
    divider.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
    divider.setBackgroundColor(Color.parseColor("#dddddd"));
    menuBar.addView(divider);

    return menuBar;
  }

  /**
   * Gray when pressed and white otherwise; both states match only while the view is neither
   * focused nor selected.
   */
  private Drawable createButtonBackground() {
    GradientDrawable drawableFocus = new GradientDrawable();
    drawableFocus.setColor(Color.parseColor("#D2D2D2"));
    drawableFocus.setShape(GradientDrawable.RECTANGLE);
    // The stroke is half of one dp in pixels, rounded down by integer division; for example, 3 px
    // becomes 1.
    drawableFocus.setStroke(DisplayUtil.dpToPx(this, 1) / 2, Color.parseColor("#D2D2D2"));
    GradientDrawable drawableNormal = new GradientDrawable();
    drawableNormal.setColor(Color.parseColor("#ffffff"));
    drawableNormal.setShape(GradientDrawable.RECTANGLE);
    drawableNormal.setStroke(DisplayUtil.dpToPx(this, 1) / 2, Color.parseColor("#D2D2D2"));
    StateListDrawable stateListDrawable = new StateListDrawable();
    stateListDrawable.addState(new int[]{
            -android.R.attr.state_focused,
            -android.R.attr.state_selected,
            android.R.attr.state_pressed}, drawableFocus);
    stateListDrawable.addState(new int[]{
            -android.R.attr.state_focused,
            -android.R.attr.state_selected,
            -android.R.attr.state_pressed}, drawableNormal);
    return stateListDrawable;
  }
  /*********************************
   *
   * End 使用代码来设置界面
   *
   *********************************/

  private void updateTitle() {
    // Uses the name when it is non-empty and falls back to the number. For example, a conversation
    // opened from sendMessage has no name extra, so its title is the port.
    String title = this.serverPort;
    if (serverName != null && serverName.length() > 0) {
      title = serverName;
    }
    ActionBarStyler.setActionBarTitle(this,title);
  }

  private void sendInputText() {
    // The text is sent as typed, untrimmed. The input is cleared only when the sent broadcast
    // reports success.
    String text = inputEdit.getText().toString();
    SmsSender.sendTextMessage(this, serverPort, text);
  }

  private void registerSentReceiver() {
    sentReceiver = new BroadcastReceiver(){
      @Override
      public void onReceive(Context context, Intent intent) {

        // Success clears the input and hides the keyboard. The four listed failure codes show a
        // toast, and any other code does nothing.
        switch (getResultCode()){
          case Activity.RESULT_OK:
            //短信发送成功
            inputEdit.setText("");
            hideKeyboard();
            break;
          case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
          case SmsManager.RESULT_ERROR_RADIO_OFF:
          case SmsManager.RESULT_ERROR_NULL_PDU:
          case SmsManager.RESULT_ERROR_NO_SERVICE:
            //短信发送失败
            Toast.makeText(MessageActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            break;
        }
      }
    };
    // Listens for the sent action, which carries the result of SmsSender.sendTextMessage.
    registerReceiver(sentReceiver, new IntentFilter("cn.cydatix.online.smsapi.core.SmsSender.SENT"));
  }

  private void unregisterSentReceiver() {
    unregisterReceiver(sentReceiver);
  }

  private void registerNewSmsReceiver() {
    newSmsReceiver = new NewSmsReceiver();
    // Registered with a broadcast permission, so only senders holding that permission reach this
    // receiver.
    registerReceiver(newSmsReceiver, new IntentFilter(SmsObserver.getActionSmsNew(this)), SmsObserver.getBroadcastPermission(this), null);
  }

  private void unregisterNewSmsReceiver() {
    unregisterReceiver(newSmsReceiver);
  }

  private void hideKeyboard() {
    try {
      InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
      // If no view has focus, getCurrentFocus returns null; the exception that follows is
      // swallowed and nothing happens.
      imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception ex) {

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before the views are built, because buildInputBar reads pendingMessage.
    readIntentExtras(getIntent());
    ViewGroup viewGroup = buildContentView();
    setupWindow(viewGroup);

    setContentView(viewGroup);
    // Messages load here only if READ_SMS is already granted; otherwise they load from
    // onRequestPermissionsResult.
    requestPermissions();
    if (PermissionHelper.hasReadSmsPermission(this)) {
      loadMessages();
    }

    // 注册发送广播接收器
    registerSentReceiver();
    // 注册短信广播监听器
    registerNewSmsReceiver();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // 注销短信广播监听器
    unregisterNewSmsReceiver();
    // 注销发送广播接收器
    unregisterSentReceiver();
    NCardViewHelper.getInstance(this).destroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent, so later getIntent calls return the new extras.
    setIntent(intent);

    String draft = null;
    if (intent != null) {
      draft = intent.getStringExtra(EXTRA_SEND_MESSAGE);
    }
    // Only an intent with a non-empty draft switches the screen. The overlay is shown again, the
    // extras and title are refreshed, messages reload and the draft goes into the input.
    if (!TextUtils.isEmpty(draft)) {
      loadingView.setVisibility(View.VISIBLE);
      readIntentExtras(intent);
      updateTitle();
      loadMessages();
      showDraft(draft);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first permission in the request is checked. requestPermissions puts READ_SMS there
    // whenever it was missing.
    if (permissions != null && permissions.length > 0 && Manifest.permission.READ_SMS.equals(permissions[0])) {
      loadMessages();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Refreshes the list to show messages the receiver appended while the activity was stopped.
    paused = false;
    if (adapter != null && messageList != null) {
      adapter.notifyDataSetChanged();
      messageList.scrollToPosition(messages.size() - 1);
    }

    disableCardIfEnabled();
    // Logs event code 9 on start, paired with code 10 in onStop.
    LogManager.enqueue(this, new StatEvent(this, 9));
  }

  @Override
  protected void onStop() {
    super.onStop();

    paused = true;
    restoreCard();
    LogManager.enqueue(this, new StatEvent(this, 10));
  }

  @Override
  public boolean sendMessage(String senderPort, String message) {
    // A message for this number becomes a draft in place. Any other number opens a single-top
    // conversation carrying the port and the message, which onNewIntent handles when this activity
    // is already on top.
    if (senderPort != null && senderPort.equals(serverPort)) {
      showDraft(message);
    } else {
      Intent intent = new Intent(this, MessageActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra(EXTRA_SERVER_PORT, senderPort);
      intent.putExtra(EXTRA_SEND_MESSAGE, message);
      startActivity(intent);
    }
    // Always reports the message as handled.
    return true;
  }

  /**
   * Key for the comma-wrapped port list that loadMessages writes.
   */
  protected static final String PREF_PORT_SUPPORT_TRUTH = "cn.cydatix.online.smsapi.app.MessageActivity.PREF_PORT_SUPPORT_TRUTH";
}
