/*
 * Indexes the device's SMS messages by address and searches them on a dedicated HandlerThread,
 * then hands results to SearchCallback on the main thread. The constructor queues INIT, which
 * builds the thread list and the index. Messages are handled in order, so every later SEARCH,
 * ITEM, REMOVE or RELOAD sees that work done. searchRange and searchIndex are touched only by the
 * handler on that thread; the public methods just enqueue messages. release must be the last call,
 * because it nulls searchHandler, which the other public methods use.
 */
package cn.melvera.xin.search;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import cn.melvera.xin.util.SmsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchHelper {

  private static final String TAG = "SearchHelper";
  private static final int SEARCH = 100;
  private static final int INIT = 101;
  private static final int ITEM = 102;
  private static final int REMOVE = 103;
  private static final int RELOAD = 104;

  private Context context;
  /**
   * Threads to search, in result order. They are unique under SmsThread equality after INIT, and
   * ITEM inserts new threads at the front.
   */
  private List<SmsUtils.SmsThread> searchRange = new ArrayList<>();
  /**
   * Messages keyed by address, looked up with each thread's address. It stays null until INIT or
   * RELOAD has run on the search thread.
   */
  private LinkedHashMap<String, List<SmsUtils.SmsMessage>> searchIndex;
  private Handler searchHandler;
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private SearchCallback callback;
  /**
   * Checked on the search thread before a result is posted and again on the main thread before it
   * is delivered. A search already running when cancelSearch is called still finishes, but its
   * result is dropped.
   */
  private volatile boolean cancelled = false;

  public SearchHelper(Context context, List<SmsUtils.SmsThread> searchRange,
      SearchCallback searchCallback) {
    this.context = context;
    callback = searchCallback;

    initHandler(searchRange);
  }

  private void setSearchRange(List<SmsUtils.SmsThread> ranges) {
    long startTime = SystemClock.uptimeMillis();

    searchRange.clear();
    // With no explicit range, every conversation from SmsUtils becomes searchable.
    if (ranges == null || ranges.size() == 0) {
      searchRange.addAll(SmsUtils.getConversations(context));
    } else {
      // Deduplicates by SmsThread equals and hashCode and keeps the first occurrence in the
      // caller's order; for example, threads A, B, A give A, B.
      Set<SmsUtils.SmsThread> set = new HashSet<>();
      SmsUtils.SmsThread thread;
      for (SmsUtils.SmsThread range : ranges) {
        thread = range.copy();
        if (set.add(thread)) {
          searchRange.add(thread);
        }
      }
    }

    long endTime = SystemClock.uptimeMillis();
    Log.d(TAG, "setSearchRange time: " + (endTime - startTime));
  }

  /**
   * Runs on the search thread and walks searchRange in order. Matches are gathered per thread in a
   * LinkedHashMap, so results keep the range order. It returns an empty list when the index or
   * range is empty.
   */
  private List<SearchResult2> searchItems(String query) {

    long startTime = SystemClock.uptimeMillis();

    Map<SmsUtils.SmsThread, ArrayList<SmsUtils.SmsMessage>> itemMap =
        new LinkedHashMap<>();
    List<SearchResult2> items = new ArrayList<>();

    if (searchIndex == null || searchIndex.size() == 0 || searchRange == null
        || searchRange.size() == 0) {
      return items;
    }

    for (SmsUtils.SmsThread s : searchRange) {
      String address = s.getAddress();
      List<SmsUtils.SmsMessage> list = searchIndex.get(address);
      if (list == null || list.size() == 0) {
        continue;
      }

      List<SmsUtils.SmsMessage> lists = new ArrayList<>(list);
      // An all-digit query found anywhere in the address selects the whole conversation without
      // checking bodies. For example, query 123 against address 0123456 matches at position 1. An
      // empty query also passes isDigitsOnly.
      if (TextUtils.isDigitsOnly(query)) {
        if (s.getAddress().indexOf(query) != -1) {
          if (!itemMap.containsKey(s)) {
            itemMap.put(s, new ArrayList<>(list));
            continue;
          }
        }
      }
      List<SmsUtils.SmsMessage> results = new ArrayList<>(lists);
      for (int i = 0; i < results.size(); i++) {
        SmsUtils.SmsMessage item = results.get(i);
        // Otherwise a message matches when the query is a case-sensitive substring of its body.
        if (item.getBody().indexOf(query) == -1) {
          continue;
        }
        if (itemMap.containsKey(s)) {
          itemMap.get(s).add(item);
          continue;
        }
        List<SmsUtils.SmsMessage> list1 = new ArrayList<>();
        list1.add(item);
        itemMap.put(s, (ArrayList<SmsUtils.SmsMessage>) list1);
      }
    }

    for (SmsUtils.SmsThread t : itemMap.keySet()) {
      // Sets a fixed category on each matched thread; this changes the SmsThread object held in
      // searchRange.
      t.setCategory(100008);
      items.add(new SearchResult2(t, itemMap.get(t)));
    }
    long endTime = SystemClock.uptimeMillis();
    Log.d(TAG, "search time: " + (endTime - startTime));

    return items;
  }

  /**
   * Starts the search thread and installs the handler that owns all index state; every case below
   * runs there, one message at a time.
   */
  private void initHandler(List<SmsUtils.SmsThread> initialRange) {
    HandlerThread handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    searchHandler = new Handler(handlerThread.getLooper()) {
      @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        switch (what) {
          case SEARCH:
            final String query = (String) msg.obj;
            // search
            final List<SearchResult2> results = searchItems(query);
            // Skips posting when there is no callback or the search was cancelled while it ran.
            if (callback != null && !cancelled) {
              mainHandler.post(new Runnable() {
                @Override public void run() {
                  // show result
                  if (!cancelled) {
                    callback.onSearchResult(query, results);
                  }
                }
              });
            }
            break;

          case INIT:
            long startTime = SystemClock.uptimeMillis();
            // init
            List<SmsUtils.SmsThread> ranges = (List<SmsUtils.SmsThread>) msg.obj;
            setSearchRange(ranges);
            searchIndex = SmsUtils.getMessagesGroupedByAddress(context);
            long endTime = SystemClock.uptimeMillis();
            Log.d(TAG, "initMessage time: " + (endTime - startTime));
            break;

          case ITEM:
            // add
            SmsUtils.SmsMessage item = (SmsUtils.SmsMessage) msg.obj;
            if (item == null) {
              return;
            }
            if (searchIndex != null) {
              // Appends the message to its address list, creating the list for a new address.
              // Nothing is added if the index was never built.
              if (searchIndex.containsKey(item.getAddress())) {
                searchIndex.get(item.getAddress()).add(item);
              } else {
                List<SmsUtils.SmsMessage> msgList = new ArrayList<>();
                msgList.add(item);
                searchIndex.put(item.getAddress(), msgList);
              }
            }
            SmsUtils.SmsThread thread = new SmsUtils.SmsThread();
            thread.setBody(item.getBody());
            thread.setDate(item.getDate());
            thread.setAddress(item.getAddress());
            thread.setThreadId(item.getThreadId());
            // Finds the thread by SmsThread equality. A new thread goes to the front, so its
            // results come first; a known thread only gets the latest body and date.
            int index = searchRange.indexOf(thread);
            if (index == -1) {
              searchRange.add(0, thread);
            } else {
              searchRange.get(index).setBody(thread.getBody());
              searchRange.get(index).setDate(thread.getDate());
            }
            break;

          case REMOVE:
            // remove
            SmsUtils.SmsMessage items = (SmsUtils.SmsMessage) msg.obj;
            if (items == null) {
              return;
            }
            if (searchIndex != null) {
              if (searchIndex.containsKey(items.getAddress())) {

                List<SmsUtils.SmsMessage> messageList = searchIndex.get(items.getAddress());
                // Removal relies on SmsMessage equality. An address whose list becomes empty is
                // dropped from the index, and searchRange is left unchanged.
                messageList.remove(items);

                if (messageList.size() == 0) {
                  searchIndex.remove(items.getAddress());
                }
              }
            }

            break;
          case RELOAD:
            // Rebuilds only the index; searchRange keeps its current threads.
            searchIndex = SmsUtils.getMessagesGroupedByAddress(context);
            break;
        }
      }
    };

    // Sent before the constructor returns, so INIT is always the first message handled.
    searchHandler.obtainMessage(INIT, initialRange).sendToTarget();
  }

  public void reloadIndex() {
    // Dropping any pending RELOAD first collapses repeated calls into one rebuild; a rebuild
    // already running still completes.
    searchHandler.removeMessages(RELOAD);
    searchHandler.sendEmptyMessage(RELOAD);
  }

  public void addItem(SmsUtils.SmsMessage item) {
    // Each item is queued, so every message added before the handler runs gets indexed.
    searchHandler.obtainMessage(ITEM, item).sendToTarget();
  }

  public void search(String phoneNumOrSearchKey) {
    cancelled = false;
    // Only the newest query stays queued. For example, search a then search ab while the thread is
    // busy runs only ab. Resetting cancelled lets results through again after cancelSearch.
    searchHandler.removeMessages(SEARCH);
    searchHandler.obtainMessage(SEARCH, phoneNumOrSearchKey).sendToTarget();
  }

  public void cancelSearch() {
    searchHandler.removeMessages(SEARCH);
    cancelled = true;
  }

  public void release() {
    if (searchHandler != null) {
      searchHandler.removeCallbacksAndMessages(null);
      // Quitting the looper ends the search thread; pending messages were removed just before, so
      // they never run.
      searchHandler.getLooper().quit();
      searchHandler = null;
    }
  }
}
