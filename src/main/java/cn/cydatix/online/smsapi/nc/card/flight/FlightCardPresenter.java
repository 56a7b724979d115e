/*
 * Maps an SMS card's key-value data onto a FlightCardView. createView supplies a FlightCard.
 * onUpdate works on a clone of the key map: it removes each header field by its txt_ key, trims
 * the two times, and writes either the value or a dash placeholder into the view. The keys left
 * over fill the extras table, and the tip key decides whether the tip row shows.
 */
package cn.cydatix.online.smsapi.nc.card.flight;

import android.content.Context;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;

import java.util.Map;

public class FlightCardPresenter extends FlightCardPresenterBase {
    public FlightCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected CardContent createView() {
        return createFlightCardView();
    }

    /**
     * Overridable factory; createView returns whatever this method builds.
     */
    protected FlightCardView createFlightCardView() {
        return new FlightCard(this.context, this);
    }

    @Override
    public boolean onUpdate(SmsCardData smsCardData) {
        // Stays false unless every step succeeds. Any exception inside the try, for example from a
        // null key map or a failing setter, is swallowed and false is returned.
        boolean ret = false;
        // The base update runs outside the try, so its exceptions propagate to the caller.
        super.onUpdate(smsCardData);
        try {
            // Works on a clone so the removals below do not act on the map that getKeyValueMap
            // returned. After the removals, only keys this method does not recognise remain.
            Map<String, String> keyValues = (Map) smsCardData.getKeyValueMap().clone();
            String flightNo = keyValues.remove("txt_航班号");
            String departurePlace = keyValues.remove("txt_出发地");
            String destinationCity = keyValues.remove("txt_目的地");
            String departureAirport = keyValues.remove("txt_出发机场");
            String destinationAirport = keyValues.remove("txt_目的机场");
            // Drop the seconds when the time holds more than one colon.
            String departureTime = keyValues.remove("txt_出发时间");
            // 58 is the char ':'. For "08:30:00" the first colon is at 2 and the last at 5, giving
            // "08:30". "08:30" has both at 2 and stays as it is. A string with no colon has both
            // at -1 and also stays. "1:2:3:4" loses only its last part, giving "1:2:3".
            if (!(departureTime == null || departureTime.lastIndexOf(58) == departureTime.indexOf(58))) {
                departureTime = departureTime.substring(0, departureTime.lastIndexOf(58));
            }
            String arrivalTime = keyValues.remove("txt_到达时间");
            if (!(arrivalTime == null || arrivalTime.lastIndexOf(58) == arrivalTime.indexOf(58))) {
                arrivalTime = arrivalTime.substring(0, arrivalTime.lastIndexOf(58));
            }
            String departureDate = keyValues.remove("txt_出发日期");
            String arrivalDate = keyValues.remove("txt_到达日期");
            String tip = keyValues.remove("txt_提示");
            // Each header field falls back to a placeholder when it is missing or empty, so every
            // header view is written on each update.
            if (!TextUtils.isEmpty(flightNo)) {
                this.view.setFlightNumber(flightNo);
            } else {
                this.view.setFlightNumber("--");
            }
            if (!TextUtils.isEmpty(departureDate)) {
                this.view.setDepartureDate(departureDate);
            } else {
                this.view.setDepartureDate("--月--日");
            }
            if (!TextUtils.isEmpty(departureTime)) {
                this.view.setDepartureTime(departureTime);
            } else {
                this.view.setDepartureTime("--:--");
            }
            if (!TextUtils.isEmpty(departurePlace)) {
                this.view.setDeparturePlace(departurePlace);
            } else {
                this.view.setDeparturePlace("--");
            }
            if (!TextUtils.isEmpty(departureAirport)) {
                this.view.setDepartureAirport(departureAirport);
            } else {
                this.view.setDepartureAirport("--");
            }
            if (!TextUtils.isEmpty(arrivalDate)) {
                this.view.setArrivalDate(arrivalDate);
            } else {
                this.view.setArrivalDate("--月--日");
            }
            if (!TextUtils.isEmpty(arrivalTime)) {
                this.view.setArrivalTime(arrivalTime);
            } else {
                this.view.setArrivalTime("--:--");
            }
            if (!TextUtils.isEmpty(destinationCity)) {
                this.view.setDestination(destinationCity);
            } else {
                this.view.setDestination("--");
            }
            if (!TextUtils.isEmpty(destinationAirport)) {
                this.view.setArrivalAirport(destinationAirport);
            } else {
                this.view.setArrivalAirport("--");
            }
            // 0 and 8 are View.VISIBLE and View.GONE. When no keys remain, setExtras is skipped
            // and the table is hidden with its previous rows.
            if (keyValues.size() > 0) {
                this.view.setExtras(keyValues);
                this.view.setExtraVisibility(0);
            } else {
                this.view.setExtraVisibility(8);
            }
            // In FlightCard, the tip's visibility also controls the divider.
            if (!TextUtils.isEmpty(tip)) {
                this.view.setTip(tip);
                this.view.setTipVisibility(0);
            } else {
                this.view.setTipVisibility(8);
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }
}
