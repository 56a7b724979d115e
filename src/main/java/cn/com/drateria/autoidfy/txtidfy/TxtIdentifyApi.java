/*
 * Classifies a message's text against keyword rules and returns a risk code. init syncs the rule
 * table, loads every stored rule into the KeywordEngine singleton, compiles it and loads the
 * WordReplacer on a worker thread, then calls and removes each queued KeyWordInitFinished
 * callback. matchKeyWord runs the text through the replacer, matches it against the compiled
 * rules, picks a code from the matching rules' second-level risk and point values, and reports any
 * nonzero result. Until the first compile finishes, and again while a later init is rebuilding the
 * engine, matchKeyWord throws UnavailableException.
 */
package cn.com.drateria.autoidfy.txtidfy;

import android.content.Context;
import android.support.annotation.Keep;

import cn.com.drateria.autoidfy.txtidfy.data.RuleRecord;
import cn.com.drateria.autoidfy.txtidfy.data.RuleSync;
import cn.com.drateria.autoidfy.txtidfy.keyword.Rule;
import cn.com.drateria.autoidfy.txtidfy.keyword.UnavailableException;
import cn.com.drateria.autoidfy.txtidfy.keyword.WrongRuleException;
import cn.com.drateria.autoidfy.txtidfy.keyword.KeywordEngine;
import cn.com.drateria.autoidfy.txtidfy.keyword.WordReplacer;
import cn.com.drateria.base.TimerObserver;
import cn.com.drateria.base.report.ReportManager;
import cn.com.drateria.base.utils.NumUtil;
import cn.com.drateria.base.utils.SmsCodec;
import cn.com.drateria.base.utils.ThreadUtil;
import cn.cydatix.online.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Keep
public class TxtIdentifyApi {

    @Keep
    public static interface KeyWordInitFinished {
        void finished();
    }

    /**
     * Set while a background build is in progress, so a second init call during that time returns
     * at once and does not start another build.
     */
    private static volatile boolean sIsIniting = false;
    private static Context sContext;
    private static List<KeyWordInitFinished> sKeyWordInitFinishedList = new ArrayList<KeyWordInitFinished>();

    public static void init(Context context) {
        if (sIsIniting) {
            return;
        }
        sIsIniting = true;
        // Only the application context is kept in the static field, so a short-lived caller
        // context is not held by this class.
        sContext = context.getApplicationContext();
        ThreadUtil.runOnWorkThread(new Runnable() {

            @Override
            public void run() {
                // The rule build runs before the replacer load, and both finish before any
                // callback runs, so a callback can call matchKeyWord straight away.
                initKeyWord();
                initKeyWordPreProcess();

                // Same lock as the static synchronized registerKeyWordInitFinished, so a
                // registration either lands before this drain and is called here, or waits for the
                // drain to end and is then queued for the next init.
                synchronized (TxtIdentifyApi.class) {
                    while (!sKeyWordInitFinishedList.isEmpty()) {
                        KeyWordInitFinished finished = sKeyWordInitFinishedList.remove(0);
                        finished.finished();
                    }
                }
                // Cleared only after the callbacks run, which lets a later init call start a fresh
                // sync and rebuild.
                sIsIniting = false;
            }
        });

        // add timer
        TimerObserver.getInstance(context).regist(ReportManager.getInstance());
    }

    /**
     * Syncs from the server first, then rebuilds the engine from the whole local table, not only
     * from the changed records. A record whose text throws WrongRuleException is left out and the
     * rest still load. Returns true when the table held at least one record.
     */
    private static boolean initKeyWord() {
        RuleSync.updateRules(sContext);
        List<RuleRecord> ruleRecords = RuleSync.loadRules(sContext);
        // After reset the engine rejects match calls until compile sets it ready again.
        KeywordEngine.getInstance().reset();
        for (RuleRecord ruleRecord : ruleRecords) {
            Rule rule;
            try {
                rule = new Rule(ruleRecord.getRule());
                rule.setRuleId(ruleRecord.getRuleId());
                rule.setPointLevelOne(ruleRecord.getPointLevelOne());
                rule.setPointLevelTwo(ruleRecord.getPointLevelTwo());
                rule.setRiskTypeLevelOne(ruleRecord.getRiskTypeLevelOne());
                rule.setRiskTypeLevelTwo(ruleRecord.getRiskTypeLevelTwo());
                KeywordEngine.getInstance().addRule(rule);
            } catch (WrongRuleException e) {
                // skip rules that fail to parse
            }
        }
        KeywordEngine.getInstance().compile();
        return null != ruleRecords && !ruleRecords.isEmpty();
    }

    private static void initKeyWordPreProcess() {
        WordReplacer.getInstance().load(sContext);
    }

    /**
     * Returns 2, 1, 6 or 0. A rule with second-level risk 38 and a matching point code gives 2 and
     * ends the loop. A matching 39 gives 1 unless 6 is already set. A 40 gives 6 whatever the
     * point code. The chosen rule's id goes into the report. Throws UnavailableException when the
     * engine is not ready.
     */
    public static int matchKeyWord(String num, String content) throws UnavailableException {
        String replacer = WordReplacer.getInstance().replaceWords(content);
        int risk = 0;
        Set<Rule> afterMatch = KeywordEngine.getInstance().match(replacer);
        String ruleId = null;
        if (afterMatch.size() > 0) {
            int riskType = 0;
            // A 40 seen after a matching 39 turns 1 into 6, but a 39 seen after a 40 is ignored,
            // so when both match the result follows the set's iteration order.
            for (Rule rule : afterMatch) {
                if (38 == rule.getRiskTypeLevelTwo()) {// 匹配敏感词
                    if (matchPoint(num, rule.getPointLevelTwo())) {// 匹配到拦截
                        ruleId = rule.getRuleId();
                        riskType = 2;
                        break;
                    }
                } else if (39 == rule.getRiskTypeLevelTwo()) {// 匹配可疑词
                    if (matchPoint(num, rule.getPointLevelTwo()) && 6 != riskType) {// 未命中白名单
                        ruleId = rule.getRuleId();
                        riskType = 1;
                    }
                } else if (40 == rule.getRiskTypeLevelTwo()) {// 匹配白名单词
                    ruleId = rule.getRuleId();
                    riskType = 6;
                }
            }
            risk = riskType;
            // Only nonzero results are reported. The report carries a digest of the number joined
            // with the replaced text, not the raw content.
            if (risk != 0) {
                ReportManager.getInstance().report(sContext, 0, 1, ruleId, "", num, "", "", "", System.currentTimeMillis(),
                        "3.0.1-" + DeviceInfo.getImsi(sContext), SmsCodec.digest(num + replacer));
            }
        }
        return risk;
    }

    /**
     * Point code 45 accepts any number. Codes 46, 47, 48 and 49 accept the number only when
     * NumUtil gives type 0, 2, 3 or 1 respectively. Any other code returns false.
     */
    private static boolean matchPoint(String num, int pointLevelTwo) {
        int numType = NumUtil.getNumType(num);
        return   45 == pointLevelTwo ||
                46 == pointLevelTwo && 0 == numType ||
                47 == pointLevelTwo && 2 == numType ||
                48 == pointLevelTwo && 3 == numType ||
                49 == pointLevelTwo && 1 == numType;
    }

    /**
     * Callbacks are kept until the next init finishes its build. A callback registered after that
     * drain waits for a later init.
     */
    public static synchronized void registerKeyWordInitFinished(KeyWordInitFinished keyWordInitFinished) {
        sKeyWordInitFinishedList.add(keyWordInitFinished);
    }
}
