/*
 * Runs the app's BaseProtocol against a GloveStandIn installed at a fixed MAC address. A scan
 * finds the glove by name, and a second protocol instance then connects to it. That instance sends
 * the sensor and frequency commands, receives touches as pair actions, lights the glove by player
 * order, and disconnects. The listener fields record scan results, connection states and pair
 * actions into lists that runUntil polls while it advances the main looper. tearDown disconnects,
 * removes the glove and clears Global.baseProtocolList, so no connection outlives the test.
 */
package com.belnezo.spoz.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belnezo.spoz.library.MyVariable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.GloveStandIn;

/**
 * The app's BaseProtocol/SPOZProtocol/MyBluetoothLE against the glove stand-in: scan, connect,
 * commands, sensor data through SPOZProtocol.OnDataResponseListener (pairing state), stop, light.
 */
@RunWith(RobolectricTestRunner.class)
public class GloveConnectionTest {
    private static final String MAC = "F0:0D:00:00:00:01";

    /**
     * Copy-on-write lists, because callbacks can add to them from the protocol's own threads while
     * runUntil reads them on the test thread.
     */
    private final List<String> found = new CopyOnWriteArrayList<>();
    private final List<BaseProtocol.ConnectState> states = new CopyOnWriteArrayList<>();
    private final List<String> pairActions = new CopyOnWriteArrayList<>();
    private GloveStandIn glove;
    private BaseProtocol protocol;

    private final BaseProtocol.OnConnectStateListener connectListener = new BaseProtocol.OnConnectStateListener() {
        @Override
        public void onConnectionState(BaseProtocol.ConnectState state, String mac) {
            states.add(state);
        }

        @Override
        public void onScanResult(String mac, String name, int rssi, String scanRecord) {
            // Only scan results carrying the name the glove was installed under are kept.
            if ("SPOZ".equals(name)) found.add(mac);
        }

        @Override
        public void onBtStateChanged(boolean enabled) {
        }
    };

    private final SPOZProtocol.OnDataResponseListener dataListener = new SPOZProtocol.OnDataResponseListener() {
        @Override
        public void onReadActionDetect(int actionNumber, String mac) {
        }

        @Override
        public void onPairAction(int actionNumber, String mac, int matchlight) {
            pairActions.add(mac);
        }
    };

    @After
    public void tearDown() {
        // Runs after every test, including ones that fail partway, so the write thread and the
        // installed glove never outlive the test.
        if (protocol != null) protocol.disconnect();   // ends the app's write thread
        if (glove != null) glove.remove();
        Global.baseProtocolList.clear();
    }

    @Test
    public void findsConnectsCommandsAndReceivesSensorData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        glove = GloveStandIn.install(MAC, "SPOZ");
        // The pairing status is set first, so touches on the glove are reported through
        // onPairAction.
        MyVariable.SpozStatus = MyVariable.STATE_PAIR;

        // scan, as BluetoothActivity.starScan does
        BaseProtocol scanner = new BaseProtocol(context, false, true);
        // The literal string "null" as the MAC address matches how BluetoothActivity sets up its
        // scanner.
        scanner.setMacAddress("null");
        scanner.setOnConnectStateListener(connectListener);
        scanner.startScan(10);
        runUntil(() -> !found.isEmpty());
        assertEquals(MAC, found.get(0));
        scanner.stopScan();

        // connect, as Global.addBaseList + processAddBle do
        protocol = new BaseProtocol(context, false, true);
        protocol.setMacAddress(MAC);
        protocol.setOnConnectStateListener(connectListener);
        protocol.setSPOZOnDataResponseListener(dataListener);
        // The protocol is registered in the global list before connecting, as the app's own path
        // does.
        Global.baseProtocolList.add(protocol);
        protocol.connect(MAC, 1);
        runUntil(() -> states.contains(BaseProtocol.ConnectState.Connected));
        assertTrue(protocol.isConnected());

        // on Connected, as BaseActivity.onConnectionState does; then the user touches the glove
        protocol.CMD_setSensorDataFrequency(Global.getDataFrequency());
        protocol.CMD_readSensorData();
        runUntil(() -> glove.getReceivedFrames().contains("FB03A10001A2BF"));   // A1 start, touch mode
        glove.touch();
        runUntil(() -> !pairActions.isEmpty());
        assertEquals(MAC, pairActions.get(0));
        // a touch that comes while another command waits for its reply counts once
        glove.touch();
        protocol.CMD_setSensorDataFrequency(Global.getDataFrequency());
        runUntil(() -> Collections.frequency(glove.getReceivedFrames(), "FB02A302A5BF") > 1);
        shadowOf(Looper.getMainLooper()).idle();   // its reply
        assertEquals(2, pairActions.size());
        // The glove holds the frequency it was last sent, and sensor frames have flowed by this
        // point.
        assertEquals(2, glove.getFrequency());
        assertTrue(glove.getSensorFrames() > 0);

        // a player order, as BluetoothActivity.setPlayOrder does
        protocol.setPlayerOrder(1);
        protocol.CMD_stopSensorData();
        protocol.setLightByOrder();
        // Once the sensor data is stopped, the glove's light mode follows the player order that
        // was set, 1.
        runUntil(() -> glove.getLightMode() == 1);
        assertEquals(1, glove.getLightMode());
        assertTrue(glove.getReceivedFrames().contains("FB03A10100A2BF"));   // A1 stop

        protocol.disconnect();
        runUntil(() -> states.contains(BaseProtocol.ConnectState.Disconnect));
        // Both ends must report the link as down after the Disconnect state arrives.
        assertFalse(protocol.isConnected());
        assertFalse(glove.isConnected());
    }

    /** Runs the main looper (and its clock) until done, for at most 20 s of real time. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
