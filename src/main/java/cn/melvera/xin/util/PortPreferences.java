package cn.melvera.xin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sender numbers learned per category (100001 to 100005), kept as string sets in the default
 * preferences under the keys the category screens read.
 */
public class PortPreferences {

    private static final String[] KEYS = {"pref_finance_insurance", "pref_express", "pref_travel", "pref_operator", "pref_live_payment"};

    public static void savePort(Context context, int category, String port) {
        if (category < 100001 || category > 100005 || port == null) {
            return;
        }
        String key = KEYS[category - 100001];
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> ports = new HashSet<>(preferences.getStringSet(key, new HashSet<String>()));
        if (ports.add(port)) {
            preferences.edit().putStringSet(key, ports).apply();
        }
    }

    public static List<String> getStoredValues(Context context, String prefKey) {
        return new ArrayList<>(PreferenceManager.getDefaultSharedPreferences(context).getStringSet(prefKey, new HashSet<String>()));
    }
}
