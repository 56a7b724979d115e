/*
 * Holds a rule string together with its id, province, operate_time and an integer state, all of
 * them changeable through setters.
 */
package cn.cydatix.online.smsapi.entity;

/**
 * 功能说明：查询
 */
@SuppressWarnings("unused")
public class RuleData {
    private String id;
    private String prov;
    private String rule;
    private long operate_time;
    private int state;

    /**
     * 构造函数
     *
     * @param id           String
     * @param rule         String
     * @param operate_time long
     * @param prov         String
     */
    public RuleData(String id, String rule, long operate_time, String prov) { //NOSONAR
        // The four-argument constructor leaves state at its default of 0, so the result cannot be
        // told apart from passing 0 to the five-argument form.
        this.id = id;
        this.rule = rule;
        this.operate_time = operate_time;
        this.prov = prov;
    }

    public RuleData(String id, String rule, long operate_time, String prov, int state) { //NOSONAR
        // Both constructors take id, rule, operate_time and prov in that order, which differs from
        // the field order. rule and prov are both Strings, so swapping them compiles without
        // complaint.
        this.id = id;
        this.rule = rule;
        this.operate_time = operate_time;
        this.prov = prov;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public long getOperate_time() {
        return operate_time;
    }

    public String getProv() {
        return prov;
    }

    public String getRule() {
        return rule;
    }

    public int getState() {
        return state;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOperate_time(long operate_time) {
        this.operate_time = operate_time;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setState(int state) {
        this.state = state;
    }
}
