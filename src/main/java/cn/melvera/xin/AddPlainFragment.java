/*
 * Edit form for a flight entry with six text fields. bindClipData fills the fields from a
 * ScheduleClip's key-value map, and collectClipData builds a new ScheduleClip from them, both
 * keyed by the same string resources, so the two directions must stay in step. When focus moves
 * forward, the previous field is checked against a regular expression, and on a mismatch focus is
 * pulled back with a hint. logStop reports whether the four required fields are filled, and
 * logStart records an analytics event.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the focus listener for four of the fields, so onFocusChange handles the
 * whole validation chain.
 */
public class AddPlainFragment extends ClipEditFragment implements View.OnFocusChangeListener {

    private EditText plainNumEdit;
    private EditText departureDateEdit;
    private EditText departureTimeEdit;
    private EditText arriveTimeEdit;
    private EditText departureAirportEdit;
    private EditText arriveAirportEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_plain_fragment_layout, container, false);
    }

    /**
     * A key missing from the map gives null from get(), and setText then shows an empty field for
     * it.
     */
    @Override
    protected void bindClipData(ScheduleClip scheduleClip) {
        plainNumEdit.setText(scheduleClip.getKeyValueMap().get(getString(R.string.add_category_plain_num_key)));
        departureDateEdit.setText(scheduleClip.getKeyValueMap().get(getString(R.string.add_category_plain_departure_date_key)));
        departureTimeEdit.setText(scheduleClip.getKeyValueMap().get(getString(R.string.add_category_plain_departure_time_key)));
        departureAirportEdit.setText(scheduleClip.getKeyValueMap().get(getString(R.string.add_category_plain_departure_airport_key)));
        arriveAirportEdit.setText(scheduleClip.getKeyValueMap().get(getString(R.string.add_category_plain_arrive_airport_key)));
        arriveTimeEdit.setText(scheduleClip.getKeyValueMap().get(getString(R.string.add_category_plain_arrive_time_key)));
    }

    /**
     * The fields are read in the same order as the map insertions, and because LinkedHashMap keeps
     * insertion order, consumers of the map see that order.
     */
    @Override
    protected ScheduleClip collectClipData() {
        // If anything in the try block throws, the exception is swallowed and the method returns
        // null when the failure came before construction, or a partly filled clip after it.
        ScheduleClip clip = null;
        try {
            String num = plainNumEdit.getText().toString();
            String date = departureDateEdit.getText().toString();
            String departureTime = departureTimeEdit.getText().toString();
            String departureAirport = departureAirportEdit.getText().toString();
            String arriveAirport = arriveAirportEdit.getText().toString();
            String arriveTime = arriveTimeEdit.getText().toString();
            clip = new ScheduleClip();
            LinkedHashMap<String, String> keyValueMap = new LinkedHashMap<>();
            keyValueMap.put(getString(R.string.add_category_plain_num_key), num);
            keyValueMap.put(getString(R.string.add_category_plain_departure_date_key), date);
            keyValueMap.put(getString(R.string.add_category_plain_departure_time_key), departureTime);
            keyValueMap.put(getString(R.string.add_category_plain_departure_airport_key), departureAirport);
            keyValueMap.put(getString(R.string.add_category_plain_arrive_airport_key), arriveAirport);
            keyValueMap.put(getString(R.string.add_category_plain_arrive_time_key), arriveTime);
            // The clip id, display type and state are fixed numbers for this category and are not
            // derived from the input.
            clip.setClipId(104);
            clip.setClipUrl(getString(R.string.add_category_plain));
            clip.setDisplayType(200003);
            clip.setKeyValueMap(keyValueMap);
            clip.setState(1);
            // The date and time texts are joined with no separator before parsing, with the
            // current time as the reference point; for example, a date of "5月3日" and a time of
            // "8:30" reach the parser as "5月3日8:30".
            clip.setUpdateTime(ChineseDateParser.parseDeadline(System.currentTimeMillis(), date + departureTime));
            // The end time is the update time plus 86,400,000 ms, which is 24 × 60 × 60 × 1000, or
            // one day.
            clip.setEndTime(clip.getUpdateTime() + 86400000L);
        } catch (Exception e) {

        }
        return clip;
    }

    /**
     * Must run before bindClipData or collectClipData, since both use these fields.
     */
    @Override
    protected void initViews(View view) {
        plainNumEdit = (EditText) view.findViewById(R.id.tv_plainnum);
        departureDateEdit = (EditText) view.findViewById(R.id.tv_departure_date);
        departureTimeEdit = (EditText) view.findViewById(R.id.tv_departure_time);
        departureAirportEdit = (EditText) view.findViewById(R.id.tv_departure_airport);
        arriveAirportEdit = (EditText) view.findViewById(R.id.tv_arrive_airport);
        arriveTimeEdit = (EditText) view.findViewById(R.id.tv_arrive_time);
        // The arrive-time field gets no focus listener, so focusing it checks nothing.
        departureDateEdit.setOnFocusChangeListener(this);
        departureTimeEdit.setOnFocusChangeListener(this);
        departureAirportEdit.setOnFocusChangeListener(this);
        arriveAirportEdit.setOnFocusChangeListener(this);
    }

    @Override
    public String getPageTag() {
        return getString(R.string.add_category_plain);
    }

    @Override
    protected void logStart() {
        LogManager.Companion.log(context, new DataAnalysis(10033));
    }

    /**
     * Only the flight number, departure date, departure time and departure airport are required;
     * the arrive airport and arrive time may be empty.
     */
    @Override
    protected boolean logStop() {
        boolean isValid;
        // TextUtils.isEmpty checks the raw text, so a field holding only spaces counts as filled
        // here, even though onFocusChange trims before checking.
        if (!TextUtils.isEmpty(plainNumEdit.getText())
                && !TextUtils.isEmpty(departureDateEdit.getText())
                && !TextUtils.isEmpty(departureTimeEdit.getText())
                && !TextUtils.isEmpty(departureAirportEdit.getText())
                ) {
            isValid = true;
        } else {
            // The toast appears only when at least one of the four required fields is empty.
            isValid = false;
            Toast.makeText(context, R.string.add_category_failed, Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    // A field keeps the focus only while the field before it holds a valid value;
    // otherwise the focus goes back to the previous field and a hint is shown.
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.tv_departure_date:{
                if (hasFocus) {
                    // Checked against the trimmed flight-number text with matches(), so the whole
                    // string must fit the pattern, not just a part of it.
                    String regex = "([\\s\\S]{0,8}(?:航空|航)?[0-9a-zA-Z]{2}\\s*?\\d{1,4}[a-zA-Z]{0,1}(?:航班)?(?:(?:（|\\()实际承运航班[\\s\\u3000\\u00A0]*" +
                            "[0-9a-zA-Z]{2}\\s*?\\d{1,4}[a-zA-Z]{0,1}[\\s\\u3000\\u00A0]*(?:\\,|，)[\\s\\S]*?台办理值机(?:）|\\)))?)";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(plainNumEdit.getText().toString().trim());
                    // Hiding the cursor while focus is sent back keeps the rejected field from
                    // looking editable; the else branch shows it again once the check passes.
                    if (plainNumEdit.getText().toString().trim().isEmpty() || !matcher.matches()) {
                        departureDateEdit.clearFocus();
                        departureDateEdit.setCursorVisible(false);
                        plainNumEdit.requestFocus();
                        Toast.makeText(this.context, R.string.add_category_plain_num_toast, Toast.LENGTH_LONG).show();
                    } else {
                        departureDateEdit.setCursorVisible(true);
                    }
                }
                break;
            }
            case R.id.tv_departure_time:{
                if (hasFocus) {
                    // Checks the departure date only when the departure-time field gains focus, so
                    // a bad date is caught as soon as the user moves past it.
                    String regex = "((?:(?: ??[(（ ]?(?:\\d{1,2}[\\s\\-]*(?i:(?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec))(?:[\\s\\-]*(?:20|00)\\d\\d)?|(?<!\\d[日号] ?)(?:(?:(?:(?:(?:(?:20|00|11)?\\d\\d\\s?[\\-年]\\s?)?(?<!\\d[月日号] ?)(?:[1][0-2]|[0]?[0-9])\\s?[\\-月]\\s?|(?:(?:20|00|11)?\\d\\d\\s?[/年／]\\s?)?(?<!\\d[月日号] ?)(?:[1][0-2]|[0]?[0-9])\\s?[/月／]\\s?|(?:(?:20|00|11)?\\d\\d[\\.年])?(?<!\\d[月日号] ?)(?:[1][0-2]|[0]?[0-9])[\\.月])\\d\\d?)|(?:\\d\\d?[/／]\\d\\d?(?:[/／](?:20|00|11)?\\d\\d)?)|(?<!\\d[日号 ] ?|\\d)(?:(?:(?:20|00|11)?\\d\\d)?(?:[1][0-2]|[0][1-9]|00)\\d\\d|(?:20|00|11)?(?:\\d\\d)(?:[1][0-2]|[0][1-9]|00))(?! ?[/:：年月]|\\d+[\\-/年月]))[日号]?|(?:\\d{4}(?:(?:[1][0-2]|[0]?[0-9])月|年))?\\d\\d?[日号](?![日号年月:：]|\\.\\d)|(?:(?<!\\d[月日号年])\\d\\d(?:\\d\\d)? ?年|(?<!\\d[月日号]) ?\\d{1,4} ?月|(?<!\\d[日号]) ?\\d{1,4} ?[日号]){1,3})[底末初]?|[本上下这当每]?(?:周|星期)[一二三四五六日1-7]的?|[本上下]周(?![一二三四五六日1-7])|[今上下明次]年年?[初末底内]?|年[初末底内]|[今明昨当次即白前后][天日]|[本上下这当次]?月?月[底末初]|前[1-5一二三四五][日天]|[上下]?[1-5一二三四五]?个?工作日|下[个次]月结日|[本上下这当次每]个?月的?(?:最后[一1]天)?|第[1-5一二三四五][日天]|现在|立即|一[号日](?=起|开始|结束)|账单日\\+\\d\\d?天|(?:[扣还]款|[离到]店)当?日|还[差有剩]1天)[)）]? ??){1,3}[内起前后]??(?:[有生失]效|到期)??))";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(departureDateEdit.getText().toString().trim());
                    if (departureDateEdit.getText().toString().trim().isEmpty() || !matcher.matches()) {
                        departureTimeEdit.clearFocus();
                        departureTimeEdit.setCursorVisible(false);
                        departureDateEdit.requestFocus();
                        Toast.makeText(this.context, R.string.add_category_plain_departure_date_toast, Toast.LENGTH_LONG).show();
                    } else {
                        departureTimeEdit.setCursorVisible(true);
                    }
                }
                break;
            }
            case R.id.tv_departure_airport:
                if (hasFocus) {
                    // Though it sits in the departure-airport case, this pattern is applied to the
                    // departure-time text, following the rule that each field checks the field
                    // before it.
                    String regex = "(\\s?[(（]?(?:[(（]? ?(?:[下上中]午|[今当昨明]?[早晚]上?|[凌零早]晨|零[时点]|[夜晚]间|白天)[)） ]?)?\\d\\d? ?[时点:：](?: ?\\d\\d?(?!\\d) ?[分:：]?(?:(?<=分)钟)?(?:(?<=[:：]) ?\\d\\d?(?!\\d)|(?<=分钟?) ?\\d\\d?秒钟?)?)?(?<![ :：])[)）]? ??(?:[本上下这当每]?(?:周|星期)[一二三四五六日1-7])?(?:前|之前|后|之后|左右)?)";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(departureTimeEdit.getText().toString().trim());
                    if (departureTimeEdit.getText().toString().trim().isEmpty() || !matcher.matches()) {
                        departureAirportEdit.clearFocus();
                        departureAirportEdit.setCursorVisible(false);
                        departureTimeEdit.requestFocus();
                        Toast.makeText(this.context, R.string.add_category_plain_departure_time_toast, Toast.LENGTH_LONG).show();
                    } else {
                        departureAirportEdit.setCursorVisible(true);
                    }
                }
                break;
            case R.id.tv_arrive_airport:
                if (hasFocus) {
                    // Checks the departure airport when the arrive-airport field gains focus; the
                    // pattern accepts a run of two to seven CJK characters, then optional terminal
                    // details and up to two dashes.
                    String regex = "([\\u4E00-\\u9FA5]{2,7}(?:机场)?[(（]?(?:T\\d|\\d号)?[)）]?(?:航站楼)?)[\\-\\—]{0,2}";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(departureAirportEdit.getText().toString().trim());
                    if (departureAirportEdit.getText().toString().trim().isEmpty() || !matcher.matches()) {
                        arriveAirportEdit.clearFocus();
                        arriveAirportEdit.setCursorVisible(false);
                        departureAirportEdit.requestFocus();
                        Toast.makeText(this.context, R.string.add_category_plain_departure_airport_toast, Toast.LENGTH_LONG).show();
                    } else {
                        arriveAirportEdit.setCursorVisible(true);
                    }
                }
            // The case above has no break and runs into this default, which only breaks, so
            // behaviour is the same.
            default:
                break;
        }
    }
}
