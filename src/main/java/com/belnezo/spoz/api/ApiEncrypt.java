/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, carrying the ciphertext
 * as Base64. Both directions derive the same key and IV on every call by hashing a fixed seed with
 * SHA-256 and splitting the hex digest. Because of this, output from encryptData can be read back
 * by decryptData. If the key cannot be derived, encryption returns an empty string. Decryption
 * returns its input unchanged on malformed or undecryptable data.
 */
package com.belnezo.spoz.api;

import android.util.Base64;
import android.util.Log;

import com.belnezo.spoz.library.MyVariable;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiEncrypt {

    public static String encryptData(String originData) {
        String encodeData = "";
        String[] encrypt16 = getSha256Hash();
        if (encrypt16 == null || encrypt16.length != 2)
            return encodeData;
        String AES_KEY = encrypt16[0];
        String AES_IV = encrypt16[1];
        try {
            byte[] bytes = encryptAes(AES_IV.getBytes("UTF-8"), AES_KEY.getBytes("UTF-8"), originData.getBytes("UTF-8"));
            // Default Base64 output inserts line breaks, which are stripped so the result stays on
            // one line.
            encodeData = Base64.encodeToString(bytes, Base64.DEFAULT).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    public static String decryptData(String originData) {
        String decodeData1 = "";
        try {
            byte[] originBytes = Base64.decode(originData, Base64.DEFAULT);
            String[] encrypt16 = getSha256Hash();
            if (encrypt16 == null || encrypt16.length != 2)
                return decodeData1;
            String AES_KEY = encrypt16[0];
            String AES_IV = encrypt16[1];
            try {
                byte[] bytes = decryptAes(AES_IV.getBytes("UTF-8"), AES_KEY.getBytes("UTF-8"), originBytes);
                if (bytes != null)
                    decodeData1 = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // An empty result, from either a failed decryption or empty plaintext, is treated as
            // unencrypted, and the input is returned as is.
            if (decodeData1.contentEquals("")) {
                return originData;
            }
        } catch (IllegalArgumentException e) {
            if (MyVariable.deBugMode)
                Log.e("ApiEncrypt", "decryptData: " + e.getMessage());
            return originData;
        }
        return decodeData1;
    }

    // AES key and IV are taken from the SHA-256 hex digest of a fixed seed
    private static String[] getSha256Hash() {
        String strBase = "<AES_KEY_SEED>";
        String encrypt = encryptSha256(strBase);
        // The SHA-256 hex digest has 64 characters. Characters 0 to 15 become the key and 16 to 31
        // the IV; each is 16 bytes once UTF-8 encoded, which gives AES-128.
        if (encrypt != null && encrypt.length() >= 32) {
            return new String[]{encrypt.substring(0, 16), encrypt.substring(16, 32)};
        }
        return null;
    }

    private static String encryptSha256(String strClearText) {
        String strData = null;

        byte[] enByte = null;
        try {
            // SHA-256（安全散列演算法256）演算法
            MessageDigest m = MessageDigest.getInstance("SHA-256");
            m.reset();
            // getBytes with no charset uses the platform default, which on Android is UTF-8.
            enByte = m.digest(strClearText.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (enByte != null)
            strData = String.format("%0" + (enByte.length * 2) + "x", new BigInteger(1, enByte));

        return strData;
    }

    private static byte[] encryptAes(byte[] AES_IV, byte[] AES_KEY, byte[] originBytes) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(AES_KEY, "AES");
            // Any exception here, such as an unsupported transformation or a bad key length,
            // returns null instead.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(AES_IV));
            return cipher.doFinal(originBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private static byte[] decryptAes(byte[] AES_IV, byte[] AES_KEY, byte[] originBytes) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(AES_KEY, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(AES_IV));
            return cipher.doFinal(originBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
