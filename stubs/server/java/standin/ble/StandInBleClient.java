// Stands in for the Bluetooth scale "Grow" (a device that can't be had here): the RxBleClient of a
// phone with that one scale nearby. RxAndroidBle's own mockclient is not served by any registry,
// so this client is our own, for RxAndroidBle 1.4.3 (RxJava 1). See ScaleStandIn.
package standin.ble;

import android.os.ParcelUuid;
import android.util.SparseArray;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.scan.ScanCallbackType;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanRecord;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;

final class StandInBleClient extends RxBleClient {

    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        StandInBleDevice scale = ScaleStandIn.device();
        // any other address names a device that is not in reach: it has no name and never answers
        return scale.getMacAddress().equalsIgnoreCase(macAddress) ? scale : new StandInBleDevice(macAddress, null);
    }

    @Override
    public Set<RxBleDevice> getBondedDevices() {
        return Collections.emptySet();
    }

    /** The scale shows up about 100 ms after the scan starts if a filter lets it through, then keeps quiet. */
    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings settings, ScanFilter... filters) {
        StandInBleDevice scale = ScaleStandIn.device();
        boolean passes = filters.length == 0;
        for (ScanFilter filter : filters) {
            passes |= filter.getDeviceAddress() == null || filter.getDeviceAddress().equalsIgnoreCase(scale.getMacAddress());
        }
        if (!passes) {
            return Observable.never();
        }
        return Observable.timer(100, TimeUnit.MILLISECONDS, ScaleStandIn.scheduler())
                .map(tick -> new ScanResult(scale, -55, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES,
                        new Advertisement(ScaleStandIn.advertisement())))
                .concatWith(Observable.never());
    }

    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        throw new UnsupportedOperationException("the app scans with ScanSettings");
    }

    @Override
    public Observable<State> observeStateChanges() {
        return Observable.just(State.READY).concatWith(Observable.never());
    }

    @Override
    public State getState() {
        return State.READY;
    }

    /** The scale's advertising packet; the app reads only its bytes. */
    private static final class Advertisement implements ScanRecord {
        private final byte[] bytes;

        Advertisement(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public byte[] getBytes() {
            return bytes;
        }

        @Override
        public String getDeviceName() {
            return ScaleStandIn.NAME;
        }

        @Override
        public int getAdvertiseFlags() {
            return bytes[2];
        }

        @Override
        public List<ParcelUuid> getServiceUuids() {
            throw new UnsupportedOperationException();
        }

        @Override
        public SparseArray<byte[]> getManufacturerSpecificData() {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] getManufacturerSpecificData(int manufacturerId) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Map<ParcelUuid, byte[]> getServiceData() {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] getServiceData(ParcelUuid serviceDataUuid) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getTxPowerLevel() {
            throw new UnsupportedOperationException();
        }
    }
}
