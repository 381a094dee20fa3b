// Stands in for the Bluetooth scale "Grow" (a device that can't be had here): the RxBleDevice of
// the scale (or, without a name, of an address nothing answers at). RxAndroidBle's own mockclient
// is not served by any registry, so this is our own, for RxAndroidBle 1.4.3 (RxJava 1).
package standin.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble.RxBleDevice;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

final class StandInBleDevice implements RxBleDevice {

    private final String macAddress;
    private final String name;
    private final BehaviorSubject<RxBleConnectionState> state =
            BehaviorSubject.create(RxBleConnectionState.DISCONNECTED);

    StandInBleDevice(String macAddress, String name) {
        this.macAddress = macAddress;
        this.name = name;
    }

    @Override
    public Observable<RxBleConnectionState> observeConnectionStateChanges() {
        return state.distinctUntilChanged();
    }

    @Override
    public RxBleConnectionState getConnectionState() {
        return state.getValue();
    }

    /** Connects on the scale's radio; unsubscribing disconnects, as in RxAndroidBle. */
    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        if (name == null) {
            return Observable.never();
        }
        return Observable.<RxBleConnection>create(subscriber -> {
            state.onNext(RxBleConnectionState.CONNECTING);
            subscriber.add(Subscriptions.create(() -> state.onNext(RxBleConnectionState.DISCONNECTED)));
            state.onNext(RxBleConnectionState.CONNECTED);
            subscriber.onNext(new StandInBleConnection());
        }).subscribeOn(ScaleStandIn.scheduler());
    }

    @Override
    public Observable<RxBleConnection> establishConnection(Context context, boolean autoConnect) {
        return establishConnection(autoConnect);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        throw new UnsupportedOperationException("the app never asks for the framework device");
    }

    @Override
    public String toString() {
        return "StandInBleDevice{" + macAddress + ", " + name + "}";
    }
}
