/*
 * A custom radio operation that finds the DFU service and its control characteristic on the
 * connected GATT and writes a fixed two-byte command to start the bootloader. If the service or
 * characteristic is missing, it only logs a warning. In every case it emits one null item straight
 * away.
 */
package com.lornerel.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble.RxBleRadioOperationCustom;
import com.polidea.rxandroidble.internal.connection.RxBleGattCallback;

import java.util.UUID;

import rx.Observable;
import rx.Scheduler;

import timber.log.Timber;

public class StartBootloaderCustomRadioOperation
    implements RxBleRadioOperationCustom<Void>
{
  @Override public Observable<Void> asObservable(
      BluetoothGatt bluetoothGatt,
      RxBleGattCallback rxBleGattCallback,
      Scheduler scheduler
  ) throws Throwable
  {
    BluetoothGattService dfuControlService = bluetoothGatt.getService(
        UUID.fromString(Scale.Service.DFU_SERVICE));
    if (dfuControlService != null) {
      BluetoothGattCharacteristic dfuControlChar = dfuControlService.getCharacteristic(
          UUID.fromString(Scale.Characteristic.DFU_CONTROL));
      if (dfuControlChar != null) {
        // The command is the fixed pair {1, 4}; setValue only stores it locally until the write
        // below.
        dfuControlChar.setValue(new byte[]{1, 4});
        // Per Android's BluetoothGatt, false means the write could not be started; the result is
        // only logged.
        boolean status = bluetoothGatt.writeCharacteristic(dfuControlChar);
        Timber.i("Wrote bootloader start command: status [%b]", status);
      } else {
        Timber.w("No DFU Control Characteristic");
      }
    } else {
      Timber.w("No DFU Control Service");
    }

    // Emits at once without waiting for the write callback, so completion here does not confirm
    // the device received the command.
    return Observable.just(null);
  }
}
