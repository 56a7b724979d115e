package cn.com.drateria.autoidfy.txtidfy.keyword;

/**
 * Thrown when a rule text cannot be parsed.
 */
public class WrongRuleException extends Exception {

    public WrongRuleException(Rule rule) {
        super("wrong rule: " + rule);
    }
}
