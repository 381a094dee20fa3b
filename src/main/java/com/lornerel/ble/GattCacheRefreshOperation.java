/*
 * A custom radio operation that, unless told to skip, looks up a public no-argument method named
 * "refresh" on the GATT object's class by reflection and invokes it on the given scheduler,
 * logging the boolean result. Either way it emits a single null item. Any exception on the
 * reflective path is logged and swallowed, so the operation never fails.
 */
package com.lornerel.ble;

import android.bluetooth.BluetoothGatt;

import com.polidea.rxandroidble.RxBleRadioOperationCustom;
import com.polidea.rxandroidble.internal.connection.RxBleGattCallback;

import java.lang.reflect.Method;

import rx.Observable;
import rx.Scheduler;

import timber.log.Timber;

public class GattCacheRefreshOperation implements RxBleRadioOperationCustom<Void> {

  /**
   * Chosen at construction; when true the GATT object is never touched.
   */
  private boolean skip;

  public GattCacheRefreshOperation(boolean skip) {
    this.skip = skip;
  }

  @Override public Observable<Void> asObservable(BluetoothGatt bluetoothGatt,
      RxBleGattCallback rxBleGattCallback, Scheduler scheduler)
      throws Throwable {

    if (skip) {
      Timber.i("Skipping cache clearing");
      // Emits at once without switching to the scheduler.
      return Observable.just(null);
    }
    return Observable.fromCallable(() -> refreshDeviceCache(bluetoothGatt)).subscribeOn(scheduler);
  }

  private Void refreshDeviceCache(BluetoothGatt gatt) {
    try {
      Method localMethod = gatt.getClass().getMethod("refresh");
      if (localMethod != null){
        // The invoked result is cast to Boolean; a failed lookup, invocation or cast all end in
        // the catch below.
        boolean bool = ((Boolean) localMethod.invoke(gatt)).booleanValue();
        Timber.i("Gatt cache refresh successful: [%b]", bool);
      }
    }
    catch (Exception localException) {
      Timber.e("An exception occured while refreshing device");
    }
    // Returning null gives the Observable<Void> its single null item.
    return null;
  }
}
