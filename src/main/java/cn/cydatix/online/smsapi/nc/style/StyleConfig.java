package cn.cydatix.online.smsapi.nc.style;

import android.content.Context;

/**
 * A configuration whose sizes follow the card width: applyStyle1, 2 and 3 set them for cards 260,
 * 280 and 300 dp wide.
 */
public interface StyleConfig {
    void applyStyle1(Context context);

    void applyStyle2(Context context);

    void applyStyle3(Context context);
}
