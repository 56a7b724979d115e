/*
 * Runs a search screen for service numbers. The action bar holds a search field, and the content
 * area is a result list with a hint panel on top of it. Pressing Enter with non-blank text sends
 * the keyword through SmsApiManager. The JSON reply is parsed into the shared searchResults list,
 * and updateResultView then switches between the list and the hint panel. Tapping a row opens
 * MessageActivity for that number. The keyword and results are saved in onSaveInstanceState and
 * restored in onCreate, and onDestroy closes the manager.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cydatix.online.smsapi.SmsApiManager;
import cn.cydatix.online.smsapi.entity.SearchResult;
import cn.cydatix.online.smsapi.interfaces.OnResultListener;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.DisplayUtil;
import cn.melvera.xin.util.SmsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询
 */
public class SearchActivity extends AppCompatActivity {

    // ActionBar 上面的搜索内容输入框
    private EditText searchInput;
    // 主体内容区域
    private ListView resultList;
    // 结果提示区域
    private LinearLayout hintLayout;
    // 等待进度条
    private ProgressBar progressBar;
    // 提示文字
    private TextView statusText;

    /**
     * Stays null until the first reply or a restore. The adapter wraps this same instance, so it
     * is cleared and refilled in place rather than replaced. A new list would leave the adapter
     * showing the old rows.
     */
    private ArrayList<SearchResult> searchResults;
    /**
     * Created lazily the first time there is at least one result, then reused with
     * notifyDataSetChanged.
     */
    private SearchResultAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views must be built before the restore below, because it writes to searchInput and
        // updateResultView touches resultList, hintLayout and the status views.
        initActionBar();
        initContentView();
        if (savedInstanceState != null) {
            String keyword = savedInstanceState.getString("extra_search_keyword");
            if (keyword != null) {
                searchInput.setText(keyword);
                // Places the cursor after the restored text.
                searchInput.setSelection(keyword.length());
            }

            // A restored list that is empty but not null still goes through updateResultView,
            // which then shows the not-found message.
            searchResults = savedInstanceState.getParcelableArrayList("extra_search_result_list");
            if (searchResults != null) {
                updateResultView();
            }
        }

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Indexing searchResults directly matches the row position because the adapter is
                // backed by the same list.
                String port = searchResults.get(position).getPort();
                String name = searchResults.get(position).getCompany();
                // The thread id is looked up from the port and passed along with the port and
                // company name, so MessageActivity receives all three extras.
                int threadId = SmsUtils.getThreadIdByAddress(SearchActivity.this, port);
                Intent intent = new Intent(SearchActivity.this, MessageActivity.class);
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_CONVERSATION_ID", threadId);
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_PORT", port);
                intent.putExtra("cn.cydatix.online.smsapi.app.MessageActivity.EXTRA_SERVER_NAME", name);
                startActivity(intent);
            }

        });

        searchInput.setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        // Runs on every key event. While the trimmed text is empty, no key starts
                        // a search.
                        final String keyword = searchInput.getText().toString().trim();

                        if (keyword.length() > 0) {
                            // Only the release of Enter triggers, so one press sends one request
                            // instead of one for the down event and one for the up event.
                            if (event.getAction() == KeyEvent.ACTION_UP
                                    && keyCode == KeyEvent.KEYCODE_ENTER) {

                                // Shows the spinner and a searching message until onResult calls
                                // updateResultView.
                                statusText.setText("正在搜索");
                                statusText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                hintLayout.setVisibility(View.VISIBLE);
                                SmsApiManager
                                        .getInstance(SearchActivity.this)
                                        .request(
                                                keyword, new Handler(), new OnResultListener() {
                                                    @Override
                                                    public void onResult(String s) {
                                                        // Reuses the existing list so the adapter keeps
                                                        // pointing at the data it displays.
                                                        if (searchResults == null) {
                                                            searchResults = new ArrayList<SearchResult>();
                                                        } else {
                                                            searchResults.clear();
                                                        }
                                                        try {
                                                            JSONObject obj = new JSONObject(s);
                                                            // Only a Returncode of "200" adds rows. Any other
                                                            // code leaves the list empty, which later shows the
                                                            // not-found message. A missing Returncode makes
                                                            // getString throw, and the catch below takes that
                                                            // case.
                                                            if ("200".equals(obj.getString("Returncode"))) {
                                                                JSONArray array = obj.optJSONArray("dest_comp_list");
                                                                // For example, a dest_comp_list of two objects adds
                                                                // two SearchResult entries. optString fills any
                                                                // missing company, destNum or remark with an empty
                                                                // string.
                                                                if (array != null && array.length() > 0) {
                                                                    for (int i = 0; i < array.length(); i++) {
                                                                        JSONObject destCompany = array.getJSONObject(i);
                                                                        SearchResult result = new SearchResult();
                                                                        result.setCompany(destCompany.optString("company"));
                                                                        result.setPort(destCompany.optString("destNum"));
                                                                        result.setRemark(destCompany.optString("remark"));
                                                                        searchResults.add(result);
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception ignored) {
                                                        }

                                                        // Runs even after a parse exception. Entries added
                                                        // before the failure are shown, and if none were
                                                        // added, the not-found message appears.
                                                        updateResultView();
                                                    }
                                                }
                                        );
                            }
                        }
                        // Returning false lets the EditText go on handling the key itself.
                        return false;
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager obtained from getInstance once this screen is gone.
        SmsApiManager.getInstance(this).close();
    }

    private void initActionBar() {
        ActionBarStyler.initActionBar(this, true);

        FrameLayout actionBarContentView = new FrameLayout(this);
        actionBarContentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(this);
        // The icon is a 32dp square with 4dp padding, centered vertically at the left edge of the
        // frame.
        FrameLayout.LayoutParams dp = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(this, 32), DisplayUtil.dpToPx(this, 32));
        dp.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(dp);
        int dp4 = DisplayUtil.dpToPx(this, 4);
        icon.setPadding(dp4, dp4, dp4, dp4);
        byte[] bytes = AssetReader.readAsset(this, "ic_search.png");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        icon.setImageBitmap(bitmap);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        searchInput = new EditText(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this, 48));
        lp.gravity = Gravity.CENTER_VERTICAL;
        searchInput.setLayoutParams(lp);
        searchInput.setHint("搜索");
        searchInput.setHintTextColor(Color.parseColor("#FFFFFF"));
        searchInput.setTextSize(16);
        searchInput.setSingleLine(true);
        // The 36dp left padding starts the text just past the 32dp icon, which sits underneath the
        // same FrameLayout area.
        searchInput.setPadding(DisplayUtil.dpToPx(this, 36), 0, 0, 0);
        searchInput.setTextColor(Color.WHITE);
        // IME_FLAG_NO_FULLSCREEN exists only from Honeycomb on, so older releases use
        // NO_EXTRACT_UI to keep the keyboard from taking the full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        } else {
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        // The input is added after the icon, so it is drawn over it. The left padding keeps the
        // typed text clear of the icon.
        actionBarContentView.addView(icon);
        actionBarContentView.addView(searchInput);

        ActionBar ab = getSupportActionBar();
        // The custom search view is shown in place of the title.
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        ab.setCustomView(actionBarContentView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    private void initContentView() {
        // The list and hint panel fill the same frame. The hint panel is added last, so while
        // visible it covers the list.
        FrameLayout contentView = new FrameLayout(this);
        contentView.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        resultList = new ListView(this);
        resultList.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
        resultList.setBackgroundColor(Color.parseColor("#EBEBEB"));

        hintLayout = new LinearLayout(this);
        hintLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams headerContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hintLayout.setLayoutParams(headerContainerParams);
        hintLayout.setPadding(0, DisplayUtil.dpToPx(this, 32), 0, 0);
        hintLayout.setBackgroundColor(Color.parseColor("#EBEBEB"));
        hintLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // At first the panel shows only the prompt text. The spinner stays hidden until a search
        // starts.
        hintLayout.setVisibility(View.VISIBLE);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        progressBar.setLayoutParams(headerParams);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        statusText = new TextView(this);
        FrameLayout.LayoutParams headerTextParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        headerTextParam.topMargin = DisplayUtil.dpToPx(this, 8);
        statusText.setLayoutParams(headerTextParam);
        statusText.setText("搜索服务号");
        statusText.setVisibility(View.VISIBLE);

        hintLayout.addView(progressBar);
        hintLayout.addView(statusText);

        contentView.addView(resultList);
        contentView.addView(hintLayout);

        setContentView(contentView);
        ActionBarStyler.setupStatusBar(this, contentView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up button closes this screen.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateResultView() {
        // Needs searchResults to be non-null. Both callers check or assign it first.
        if (searchResults.size() > 0) {
            if (resultAdapter == null) {
                resultAdapter = new SearchResultAdapter(searchResults);
                resultList.setAdapter(resultAdapter);
            } else {
                resultAdapter.notifyDataSetChanged();
            }
            hintLayout.setVisibility(View.GONE);
        } else {
            // Refreshing an existing adapter clears rows left from an earlier search before the
            // not-found message is shown.
            if (resultAdapter != null) {
                resultAdapter.notifyDataSetChanged();
            }
            statusText.setText("未搜索到相关服务号");
            statusText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final String keyword = searchInput.getText().toString();
        // An empty keyword is not saved. onCreate treats a missing key as null and leaves the
        // field empty.
        if (keyword.length() > 0) {
            outState.putString("extra_search_keyword", keyword);
        }

        // An empty list is still saved, so after recreation the not-found message reappears
        // instead of the prompt.
        if (searchResults != null) {
            outState.putParcelableArrayList("extra_search_result_list", searchResults);
        }
    }

    /**
     * Caches a row's two text views in the row's tag so recycled rows skip view creation.
     */
    private static class ResultViewHolder {
        TextView companyView;
        TextView portView;
    }

    private class SearchResultAdapter extends ArrayAdapter<SearchResult> {

        public SearchResultAdapter(List<SearchResult> data) {
            // Passes 0 as the layout resource because getView builds every row in code and never
            // uses the default inflation.
            super(SearchActivity.this, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ResultViewHolder holder;

            // Builds a new row only when there is no view to recycle. A recycled row gets its
            // holder back from the tag.
            if (view == null) {
                LinearLayout item = new LinearLayout(getContext());
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                item.setOrientation(LinearLayout.VERTICAL);
                int dp16 = DisplayUtil.dpToPx(getContext(), 16);
                item.setPadding(dp16, dp16, dp16, dp16);

                TextView companyNameView = new TextView(getContext());
                companyNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                companyNameView.setSingleLine(true);
                companyNameView.setTextSize(18);
                companyNameView.setTextColor(Color.parseColor("#000000"));

                TextView portNumberView = new TextView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = DisplayUtil.dpToPx(getContext(), 8);
                portNumberView.setLayoutParams(lp);
                portNumberView.setTextSize(14);
                portNumberView.setTextColor(Color.parseColor("#8B8B8B"));
                portNumberView.setSingleLine(true);

                item.addView(companyNameView);
                item.addView(portNumberView);
                holder = new ResultViewHolder();
                holder.companyView = companyNameView;
                holder.portView = portNumberView;
                view = item;
                item.setTag(holder);
            } else {
                holder = (ResultViewHolder) view.getTag();
            }

            SearchResult item = getItem(position);
            // The title falls back to the port when the company is null, empty or the literal
            // "null". For example, company "" with port "12345" shows "12345" on both lines.
            holder.companyView.setText((item.getCompany() == null || item.getCompany().length() == 0 || "null".equals(item.getCompany())) ? item.getPort() : item.getCompany());
            holder.portView.setText(item.getPort());

            return view;
        }


    }
}
