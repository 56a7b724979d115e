/*
 * A keyword rule: its text, id, and the two levels of risk type and point code used to classify a
 * match. parse compiles the text into a RulePattern and registers its words in the engine's shared
 * map, and match tests that pattern against the set of words found in the input. The pattern is
 * transient, so the engine serializes it separately and puts it back with setWordRegulation.
 */
package cn.com.drateria.autoidfy.txtidfy.keyword;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

@Keep
public class Rule implements Serializable {

    private String rule;
    private int riskTypeLevelOne;
    private int riskTypeLevelTwo;
    private int pointLevelOne;
    private int pointLevelTwo;

    /**
     * 规则ID
     */
    private String ruleId;

    /**
     * Java deserialization of a Serializable class skips this initializer, so after readObject the
     * field is null until KeywordEngineImpl.readExternal sets the restored pattern.
     */
    private transient RulePattern wordRegulation = new RulePattern();

    Rule() {
        super();
    }

    public Rule(String rule) {
        this();
        this.rule = rule;
    }

    public int getPointLevelOne() {
        return pointLevelOne;
    }

    public int getPointLevelTwo() {
        return pointLevelTwo;
    }

    public int getRiskTypeLevelOne() {
        return riskTypeLevelOne;
    }

    public int getRiskTypeLevelTwo() {
        return riskTypeLevelTwo;
    }

    public String getRule() {
        return rule;
    }

    public String getRuleId() {
        return ruleId;
    }

    RulePattern getWordRegulation() {
        return wordRegulation;
    }

    /**
     * Any exception from the pattern check counts as no match, so one faulty rule does not stop
     * the other rules from being checked.
     */
    boolean match(Set<Word> input) {
        try {
            return wordRegulation.matches(input);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Words are looked up in, or added to, the shared map passed in, so the same keyword in
     * different rules resolves to one Word object.
     */
    void parse(Map<String, Word> wordForRule) throws WrongRuleException {
        wordRegulation.parse(rule, this, wordForRule);
    }

    public void setPointLevelOne(int pointLevelOne) {
        this.pointLevelOne = pointLevelOne;
    }

    public void setPointLevelTwo(int pointLevelTwo) {
        this.pointLevelTwo = pointLevelTwo;
    }

    public void setRiskTypeLevelOne(int riskTypeLevelOne) {
        this.riskTypeLevelOne = riskTypeLevelOne;
    }

    public void setRiskTypeLevelTwo(int riskTypeLevelTwo) {
        this.riskTypeLevelTwo = riskTypeLevelTwo;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    void setWordRegulation(RulePattern wordRegulation) {
        this.wordRegulation = wordRegulation;
    }

    @Override
    public String toString() {
        return rule;
    }

}
