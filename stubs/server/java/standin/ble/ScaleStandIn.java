// Stands in for the Bluetooth scale "Grow" (a device that can't be had here). RxAndroidBle's own
// mockclient (com.polidea.rxandroidble:mockclient) is not served by any registry, so this is a
// small client of our own for RxAndroidBle 1.4.3 (RxJava 1): StandInBleClient, StandInBleDevice,
// StandInBleConnection and this scale, which holds its GATT table and answers as the scale does
// (see shared/inventory/jobs-devices.md, "BLE stand-in"). The host puts the client in place of
// RxBleClient.create (com.lornerel.host.ShadowRxBleClient).
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble.RxBleClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * One Grow scale within reach of the phone. A run sets what lies on it ({@link #setWeight}) and
 * whether it is factory-new ({@link #setFactoryNew}); {@link #commands()} lists what the app wrote
 * to it. Every ~100 ms it notifies an ADC reading of the weight: grams turned into counts by its
 * calibration, on top of the empty platform's counts, with a steady noise of a few grams.
 */
public final class ScaleStandIn {

    public static final String MAC = "C4:7F:51:06:9A:2E";
    public static final String NAME = "Grow";
    public static final String FIRMWARE = "1.2.0";
    public static final String HARDWARE = "1.0";
    public static final int BATTERY = 90;
    /** Counts the empty platform reads (the tare). */
    public static final int EMPTY_COUNTS = 52_000;
    /** Calibration points {counts, grams}, as stored on the scale. */
    public static final int[][] CALIBRATION = {{0, 0}, {584_795, 5_000}, {2_339_181, 20_000}};

    static final UUID GENERIC_ACCESS = uuid16(0x1800);
    static final UUID DEVICE_NAME = uuid16(0x2A00);
    static final UUID DEVICE_INFO = uuid16(0x180A);
    static final UUID FIRMWARE_REV = uuid16(0x2A26);
    static final UUID HARDWARE_REV = uuid16(0x2A27);
    static final UUID BATTERY_SERVICE = uuid16(0x180F);
    static final UUID BATTERY_LEVEL = uuid16(0x2A19);
    static final UUID GROW = grow(0x0000);
    static final UUID ADC = grow(0x0001);
    static final UUID CALIBRATION_DATA = grow(0x0002);
    static final UUID TX = grow(0x0004);
    static final UUID RX_BINARY = grow(0x0005);
    static final UUID RX_TEXT = grow(0x0006);
    static final UUID ADVERTISING_DATA = grow(0x0007);
    static final UUID DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    static final UUID DFU_CONTROL = UUID.fromString("00001531-1212-efde-1523-785feabcd123");

    /** Grams of noise added to successive readings: steady, averaging 0, under 10 g apart. */
    private static final int[] NOISE = {0, 3, -2, 1, -3, 2, -1, 0};
    /** Stored tares (GT01..GT03): seconds ago of each, and readings in each. */
    private static final int[] TARE_AGES = {600, 1800, 3000};
    private static final int TARE_SAMPLES = 20;
    /** The bootloader key the scale gives on GBK. */
    private static final int BOOTLOADER_KEY = 0x5A17C3E9;

    private static volatile double grams;
    private static volatile boolean factoryNew;
    private static volatile String firmware;
    private static final List<String> commands = new CopyOnWriteArrayList<>();
    private static ScheduledExecutorService radio;
    private static Scheduler scheduler;
    private static final Map<UUID, PublishSubject<byte[]>> notifying = new ConcurrentHashMap<>();
    private static StandInBleDevice device;
    private static int sequence;

    static {
        reset();
    }

    private ScaleStandIn() {
    }

    /** Puts a load of so many grams on the scale (0 = empty). */
    public static void setWeight(double grams) {
        ScaleStandIn.grams = grams;
    }

    public static double getWeight() {
        return grams;
    }

    /** A factory-new scale advertises 'g' until the app clears its factory bit (SF00). */
    public static void setFactoryNew(boolean factoryNew) {
        ScaleStandIn.factoryNew = factoryNew;
    }

    public static boolean isFactoryNew() {
        return factoryNew;
    }

    /** The firmware version the scale reports (0x2A26); FIRMWARE unless set. */
    public static void setFirmware(String version) {
        firmware = version;
    }

    /** The commands the app wrote on TX, in order. */
    public static List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** A client as RxBleClient.create gives on a phone with the scale nearby. */
    public static RxBleClient client() {
        return new StandInBleClient();
    }

    /** Back to an empty, registered scale that has been sent nothing; the last run's radio stops. */
    public static synchronized void reset() {
        if (radio != null) {
            radio.shutdownNow();
        }
        grams = 0;
        factoryNew = false;
        firmware = FIRMWARE;
        commands.clear();
        notifying.clear();
        sequence = 0;
        radio = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "grow-scale");
            thread.setDaemon(true);
            return thread;
        });
        scheduler = Schedulers.from(radio);
        device = new StandInBleDevice(MAC, NAME);
        radio.scheduleAtFixedRate(ScaleStandIn::notifyAdc, 100, 100, TimeUnit.MILLISECONDS);
    }

    static synchronized StandInBleDevice device() {
        return device;
    }

    /** The scale's radio: reads, writes and notifications happen on it, a moment after the call. */
    static synchronized Scheduler scheduler() {
        return scheduler;
    }

    /** What the scale advertises: flags, name, battery service data, manufacturer data. */
    static byte[] advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer ad = ByteBuffer.allocate(31);
        ad.put(new byte[] {2, 0x01, 0x06});
        ad.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        ad.put(new byte[] {4, 0x16, 0x0F, 0x18, (byte) BATTERY});
        ad.put(new byte[] {10, (byte) 0xFF, 0x34, 0x04, (byte) (factoryNew ? 'g' : 'G'), 'c', 0x54})
                .putInt((int) (System.currentTimeMillis() / 1000));
        return ad.array();
    }

    /** The GATT table, as service discovery finds it. */
    static List<BluetoothGattService> services() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        return List.of(
                service(GENERIC_ACCESS, DEVICE_NAME, read),
                service(DEVICE_INFO, FIRMWARE_REV, read, HARDWARE_REV, read),
                service(BATTERY_SERVICE, BATTERY_LEVEL, read),
                service(GROW, ADC, notify, CALIBRATION_DATA, read, TX, write, RX_BINARY, notify,
                        RX_TEXT, notify, ADVERTISING_DATA, read),
                service(DFU, DFU_CONTROL, write | notify));
    }

    private static BluetoothGattService service(UUID uuid, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.length; i += 2) {
            service.addCharacteristic(new BluetoothGattCharacteristic((UUID) characteristics[i],
                    (Integer) characteristics[i + 1], BluetoothGattCharacteristic.PERMISSION_READ));
        }
        return service;
    }

    /** The value of a readable characteristic, or null if it has none. */
    static byte[] read(UUID uuid) {
        if (DEVICE_NAME.equals(uuid)) {
            return NAME.getBytes(StandardCharsets.UTF_8);
        } else if (FIRMWARE_REV.equals(uuid)) {
            return firmware.getBytes(StandardCharsets.UTF_8);
        } else if (HARDWARE_REV.equals(uuid)) {
            return HARDWARE.getBytes(StandardCharsets.UTF_8);
        } else if (BATTERY_LEVEL.equals(uuid)) {
            return new byte[] {BATTERY};
        } else if (CALIBRATION_DATA.equals(uuid)) {
            // version 1: weights in kg; per point one weight byte and big-endian counts
            ByteBuffer calibration = ByteBuffer.allocate(16).put((byte) 1);
            for (int[] point : CALIBRATION) {
                calibration.put((byte) (point[1] / 1000)).putInt(point[0]);
            }
            return calibration.array();
        } else if (ADVERTISING_DATA.equals(uuid)) {
            return new byte[] {(byte) (factoryNew ? 'g' : 'G'), 'c'};
        }
        return null;
    }

    /** The notifications of a characteristic. */
    static Observable<byte[]> notifications(UUID uuid) {
        return notifying.computeIfAbsent(uuid, u -> PublishSubject.create());
    }

    /** A write: a command on TX is answered on RX_TEXT (and RX_BINARY for a stored tare). */
    static void write(UUID uuid, byte[] value) {
        if (!TX.equals(uuid)) {
            return;
        }
        String command = new String(value, StandardCharsets.US_ASCII);
        commands.add(command);
        ScheduledExecutorService answering;
        synchronized (ScaleStandIn.class) {
            answering = radio;
        }
        answering.schedule(() -> answer(command), 10, TimeUnit.MILLISECONDS);
    }

    private static void answer(String command) {
        if (command.equals("SF00")) {
            factoryNew = false;
            text("OK");
        } else if (command.equals("GBK")) {
            text(String.format("%08X", BOOTLOADER_KEY));
            text("OK");
        } else if (command.startsWith("SBK")) {
            // unlocked by the key plus the app's offset, low 32 bits, in upper-case hex
            text(command.substring(3).equals(String.format("%08X", BOOTLOADER_KEY + 0x42616279)) ? "OK" : "E03");
        } else if (command.matches("GT0[1-3]")) {
            int age = TARE_AGES[command.charAt(3) - '1'];
            ByteBuffer frame = ByteBuffer.allocate(8 + 4 * TARE_SAMPLES).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(age).putInt(TARE_SAMPLES);
            for (int i = 0; i < TARE_SAMPLES; i++) {
                frame.put(adcTuple(countsFor(NOISE[i % NOISE.length]), i));
            }
            chunked(RX_BINARY, frame.array());
            text("OK");
        } else {
            text("Unknown");
        }
    }

    private static void text(String reply) {
        chunked(RX_TEXT, reply.getBytes(StandardCharsets.US_ASCII));
    }

    /** Sends a value in notifications of at most 20 bytes, as the scale's radio does. */
    private static void chunked(UUID uuid, byte[] value) {
        PublishSubject<byte[]> subject = (PublishSubject<byte[]>) notifications(uuid);
        for (int from = 0; from < value.length; from += 20) {
            subject.onNext(Arrays.copyOfRange(value, from, Math.min(value.length, from + 20)));
        }
    }

    private static void notifyAdc() {
        sequence = (sequence + 1) % 256;
        byte[] tuple = adcTuple(countsFor(grams + NOISE[sequence % NOISE.length]), sequence);
        ((PublishSubject<byte[]>) notifications(ADC)).onNext(tuple);
    }

    /** The counts the scale reads with so many grams on it, by its calibration. */
    static int countsFor(double grams) {
        int[] low = CALIBRATION[0];
        int[] high = CALIBRATION[1];
        if (grams > high[1]) {
            low = CALIBRATION[1];
            high = CALIBRATION[2];
        }
        double counts = low[0] + (grams - low[1]) * (high[0] - low[0]) / (high[1] - low[1]);
        return EMPTY_COUNTS + (int) Math.round(counts);
    }

    /** An ADC notification: a signed little-endian 24-bit reading, then the sequence byte. */
    private static byte[] adcTuple(int counts, int sequence) {
        return new byte[] {(byte) counts, (byte) (counts >> 8), (byte) (counts >> 16), (byte) sequence};
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static UUID grow(int id) {
        return UUID.fromString(String.format("0223%04x-5efd-47eb-9c1a-de53f7a2b232", id));
    }
}
