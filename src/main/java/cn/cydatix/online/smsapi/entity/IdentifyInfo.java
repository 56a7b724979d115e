/*
 * Mutable record of one identification of a message. It is built in one go through the
 * nine-argument constructor and can be adjusted afterwards through a setter for each field. It
 * carries the message id, port and content, the identify time, a check id, three integer outcomes
 * and a tips string. The class itself attaches no meaning to the integer codes and does not
 * validate any of them.
 */
package cn.cydatix.online.smsapi.entity;

public class IdentifyInfo {
    private String messageId;
    private String port;
    private String content;
    private long identifyTime;
    private String checkId;
    private int result;
    private int identifyType;
    private String resultTips;
    /**
     * checkResult is kept apart from result; nothing here relates the two, and each is read and
     * written only through its own getter and setter.
     */
    private int checkResult;

    /**
     * 构造函数
     *
     * @param messageId    String
     * @param port         String
     * @param content      String
     * @param identifyTime long
     * @param checkId      String
     * @param result       int
     * @param identifyType int
     * @param resultTips   String
     * @param checkResult  int
     */
    public IdentifyInfo(String messageId, String port, String content, //NOSONAR
                        long identifyTime, String checkId, int result, //NOSONAR
                        int identifyType, String resultTips, int checkResult) { //NOSONAR
        // Arguments are stored exactly as given, with no null checks or copying. result,
        // identifyType and checkResult are three int parameters that follow one another, so
        // passing them in the wrong order compiles without complaint.
        this.messageId = messageId;
        this.port = port;
        this.content = content;
        this.identifyTime = identifyTime;
        this.checkId = checkId;
        this.result = result;
        this.identifyType = identifyType;
        this.resultTips = resultTips;
        this.checkResult = checkResult;
    }

    public String getCheckId() {
        return checkId;
    }

    public int getCheckResult() {
        return checkResult;
    }

    public String getContent() {
        return content;
    }

    public long getIdentifyTime() {
        return identifyTime;
    }

    public int getIdentifyType() {
        return identifyType;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPort() {
        return port;
    }

    public int getResult() {
        return result;
    }

    public String getResultTips() {
        return resultTips;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public void setCheckResult(int checkResult) {
        this.checkResult = checkResult;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIdentifyTime(long identifyTime) {
        this.identifyTime = identifyTime;
    }

    public void setIdentifyType(int identifyType) {
        this.identifyType = identifyType;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setResultTips(String resultTips) {
        this.resultTips = resultTips;
    }
}
