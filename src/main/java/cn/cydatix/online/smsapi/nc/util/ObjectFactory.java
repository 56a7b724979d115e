package cn.cydatix.online.smsapi.nc.util;

/**
 * A pool whose subclass only says how to create an object.
 */
public abstract class ObjectFactory<T> extends ObjectPool<T> {
}
