/*
 * Finds a hardware MAC for the device, preferring the wired eth0 interface and falling back to the
 * Wi-Fi MAC from MacAddress. Sources are a system property read through reflection, the eth0 sysfs
 * file, and NetworkInterface. Public getters differ in output format: getMacAddress3 keeps
 * separators, getMacaddress strips colons, and getATVMAC returns uppercase colon-separated pairs.
 * getEthMacAddress stores its result in the instance field EthmacAddress.
 */
package net.brinotor.toputil.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;

public class EthMacAddress {

    private String EthmacAddress = "";
    private Context ctx;
    public EthMacAddress(Context context) {
        ctx = context;
        EthmacAddress = "";
    }


    /**
     * Reads the hidden SystemProperties.get through reflection; any failure yields "".
     */
    public String getMacAddress(){
        String ATVMacAddress="";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            ATVMacAddress = (String) (get.invoke(c, "ubootenv.var.ethaddr"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ATVMacAddress;
    }

    /**
     * Same lookup as getMacaddress but returns the value with its colons kept.
     */
    public String getMacAddress3() {
        Boolean isNotEth = false;
        String macAddress = "";
        try {
            macAddress = getEthMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both null, from an IOException or a failed interface lookup, and "" fall back to the
        // Wi-Fi MAC.
        if (macAddress == null || macAddress.equals("")) {
            MacAddress mac = new MacAddress(ctx);
            macAddress = mac.getMacAddress();
            System.out.println("wifi mac" + macAddress);
        }
        Log.d("getMacaddress()", "MacAdd is " + macAddress);
        return macAddress;
    }

    /**
     * Tries the sysfs file first; only an empty file falls through to the NetworkInterface lookup.
     */
    public String getEthMacAddress() {
        try {
            String ethernet = "/sys/class/net/eth0/address";

            EthmacAddress =loadFileAsString(ethernet);
            if(EthmacAddress.equals("")){
                EthmacAddress =getEthMacaddress2();
            }


        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file returns null here rather than trying getEthMacaddress2.
            return null;
        }
        return EthmacAddress;
    }

    /**
     * Reads the whole file in 1024-char chunks and returns its text unchanged.
     */
    public String loadFileAsString(String filePath) throws java.io.IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }


    /**
     * Returns uppercase colon-separated pairs, e.g. bytes 0x00,0x1A,0xAA give "00:1A:AA"; any
     * exception, such as no eth0 interface, leaves null.
     */
    private String getEthMacaddress2() {
        String macSerial = null;
        try {
            NetworkInterface network = NetworkInterface.getByName("eth0");
            final byte[] bytes = network.getHardwareAddress();
            StringBuilder mac = new StringBuilder();

            for (int i = 0; i < bytes.length; ++i) {
                if (i != 0) mac.append(':');
                System.out.println("b:"+(0xff & bytes[i]));
                String tmp = Integer.toHexString(0xff & bytes[i]);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                mac.append(tmp);
            }
            macSerial=mac.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    public String getMacaddress() {
        String macAddress = "";
        try {
            macAddress = getEthMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (macAddress == null || macAddress.equals("")) {
            MacAddress mac = new MacAddress(ctx);
            macAddress = mac.getMacAddress();
            System.out.println("wifi mac" + macAddress);
        }
        // Strips colons, e.g. "00:11:22:aa:bb:cc" becomes "001122aabbcc"; case is left as the
        // source gave it.
        macAddress = macAddress.replace(":", "").trim();
        Log.d("getMacaddress()", "MacAdd is " + macAddress);
        return macAddress;
    }


    /**
     * Only SocketException is caught here; other exceptions reach the caller, which in getMacATV
     * falls back to Wi-Fi.
     */
    public String getATVMAC() {

        // 'eth0' for ETHERNET interface
        String macAddress = null;
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            String s = bytes2HexString(networkInterface.getHardwareAddress());
            if (!"".equals(s)) {
                macAddress = s.toUpperCase();
            }
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
        return getValidString(macAddress);
    }

    /**
     * Each byte is masked to 0–255 and padded to two uppercase hex digits, e.g. 5 gives "05" and
     * -86 gives "AA".
     */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex.toUpperCase());
        }
        return ret.toString();
    }
    /**
     * Inserts a colon after every two characters, then drops the trailing one: "001122AABBCC"
     * becomes "00:11:22:AA:BB:CC:" and then "00:11:22:AA:BB:CC".
     */
    private static String getValidString(String macAddress) {
        macAddress = macAddress.replaceAll("(.{2})", "$1:");
        macAddress = macAddress.substring(0,macAddress.length()-1);
        return macAddress;
    }
}
