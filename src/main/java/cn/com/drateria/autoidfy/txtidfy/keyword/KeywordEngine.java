package cn.com.drateria.autoidfy.txtidfy.keyword;

import java.util.Set;

/**
 * The keyword engine: reset, addRule for each rule, compile, then match.
 */
public abstract class KeywordEngine {

    private static KeywordEngine instance;

    public static synchronized KeywordEngine getInstance() {
        if (instance == null) {
            instance = new KeywordEngineImpl();
        }
        return instance;
    }

    public abstract Set<Rule> match(String input) throws UnavailableException;

    public abstract void reset();

    public abstract void addRule(Rule rule) throws WrongRuleException;

    public abstract void compile();
}
