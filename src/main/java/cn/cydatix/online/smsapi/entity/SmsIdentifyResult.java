/*
 * Holds the outcome of one identification check in plain fields, next to two string keys and two
 * groups of int codes declared as constants. The int fields accept any value: nothing in this
 * class ties result, checkResult or type to a particular group of constants.
 */
package cn.cydatix.online.smsapi.entity;

public class SmsIdentifyResult {
    public static final String KEY_IDENTIFY_RESULT = "identify_result";
    public static final String KEY_SHOW_WATER_MAKER = "show_watermarker";
    /**
     * The result codes run from -1 to 3. The IDENTIFY_TYPE_* codes use 1 to 5, so the same number
     * means different things in the two groups and must not be mixed.
     */
    public static final int IDENTIFY_RESULT_ERROR = -1;
    public static final int IDENTIFY_RESULT_SAFE = 0;
    public static final int IDENTIFY_RESULT_SPAM = 1;
    public static final int IDENTIFY_RESULT_WORKING = 2;
    public static final int IDENTIFY_RESULT_HUMAN_DONE = 3;
    public static final int IDENTIFY_TYPE_RULE = 1;
    public static final int IDENTIFY_TYPE_HUMAN = 2;
    public static final int IDENTIFY_TYPE_REAL = 3;
    public static final int IDENTIFY_TYPE_FUSE = 4;
    public static final int IDENTIFY_TYPE_MODEL = 5;
    private int checkResult;
    private String tip;
    private int type;
    private int result;
    private String checkId;

    public String getCheckId() {
        return this.checkId;
    }

    public int getCheckResult() {
        return this.checkResult;
    }

    public int getResult() {
        return this.result;
    }

    public String getTip() {
        return this.tip;
    }

    public int getType() {
        return this.type;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setType(int type) {
        this.type = type;
    }
}
