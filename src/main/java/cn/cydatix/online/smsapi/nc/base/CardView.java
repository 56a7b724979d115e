package cn.cydatix.online.smsapi.nc.base;

import cn.cydatix.online.smsapi.entity.SmsCardData;

/**
 * A card part view that shows card data itself.
 */
public interface CardView extends CardContent {
    void bind(SmsCardData cardData);
}
