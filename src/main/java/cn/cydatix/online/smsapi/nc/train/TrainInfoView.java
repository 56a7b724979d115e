/*
 * Lists the setters TrainCardPresenter uses to fill a train card: text for each fixed field and
 * the two hints, visibility for the gate, notice, divider and extra table, and the leftover
 * key-value map for that table.
 */
package cn.cydatix.online.smsapi.nc.train;

import cn.cydatix.online.smsapi.nc.base.CardContent;

import java.util.Map;

public interface TrainInfoView extends CardContent{
    // notice
    void setNoticeVisibility(int visibility);
    void setNotice(String notice);
    // divider
    void setDividerVisibility(int visibility);

    // data
    void setTrainNumber(String number);
    void setOrigin(String origin);
    void setDestination(String destination);

    void setDate(String date);
    void setDateHint(String date);
    void setTime(String time);
    void setTimeHint(String timeHint);

    void setGate(String gate);

    void setGateVisibility(int visibility);
    void setExtraInfo(Map<String, String> data);
    void setExtraVisibility(int visibility);
}
