package cn.melvera.xin.push;

import java.util.List;

/**
 * Database operations on stored local notifications: reads by time, by next pending row or by
 * exact field match, plus single and batch writes.
 */
public interface PushDao {

    List<LocalNotification> queryBefore(long pushTime);

    LocalNotification queryNextPending();

    List<LocalNotification> queryMatching(String title, String describe, long pushTime, int openType, String openUrl);

    void insert(LocalNotification entity);

    void deleteAll(List<LocalNotification> entities);

    int delete(LocalNotification entity);

    void update(LocalNotification entity);
}
