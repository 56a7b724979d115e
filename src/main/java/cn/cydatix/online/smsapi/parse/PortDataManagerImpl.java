package cn.cydatix.online.smsapi.parse;

import android.content.Context;

import cn.cydatix.online.smsapi.core.SmsServerFetcher;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import cn.cydatix.online.smsapi.interfaces.SmsPortDataManager;

/**
 * Sender (port) info: the PortDataCache first, else the server's reply parsed into a
 * {@link SmsPortData}, cached when it has data. Never returns null.
 */
public class PortDataManagerImpl implements SmsPortDataManager {

    @Override
    public SmsPortData getPortInfo(Context context, String port) {
        PortDataCache cache = PortDataCache.getInstance(context);
        SmsPortData portData = cache.getPortData(port);
        if (portData == null) {
            portData = PortDataParser.parsePortData(port, SmsServerFetcher.queryServer(context, port, "all"));
            if (portData.isHasData()) {
                cache.cachePortData(portData);
            }
        }
        return portData;
    }
}
