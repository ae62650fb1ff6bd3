/*
 * Static helpers to derive a device identifier, pull digits out of a string, and test bit flags.
 */
package com.lormenix.laravelvue_android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class AppUtil {

    /**
     * 기기의 고유 UUID
     */
    public static String getDeviceUuid(Context context) {
        try {
            // Without the phone-state permission, this returns null instead of reading the
            // identifiers.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null identifier into the text "null" instead of
            // throwing.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            // The high 64 bits come from the Android ID hash. The low 64 bits pack the device hash
            // above the SIM serial hash, and the mask stops sign extension.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            return deviceUuid.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static int stringToInt(String str) {
        try {
            // Strips every non-digit before parsing, so "a1-2b" gives 12. Empty input, null, or a
            // digit run too big for an int all give 0.
            return Integer.parseInt(str.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean bitCheck(int chk, int state) {
        // True only when every bit of state is set in chk. For example, chk=5 and state=4 is true,
        // and state=0 is always true.
        if((chk & state) == state) {
            return true;
        }
        return false;
    }

}
