/*
 * Lists the setters a presenter calls to fill a flight card; FlightCard implements them on top of
 * CardContent.
 */
package cn.cydatix.online.smsapi.nc.card.flight;

import java.util.Map;

import cn.cydatix.online.smsapi.nc.base.CardContent;

public interface FlightCardView extends CardContent {

    /**
     * Takes a View visibility constant; FlightCardPresenter passes 0 or 8.
     */
    void setExtraVisibility(int visibility);

    void setFlightNumber(String flightNumber);

    /**
     * Receives the key-value pairs left over after the header keys have been removed.
     */
    void setExtras(Map<String, String> map);

    void setTipVisibility(int visibility);

    void setDepartureDate(String departureDate);

    void setDepartureTime(String departureTime);

    void setArrivalDate(String arrivalDate);

    void setArrivalTime(String arrivalTime);

    void setDeparturePlace(String departurePlace);

    void setDepartureAirport(String departureAirport);

    void setDestination(String destination);

    void setArrivalAirport(String arrivalAirport);

    void setTip(String tip);
}
