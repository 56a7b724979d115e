/*
 * Shows a list of SMS identification records, built entirely in code, with an empty-state icon and
 * text placed behind the list. onCreate may first show a notice dialog, then builds the layout and
 * starts a loading chain. A worker thread reads the records still pending, joins their check ids
 * and asks the human-check manager for a batch result. Every callback outcome ends in
 * loadAllRecords, which rereads all records on another thread and posts them to the adapter on the
 * UI thread. Tapping a finished record opens a result dialog. The adapter and empty-state views
 * are fields shared by onCreate and the UI-thread update, so they must be assigned before the
 * chain starts.
 */
package cn.cydatix.online.smsapi.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydatix.online.smsapi.SmsSafeApi;
import cn.cydatix.online.smsapi.entity.IdentifyInfo;
import cn.cydatix.online.smsapi.interfaces.SmsHumanCheckManager;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 鉴别记录页面
 */
@SuppressLint("ResourceType")
public class SmsIdentifyRecordActivity extends android.support.v7.app.AppCompatActivity {
    // 记录集
    private RecordAdapter adapter;
    /**
     * Both empty-state views are made visible only when the loaded record list is null or empty,
     * and hidden otherwise.
     */
    private ImageView emptyIcon;
    private TextView emptyText;

    /**
     * 加载并查询鉴权中的短信
     */
    private void loadPendingRecords(){
        // The store read runs off the main thread, and the rest of the chain continues from this
        // worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Picks the records whose result code is 2, the same code getView draws with the
                // working icon, so these are the ones still waiting for a human check.
                final List<IdentifyInfo> checkingList = SmsSafeApi.getIdentifyManager().selectIdentifyInfosByResult(SmsIdentifyRecordActivity.this, 2);
                // Runs on the worker thread, so the batch request and the fallback reload are
                // started from the background; loadAllRecords still starts its own thread.
                queryHumanCheckResults(checkingList);
            }
        }).start();
    }

    /**
     * 查询人工鉴别的结果
     */
    private void queryHumanCheckResults(List<IdentifyInfo> checkingList){

        // A null or empty list skips the batch query and reloads the page directly.
        if(checkingList != null && checkingList.size() > 0){
            //构造checkid串
            StringBuilder sbCheckId = new StringBuilder();
            // Each check id is followed by a separator, so ids A and B build "A|B|".
            for(IdentifyInfo item : checkingList){
                sbCheckId.append(item.getCheckId());
                sbCheckId.append("|");
            }

            // Drops the trailing separator, turning "A|B|" into "A|B"; the list is known to be
            // non-empty here, so the builder holds at least one character.
            String ids = sbCheckId.substring(0, sbCheckId.length() - 1);
            // All three callbacks end in loadAllRecords, so the page is reread from the local
            // store whether the batch query succeeds or fails.
            SmsSafeApi.getHumanCheckManager(SmsIdentifyRecordActivity.this)
                    .getHumanCheckResultBatch(SmsIdentifyRecordActivity.this, ids, new SmsHumanCheckManager.ResultListener() {
                        // The items passed in are not shown directly; the page rereads every
                        // record from the identify manager instead.
                        public void onResult(List<IdentifyInfo> items) {
                            loadAllRecords();
                        }

                        @Override
                        public void loadFail() {
                            loadAllRecords();
                        }

                        @Override
                        public void loadSuccess(Object result) {
                            // A successful load is routed through onResult so that success and
                            // result share one path.
                            onResult((List<IdentifyInfo>) result);
                        }
            });
        }else{
            loadAllRecords();
        }
    }

    /**
     * 加载所有鉴别记录
     */
    private void loadAllRecords(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads every stored record on this background thread, not just the pending ones.
                final List<IdentifyInfo> results = SmsSafeApi.getIdentifyManager().selectAllIdentifyInfo(SmsIdentifyRecordActivity.this);
                // The adapter and views may only be touched on the UI thread, so the result is
                // posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.replaceItems(results);
                        // Defaults to hidden; for example, zero records leaves the condition true
                        // and shows the icon and "no records" text.
                        int visibility = View.GONE;
                        if(!(results != null && results.size() > 0)){
                            visibility = View.VISIBLE;
                        }

                        emptyIcon.setVisibility(visibility);
                        emptyText.setVisibility(visibility);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // When the launching intent sets the boolean extra "result" to true, a notice dialog is
        // shown before the layout is built; a missing extra counts as false.
        boolean isSubmited = getIntent().getBooleanExtra("result", false);
        if(isSubmited){
            CommDialog commDialog = new CommDialog(this);
            commDialog.addItem("已提交人工鉴定，请及时关注鉴定结果", null).setPositiveListener("我知道了", null).show();
        }

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Status bar styling receives the root layout before it becomes the content view.
        ActionBarStyler.setupStatusBar(this, layout);

        ActionBarStyler.initActionBar(this, true);
        ActionBarStyler.setActionBarTitle(this, "鉴定记录");

        emptyIcon = new ImageView(this);
        // Fixed 98x102 dp size with 143 dp left, 186 dp top and 119 dp right margins and no
        // centering rule, so the icon sits at a fixed offset from the top-left corner.
        RelativeLayout.LayoutParams etLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 98), DisplayUtil.dpToPx(this, 102));
        etLayoutParams.setMargins(DisplayUtil.dpToPx(this, 143), DisplayUtil.dpToPx(this, 186), DisplayUtil.dpToPx(this, 119), 0);
        emptyIcon.setLayoutParams(etLayoutParams);
        emptyIcon.setImageBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(this, "ic_identify_empty.png"), null));
        // The literal id 1 only needs to be unique inside this layout; emptyText anchors to it
        // with the BELOW rule.
        emptyIcon.setId(1);
        layout.addView(emptyIcon);

        emptyText = new TextView(this);
        RelativeLayout.LayoutParams etextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the text under the icon and centers it horizontally in the parent rather than
        // under the icon's own center.
        etextLayoutParams.addRule(RelativeLayout.BELOW, 1);
        etextLayoutParams.setMargins(0, DisplayUtil.dpToPx(this, 10), 0, 0);
        etextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        emptyText.setLayoutParams(etextLayoutParams);
        emptyText.setText("您还没有鉴定记录");
        emptyText.setTextColor(Color.parseColor("#FF999999"));
        emptyText.setTextSize(16);
        layout.addView(emptyText);

        // Added last and filling the parent, the list is drawn above the empty-state views.
        ListView rlListView = new ListView(this);
        rlListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter must be set here, before loadPendingRecords, because the UI-thread update
        // calls replaceItems on this field.
        adapter = new RecordAdapter(this);
        rlListView.setAdapter(adapter);
        layout.addView(rlListView);
        setContentView(layout);

        rlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records with result 3 open the dialog; taps on pending records (result 2)
                // do nothing.
                IdentifyInfo info = (IdentifyInfo) adapter.getItem(position);
                if(info.getResult() == 3){
                    new FraudResultDialog(SmsIdentifyRecordActivity.this, info.getCheckResult()).show();
                }
            }
        });


        // Started last so that the adapter and empty-state fields are already assigned when the
        // reload posts back.
        loadPendingRecords();
    }

    /**
     * Result dialog for a finished record, where resultType is the record's check result: 0 shows
     * the safe icon, caption and advice text, and any other value shows the warning icon, caption
     * and the anti-fraud guide button.
     */
    private class FraudResultDialog extends Dialog{

        int resultType;
        FraudResultDialog(Context context, int resultType) {
            super(context);
            this.resultType = resultType;
            // Android requires window features to be requested before content is set, so this
            // comes before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = getWindow();
            // A transparent window background lets only the rounded white card drawn by buildView
            // show.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // buildView reads resultType, which is why the field is assigned above before this
            // call.
            View view = buildView(context);
            setContentView(view);
        }

        /**
         * Builds a 280 dp wide vertical card filled with the safe-state content; the branch at the
         * end then sets the icon, caption and which of the tips or guide button is visible.
         */
        private View buildView(Context context){
            GradientDrawable drawable=new GradientDrawable();
            drawable.setColor(Color.parseColor("#FFFFFF"));
            drawable.setCornerRadius(DisplayUtil.dpToPx(context, 7));

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setBackgroundDrawable(drawable);


            ImageView ivIcon = new ImageView(context);
            LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 80), DisplayUtil.dpToPx(context, 80));
            ivLayoutParams.setMargins(0, DisplayUtil.dpToPx(context, 40), 0, 0);
            ivIcon.setLayoutParams(ivLayoutParams);
            ivIcon.setImageBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(context, "ic_safe_big.png"), null));
            layout.addView(ivIcon);

            TextView tvResultCaption = new TextView(context);
            LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 248), ViewGroup.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.setMargins(DisplayUtil.dpToPx(context, 16), DisplayUtil.dpToPx(context, 24), DisplayUtil.dpToPx(context, 16), 0);
            tvResultCaption.setLayoutParams(tvLayoutParams);
            tvResultCaption.setGravity(Gravity.CENTER_HORIZONTAL);
            tvResultCaption.setTextSize(16);
            tvResultCaption.setTextColor(Color.parseColor("#000000"));
            tvResultCaption.setText("暂未识别到诈骗短信");
            layout.addView(tvResultCaption);

            TextView tvTips = new TextView(context);
            LinearLayout.LayoutParams tvLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvLayoutParams1.setMargins(DisplayUtil.dpToPx(context, 24), DisplayUtil.dpToPx(context, 16), DisplayUtil.dpToPx(context, 24), 0);
            tvTips.setLayoutParams(tvLayoutParams1);
            tvTips.setTextColor(Color.parseColor("#4A4A4A"));
            tvTips.setTextSize(12);
            tvTips.setText("若仍有怀疑，建议谨慎操作；请勿轻易相信短信中的链接，若有任何转账操作，建议与对应机构(银行、政府机关)确认后再进行");
            layout.addView(tvTips);



            // A 33 dp corner radius on a 28 dp tall button rounds both ends fully, giving a pill
            // shape.
            GradientDrawable drawable1=new GradientDrawable();
            drawable1.setColor(Color.parseColor("#F9880F"));
            drawable1.setCornerRadius(DisplayUtil.dpToPx(context, 33));
            TextView btnViewDetail = new TextView(context);
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 28));
            btnLayoutParams.setMargins(0, DisplayUtil.dpToPx(context, 16), 0, 0);
            btnViewDetail.setLayoutParams(btnLayoutParams);
            btnViewDetail.setPadding(DisplayUtil.dpToPx(context, 20), 0, DisplayUtil.dpToPx(context, 20), 0);
            btnViewDetail.setBackgroundDrawable(drawable1);
            btnViewDetail.setTextSize(12);
            btnViewDetail.setGravity(Gravity.CENTER);
            btnViewDetail.setTextColor(Color.parseColor("#FFFFFF"));
            btnViewDetail.setText("防诈骗秘笈");
            // Java runs field initializers before the constructor body, so detailListener and
            // cancelListener are already set when buildView is called from the constructor.
            btnViewDetail.setOnClickListener(detailListener);
            layout.addView(btnViewDetail);

            View viewLine = new View(context);
            // The divider height is 1 raw pixel, not converted from dp.
            LinearLayout.LayoutParams viewLineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            viewLineLayoutParams.setMargins(0, DisplayUtil.dpToPx(context, 20), 0, 0);
            viewLine.setLayoutParams(viewLineLayoutParams);
            viewLine.setBackgroundColor(Color.parseColor("#D1D1D1"));
            layout.addView(viewLine);

            TextView btnCancel = new TextView(context);
            LinearLayout.LayoutParams btnCancelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 57));
            btnCancel.setLayoutParams(btnCancelLayoutParams);
            btnCancel.setText("我知道了");
            btnCancel.setTextColor(Color.parseColor("#008AEB"));
            btnCancel.setTextSize(13);
            btnCancel.setGravity((Gravity.CENTER));
            layout.addView(btnCancel);
            btnCancel.setOnClickListener(cancelListener);

            // Zero is the only check result treated as safe, matching the row icon choice in
            // getView.
            if(resultType == 0){
                ivIcon.setImageBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(context, "ic_safe_big.png"), null));
                tvResultCaption.setText("暂未识别到诈骗短信");
                tvTips.setVisibility(View.VISIBLE);
                btnViewDetail.setVisibility(View.GONE);
            }else{
                ivIcon.setImageBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(context, "ic_warning_big.png"), null));
                tvResultCaption.setText("疑似诈骗短信，请谨慎操作");
                tvTips.setVisibility(View.GONE);
                btnViewDetail.setVisibility(View.VISIBLE);
            }
            return layout;
        }

        private View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        /**
         * Closes the dialog and opens MessageMenuActivity with a page URL and title extra; any
         * exception is swallowed, so a failed start only closes the dialog.
         */
        private View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    dismiss();
                    Intent intent = new Intent(getContext(), MessageMenuActivity.class);
                    intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", new String(ConfigConstants.IDENTIFY_ANTI_FRAUD_URL));
                    intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", "防诈骗秘笈");
                    getContext().startActivity(intent);
                }catch (Exception ignored){

                }
            }
        };
    }

    /**
     * The home (up) button closes this page, and other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
    }

    /**
     * Keeps its own list, created empty; replaceItems copies the new contents into it rather than
     * keeping the caller's list.
     */
    private class RecordAdapter extends BaseAdapter{

        Context context;
        List<IdentifyInfo> items;
        public RecordAdapter(Context context){
            this.context = context;
            items = new ArrayList<IdentifyInfo>();
            notifyDataSetChanged();
        }

        public void replaceItems(List<IdentifyInfo> newItems){
            items.clear();
            // The old contents are cleared first, so a reload replaces the rows instead of
            // appending to them.
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder;
            // A row's views are built only once; the holder stored in the tag lets recycled rows
            // skip the lookup and construction.
            if(convertView == null){
                itemViewHolder = new ItemViewHolder();
                RelativeLayout rlItem = new RelativeLayout(context);
                rlItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rlItem.setPadding(DisplayUtil.dpToPx(context, 13), DisplayUtil.dpToPx(context, 20), DisplayUtil.dpToPx(context, 13), DisplayUtil.dpToPx(context, 20));

                ImageView ivIcon = new ImageView(context);
                ivIcon.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 36), DisplayUtil.dpToPx(context, 36)));
                // Ids 1 and 2 are local to each row: the port sits right of the icon, the time is
                // aligned to the right edge, and the content goes below the port, left-aligned
                // with it.
                ivIcon.setId(1);
                rlItem.addView(ivIcon);


                TextView tvPort = new TextView(context);
                RelativeLayout.LayoutParams portlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                portlayoutParams.addRule(RelativeLayout.ALIGN_TOP, 1);
                portlayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
                portlayoutParams.setMargins(DisplayUtil.dpToPx(context, 8), 0, 0, 0);
                tvPort.setLayoutParams(portlayoutParams);
                tvPort.setTextColor(Color.parseColor("#333333"));
                tvPort.setTextSize(14);
                tvPort.setId(2);
                rlItem.addView(tvPort);

                TextView tvTime = new TextView(context);
                RelativeLayout.LayoutParams timelayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                timelayoutParams.addRule(RelativeLayout.ALIGN_TOP, 1);
                timelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tvTime.setLayoutParams(timelayoutParams);
                tvTime.setTextColor(Color.parseColor("#333333"));
                tvTime.setTextSize(14);
                rlItem.addView(tvTime);






                TextView tvContent = new TextView(context);
                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayoutParams.addRule(RelativeLayout.BELOW, 2);
                contentLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 2);
                contentLayoutParams.setMargins(0, DisplayUtil.dpToPx(context, 8), 0, 0);
                tvContent.setLayoutParams(contentLayoutParams);
                rlItem.addView(tvContent);

                itemViewHolder.portText = tvPort;
                itemViewHolder.icon = ivIcon;
                itemViewHolder.timeText = tvTime;
                itemViewHolder.contentText = tvContent;

                rlItem.setTag(itemViewHolder);
                convertView = rlItem;
            }else{
                itemViewHolder = (ItemViewHolder)convertView.getTag();
            }

            IdentifyInfo info = (IdentifyInfo) items.get(position);

            // Result 2 shows the working icon, and result 3 shows the safe icon when the check
            // result is 0 and the warning icon otherwise; other result values set no icon.
            if(info.getResult() == 2){
                itemViewHolder.icon.setImageBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(context, "ic_working.jpg"), null));
            } else if(info.getResult() == 3){
                if(info.getCheckResult() == 0){
                    itemViewHolder.icon.setImageBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(context, "ic_safe.png"), null));
                }else{
                    itemViewHolder.icon.setImageBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(context, "ic_warning.png"), null));
                }
            }

            itemViewHolder.portText.setText(info.getPort());

            // A formatter is built per row and prints only the date in the default locale;
            // identifyTime is read as epoch milliseconds, so 0 prints 1970/01/01 in a UTC time
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            Date date = new Date(info.getIdentifyTime());

            itemViewHolder.timeText.setText(format.format(date));
            itemViewHolder.contentText.setText(info.getContent());
            return convertView;
        }
    }

    /**
     * Caches one row's child views between getView calls.
     */
    private class ItemViewHolder{
        ImageView icon;
        TextView portText;
        TextView timeText;
        TextView contentText;
    }
}
