/*
 * Shows a to-do list of schedule clips in a RecyclerView backed by a MessageLoader adapter, which
 * the constructor creates. When the fragment is attached and SMS read permission is granted, it
 * registers a ClipReceiver and loads scenes asynchronously into the adapter, keeping them in
 * clipGroups for later refund matching. The receiver handles three broadcast actions: a new SMS,
 * an explicit add-clip request, and a calendar change. A calendar change reloads calendar items
 * through cardManager, and the result comes back through onLoaded. onActivityResult replaces an
 * edited clip with its new version. The receiver is unregistered in onDestroy.
 */
package cn.melvera.xin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.app.SmsObserver;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.melvera.xin.adapter.MessageLoader;
import cn.melvera.xin.calendar.CalendarObserver;
import cn.melvera.xin.calendar.CalendarScheduleManager;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.model.Scene;
import cn.melvera.xin.model.ScheduleClip;
import cn.melvera.xin.model.ScheduleSceneManager;
import cn.melvera.xin.model.SmsReminderBuilder;
import cn.melvera.xin.push.PushManager;
import cn.melvera.xin.util.ConfigConstants;
import cn.melvera.xin.util.PermissionUtil;
import cn.melvera.xin.util.SmsUtils;

import java.util.List;

public class ClipFragment extends TrackedFragment implements CalendarScheduleManager.ScheduleCallback{

    /**
     * Scenes from the last loadScenes callback. This stays null until that callback runs, and the
     * refund matching in ClipReceiver is skipped while it is null.
     */
    private List<Scene> clipGroups;
    private MessageLoader clipAdapter;
    /**
     * Set only by logStart, so it stays null when SMS permission was missing at attach time;
     * logStop relies on that null to skip unregistering.
     */
    private ClipReceiver clipReceiver;
    /**
     * Created in onAttach whether or not SMS permission exists; the calendar-change branch of the
     * receiver uses it to reload calendar clips into onLoaded.
     */
    private CalendarScheduleManager cardManager;

    /**
     * The adapter is built here so it already exists when onAttach's load callback and
     * onViewCreated use it, whichever runs first.
     */
    public ClipFragment() {
        setInViewPager(true);
        clipAdapter = new MessageLoader();
    }

    /**
     * One IntentFilter carries all three actions handled by ClipReceiver. Passing SmsObserver's
     * broadcast permission to registerReceiver means only senders holding that permission are
     * delivered; the null handler runs onReceive on the main thread.
     */
    private void logStart() {
        clipReceiver = new ClipReceiver();
        IntentFilter sf = new IntentFilter(SmsObserver.getActionSmsNew(getContext()));
        sf.addAction("cn.melvera.xin.add_sheduleclip");
        sf.addAction(CalendarObserver.getCalendarChangeAction(getContext()));
        getContext().registerReceiver(clipReceiver, sf, SmsObserver.getBroadcastPermission(getContext()), null);
    }
    /**
     * Only unregisters when logStart actually registered a receiver, because unregistering an
     * unknown receiver throws.
     */
    private void logStop() {
        if(clipReceiver != null)
            getContext().unregisterReceiver(clipReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.todo_fragment_layout, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 101 carries both the edited clip ("newClipData") and the clip it replaces
        // ("oldClipData"). The old clip is removed from the adapter first, then the new one goes
        // to ScheduleSceneManager, and the push is updated with the original clip.
        if (resultCode == 101) {
            if (data != null) {
                ScheduleClip clip = (ScheduleClip) data.getSerializableExtra("newClipData");
                ScheduleClip orginClip = (ScheduleClip) data.getSerializableExtra("oldClipData");
                if(clipAdapter != null) {
                    clipAdapter.removeItem(getContext(), orginClip);
                    new ScheduleSceneManager(getContext()).addClip(clip);
                    PushManager.getInstance(getContext()).updateTrainPush(orginClip);
                }

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        cardManager = new CalendarScheduleManager(context);
        // Without SMS read permission, no receiver is registered and no scenes are loaded. The
        // list then gets no SMS clips, and refund messages are never matched.
        if(PermissionUtil.hasReadSmsPermission(getContext())) {
            // 监听短信
            logStart();
            // 加载短信
            ScheduleSceneManager manager = new ScheduleSceneManager(context);
            // start() is called on the manager before loadScenes; the callback stores the groups
            // and pushes them into the adapter as sections.
            manager.start();
            manager.loadScenes(new ScheduleSceneManager.Callback() {
                @Override
                public void onResult(List<Scene> groups) {
                    clipGroups = groups;
                    clipAdapter.setSections(clipGroups);
                }
            });
        }
    }

    /**
     * Attaches the adapter to the list and wires the evaluation banner. Tapping the banner opens
     * WebActivity with the evaluation URL and title, and logs event 10012. The close button only
     * hides the banner for this view, so it returns when the view is recreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        final View np = view.findViewById(R.id.nps);
        np.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", new String(ConfigConstants.EVALUATE_CLIP_URL));
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", "功能评价");
                getActivity().startActivity(intent);
                LogManager.Companion.log(getContext(), new DataAnalysis(10012));
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                np.setVisibility(View.GONE);
            }
        });
        // The adapter may already hold sections set by onAttach's callback, so attaching it here
        // shows them right away.
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(clipAdapter);
    }


    /**
     * Forwards the callback to the adapter as its listener; the adapter decides when to invoke it.
     */
    public void applyFilter(ValueCallback valueCallback) {
        clipAdapter.setListener(valueCallback);
    }


    //日历待办
    @Override
    public void onLoaded(List<ScheduleClip> clips) {
        // ScheduleCallback result delivered after cardManager.loadAsync, which the calendar-change
        // broadcast triggers; the clips are handed to the adapter as its calendar items.
        if(clipAdapter != null)
            clipAdapter.setCalendarItems(getContext(), clips);
    }


    /**
     * Inner class so it can read clipGroups, clipAdapter and cardManager of the enclosing
     * fragment.
     */
    private class ClipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (SmsObserver.getActionSmsNew(context).equals(action)) {
                    // Rebuilds the SMS from the intent extras; missing int extras default to -1.
                    // The date arrives as a string that is parsed as a long just below.
                    SmsUtils.SmsMessage message = new SmsUtils.SmsMessage();
                    message.setId(intent.getIntExtra("id", -1));
                    message.setThreadId(intent.getIntExtra("threadId", -1));
                    message.setAddress(intent.getStringExtra("address"));
                    message.setBody(intent.getStringExtra("body"));
                    message.setDate(intent.getStringExtra("date"));
                    message.setRead(intent.getIntExtra("read", -1));
                    message.setType(intent.getIntExtra("type", -1));


                    // 检测退票短信
                    if(message.getBody().contains("退票") && clipGroups != null) {
                        // A body containing "退票" is parsed as card data, and a match is considered
                        // only when the card carries all four fields: date, train number, seat and
                        // name. Long.parseLong requires the date extra to be numeric.
                        SmsCardData smsCardData = TerminalApi.getCardDataManager(context).getCardData(context, message.getAddress(), message.getBody(), Long.parseLong(message.getDate()), "2", true);
                        if (smsCardData.isMatched()) {
                            if(smsCardData.getKeyValueMap() != null && smsCardData.getKeyValueMap().size() > 0) {
                                if(smsCardData.getKeyValueMap().containsKey("txt_发车日期") && smsCardData.getKeyValueMap().containsKey("txt_车次")
                                        && smsCardData.getKeyValueMap().containsKey("txt_座号") && smsCardData.getKeyValueMap().containsKey("txt_姓名")) {
                                    // Searches only scene 200003 for clips with id 103 whose four
                                    // stored fields equal the card's "txt_"-prefixed fields. The
                                    // first such clip is removed, and the return skips adding a
                                    // new clip for this message. With no match, the message falls
                                    // through and is parsed as a normal clip.
                                    for (Scene scene : clipGroups) {
                                        if(scene.getSceneId() == 200003) {
                                            List<ScheduleClip> list = scene.getClips();
                                            for (ScheduleClip scheduleClip : list) {
                                                if(scheduleClip.getClipId() == 103
                                                        && scheduleClip.getKeyValueMap().get("发车日期").equals(smsCardData.getKeyValueMap().get("txt_发车日期"))
                                                        && scheduleClip.getKeyValueMap().get("车次").equals(smsCardData.getKeyValueMap().get("txt_车次"))
                                                        && scheduleClip.getKeyValueMap().get("座号").equals(smsCardData.getKeyValueMap().get("txt_座号"))
                                                        && scheduleClip.getKeyValueMap().get("姓名").equals(smsCardData.getKeyValueMap().get("txt_姓名"))) {

                                                    clipAdapter.removeItem(context, scheduleClip);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // Ordinary messages and unmatched refund messages are parsed into a clip,
                    // registered for a train push and added to the adapter.
                    ScheduleClip clip = SmsReminderBuilder.parseCard(context, message);
                    PushManager.getInstance(getContext()).addTrainPush(clip);
                    clipAdapter.addItem(getContext(), clip);

                }
                else if ("cn.melvera.xin.add_sheduleclip".equals(action)) {
                    // The "add_data" clip is registered for a push even when the adapter is null,
                    // while adding it to the list requires the adapter.
                    PushManager.getInstance(getContext()).addTrainPush((ScheduleClip) intent.getSerializableExtra("add_data"));
                    if(clipAdapter != null)
                        clipAdapter.addItem(getContext(), (ScheduleClip) intent.getSerializableExtra("add_data"));
                }
                else if (CalendarObserver.getCalendarChangeAction(context).equals(action)) {
                    // The reload runs asynchronously and comes back through onLoaded on this
                    // fragment.
                    if(cardManager != null)
                        cardManager.loadAsync(ClipFragment.this);
                }
            }
            catch (Exception e){

            }
        }
    }


    @Override
    public String getPageTag() {
        return "待办事项界面";
    }

    /**
     * Pairs with the registration done in onAttach, so the receiver lives from attach to destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        logStop();
    }
}
