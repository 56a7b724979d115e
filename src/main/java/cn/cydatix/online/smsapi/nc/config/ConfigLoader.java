package cn.cydatix.online.smsapi.nc.config;

import android.content.Context;
import android.util.SparseArray;

import cn.cydatix.online.smsapi.nc.bankcard.CardStyle;
import cn.cydatix.online.smsapi.nc.card.flight.FlightCardStyle;
import cn.cydatix.online.smsapi.nc.card.panel.CardStyleConfig;
import cn.cydatix.online.smsapi.nc.card.panel.Dimens;
import cn.cydatix.online.smsapi.nc.card.text.TextCardStyleConfig;
import cn.cydatix.online.smsapi.nc.coupon.CouponStyle;
import cn.cydatix.online.smsapi.nc.expand.ListStyleConfig;
import cn.cydatix.online.smsapi.nc.menu.MenuStyleConfig;
import cn.cydatix.online.smsapi.nc.options.OptionStyleConfig;
import cn.cydatix.online.smsapi.nc.progress.ProgressConfig;
import cn.cydatix.online.smsapi.nc.sender.SenderStyleConfig;
import cn.cydatix.online.smsapi.nc.style.StyleConfig;
import cn.cydatix.online.smsapi.nc.train.TrainStyle;
import cn.cydatix.online.smsapi.nc.validity.ValidityStyleConfig;

/**
 * Makes and keeps one configuration object per number (0 card sizes and animation, 1 and up the
 * styles of the card parts). Width-dependent ones get the style of the current CARD_WIDTH.
 */
public class ConfigLoader {
    /** Card width in dp: 260, 280 or 300. */
    public static int CARD_WIDTH = 280;
    private static final SparseArray<Object> configs = new SparseArray<>();

    public static synchronized Object load(Context context, int number) {
        Object config = configs.get(number);
        if (config == null) {
            config = create(context, number);
            if (config instanceof StyleConfig) {
                StyleConfig style = (StyleConfig) config;
                if (CARD_WIDTH == 260) {
                    style.applyStyle1(context);
                } else if (CARD_WIDTH == 300) {
                    style.applyStyle3(context);
                } else {
                    style.applyStyle2(context);
                }
            }
            configs.put(number, config);
        }
        return config;
    }

    public static Object getConfig(Context context, int number) {
        return load(context, number);
    }

    public static synchronized void applyWidth(Context context, int widthDp) {
        CARD_WIDTH = widthDp;
        configs.clear();
    }

    private static Object create(Context c, int number) {
        switch (number) {
            case 0: return new AnimConfig();
            case 1: return new CardStyle(c);
            case 2: return new ProgressConfig(c);
            case 3: return new ListStyleConfig(c);
            case 4: return new ValidityStyleConfig(c);
            case 5: return new SenderStyleConfig(c);
            case 6: return new OptionStyleConfig(c);
            case 8: return new FlightCardStyle();
            case 9: return new TrainStyle(c);
            case 10: return new MenuStyleConfig(c);
            case 11: return new CardStyleConfig(c);
            case 13: return new cn.cydatix.online.smsapi.nc.expand3.ExpandStyle(c);
            case 15: return new Dimens(c);
            case 16: return new TextCardStyleConfig(c);
            case 99: return new CouponStyle(c);
            case 100: return new TableRowStyle(c);
            case 101: return new ProgressStyle(c);
            case 102: return new ItemStyle(c);
            case 103: return new cn.cydatix.online.smsapi.nc.expand2.ExpandStyle(c);
            default: return null;
        }
    }
}
