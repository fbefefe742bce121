/*
 * Runs a loop that calls the subclass's write() whenever the shared BluetoothLEUtils queue is
 * non-empty, for as long as isWriteRunning stays set, which the constructor sets itself.
 */
package com.belnezo.spoz.blelibrary;

public abstract class WriteThread extends Thread {
    private static final String TAG = WriteThread.class.getSimpleName();
    private BluetoothLEUtils myBluetooth;

    public WriteThread(BluetoothLEUtils myBluetooth) {
        this.myBluetooth = myBluetooth;
        this.myBluetooth.isWriteRunning = true;
    }

    @Override
    public void run() {
        while (myBluetooth.isWriteRunning) {
            // An empty queue goes straight back to the loop test, with no status check and no
            // pause.
            if (myBluetooth.getCommArraySize() <= 0) {
                continue;
            }

            // stop writing once the link is no longer in the connected state
            if (myBluetooth.mCurrentStatus != 17) {
                break;
            }
            write();
        }
    }

    public abstract void write();
}
