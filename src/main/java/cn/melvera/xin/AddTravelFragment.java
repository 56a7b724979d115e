/*
 * Edits a travel schedule clip made of a name and a date, which are bound from and collected into
 * the clip's key–value map under string-resource keys. collectClipData sets the update time from
 * the date text and the end time a day later. The date field's focus listener sends focus back to
 * the name while the name is empty. logStop does the full check at save time: first a non-empty
 * name, then a date that matches the date regex.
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

public class AddTravelFragment extends ClipEditFragment {

    private EditText dateEdit;
    private EditText nameEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_travel_fragment_layout, container, false);
    }

    @Override
    protected void bindClipData(ScheduleClip clip) {
        // Uses the same keys that collectClipData writes; a key absent from the map gives null.
        nameEdit.setText(clip.getKeyValueMap().get(getString(R.string.add_category_travel_name_key)));
        dateEdit.setText(clip.getKeyValueMap().get(getString(R.string.add_category_travel_date_key)));
    }

    @Override
    protected ScheduleClip collectClipData() {
        ScheduleClip clip = null;
        // Any exception after construction is swallowed, and the partly filled clip is returned.
        try {
            clip = new ScheduleClip();
            String travelName = nameEdit.getText().toString();
            String travelDate = dateEdit.getText().toString();
            LinkedHashMap<String, String> valueMap = new LinkedHashMap<>();
            valueMap.put(getString(R.string.add_category_travel_name_key), travelName);
            valueMap.put(getString(R.string.add_category_travel_date_key), travelDate);
            clip.setClipId(100);
            clip.setClipUrl(getString(R.string.add_category_travel));
            clip.setDisplayType(200003);
            clip.setKeyValueMap(valueMap);
            clip.setState(1);
            // Only the date text is parsed here, against the current time, so "明天" is passed
            // exactly as typed.
            long actionUrl = ChineseDateParser.parseDeadline(System.currentTimeMillis(), travelDate);
            clip.setUpdateTime(actionUrl);
            //默认为24h
            clip.setEndTime(clip.getUpdateTime() + 24 * 60 * 60 * 1000L);
        } catch (Exception ignore){

        }
        return clip;
    }

    @Override
    protected void initViews(View v) {
        nameEdit = (EditText) v.findViewById(R.id.tv_name);
        dateEdit = (EditText) v.findViewById(R.id.tv_date);
        // Only the date field gets a listener: gaining focus there validates the name, and a
        // rejected name takes focus back with this field's cursor hidden.
        dateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String travelName = nameEdit.getText().toString().trim();
                    // [\w\W] covers every character, so any trimmed non-empty name passes and the
                    // outcome rests on the emptiness test.
                    Pattern pattern = Pattern.compile("([\\w\\W]+)");
                    if (travelName.isEmpty() || !pattern.matcher(nameEdit.getText().toString().trim()).matches()) {
                        dateEdit.clearFocus();
                        dateEdit.setCursorVisible(false);
                        nameEdit.requestFocus();
                        Toast.makeText(context, R.string.add_category_travel_name_toast, Toast.LENGTH_LONG).show();
                    } else {
                        dateEdit.setCursorVisible(true);
                    }
                }
            }
        });
    }

    @Override
    public String getPageTag() {
        return getString(R.string.add_category_travel);
    }

    @Override
    protected void logStart() {
        LogManager.Companion.log(context, new DataAnalysis(10036));
    }

    @Override
    protected boolean logStop() {
        boolean saveFlag = true;
        // The name is checked first, so at most one toast appears; the date is checked only once a
        // name is present.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            saveFlag = false;
            Toast.makeText(context, R.string.add_category_failed, Toast.LENGTH_LONG).show();
        } else {
            // This is the same pattern text as the train date check, compiled here only when
            // saving; "下周三" passes while "8:30" fails.
            String datePattern = "((?:(?: ??[(（ ]?" +
                    "(?:\\d{1,2}[\\s\\-]*(?i:(?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec))" +
                    "(?:[\\s\\-]*(?:20|00)\\d\\d)?" +
                    "|(?<!\\d[日号] ?)" +
                    "(?:" +
                    "(?:" +
                    "(?:" +
                    "(?:" +
                    "(?:(?:20|00|11)?\\d\\d\\s?[\\-年]\\s?)?(?<!\\d[月日号] ?)(?:[1][0-2]|[0]?[0-9])\\s?[\\-月]\\s?" +
                    "|(?:(?:20|00|11)?\\d\\d\\s?[/年／]\\s?)?(?<!\\d[月日号] ?)(?:[1][0-2]|[0]?[0-9])\\s?[/月／]\\s?" +
                    "|(?:(?:20|00|11)?\\d\\d[\\.年])?(?<!\\d[月日号] ?)(?:[1][0-2]|[0]?[0-9])[\\.月]" +
                    ")\\d\\d?" +
                    ")" +
                    "|(?:\\d\\d?[/／]\\d\\d?(?:[/／](?:20|00|11)?\\d\\d)?)" +
                    "|(?<!\\d[日号 ] ?|\\d)" +
                    "(?:" +
                    "(?:(?:20|00|11)?\\d\\d)?(?:[1][0-2]|[0][1-9]|00)\\d\\d" +
                    "|(?:20|00|11)?(?:\\d\\d)(?:[1][0-2]|[0][1-9]|00)" +
                    ")" +
                    "(?! ?[/:：年月]|\\d+[\\-/年月])" +
                    ")[日号]?" +
                    "|(?:\\d{4}(?:(?:[1][0-2]|[0]?[0-9])月|年))?\\d\\d?[日号](?![日号年月:：]|\\.\\d)" +
                    "|(?:" +
                    "(?<!\\d[月日号年])\\d\\d(?:\\d\\d)? ?年" +
                    "|(?<!\\d[月日号]) ?\\d{1,4} ?月" +
                    "|(?<!\\d[日号]) ?\\d{1,4} ?[日号]" +
                    "){1,3}" +
                    ")[底末初]?" +
                    "|[本上下这当每]?(?:周|星期)[一二三四五六日1-7]的?" +
                    "|[本上下]周(?![一二三四五六日1-7])" +
                    "|[今上下明次]年年?[初末底内]?" +
                    "|年[初末底内]" +
                    "|[今明昨当次即白前后][天日]" +
                    "|[本上下这当次]?月?月[底末初]" +
                    "|前[1-5一二三四五][日天]" +
                    "|[上下]?[1-5一二三四五]?个?工作日" +
                    "|下[个次]月结日" +
                    "|[本上下这当次每]个?月的?(?:最后[一1]天)?" +
                    "|第[1-5一二三四五][日天]" +
                    "|现在|立即" +
                    "|一[号日](?=起|开始|结束)" +
                    "|账单日\\+\\d\\d?天" +
                    "|(?:[扣还]款|[离到]店)当?日" +
                    "|还[差有剩]1天" +
                    ")[)）]? ??){1,3}[内起前后]??(?:[有生失]效|到期)??))";
            // isEmpty tests the untrimmed text, so a whitespace-only date gets past it, trims to
            // empty and then fails the pattern, which needs at least one date expression; both
            // paths show the date toast.
            if (TextUtils.isEmpty(dateEdit.getText().toString())
                    || !Pattern.compile(datePattern).matcher(dateEdit.getText().toString().trim()).matches()) {
                saveFlag = false;
                Toast.makeText(context, R.string.add_category_travel_date_toast, Toast.LENGTH_LONG).show();
            }
        }
        return saveFlag;
    }
}
