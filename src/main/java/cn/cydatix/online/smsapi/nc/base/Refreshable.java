/*
 * Single-method contract for re-applying current data to a view.
 */
package cn.cydatix.online.smsapi.nc.base;

public interface Refreshable {
    public void refresh();
}
