// Stands in for the Bluetooth scale "Grow" (a device that can't be had here): an open GATT
// connection to it. RxAndroidBle's own mockclient is not served by any registry, so this is our
// own, for RxAndroidBle 1.4.3 (RxJava 1). Reads, writes and notifications go to ScaleStandIn and
// happen on the scale's radio thread. Members the app never calls throw.
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble.NotificationSetupMode;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleCustomOperation;
import com.polidea.rxandroidble.RxBleDeviceServices;
import com.polidea.rxandroidble.exceptions.BleCharacteristicNotFoundException;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Completable;
import rx.Observable;

/**
 * Answers each call from ScaleStandIn's GATT table and handlers on the scale's scheduler, where
 * RxAndroidBle would go through the phone's BluetoothGatt.
 */
final class StandInBleConnection implements RxBleConnection {

    /** Fails unless the scale has the characteristic. */
    private static void check(UUID uuid) {
        for (BluetoothGattService service : ScaleStandIn.services()) {
            if (service.getCharacteristic(uuid) != null) {
                return;
            }
        }
        throw new BleCharacteristicNotFoundException(uuid);
    }

    @Override
    public Observable<RxBleDeviceServices> discoverServices() {
        return Observable.fromCallable(() -> new RxBleDeviceServices(ScaleStandIn.services()))
                .subscribeOn(ScaleStandIn.scheduler());
    }

    @Override
    public Observable<RxBleDeviceServices> discoverServices(long timeout, TimeUnit timeUnit) {
        // The timeout and its unit are ignored here, while RxAndroidBle fails a discovery that
        // runs past the timeout.
        return discoverServices();
    }

    /** Emits the notifications once they are set up; unsubscribing ends them. */
    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid) {
        return Observable.fromCallable(() -> {
            check(uuid);
            return ScaleStandIn.notifications(uuid);
        }).concatWith(Observable.never()).subscribeOn(ScaleStandIn.scheduler());
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) {
        return setupNotification(characteristic.getUuid());
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid, NotificationSetupMode mode) {
        // The setup mode is ignored here, while RxAndroidBle uses it to decide how the client
        // configuration descriptor is handled.
        return setupNotification(uuid);
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic,
            NotificationSetupMode mode) {
        return setupNotification(characteristic.getUuid());
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid) {
        throw new UnsupportedOperationException("the scale has no indications");
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic) {
        throw new UnsupportedOperationException("the scale has no indications");
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(UUID uuid, NotificationSetupMode mode) {
        throw new UnsupportedOperationException("the scale has no indications");
    }

    @Override
    public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic,
            NotificationSetupMode mode) {
        throw new UnsupportedOperationException("the scale has no indications");
    }

    @Override
    public Observable<BluetoothGattCharacteristic> getCharacteristic(UUID uuid) {
        return discoverServices().flatMap(services -> services.getCharacteristic(uuid));
    }

    @Override
    public Observable<byte[]> readCharacteristic(UUID uuid) {
        return Observable.fromCallable(() -> {
            byte[] value = ScaleStandIn.read(uuid);
            if (value == null) {
                throw new BleCharacteristicNotFoundException(uuid);
            }
            return value;
        }).subscribeOn(ScaleStandIn.scheduler());
    }

    @Override
    public Observable<byte[]> readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return readCharacteristic(characteristic.getUuid());
    }

    @Override
    public Observable<byte[]> writeCharacteristic(UUID uuid, byte[] data) {
        return Observable.fromCallable(() -> {
            check(uuid);
            ScaleStandIn.write(uuid, data);
            return data;
        }).subscribeOn(ScaleStandIn.scheduler());
    }

    @Override
    public Observable<BluetoothGattCharacteristic> writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return writeCharacteristic(characteristic.getUuid(), characteristic.getValue()).map(data -> characteristic);
    }

    @Override
    public Observable<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        return writeCharacteristic(characteristic.getUuid(), data);
    }

    @Override
    public LongWriteOperationBuilder createNewLongWriteBuilder() {
        throw new UnsupportedOperationException("the app writes short commands only");
    }

    @Override
    public Observable<byte[]> readDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        throw new UnsupportedOperationException("the app reads no descriptors");
    }

    @Override
    public Observable<byte[]> readDescriptor(BluetoothGattDescriptor descriptor) {
        throw new UnsupportedOperationException("the app reads no descriptors");
    }

    @Override
    public Observable<byte[]> writeDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid,
            byte[] data) {
        throw new UnsupportedOperationException("the app writes no descriptors");
    }

    @Override
    public Observable<byte[]> writeDescriptor(BluetoothGattDescriptor descriptor, byte[] data) {
        throw new UnsupportedOperationException("the app writes no descriptors");
    }

    @Override
    public Completable requestConnectionPriority(int connectionPriority, long delay, TimeUnit timeUnit) {
        throw new UnsupportedOperationException("the app sets no connection priority");
    }

    @Override
    public Observable<Integer> readRssi() {
        // A fixed -55 dBm, where RxAndroidBle reads the live signal strength of the link.
        return Observable.just(-55).subscribeOn(ScaleStandIn.scheduler());
    }

    @Override
    public Observable<Integer> requestMtu(int mtu) {
        throw new UnsupportedOperationException("the app keeps the default MTU");
    }

    @Override
    public int getMtu() {
        // Always the 23-byte minimum, where RxAndroidBle reports the MTU currently negotiated.
        return GATT_MTU_MINIMUM;
    }

    /** Custom operations (DFU bootloader start, GATT cache refresh) need the framework's BluetoothGatt. */
    @Override
    public <T> Observable<T> queue(RxBleCustomOperation<T> operation) {
        // Every custom operation fails here, whereas RxAndroidBle runs it with the connection's
        // BluetoothGatt.
        return Observable.error(new UnsupportedOperationException("no BluetoothGatt behind the stand-in scale"));
    }
}
