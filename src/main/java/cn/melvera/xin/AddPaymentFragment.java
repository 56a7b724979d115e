/*
 * Edits a payment schedule entry from a bill amount field and a deadline field. initViews binds
 * the fields and lets the deadline field keep focus only once the bill reads as an amount.
 * bindClipData refills the fields from a clip's key-value map. collectClipData builds a clip under
 * the same resource keys, but only when the deadline fully matches REGEX, and returns null
 * otherwise. logStop requires a non-empty bill and repeats the deadline check, toasting and
 * returning false on the first failure. REGEX is package-visible and also validates hotel dates.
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

public class AddPaymentFragment extends ClipEditFragment {

    private EditText billInput;
    private EditText deadlineInput;
    /**
     * Date-expression pattern, always used with matches() on trimmed text, so the whole input must
     * consist of such expressions. Each use compiles it again through Pattern.compile.
     */
    static final String REGEX="((?:(?: ??[(（ ]?(?:\\d{1,2}[\\s\\-]*(?i:(?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec))(?:[\\s\\-]*(?:20|00)\\d\\d)?|(?<!\\d[日号] ?)(?:(?:(?:(?:(?:(?:20|00|11)?\\d\\d\\s?[\\-年]\\s?)?(?<!\\d[月日号] ?)(?:[1][0-2]|[0]?[0-9])\\s?[\\-月]\\s?|(?:(?:20|00|11)?\\d\\d\\s?[/年／]\\s?)?(?<!\\d[月日号] ?)(?:[1][0-2]|[0]?[0-9])\\s?[/月／]\\s?|(?:(?:20|00|11)?\\d\\d[\\.年])?(?<!\\d[月日号] ?)(?:[1][0-2]|[0]?[0-9])[\\.月])\\d\\d?)|(?:\\d\\d?[/／]\\d\\d?(?:[/／](?:20|00|11)?\\d\\d)?)|(?<!\\d[日号 ] ?|\\d)(?:(?:(?:20|00|11)?\\d\\d)?(?:[1][0-2]|[0][1-9]|00)\\d\\d|(?:20|00|11)?(?:\\d\\d)(?:[1][0-2]|[0][1-9]|00))(?! ?[/:：年月]|\\d+[\\-/年月]))[日号]?|(?:\\d{4}(?:(?:[1][0-2]|[0]?[0-9])月|年))?\\d\\d?[日号](?![日号年月:：]|\\.\\d)|(?:(?<!\\d[月日号年])\\d\\d(?:\\d\\d)? ?年|(?<!\\d[月日号]) ?\\d{1,4} ?月|(?<!\\d[日号]) ?\\d{1,4} ?[日号]){1,3})[底末初]?|[本上下这当每]?(?:周|星期)[一二三四五六日1-7]的?|[本上下]周(?![一二三四五六日1-7])|[今上下明次]年年?[初末底内]?|年[初末底内]|[今明昨当次即白前后][天日]|[本上下这当次]?月?月[底末初]|前[1-5一二三四五][日天]|[上下]?[1-5一二三四五]?个?工作日|下[个次]月结日|[本上下这当次每]个?月的?(?:最后[一1]天)?|第[1-5一二三四五][日天]|现在|立即|一[号日](?=起|开始|结束)|账单日\\+\\d\\d?天|(?:[扣还]款|[离到]店)当?日|还[差有剩]1天)[)）]? ??){1,3}[内起前后]??(?:[有生失]效|到期)??))";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_payment_fragment_layout,container,false);
    }

    @Override
    protected void bindClipData(ScheduleClip scheduleClip) {
        // Reads back the entries collectClipData stores under the bill and deadline resource keys;
        // a missing key gives null.
        billInput.setText((CharSequence) scheduleClip.getKeyValueMap().get(getString(R.string.add_category_payment_bill_key)));
        deadlineInput.setText((CharSequence) scheduleClip.getKeyValueMap().get(getString(R.string.add_category_payment_deadline_key)));

    }

    @Override
    protected ScheduleClip collectClipData() {
        String deadline;
        String bill;

        ScheduleClip scheduleClip = null;
        // An empty deadline is rejected before the pattern runs; any failure here skips the block
        // and returns null.
        if (!TextUtils.isEmpty(deadlineInput.getText().toString())&&Pattern.compile(REGEX).matcher(deadlineInput.getText().toString().trim()).matches()) {
            // An exception after the clip is constructed returns it partly filled; one before that
            // leaves null.
            try {
                bill = billInput.getText().toString();
                // Stored and parsed untrimmed, although the check above matched the trimmed text.
                deadline = deadlineInput.getText().toString();
                scheduleClip = new ScheduleClip();
                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put(getString(R.string.add_category_payment_bill_key), bill);
                linkedHashMap.put(getString(R.string.add_category_payment_deadline_key), deadline);
                scheduleClip.setClipId(100);
                scheduleClip.setClipUrl(getString(R.string.add_category_payment));
                scheduleClip.setDisplayType(200001);
                scheduleClip.setKeyValueMap(linkedHashMap);
                scheduleClip.setState(1);
                scheduleClip.setUpdateTime(ChineseDateParser.parseDeadline(System.currentTimeMillis(), deadline));//日期设置
                // The end time comes from the same deadline text as the update time, so the clip
                // ends at its deadline instead of one day later as the hotel clip does.
                scheduleClip.setEndTime(ChineseDateParser.parseDeadline(System.currentTimeMillis(), deadline));//过期时间设置
            } catch (Exception e) {
                // a failure returns the clip as far as it was filled
            }
        }
        return scheduleClip;
    }

    @Override
    protected void initViews(View contentView) {
        billInput = (EditText) contentView.findViewById(R.id.tv_billamount);
        deadlineInput = (EditText) contentView.findViewById(R.id.tv_deadline);

        deadlineInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // The bill must be digits, an optional dot, at most two decimals and an
                    // optional trailing 元: "12.50元" and "12" pass, while "12.345" and "abc" send
                    // focus back to the bill field.
                    if (billInput.getText().toString().trim().isEmpty()||(!Pattern.compile("\\d+\\.?\\d{0,2}元?").matcher(billInput.getText().toString().trim()).matches())) {
                        // The caret is hidden and focus cleared before the bill field takes focus,
                        // leaving no cursor in the blocked deadline field.
                        deadlineInput.clearFocus();
                        deadlineInput.setCursorVisible(false);
                        billInput.requestFocus();
                        Toast.makeText(context,R.string.add_category_payment_bill_toast,Toast.LENGTH_LONG).show();
                    }else {
                        // Restores the cursor that an earlier rejected focus attempt may have
                        // hidden.
                        deadlineInput.setCursorVisible(true);
                    }
                }
            }
        });
    }

    @Override
    public String getPageTag() {
        return getString(R.string.add_category_payment);
    }

    @Override
    protected void logStart() {
        LogManager.Companion.log(context, new DataAnalysis(10032));
    }

    @Override
    protected boolean logStop() {
        // Only emptiness is tested here, so a bill of only spaces or one that fails the amount
        // pattern still passes.
        if (TextUtils.isEmpty(billInput.getText().toString())){
            Toast.makeText(context,R.string.add_category_failed,Toast.LENGTH_LONG).show();
            return false;
        }
        // Same deadline rule as collectClipData, so a form that passes this check also gets a clip
        // from collectClipData.
        if (TextUtils.isEmpty(deadlineInput.getText().toString())||!(Pattern.compile(REGEX).matcher(deadlineInput.getText().toString().trim()).matches())){
            Toast.makeText(context,R.string.add_category_payment_deadline_toast,Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
