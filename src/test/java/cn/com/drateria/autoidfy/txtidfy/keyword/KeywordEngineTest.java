package cn.com.drateria.autoidfy.txtidfy.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

/** Faults of the rule engine the keyword scoring rests on. */
public class KeywordEngineTest {

    private static Rule rule(String text, String id) {
        Rule rule = new Rule(text);
        rule.setRuleId(id);
        return rule;
    }

    private static String ids(Set<Rule> rules) {
        StringBuilder sb = new StringBuilder();
        for (Rule rule : rules) {
            sb.append(rule.getRuleId());
        }
        return sb.toString();
    }

    /** A rebuilt engine matches with its new words, not the words of the previous build. */
    @Test
    public void aRebuiltEngineMatchesItsNewRules() throws Exception {
        KeywordEngine engine = KeywordEngine.getInstance();
        engine.reset();
        engine.addRule(rule("(甲乙丙)", "A"));
        engine.compile();
        assertEquals("A", ids(engine.match("一甲乙丙二")));

        engine.reset();
        engine.addRule(rule("(戊己)&(庚?辛)", "B"));
        engine.compile();
        assertEquals("B", ids(engine.match("戊己和庚子辛")));
        assertTrue(engine.match("一甲乙丙二").isEmpty());
    }
}
