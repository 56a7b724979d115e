/*
 * Edits a hotel schedule entry through a name field and a date field. initViews binds the fields
 * and lets the date field keep focus only while a name is filled in. bindClipData refills the
 * fields from an existing clip's key-value map, and collectClipData builds a new clip under the
 * same string-resource keys, so a clip's values can be read back into the form. logStop checks the
 * name, then checks the date against AddPaymentFragment.REGEX. On the first failure it shows a
 * toast and returns false.
 */
package cn.melvera.xin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.model.ScheduleClip;
import cn.melvera.xin.util.ChineseDateParser;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class AddHotelFragment extends ClipEditFragment {

    private EditText nameInput;

    private EditText dateInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_hotel_fragment_layout, container, false);
    }

    @Override
    protected void bindClipData(ScheduleClip scheduleClip) {
        // Values are read under the same resource keys that collectClipData writes; a key missing
        // from the map gives null.
        nameInput.setText((CharSequence) scheduleClip.getKeyValueMap().get(getString(R.string.add_category_hotel_name_key)));
        dateInput.setText((CharSequence) scheduleClip.getKeyValueMap().get(getString(R.string.add_category_hotel_date_key)));

    }

    @Override
    protected ScheduleClip collectClipData() {
        ScheduleClip scheduleClip = null;
        // If reading a field throws before the clip is constructed, scheduleClip is still null and
        // null is returned.
        try {
            String vName = nameInput.getText().toString();
            String vDate = dateInput.getText().toString();
            scheduleClip = new ScheduleClip();
            // LinkedHashMap keeps the name entry ahead of the date entry in insertion order.
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            linkedHashMap.put(getString(R.string.add_category_hotel_name_key), vName);
            linkedHashMap.put(getString(R.string.add_category_hotel_date_key), vDate);
            scheduleClip.setClipId(100);
            scheduleClip.setClipUrl(getString(R.string.add_category_hotel));
            scheduleClip.setDisplayType(200003);
            scheduleClip.setKeyValueMap(linkedHashMap);
            scheduleClip.setState(1);
            // The raw date text is parsed relative to the current time with no pattern check in
            // this method, unlike AddPaymentFragment.collectClipData.
            scheduleClip.setUpdateTime(ChineseDateParser.parseDeadline(System.currentTimeMillis(), vDate));
            // The end time is one day after the parsed time: 24 * 3600 * 1000 = 86,400,000 ms,
            // which fits in an int.
            scheduleClip.setEndTime(scheduleClip.getUpdateTime() + 24 * 3600 * 1000);
        } catch (Exception e) {
            // a failure returns the clip as far as it was filled
        }
        return scheduleClip;
    }

    @Override
    protected void initViews(View contentView) {
        nameInput = (EditText) contentView.findViewById(R.id.tv_name);
        dateInput = (EditText) contentView.findViewById(R.id.tv_date);

        dateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // The date field may keep focus only when the trimmed name is non-blank;
                    // otherwise focus is handed back to the name field with a toast.
                    if (nameInput.getText().toString().trim().isEmpty()||(!Pattern.compile("([\\w\\W]+)").matcher(nameInput.getText().toString().trim()).matches())) {
                        // Focus is cleared and the caret hidden on the date field before the name
                        // field requests focus, so no cursor is left blinking in the rejected
                        // field.
                        dateInput.clearFocus();
                        dateInput.setCursorVisible(false);
                        nameInput.requestFocus();
                        Toast.makeText(getContext(),R.string.add_category_hotel_name_toast,Toast.LENGTH_LONG).show();
                    }else {
                        // The cursor is shown again here because an earlier rejected attempt may
                        // have hidden it.
                        dateInput.setCursorVisible(true);
                    }
                }
            }
        });
    }

    @Override
    public String getPageTag() {
        return getString(R.string.add_category_hotel);
    }

    @Override
    protected void logStart() {
        LogManager.Companion.log(context, new DataAnalysis(10035));
    }

    @Override
    protected boolean logStop() {
        // The name is checked untrimmed, so a name made only of spaces passes this test.
        if (TextUtils.isEmpty(nameInput.getText().toString())){
            Toast.makeText(context,R.string.add_category_failed,Toast.LENGTH_LONG).show();
            return false;
        }
        // Because matches() needs the whole trimmed date to be a single match of the pattern,
        // "tomorrow evening at the station" style text with extra words fails, and so does an
        // empty field.
        if (TextUtils.isEmpty(dateInput.getText().toString())||!Pattern.compile(AddPaymentFragment.REGEX).matcher(dateInput.getText().toString().trim()).matches()){
            Toast.makeText(context,R.string.add_category_hotel_date_toast,Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
