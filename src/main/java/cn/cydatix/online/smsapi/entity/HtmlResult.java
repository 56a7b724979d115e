/*
 * Plain mutable result of filling an HTML template: the produced html, the id of the template
 * used, and two flags, matched and spam, that stay false until set.
 */
package cn.cydatix.online.smsapi.entity;

/**
 * 功能说明：替换模板html信息
 */
public class HtmlResult {
    private String html;
    private int modelId;
    private boolean matched;
    private boolean spam;

    public String getHtml() {
        return html;
    }

    public int getModelId() {
        return modelId;
    }

    public boolean isMatched() {
        return matched;
    }

    public boolean isSpam() {
        return spam;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }
}
