/*
 * Fills a train-ticket card from the parsed key-value fields of an SMS. Known fields are taken out
 * of the cloned map and shown in fixed slots, with placeholders when a field is empty. Any keys
 * that remain go into an extra-info table. The method returns true when all view calls succeed and
 * false if any of them throws.
 */
package cn.cydatix.online.smsapi.nc.train;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;

import java.util.Map;

public class TrainCardPresenter extends TrainPresenterBase {

    public TrainCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected CardContent createView() {
        return createTrainView();
    }

    @Override
    public boolean onUpdate(SmsCardData entity) {
        super.onUpdate(entity);
        boolean flag = false;
        try {
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) entity.getKeyValueMap().clone();
            String trainNumber = map.remove("txt_车次");
            String origin = map.remove("txt_出发地");
            String dest = map.remove("txt_目的地");
            String date = map.remove("txt_发车日期");
            String dtime = map.remove("txt_发车时间");
            // Drops the last colon-separated part when there are two or more colons, so "08:30:00"
            // becomes "08:30". "08:30" and values with no colon stay as they are.
            if (dtime != null &&
                dtime.lastIndexOf(':') != dtime.indexOf(':')) {
                dtime = dtime.substring(0, dtime.lastIndexOf(':'));
            }
            String gate = map.remove("txt_检票口");
            String notice = map.remove("txt_提示");

            view.setTrainNumber(TextUtils.isEmpty(trainNumber) ? "--" : trainNumber);
            view.setOrigin(TextUtils.isEmpty(origin) ? "--" : origin);
            view.setDestination(dest);

            view.setDate(TextUtils.isEmpty(date) ? "--月--日" : date);
            view.setTime(TextUtils.isEmpty(dtime) ? "--:--" : dtime);

            view.setGate(gate);
            // A null or empty gate hides the gate label through setGateVisibility. INVISIBLE keeps
            // the label's space in the layout.
            if (TextUtils.isEmpty(gate)) {
                view.setGateVisibility(View.INVISIBLE);
            } else {
                view.setGateVisibility(View.VISIBLE);
            }
            // The hints are fixed placeholder strings, set on every update.
            view.setTimeHint("--:--");
            view.setDateHint("--月--日");

            // The divider is shown and hidden together with the notice.
            if (!TextUtils.isEmpty(notice)) {
                view.setNoticeVisibility(View.VISIBLE);
                view.setDividerVisibility(View.VISIBLE);
                view.setNotice(notice);
            } else {
                view.setNoticeVisibility(View.GONE);
                view.setDividerVisibility(View.GONE);
            }
            // For example, a map with one key besides the named ones yields one extra row. With no
            // keys left, the table is removed from the layout.
            if (map.size() > 0) {
                view.setExtraVisibility(View.VISIBLE);
                ((TrainInfoView) view).setExtraInfo(map);
            } else {
                view.setExtraVisibility(View.GONE);
            }
            flag = true;

        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Factory for the view; an override can supply another TrainInfoView.
     */
    protected TrainInfoView createTrainView() {
        return new TrainCardView(context, this);
    }
}
