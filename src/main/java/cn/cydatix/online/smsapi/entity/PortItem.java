package cn.cydatix.online.smsapi.entity;

import java.io.Serializable;

/**
 * 功能说明：企业名下的一个端口号
 */
public class PortItem implements Serializable {
    private String destnum;
    private String name;

    public PortItem(String destnum, String name) {
        this.destnum = destnum;
        this.name = name;
    }

    public String getDestnum() {
        return destnum;
    }

    public String getName() {
        return name;
    }
}
