package com.belnezo.spoz.blelibrary;

/**
 * Flags of the BLE library that the game screens set.
 */
public class BluetoothLEClass {
    // true while a 30-player community game is running (GlobalCommunity.setStartGame), false otherwise
    public static boolean IsCommunityThirtyPlay = false;
}
