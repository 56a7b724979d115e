package cn.cydatix.online.smsapi.interfaces;

import java.util.List;

/**
 * 资源加载接口
 */
public interface ILoadResult<T> {
    /**
     * 加载成功的回调
     */
     void onSucess(List<T> data);

    /**
     * 无数据的回调
     */
    void onEmpty();

    /**
     * 检查是否有可更新数据
     *
     * @param hasUpdate 是否存在更新
     */
    void onUpdate(boolean hasUpdate);
}
