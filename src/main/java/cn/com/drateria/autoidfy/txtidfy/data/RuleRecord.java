package cn.com.drateria.autoidfy.txtidfy.data;

/**
 * One row of the rule table.
 */
public class RuleRecord {

    private String id;
    private String rule;
    private int grade;
    private long operateTime;
    private String prov;
    private int pointOneId;
    private int pointTwoId;
    private int riskOneId;
    private int riskTwoId;
    private int riskThreeId;

    public RuleRecord(String id, String rule, int grade, long operateTime, String prov, int pointOneId, int pointTwoId, int riskOneId, int riskTwoId, int riskThreeId) {
        this.id = id;
        this.rule = rule;
        this.grade = grade;
        this.operateTime = operateTime;
        this.prov = prov;
        this.pointOneId = pointOneId;
        this.pointTwoId = pointTwoId;
        this.riskOneId = riskOneId;
        this.riskTwoId = riskTwoId;
        this.riskThreeId = riskThreeId;
    }

    public String getRule() {
        return rule;
    }

    public String getRuleId() {
        return id;
    }

    public int getPointLevelOne() {
        return pointOneId;
    }

    public int getPointLevelTwo() {
        return pointTwoId;
    }

    public int getRiskTypeLevelOne() {
        return riskOneId;
    }

    public int getRiskTypeLevelTwo() {
        return riskTwoId;
    }
}
