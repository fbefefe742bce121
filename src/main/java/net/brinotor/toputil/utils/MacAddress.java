/*
 * Looks up the device's Wi-Fi MAC and builds the compact, lowercase MAC used as a device key
 * elsewhere. getMacAddress asks WifiManager first and falls back to the first line of the wlan0
 * sysfs address. getMacATV prefers the eth0 address from EthMacAddress and uses the Wi-Fi lookup
 * only when that is empty or fails.
 */
package net.brinotor.toputil.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class MacAddress {

    private Context ctx;
    /**
     * Persists across calls: it is only overwritten by a non-empty value, so a later failed lookup
     * returns the earlier result.
     */
    private String macAddress = "";

    public MacAddress(Context context) {
        ctx = context;
        macAddress = "";
    }

    /**
     * get MacAdress
     * @return  Mac address
     */
    public String getMacAddress() {
        try{
            WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if(wifiInf.getMacAddress()!=null && !wifiInf.getMacAddress().equals("")){
                macAddress = wifiInf.getMacAddress();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }

        // Reached when WifiManager threw or gave no address.
        if(macAddress.equals("")){
            String macSerial = "";

            try {
                Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                // Takes only the first line of the command output, trimmed; no output leaves
                // macSerial "" and the field unchanged.
                for (String str = ""; str != null; ) {
                    str = input.readLine();
                    if (str != null) {
                        macSerial = str.trim();
                        break;
                    }
                }
                if(!macSerial.equals("")){
                    macAddress=macSerial;
                }

                System.out.println("macSerial"+macSerial);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * Result has no colons and is lowercase, e.g. "00:11:22:AA:BB:CC" becomes "001122aabbcc"; it
     * is "" when every source fails.
     */
    public String getMacATV(){
        String atvMac = "";
        try {
            EthMacAddress ethMacAddress =new EthMacAddress(ctx);
            atvMac = ethMacAddress.getATVMAC();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception from getATVMAC is caught above and lands here, using a new instance so
        // this one's field stays untouched.
        if (atvMac == null || atvMac.equals("")) {
            MacAddress mac = new MacAddress(ctx);
            atvMac = mac.getMacAddress();
            System.out.println("wifi mac" + atvMac);
        }
        atvMac = atvMac.replace(":", "").trim();
        Log.d("getMacaddress()", "MacAdd is " + atvMac);
        return atvMac.toLowerCase();
    }
}
