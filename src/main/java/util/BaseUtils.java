package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belnezo.spoz.library.MyVariable;

import java.math.BigDecimal;

/**
 * Small static helpers: network check, number formatting, hex/byte conversion for the BLE
 * messages, and logging by level letter.
 */
public class BaseUtils {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Rounds half up to the given number of decimals, e.g. (12.345f, 2) gives "12.35". The result
     * always uses '.' as decimal mark, whatever the device locale.
     */
    public static String getScaleToString(float value, int scale) {
        // Float.toString keeps the short decimal form: new BigDecimal(12.345f) would be
        // 12.3449997... and round to 12.34. toPlainString never uses exponent notation.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Two uppercase hex digits per byte, no separators: {0xFB, 0x01} gives "FB01".
     */
    public static String convertBytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) {
            return sb.toString();
        }
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Reverse of convertBytesToHexString: "FB01" gives {0xFB, 0x01}. Upper or lower case digits are
     * accepted; a trailing odd digit is ignored.
     */
    public static byte[] convertHexToByteArray(String hex) {
        // Integer division drops an odd last digit. A null string throws, and a pair that is not
        // hex throws NumberFormatException.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Parsed as an int and then narrowed, so "FB" (251) is stored as the byte -5.
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * Logs through android.util.Log at the level named by its letter: "v", "d", "i", "w" or "e".
     * Any other letter logs at debug level. Like the other logs in the app, nothing is written
     * unless MyVariable.deBugMode is on.
     */
    public static void printLog(String level, String tag, String msg) {
        if (!MyVariable.deBugMode) {
            return;
        }
        // A null level throws NullPointerException here, since a switch on a String needs a value.
        switch (level) {
            case "v":
                Log.v(tag, msg);
                break;
            case "i":
                Log.i(tag, msg);
                break;
            case "w":
                Log.w(tag, msg);
                break;
            case "e":
                Log.e(tag, msg);
                break;
            case "d":
            default:
                Log.d(tag, msg);
                break;
        }
    }
}
