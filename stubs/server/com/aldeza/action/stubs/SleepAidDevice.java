package com.aldeza.action.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the sleep-aid device's Bluetooth LE side (the peripheral) under Robolectric's Bluetooth shadows; the device
 * itself is not rebuilt. Powered on, it advertises every 500 ms under its product's modelName (to every running scan
 * whose filters match) until a phone connects. It accepts the GATT connection and offers service 0xFFF0 with a write
 * characteristic 0xFFF2 (properties exactly WRITE, or those given) and a notify one 0xFFF1 (exactly NOTIFY, with its CCCD); it
 * notifies only after the CCCD is written. It rebuilds each UART frame (AA 02 00 Lo Hi CMD X0 X1 00 body CS, as
 * UartProtocolManger builds them) from the writes by its length field and answers in the same format, one frame per
 * notification:
 * - 0x67 route info (body 01 00 ssidLen pwdLen ssid pwd): [9] = 00 accepted, 01 refused when the frame does not add
 *   up (checksum, lengths). A password it was told is wrong (refusePassword) is accepted here but fails to join;
 * - 0x42 DID query: 17 bytes, [9] = its status (00 nothing yet, 01 joined the Wi-Fi and DID ready, 02 Wi-Fi
 *   configuration failed: wrong password), [10..13] the device id it was given, little-endian, [14..15] 00.
 */
public class SleepAidDevice {

    public static final UUID SERVICE = uuid16(0xFFF0), NOTIFY = uuid16(0xFFF1), WRITE = uuid16(0xFFF2), CCCD = uuid16(0x2902);

    private final String modelName, mac;
    private final long did;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic writeCh;
    private final BluetoothGattCharacteristic notifyCh = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final BluetoothGattDescriptor cccd =
            new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final List<byte[]> frames = new ArrayList<>();
    private boolean advertising;
    private BluetoothGatt link;
    private BluetoothGattCallback phone;
    private String wrongPassword, ssid, password;
    private byte status = 0x00;

    public SleepAidDevice(String modelName, String mac, long did) {
        this(modelName, mac, did, BluetoothGattCharacteristic.PROPERTY_WRITE);
    }

    /** writeProperties: the write characteristic's property bits, e.g. WRITE | READ. */
    public SleepAidDevice(String modelName, String mac, long did, int writeProperties) {
        writeCh = new BluetoothGattCharacteristic(WRITE, writeProperties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        this.modelName = modelName;
        this.mac = mac;
        this.did = did;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(modelName);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        notifyCh.addDescriptor(cccd);
        service.addCharacteristic(writeCh);
        service.addCharacteristic(notifyCh);
    }

    /** Switches on: advertises until a phone connects (and again after it disconnects). */
    public SleepAidDevice powerOn() {
        advertising = true;
        main.post(advertise);
        return this;
    }

    /** The router rejects this password: route info carrying it ends in status 02. */
    public SleepAidDevice refusePassword(String password) {
        wrongPassword = password;
        return this;
    }

    /** Every whole frame received so far, in order. */
    public List<byte[]> frames() {
        return frames;
    }

    /** The Wi-Fi name and password of the last route info accepted, or null. */
    public String ssid() {
        return ssid;
    }

    public String password() {
        return password;
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!advertising) return;
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                // Every result carries the same signal strength of -48 and is posted on a fixed
                // 500 ms timer, unlike a real scan, which reports the strength measured for each
                // received advertisement and varies with distance and interference.
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -48, SystemClock.elapsedRealtimeNanos());
                for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
                    if (scan.scanCallback() == null || !matches(scan.scanFilters(), result)) continue;
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            main.postDelayed(this, 500);
        }
    };

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters.isEmpty()) return true;
        for (ScanFilter f : filters) if (f.matches(result)) return true;
        return false;
    }

    /** Flags, complete local name, 16-bit service UUID 0xFFF0. */
    private byte[] advertisement() {
        byte[] name = modelName.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(new byte[]{3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 4);
        return out.toByteArray();
    }

    /** A phone called connectGatt: serve it and report the link up a moment later, as the stack would. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        link = gatt;
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Link(phone));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCh);
        main.post(() -> shadow.notifyConnection(mac));
    }

    /** Sits between the GATT client and the phone's callback to see the link change and what the phone writes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Link(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            buffer.reset();
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                if (!advertising) powerOn();
            } else {
                advertising = false;
            }
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == writeCh) received(characteristic.getValue());
            phone.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    private void received(byte[] bytes) {
        buffer.write(bytes, 0, bytes.length);
        byte[] b = buffer.toByteArray();
        int start = 0;
        while (b.length - start >= 5) {
            if (b[start] != (byte) 0xAA) {
                start++;
                continue;
            }
            int length = ((b[start + 3] & 0xFF) | (b[start + 4] & 0xFF) << 8) + 1;
            if (b.length - start < length) break;
            byte[] frame = Arrays.copyOfRange(b, start, start + length);
            start += length;
            frames.add(frame);
            answer(frame);
        }
        buffer.reset();
        buffer.write(b, start, b.length - start);
    }

    private void answer(byte[] f) {
        int sum = 0;
        for (int i = 1; i < f.length; i++) sum += f[i];
        boolean intact = f.length >= 10 && (sum & 0xFF) == 0;
        if (f[5] == 0x67) {
            boolean taken = intact && f.length >= 14 && f[9] == 0x01 && 13 + (f[11] & 0xFF) + (f[12] & 0xFF) == f.length - 1;
            if (taken) {
                ssid = new String(f, 13, f[11] & 0xFF, StandardCharsets.UTF_8);
                password = new String(f, 13 + (f[11] & 0xFF), f[12] & 0xFF, StandardCharsets.UTF_8);
                status = password.equals(wrongPassword) ? (byte) 0x02 : (byte) 0x01;
            }
            notifyPhone(frame(0x67, taken ? 0x00 : 0x01));
        } else if (f[5] == 0x42 && intact) {
            notifyPhone(frame(0x42, status, (byte) did, (byte) (did >> 8), (byte) (did >> 16), (byte) (did >> 24), 0, 0));
        }
    }

    /** Sends one frame as one notification, if the phone is connected and has switched notifications on. */
    private void notifyPhone(byte[] frame) {
        main.postDelayed(() -> {
            if (link == null || !shadowOf(link).isConnected()
                    || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
            notifyCh.setValue(frame);
            phone.onCharacteristicChanged(link, notifyCh, frame);
        }, 20);
    }

    /** AA 02 00 Lo Hi CMD X0 X1 00 body CS: L = total - 1, X = (CMD * 257) XOR L, CS = -(sum of bytes 1..n-2). */
    static byte[] frame(int cmd, int... body) {
        byte[] f = new byte[10 + body.length];
        int length = f.length - 1, x = (cmd * 257) ^ length, sum = 0;
        f[0] = (byte) 0xAA;
        f[1] = 0x02;
        f[3] = (byte) length;
        f[4] = (byte) (length >> 8);
        f[5] = (byte) cmd;
        f[6] = (byte) x;
        f[7] = (byte) (x >> 8);
        for (int i = 0; i < body.length; i++) f[9 + i] = (byte) body[i];
        for (int i = 1; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }
}
