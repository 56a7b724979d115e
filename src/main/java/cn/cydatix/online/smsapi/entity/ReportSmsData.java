/*
 * Mutable details of one reported message: port, content, id and a status string.
 */
package cn.cydatix.online.smsapi.entity;

/**
 * 功能说明：短信详情
 */
public class ReportSmsData {
    private String port;
    /**
     * status starts as "已举报" (reported), so a new instance reads as reported until setStatus
     * changes it.
     */
    private String status = "已举报";
    private String content;

    private long id;

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getPort() {
        return port;
    }

    public String getStatus() {
        return status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
