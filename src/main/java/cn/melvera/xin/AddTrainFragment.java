/*
 * Edits a train schedule clip through six text fields. bindClipData fills the fields from a clip's
 * key–value map, and collectClipData gathers them into a new clip, deriving its start and end
 * times from the date and time text. The fields form a chain: when the date, time,
 * departure-address or seat field gains focus, onFocusChange checks the field before it against a
 * regex. If that field fails, focus goes back to it and a toast explains why. logStop checks only
 * that five fields are non-empty, so formats are checked only by the focus chain.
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

public class AddTrainFragment extends ClipEditFragment implements View.OnFocusChangeListener {

    /**
     * These views are assigned in initViews, and every other method dereferences them, so
     * initViews must run before any of those methods.
     */
    private EditText arriveAddressEdit;
    private EditText departureTimeEdit;
    private EditText departureDateEdit;
    private EditText seatNumEdit;
    private EditText departureAddressEdit;
    private EditText trainNumEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_train_fragment_layout, container, false);
    }

    @Override
    protected void bindClipData(ScheduleClip clip) {
        // Each field is read by the same string-resource key that collectClipData writes under, so
        // a key changed in one method must be changed in both; a key absent from the map gives
        // null here.
        trainNumEdit.setText(clip.getKeyValueMap().get(getString(R.string.add_category_train_num_key)));
        departureDateEdit.setText(clip.getKeyValueMap().get(getString(R.string.add_category_train_departure_date_key)));
        departureTimeEdit.setText(clip.getKeyValueMap().get(getString(R.string.add_category_train_departure_time_key)));
        departureAddressEdit.setText(clip.getKeyValueMap().get(getString(R.string.add_category_train_departure_address_key)));
        seatNumEdit.setText(clip.getKeyValueMap().get(getString(R.string.add_category_train_seat_num_key)));
        arriveAddressEdit.setText(clip.getKeyValueMap().get(getString(R.string.add_category_train_arrive_address_key)));
    }

    @Override
    protected ScheduleClip collectClipData() {
        ScheduleClip clip = null;
        // The clip is created before the fields are read, so an exception from any later step,
        // parsing included, is swallowed and the partly filled clip is returned; only a failing
        // constructor leaves it null.
        try {
            clip = new ScheduleClip();
            String trainNum = trainNumEdit.getText().toString();
            String departureDate = departureDateEdit.getText().toString();
            String departureTime = departureTimeEdit.getText().toString();
            String departureAddress = departureAddressEdit.getText().toString();
            String seatNum = seatNumEdit.getText().toString();
            String arriveAddress = arriveAddressEdit.getText().toString();
            // LinkedHashMap keeps the put order below, so iteration yields train number, date,
            // time, departure address, seat, then arrival address.
            LinkedHashMap<String, String> valueMap = new LinkedHashMap<>();
            valueMap.put(getString(R.string.add_category_train_num_key), trainNum);
            valueMap.put(getString(R.string.add_category_train_departure_date_key), departureDate);
            valueMap.put(getString(R.string.add_category_train_departure_time_key), departureTime);
            valueMap.put(getString(R.string.add_category_train_departure_address_key), departureAddress);
            valueMap.put(getString(R.string.add_category_train_seat_num_key), seatNum);
            valueMap.put(getString(R.string.add_category_train_arrive_address_key), arriveAddress);
            clip.setClipId(103);
            clip.setClipUrl(getString(R.string.add_category_train));
            clip.setDisplayType(200003);
            clip.setKeyValueMap(valueMap);
            clip.setState(1);
            // Date and time text are joined with no separator, for example "明天" + "8:30" gives
            // "明天8:30", and parsed against the current clock; the result is the update time that
            // the end time below is measured from.
            long actionUrl = ChineseDateParser.parseDeadline(System.currentTimeMillis(), departureDate + departureTime);
            clip.setUpdateTime(actionUrl);
            //默认为24h
            clip.setEndTime(clip.getUpdateTime() + 24 * 60 * 60 * 1000L);
        } catch (Exception ignore){

        }
        return clip;
    }

    @Override
    protected void initViews(View v) {
        trainNumEdit = (EditText) v.findViewById(R.id.tv_train_num);
        departureDateEdit = (EditText) v.findViewById(R.id.tv_departure_date);
        departureTimeEdit = (EditText) v.findViewById(R.id.tv_departure_time);
        departureAddressEdit = (EditText) v.findViewById(R.id.tv_departure_address);
        seatNumEdit = (EditText) v.findViewById(R.id.tv_seatnum);
        arriveAddressEdit = (EditText) v.findViewById(R.id.tv_arrive_address);
        // Listeners go only on fields that follow a checked field: gaining focus on one validates
        // the one before it, so focusing the date field checks the train number.
        departureDateEdit.setOnFocusChangeListener(this);
        departureTimeEdit.setOnFocusChangeListener(this);
        departureAddressEdit.setOnFocusChangeListener(this);
        seatNumEdit.setOnFocusChangeListener(this);
    }

    @Override
    public String getPageTag() {
        return getString(R.string.add_category_train);
    }

    @Override
    protected void logStart() {
        LogManager.Companion.log(context, new DataAnalysis(10034));
    }

    @Override
    protected boolean logStop() {
        // The arrival address may stay empty; if any of the other five is empty, the generic
        // failure toast shows and false is returned. isEmpty sees the raw text, so whitespace-only
        // input counts as filled here.
        boolean saveFlag = true;
        if (TextUtils.isEmpty(trainNumEdit.getText()) || TextUtils.isEmpty(departureDateEdit.getText())
                || TextUtils.isEmpty(departureTimeEdit.getText()) || TextUtils.isEmpty(departureAddressEdit.getText())
                || TextUtils.isEmpty(seatNumEdit.getText())) {
            saveFlag = false;
            Toast.makeText(context, R.string.add_category_failed, Toast.LENGTH_LONG).show();
        }
        return saveFlag;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each case acts only on gaining focus and tests the trimmed text of the previous field.
        // On failure it drops focus and hides the cursor in this field, moves focus back and shows
        // a toast. On success it shows the cursor again, which an earlier rejection may have
        // hidden.
        switch (v.getId()) {
            case R.id.tv_departure_date:
                if (hasFocus) {
                    String trainNum = trainNumEdit.getText().toString().trim();
                    // Matches e.g. "G1234" or "K56次". The trailing part is an optional suffix 次,
                    // 车次 or 列车, taken at most once and possessively.
                    Pattern pattern = Pattern.compile("([GCDZTKLSYX\\d/ABCEF]+(?:次|车次|列车)?+)");
                    // matches() needs the whole trimmed text to fit, so "G1234 " passes once
                    // trimmed but "G12 34" fails on the inner space; the pattern is recompiled on
                    // every focus gain.
                    if (trainNum.isEmpty() || !pattern.matcher(trainNumEdit.getText().toString().trim()).matches()) {
                        departureDateEdit.clearFocus();
                        departureDateEdit.setCursorVisible(false);
                        trainNumEdit.requestFocus();
                        Toast.makeText(context, R.string.add_category_train_num_toast, Toast.LENGTH_LONG).show();
                    } else {
                        departureDateEdit.setCursorVisible(true);
                    }
                }
                break;
            case R.id.tv_departure_time:
                if (hasFocus) {
                    String departureDate = departureDateEdit.getText().toString().trim();
                    // Accepts one to three date expressions, each optionally bracketed, then an
                    // optional 内/起/前/后 and an optional 有效-style suffix. Forms include numbers with
                    // 年月日, -, / or . separators, English month names, weekdays such as "下周三" and
                    // relative words such as "明天". A bare time like "8:30" fails, since no
                    // alternative takes a colon. AddTravelFragment.logStop uses the same pattern
                    // text, so edits must be mirrored there.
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
                    Pattern pattern = Pattern.compile(datePattern);
                    if (departureDate.isEmpty() || !pattern.matcher(departureDateEdit.getText().toString().trim()).matches()) {
                        departureTimeEdit.clearFocus();
                        departureTimeEdit.setCursorVisible(false);
                        departureDateEdit.requestFocus();
                        Toast.makeText(context, R.string.add_category_train_departure_date_toast, Toast.LENGTH_LONG).show();
                    } else {
                        departureTimeEdit.setCursorVisible(true);
                    }
                }
                break;
            case R.id.tv_departure_address:
                if (hasFocus) {
                    String departureTime = departureTimeEdit.getText().toString().trim();
                    // Requires an hour followed by 时, 点 or a colon, with optional minutes and
                    // seconds, an optional period word before it such as "下午", and an optional
                    // weekday or 前/后/左右 after it. So "8:30" and "下午3点" pass, a bare "3" fails for
                    // lack of a separator, and "8:" fails because the text may not end in a space
                    // or colon.
                    Pattern pattern = Pattern.compile("(\\s?[(（]?(?:[(（]? ?(?:[下上中]午|[今当昨明]?[早晚]上?|[凌零早]晨|零[时点]|[夜晚]间|白天)[)） ]?)?\\d\\d? ?[时点:：](?: ?\\d\\d?(?!\\d) ?[分:：]?(?:(?<=分)钟)?(?:(?<=[:：]) ?\\d\\d?(?!\\d)|(?<=分钟?) ?\\d\\d?秒钟?)?)?(?<![ :：])[)）]? ??(?:[本上下这当每]?(?:周|星期)[一二三四五六日1-7])?(?:前|之前|后|之后|左右)?)");
                    if (departureTime.isEmpty() || !pattern.matcher(departureTimeEdit.getText().toString().trim()).matches()) {
                        departureAddressEdit.clearFocus();
                        departureAddressEdit.setCursorVisible(false);
                        departureTimeEdit.requestFocus();
                        Toast.makeText(context, R.string.add_category_train_departure_time_toast, Toast.LENGTH_LONG).show();
                    } else {
                        departureAddressEdit.setCursorVisible(true);
                    }
                }
                break;
            case R.id.tv_seatnum:
                if (hasFocus) {
                    String departureAddress = departureAddressEdit.getText().toString().trim();
                    // The departure address must be two to seven characters from the basic CJK
                    // range U+4E00–U+9FA5 and nothing else, so digits, Latin letters, inner spaces
                    // or eight characters are rejected.
                    Pattern pattern = Pattern.compile("([\\u4E00-\\u9FA5]{2,7})");
                    if (departureAddress.isEmpty() || !pattern.matcher(departureAddressEdit.getText().toString().trim()).matches()) {
                        seatNumEdit.clearFocus();
                        seatNumEdit.setCursorVisible(false);
                        departureAddressEdit.requestFocus();
                        Toast.makeText(context, R.string.add_category_train_departure_address_toast, Toast.LENGTH_LONG).show();
                    } else {
                        seatNumEdit.setCursorVisible(true);
                    }
                }
                break;
            case R.id.tv_arrive_address:
                if (hasFocus) {
                    String seatNum = seatNumEdit.getText().toString().trim();
                    // Matches one or more repeated tokens, each optionally closed by a bracket.
                    // Tokens include seat codes ending in 号 or 座, 车 plus a code, counts with 张 or
                    // 车厢, seat classes like 硬卧 or 二等座, 无座, and single letters, digits or 上/中/下
                    // berth marks. For example "12车05号" splits into "12车" and "05号".
                    String seatPattern = "((?:(?i:" +
                            "\\s*" +
                            "[GCDZTKLSYX\\d/ABCEF]+[号座]" +
                            "|车[：:\\s]?[GCDZTKLSYX\\d]+" +
                            ")" +
                            "|\\s*" +
                            "(?:\\d+张|加?\\d+车厢?" +
                            "|[软硬动][座卧]代?" +
                            "|[一二特]等(?:软座|座)代?" +
                            "|(?:商务(?=座))" +
                            ")" +
                            "|座席" +
                            "|无座" +
                            "|(?:" +
                            "[座铺/GCDZTKLSYXABCDEF、_，]" +
                            "|(?:\\d(?! ?\\d{0,4}[月日年时分秒]))" +
                            "|\\s*[上中下](?=[铺、\\s（）\\(\\)_，\\d])" +
                            ")" +
                            "[）)\\]】]?)+)";
                    Pattern pattern = Pattern.compile(seatPattern);
                    if (seatNum.isEmpty() || !pattern.matcher(seatNumEdit.getText().toString().trim()).matches()) {
                        arriveAddressEdit.clearFocus();
                        arriveAddressEdit.setCursorVisible(false);
                        seatNumEdit.requestFocus();
                        Toast.makeText(context, R.string.add_category_train_seat_num_toast, Toast.LENGTH_LONG).show();
                    } else {
                        arriveAddressEdit.setCursorVisible(true);
                    }
                }
                break;
        }
    }
}
