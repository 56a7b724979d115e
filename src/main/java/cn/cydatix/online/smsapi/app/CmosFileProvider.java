/*
 * Empty FileProvider subclass; all behavior comes from the support-library provider.
 */
package cn.cydatix.online.smsapi.app;

public class CmosFileProvider extends android.support.v4.content.FileProvider {
}
