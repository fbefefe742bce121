/*
 * Stand-in for the SPOZ sensor glove (a BLE device): it plays the glove's side over Robolectric's
 * Bluetooth shadows, so that the app's own BLE code (BaseProtocol, SPOZProtocol, MyBluetoothLE,
 * BluetoothLEUtils) runs unchanged against it.
 * - Advertising: while the glove has no link and the app has an LE scan running
 *   (BluetoothAdapter.startLeScan callbacks, which ShadowBluetoothAdapter keeps), it hands every
 *   ADVERTISE_MS an advertisement (its name, RSSI -60, a scan record) to those callbacks.
 * - GATT: when the app calls connectGatt on the glove's BluetoothDevice (a
 *   ShadowBluetoothDevice connection interceptor), it offers service 6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E
 *   with write characteristic ...FFF3 and notify characteristic ...FFF2 (descriptor 2902), and
 *   reports the link as connected.
 * - Protocol: frames written to FFF3 are unscrambled (each byte rotated right by 2 bits, then its
 *   nibbles swapped, as the app scrambles the reverse way) and answered on FFF2 with frames
 *   FB len cmd+0x20 data checksum BF, scrambled the way SPOZProtocol unscrambles:
 *   A3 frequency, A7 light mode -> ack 81; AF info -> 4 bytes, firmware 1.5 in the last;
 *   A9 rename -> the new name's bytes (the glove is renamed "SP" + name);
 *   A1 type mode -> C1 type mode (ack); type 00 starts the sensor data, 01 stops it. Sensor data
 *   are C1 frames (00, mode, six signed 16-bit little-endian values: g-sensor x/y/z, gyroscope
 *   x/y/z): with mode 00 (mixed actions) a stream, one every STREAM_MS; with mode 01 (touch) one
 *   frame each time the user touches the glove (touch()). Any other command -> NACK 91.
 * Times are real time (a daemon thread, like the device's own clock); everything reaches the app
 * on the main looper, so the caller has to run the main looper (ShadowLooper.idle/idleFor).
 * Use: GloveStandIn glove = GloveStandIn.install("F0:0D:00:00:00:01", "SPOZ"); ... glove.remove();
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class GloveStandIn {
    public static final UUID SERVICE = UUID.fromString("6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID WRITE = UUID.fromString("6E40FFF3-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID NOTIFY = UUID.fromString("6E40FFF2-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public static final long ADVERTISE_MS = 500;
    public static final long STREAM_MS = 100;
    private static final long TICK_MS = 50;
    private static final int RSSI = -60;

    private final String mac;
    private volatile String name;
    private final BluetoothAdapter adapter;
    private final ShadowBluetoothAdapter shadowAdapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Link> links = Collections.synchronizedList(new ArrayList<Link>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean running = true;
    private volatile int lightMode = 0;
    private volatile int frequency = 0;
    private volatile int advertisements = 0;
    private volatile int sensorFrames = 0;
    private volatile int sample = 0;
    private final Thread clock;

    /**
     * Switches the phone's Bluetooth on and puts a glove with this address and name in range.
     */
    public static GloveStandIn install(String mac, String name) {
        return new GloveStandIn(mac, name);
    }

    private GloveStandIn(String mac, String name) {
        this.mac = mac;
        this.name = name;
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        clock = new Thread(this::tick, "glove-" + mac);
        clock.setDaemon(true);
        clock.start();
    }

    /** Takes the glove out of range: links dropped, no more advertising. */
    public void remove() {
        running = false;
        clock.interrupt();
        shadowOf(device).setGattConnectionInterceptor(null);
        dropLinks();
    }

    /** The glove loses its links (as if switched off), the app sees a disconnection. */
    public void dropLinks() {
        List<Link> copy;
        synchronized (links) {
            copy = new ArrayList<>(links);
            links.clear();
        }
        for (Link link : copy) {
            link.open = false;
            main.post(() -> link.shadow.notifyDisconnection(mac));
        }
    }

    public String getMac() { return mac; }
    public String getName() { return name; }
    public int getLightMode() { return lightMode; }
    public int getFrequency() { return frequency; }
    public int getAdvertisements() { return advertisements; }
    public int getSensorFrames() { return sensorFrames; }
    public boolean isConnected() { return !links.isEmpty(); }
    /** The user touches the glove: in touch mode it sends one sensor frame. */
    public void touch() {
        synchronized (links) {
            for (Link link : links) {
                if (link.touchMode) main.post(() -> link.sendSensorFrame());
            }
        }
    }

    public boolean isStreaming() {
        synchronized (links) {
            for (Link link : links) if (link.streaming) return true;
        }
        return false;
    }
    /** The unscrambled frames the app has written, as hex ("FB02A30...BF"). */
    public List<String> getReceivedFrames() {
        synchronized (received) { return new ArrayList<>(received); }
    }

    // region [ the glove's clock ]

    private void tick() {
        long lastAdvertise = 0;
        long lastStream = 0;
        while (running) {
            long now = System.currentTimeMillis();
            if (now - lastAdvertise >= ADVERTISE_MS) {
                lastAdvertise = now;
                if (links.isEmpty() && !shadowAdapter.getLeScanCallbacks().isEmpty()) {
                    main.post(this::advertise);
                }
            }
            if (now - lastStream >= STREAM_MS) {
                lastStream = now;
                synchronized (links) {
                    for (Link link : links) {
                        if (link.streaming) main.post(() -> link.sendSensorFrame());
                    }
                }
            }
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void advertise() {
        if (!running || !links.isEmpty()) return;
        byte[] record = scanRecord();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            // The RSSI is always -60 here, where a real device's signal strength varies with
            // distance.
            callback.onLeScan(device, RSSI, record);
            advertisements++;
        }
    }

    /**
     * Flags, the complete local name and manufacturer data whose bytes 13..24 of the record are the
     * current sensor sample, scrambled like the notifications (BindPlayerData reads them there).
     */
    private byte[] scanRecord() {
        byte[] record = new byte[31];
        int i = 0;
        record[i++] = 2; record[i++] = 0x01; record[i++] = 0x06;
        byte[] nameBytes = name.getBytes();
        int n = Math.min(nameBytes.length, 4);
        record[i++] = (byte) (n + 1); record[i++] = 0x09;
        System.arraycopy(nameBytes, 0, record, i, n);
        i = 9;
        byte[] sensor = scramble(sensorSample(sample++));
        record[i++] = (byte) (1 + 2 + sensor.length); record[i++] = (byte) 0xFF;
        record[i++] = 0x00; record[i++] = 0x00;
        System.arraycopy(sensor, 0, record, i, sensor.length);
        return record;
    }
    // end region

    // region [ GATT ]

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link link = new Link(gatt, shadow, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.addDiscoverableService(link.service);
        shadow.allowCharacteristicNotification(link.notify);
        links.add(link);
        // connectGatt has not returned yet; the link comes up afterwards, as on a phone
        main.post(() -> {
            if (link.open) shadow.notifyConnection(mac);
        });
    }

    /** One GATT link: its own service objects, and the app's callback behind it. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        volatile boolean open = true;
        volatile boolean streaming = false;
        volatile boolean touchMode = false;
        volatile int sportMode = 0;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadow = shadow;
            this.app = app;
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
        }

        private void close() {
            open = false;
            streaming = false;
            touchMode = false;
            links.remove(this);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) close();
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        /** A write from the app (on its write thread): answered on the main looper. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (WRITE.equals(c.getUuid()) && c.getValue() != null) {
                byte[] frame = unscramble(c.getValue());
                main.post(() -> onFrame(frame));
            }
            app.onCharacteristicWrite(g, c, status);
        }

        private void onFrame(byte[] frame) {
            if (!open || shadow.isClosed()) {
                close();
                return;
            }
            received.add(hex(frame));
            if (frame.length < 5 || (frame[0] & 0xff) != 0xFB || (frame[frame.length - 1] & 0xff) != 0xBF) return;
            int cmd = frame[2] & 0xff;
            byte[] data = new byte[Math.max(0, Math.min((frame[1] & 0xff) - 1, frame.length - 5))];
            System.arraycopy(frame, 3, data, 0, data.length);
            switch (cmd) {
                case 0xA3:
                    if (data.length > 0) frequency = data[0] & 0xff;
                    reply(cmd, new byte[]{(byte) 0x81});
                    break;
                case 0xA7:
                    if (data.length > 0) lightMode = data[0] & 0xff;
                    reply(cmd, new byte[]{(byte) 0x81});
                    break;
                case 0xAF:
                    reply(cmd, new byte[]{0x01, 0x00, 0x00, 0x15});
                    break;
                case 0xA9:
                    name = "SP" + new String(data);
                    shadowOf(device).setName(name);
                    reply(cmd, data);
                    break;
                case 0xA1: {
                    int type = data.length > 0 ? data[0] & 0xff : 0;
                    sportMode = data.length > 1 ? data[1] & 0xff : 0;
                    reply(cmd, new byte[]{(byte) type, (byte) sportMode});
                    streaming = type == 0x00 && sportMode == 0x00;
                    touchMode = type == 0x00 && sportMode == 0x01;
                    break;
                }
                default:
                    reply(cmd, new byte[]{(byte) 0x91});
                    break;
            }
        }

        void sendSensorFrame() {
            if (!open || !(streaming || touchMode) || shadow.isClosed()) return;
            byte[] sensor = sensorSample(sample++);
            byte[] data = new byte[2 + sensor.length];
            data[0] = 0x00;
            data[1] = (byte) sportMode;
            System.arraycopy(sensor, 0, data, 2, sensor.length);
            reply(0xA1, data);
            sensorFrames++;
        }

        /** Frame FB len cmd+0x20 data checksum BF, scrambled, notified on FFF2. */
        private void reply(int cmd, byte[] data) {
            if (!open || shadow.isClosed()) return;
            int replyCmd = (cmd + 0x20) & 0xff;
            byte[] frame = new byte[data.length + 5];
            frame[0] = (byte) 0xFB;
            frame[1] = (byte) (data.length + 1);
            frame[2] = (byte) replyCmd;
            int sum = replyCmd;
            for (int i = 0; i < data.length; i++) {
                frame[3 + i] = data[i];
                sum += data[i] & 0xff;
            }
            frame[3 + data.length] = (byte) (sum & 0xff);
            frame[4 + data.length] = (byte) 0xBF;
            notify.setValue(scramble(frame));
            app.onCharacteristicChanged(gatt, notify);
        }
    }
    // end region

    // region [ data ]

    /** Six signed 16-bit little-endian values: g-sensor x/y/z, gyroscope x/y/z, moving with n. */
    private static byte[] sensorSample(int n) {
        // The values follow sine curves of the sample counter, not any real movement.
        double t = n * 0.3;
        int[] values = {
                (int) (2000 * Math.sin(t)), (int) (1500 * Math.cos(t)), 1000 + (int) (800 * Math.sin(t / 2)),
                (int) (3000 * Math.cos(t)), (int) (2500 * Math.sin(t)), (int) (1200 * Math.sin(t * 2))};
        byte[] out = new byte[12];
        for (int i = 0; i < values.length; i++) {
            out[i * 2] = (byte) (values[i] & 0xff);
            out[i * 2 + 1] = (byte) ((values[i] >> 8) & 0xff);
        }
        return out;
    }

    /** Glove to app: nibbles swapped, then rotated left by 2 bits (SPOZProtocol undoes it). */
    static byte[] scramble(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            int b = in[i] & 0xff;
            int s = ((b & 0x0F) << 4) | (b >> 4);
            out[i] = (byte) (((s << 2) | (s >> 6)) & 0xff);
        }
        return out;
    }

    /** App to glove: rotated right by 2 bits, then nibbles swapped (MyWriteThread did the reverse). */
    static byte[] unscramble(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            int b = in[i] & 0xff;
            int r = ((b >> 2) | (b << 6)) & 0xff;
            out[i] = (byte) (((r & 0x0F) << 4) | (r >> 4));
        }
        return out;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
    // end region
}
