package cn.cydatix.online.smsapi.nc.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reuses released objects; when none is free, create makes a new one.
 */
public abstract class ObjectPool<T> {
    private final List<T> free = new ArrayList<>();

    public abstract T create();

    public T acquire() {
        return free.isEmpty() ? create() : free.remove(free.size() - 1);
    }

    public T obtain() {
        return acquire();
    }

    public void release(T object) {
        free.add(object);
    }

    public void recycle(Collection<T> objects) {
        free.addAll(objects);
    }
}
