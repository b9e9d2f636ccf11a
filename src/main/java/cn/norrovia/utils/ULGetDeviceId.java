/*
 * Produces one identifier string per app install and keeps it both in a static field and in shared
 * preferences. The first call to getUserId reads a saved value or, if none exists, builds one from
 * the IMEI or Android ID, the MAC address with colons removed and a UUID derived from build
 * properties, joined by underscores. Later calls return the cached field without reading storage.
 * getMD5 is a separate hex-digest helper.
 */
package cn.norrovia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import cn.norrovia.core.ULLog;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class ULGetDeviceId {

    private static final String TAG = "ULGetDeviceId";

    /**
     * The cached result and its flag are set together in setUserId and last for the life of the
     * process.
     */
    private static String userId = null;
    private static boolean isInit = false;

    /**
     * Each byte becomes two hex digits: a byte of -1 becomes 255 after adding 256 and prints as
     * ff, while 10 is padded to 0a; the whole string is then forced to the requested case.
     */
    private static String bytesToHex(byte[] bytes, boolean upperCase) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return upperCase ? md5str.toString().toUpperCase() : md5str.toString().toLowerCase();
    }


    /**
     * Each part is tried on its own, so a failure in one leaves the others in place; with every
     * part present the result has the form imei_MAC_uuid.
     */
    private static String getDeviceId(Activity activity) {
        StringBuffer deviceId = new StringBuffer();
        try {
            deviceId.append(getIMEI(activity) + "_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deviceId.append(getLocalMac().replace(":", "") + "_");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (deviceId.length() <= 0) {
            deviceId.append(UUID.randomUUID().toString().replace("-", "") + "_");
        }

        try {
            deviceId.append(getUniquePseudoID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId.toString();
    }

    /**
     * Returns an empty string when the permission is missing or any call throws. From Android 10
     * (Q) the Android ID is read instead of the IMEI; from Android 8 (O) getImei is used, and
     * before that getDeviceId.
     */
    private static String getIMEI(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without the phone state permission no identifier is read
                return "";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * Looks up eth1 first and wlan0 only if eth1 is absent; bytes print as uppercase pairs joined
     * by colons, so six bytes give a string like 0A:1B:2C:3D:4E:5F once the trailing colon is
     * removed.
     */
    private static String getLocalMac() {
        StringBuffer strBuffer = new StringBuffer();
        byte[] addr;
        try {
            NetworkInterface wifi = NetworkInterface.getByName("eth1");
            if (wifi == null) {
                wifi = NetworkInterface.getByName("wlan0");
            }
            // Neither interface exists, so the MAC part is empty.
            if (wifi == null) return "";
            addr = wifi.getHardwareAddress();
            for (byte b : addr) strBuffer.append(String.format("%02X:", b));
            if (strBuffer.length() > 0) strBuffer.deleteCharAt(strBuffer.length() - 1);
            return strBuffer.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hashes content in the platform default encoding; on any failure the empty string is
     * returned, otherwise the 16-byte digest gives 32 hex characters.
     */
    public static String getMD5(String content, boolean upperCase) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] datas = digest.digest(content.getBytes());
            md5 = bytesToHex(datas, upperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    private static String getUniquePseudoID() {
        // Short id built from the length digits of several build properties
        final String numberOne = "35";
        // Each digit is a property's length mod 10: a BRAND of length 7 gives 7 and a MODEL of
        // length 12 gives 2, so the short id is always nine digits long.
        String numberTwo = Build.BOARD.length() % 10 + "";
        String numberThree = Build.BRAND.length() % 10 + "";
        String numberFour = Build.CPU_ABI.length() % 10 + "";
        String numberFive = Build.DEVICE.length() % 10 + "";
        String numberSix = Build.MANUFACTURER.length() % 10 + "";
        String numberSeven = Build.MODEL.length() % 10 + "";
        String numberEight = Build.PRODUCT.length() % 10 + "";

        String devIDShort = numberOne + numberTwo + numberThree + numberFour
                + numberFive + numberSix + numberSeven + numberEight;

        String serial = null;
        try {
            // SERIAL is read by reflection; if the read or toString throws, the catch substitutes
            // a fixed string.
            serial = Build.class.getField("SERIAL").get(null).toString();
            // The short id's hash fills the high 64 bits and the serial's hash the low 64; both
            // are int hashes widened to long with their sign.
            UUID uuid = new UUID((devIDShort.hashCode()), serial.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            serial = "serial";
        }

        // Serial could not be read: fall back to a fixed value
        UUID uuid = new UUID((devIDShort.hashCode()), serial.hashCode());
        return uuid.toString();
    }

    /**
     * Initializes lazily on the first call; the activity supplies the context for both the
     * preferences and the identifiers.
     */
    public static String getUserId(Activity activity) {
        if (!isInit)
        {
            ULLog.w(TAG,"devices not init!");
            initDevicesId(activity);
        }
        return userId;
    }
    /**
     * A stored value wins over a newly built one, so the id stays the same across launches; the
     * value is written back every time, and apply saves it asynchronously.
     */
    private static void initDevicesId(Activity activity)
    {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("ul_sp", Context.MODE_PRIVATE);
        String spDeviceID = sharedPreferences.getString("sp_devices_id",null);
        if (spDeviceID == null)
        {
            spDeviceID = getDeviceId(activity);
            ULLog.i(TAG,"spDeviceID : " + spDeviceID);
        }
        setUserId(spDeviceID);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("sp_devices_id",spDeviceID);
        edit.apply();
    }

    private static void setUserId(String userId)
    {
        isInit = true;
        ULGetDeviceId.userId = userId;
    }

}
