/*
 * Manages the app's BLE scales through a process-wide singleton that init creates and getInstance
 * returns. It holds a map of scanned scales keyed by MAC and one slot for the connected scale.
 * connect builds a scale from the saved default MAC, claims the slot, connects under a 20-second
 * timeout, and then starts a one-minute foreground check and a watch for unexpected drops.
 * disconnect runs under a lock so concurrent callers share one in-flight disconnect observable,
 * which clears itself once it emits or fails; connect refuses while that observable is set. The
 * firmware, bootloader and cache helpers all act on whichever scale holds the slot.
 */
package com.lornerel.ble;

import android.content.Context;
import android.text.TextUtils;

import com.lornerel.HBPreferences;
import com.lornerel.productapi.ApiGateway;
import com.lornerel.productapi.FirmwareUpgrade;
import com.lornerel.util.AnalyticsUtils;
import com.lornerel.util.DeviceUtil;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ScaleManager
{
  public static final String CURRENT_FIRMWARE_VERSION = "currentFirmwareVersion";
  public static final String UPGRADE_FIRMWARE_VERSION = "firmwareVersion";
  public static final String FIRMWARE_UPGRADE_MANDATORY = "upgradeMandatory";
  public static final String MAC_ADDRESS = "macAddress";
  public static final String RECOVERY_MODE = "recoveryMode";

  /**
   * Seconds; the whole connect chain must emit within this time or it fails with a timeout and the
   * scale is disconnected.
   */
  public static final int CONNECTION_PROCESS_TIMEOUT = 20;

  /**
   * volatile so an instance set by init on one thread is seen by getInstance on another.
   */
  private static volatile ScaleManager sInstance;
  /**
   * Filled only by startScan; a later find of the same MAC replaces the earlier Scale object.
   */
  private final Map<String, Scale> mScaleMap = new ConcurrentHashMap<>();
  /**
   * Holds at most one scale; set in connect before connecting and cleared inside disconnect.
   */
  private final AtomicReference<Scale> mConnectedScale = new AtomicReference<>();
  /**
   * Guards the check-and-claim sequence in disconnect so two callers cannot both start a
   * disconnect.
   */
  private final Object DISCONNECT_LOCK = new Object();
  /**
   * Non-null while a disconnect is in flight; connect returns an error while it is set, and later
   * disconnect callers get this same observable.
   */
  private final AtomicReference<Observable<RxBleConnectionState>> mDisconnectObservable = new AtomicReference<>();
  /**
   * The pending one-minute foreground check; cleared when it fires or is stopped.
   */
  private final AtomicReference<Subscription> mAppVisibilityCheckingSubscription = new AtomicReference<>();
  /**
   * The subscription watching for unexpected drops; disconnect cancels it so its own disconnect is
   * not reported as unexpected.
   */
  private final AtomicReference<Subscription> mConnectionCheckingSubscription = new AtomicReference<>();
  private final RxBleClient mBleClient;
  /**
   * Application context, used to create the BLE client and to test whether the app is in the
   * foreground.
   */
  private volatile Context mApplicationContext;
  
  // Disconnects the connected scale once the app is no longer in the foreground
  private Runnable mCheckAppVisibilityTask = () -> {
    if (!DeviceUtil.isAppOnForeground(mApplicationContext)) {
      Scale scale = mConnectedScale.get();
      if (scale != null) {
        Timber.i("App NOT on foreground! Disconnecting %s", scale);
        disconnect(scale)
            .subscribe(
                connectionState -> {
                  Timber.w("Scale disconnected due to app not visible");
                }
            )
        ;
      }
      // This will ALWAYS fire - even if we've already disconnected, however,
      // the internal checks will tell us if there's no scale connected and stop.
    } else {
      Timber.i("App STILL on foreground!");
    }
  };

  public Observable<String> unsetDeviceFactoryBit() {
    // When no scale is connected this emits a null item rather than an error, so subscribers must
    // handle null.
    Scale scale = mConnectedScale.get();
    if (scale == null) {
      Timber.w("Scale appears to be disconnected in unset factory bit");
      return Observable.just(null);
    }

    return scale.unsetFactoryBit()
        .doOnNext(s -> Timber.i("Successfully unset factory bit"))
    ;
  }

  /**
   * Reads firmware and hardware versions together, asks the API for the latest firmware for this
   * MAC and pair, then stamps the current firmware onto the answer; emits null when no scale is
   * connected.
   */
  public Observable<FirmwareUpgrade> checkIfFirmwareIsUpToDate()
  {
    Scale scale = mConnectedScale.get();
    if (scale == null) {
      Timber.w("Scale appears to be disconnected in checkIfFirmwareIsUpToDate");
      return Observable.just(null);
    }

    final String macAddress = scale.getMacAddress();

    return Observable.zip(
        scale.getCurrentFirmwareVersion(),
        scale.getCurrentHardwareVersion(),
        (firmwareVersion, hardwareVersion) -> {
          return new String[]{firmwareVersion, hardwareVersion};
        }
    )
        .doOnNext(s -> Timber.i("Found firmware " + s[0] + " and hardware " + s[1]))
        .flatMap(
            s -> {
              final String hardware = s[1];
              final String firmware = s[0];
              return ApiGateway.getInstance()
                  .fetchLatestFirmware(macAddress, hardware, firmware)
                  .map(fwUpgrade -> new Object[] {firmware, fwUpgrade})
                  ;
            }
        )
        .map(objects -> {
          String firmware = (String) objects[0];
          FirmwareUpgrade fwUpgrade = (FirmwareUpgrade) objects[1];
          fwUpgrade.setCurrentFirmwareVersion(firmware);
          return fwUpgrade;
        });
  }

  /**
   * Each call replaces any earlier instance, discarding its client, scanned map and connection
   * slot.
   */
  public static void init(Context applicationContext)
  {
    sInstance = new ScaleManager(applicationContext);
  }

  public static ScaleManager getInstance()
  {
    // Calling this before init fails fast instead of returning null.
    if (sInstance == null) {
      throw new RuntimeException("ScaleManager not initialized");
    }
    return sInstance;
  }

  private ScaleManager(Context applicationContext)
  {
    mApplicationContext = applicationContext;
    mBleClient = RxBleClient.create(mApplicationContext);
  }

  public Observable<Scale> connect()
  {
    // First, make sure everything's disconnected
    Scale currentScale = mConnectedScale.get();
    if (currentScale != null) {
      // This should never happen
      Timber.w("[%s] still connected! Disconnecting", currentScale);
      // Blocks for up to two seconds while the leftover scale is dropped before a new one is
      // claimed.
      disconnectNow(currentScale);
    }

    // A fresh Scale is built from the saved MAC each time; it is not the object stored in the scan
    // map.
    final Scale defaultScale = getDefault();
    Timber.i("ScaleManager.connect() to %s", defaultScale);
    if (defaultScale == null) {
      return Observable.<Scale>error(new IllegalStateException("No default scale"));
    }
    if (mDisconnectObservable.get() != null) {
      Timber.i("mConnectedScale is still disconnecting, please try later");
      // The slot is left unclaimed, and delay holds the error back two seconds so an immediate
      // retry gives the pending disconnect time to finish.
      return Observable.<Scale>error(new Exception("Scale still connected")).delay(2, TimeUnit.SECONDS);
    }
    // The slot is claimed before connecting so disconnect and the error path below can find this
    // scale while it connects.
    mConnectedScale.set(defaultScale);

    // Remember this scale as the default
    setDefault(defaultScale.getMacAddress());

    // Now that we've locked in the scale, connect to it
    return defaultScale.connect(mBleClient)
        .timeout(CONNECTION_PROCESS_TIMEOUT, TimeUnit.SECONDS)
        .doOnNext(
            scale -> {
              // Once connected, start watching app visibility and unexpected disconnects
              Timber.i("Connected to %s, setting as connected scale", defaultScale);
              scheduleFutureAppVisibilityCheck();
              watchForDisconnectEvents();
            }
        )
        .doOnError(
            throwable -> {
              // Something bad happened - stop trying
              // or else we'll be connecting and disconnecting forever
              Timber.w("Connection process failed! [%s]", throwable);

              // Releasing the slot on failure lets the next connect start clean instead of hitting
              // a stale connection.
              disconnectNow(defaultScale);
            })
        // If we had an error, we'll propagate it so actions next in line know what's up
        ;
  }

  /**
   * Waits on the calling thread for the first disconnect state; a timeout or error is turned into
   * DISCONNECTED, so this returns after at most about two seconds and never throws from the
   * disconnect itself.
   */
  public void disconnectNow(Scale scale)
  {
    Timber.i("Blocking disconnect");

    disconnect(scale)
        // If this gets stuck for too long - it'll probably leave the connection hanging
        .timeout(2, TimeUnit.SECONDS)
        .onErrorResumeNext(throwable -> {
          return Observable.just(RxBleConnectionState.DISCONNECTED);
        })
        .toBlocking()
        .first()
    ;
  }

  /**
   * Returns the state stream of the single disconnect for the current scale. A null or stale scale
   * argument, or an empty slot, yields just(null) without touching the connection. For example, if
   * A is connected and a caller passes an older B, nothing happens; a second caller for A while A
   * is disconnecting receives the first caller's observable.
   */
  public Observable<RxBleConnectionState> disconnect(final Scale scale)
  {
    Timber.i("ScaleManager.disconnect() for %s", scale);

    //Obtain the scale lock
    synchronized (DISCONNECT_LOCK) {
      // If we're already disconnecting, return that Observable to all listeners.
      // They'll get informed when the disconnection happens.
      Observable<RxBleConnectionState> connectionState = mDisconnectObservable.get();
      if (connectionState != null) {
        Timber.i("This scale has already been disconnected");
        return connectionState;
      }

      // Reading and clearing the slot inside the lock makes this caller the only one that disconnects target.
      Scale target = mConnectedScale.get();
      if (target == null) {
        Timber.i("mConnectedScale is already null");
        return Observable.just(null);
      } else if (scale != target) {
        // User is trying to disconnect on an old scale reference.
        Timber.i("Trying to disconnect a stale Scale reference, connected scale is %s", target);
        return Observable.just(null);
      }
      // If we got a non-null scale - its ours to disconnect from now
      mConnectedScale.compareAndSet(target, null);
      Timber.d("Disconnecting from %s", target);
      // Both monitors are stopped first so neither can fire a second disconnect for this scale.
      stopAppVisibilityChecking();
      stopWatchingForDisconnectEvents();

      connectionState = target.disconnect();
      // Stored before subscribing: if the stream emits synchronously, the set(null) in the
      // handlers runs after this set and still clears it, whereas the reverse order would leave
      // the slot stuck.
      mDisconnectObservable.set(connectionState);

      // One a disconnection has occurred remove the
      // observable - we're done.
      connectionState.subscribe(
          new Action1<RxBleConnectionState>() {
            @Override
            public void call(RxBleConnectionState rxBleConnectionState) {
              // Any emitted state, not only DISCONNECTED, ends the in-flight period and lets
              // connect proceed.
              mDisconnectObservable.set(null);
            }
          },
          new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
              Timber.e("Error watching disconnect");
              // Errors clear the slot too, so a failed disconnect cannot block later connects
              // forever.
              mDisconnectObservable.set(null);
            }
          }
      );

      return connectionState;
    }
  }

  private void watchForDisconnectEvents()
  {
    // Captures the scale at start; if the slot later holds another scale, disconnect treats this
    // one as stale and does nothing.
    Scale connectedScale = mConnectedScale.get();
    if (connectedScale == null) {
      Timber.w("Scale appears to be disconnected in watchForDisconnectEvents");
      return;
    }

    Subscription subscription = connectedScale.watchForDisconnect()
        .subscribe(
            s -> {
              Timber.e("Unexpected disconnect detected");
              // Tears the connection down fully, clearing the slot and stopping both monitors, so
              // the next connect starts fresh.
              disconnect(connectedScale);
            }
        )
        ;

    mConnectionCheckingSubscription.set(subscription);
  }

  private void stopWatchingForDisconnectEvents()
  {
    // getAndSet makes sure only one caller unsubscribes a given subscription.
    Subscription subscription = mConnectionCheckingSubscription.getAndSet(null);
    if (subscription != null) {
      subscription.unsubscribe();
    }
  }

  public boolean hasDefault()
  {
    // An empty or null saved MAC both count as no default.
    return !TextUtils.isEmpty(HBPreferences.INSTANCE.getDefaultGrowMacAddressKey());
  }

  public void setDefault(String macAddress)
  {
    // Stores the MAC and also reports it to analytics; connect calls this for every scale it
    // claims.
    HBPreferences.Editor.edit().setDefaultGrowMacAddress(macAddress).apply();

    AnalyticsUtils.setKey(
        AnalyticsUtils.KEY.GROW_MAC,
        macAddress
    );
  }

  public void clearDefault()
  {
    AnalyticsUtils.setKey(
        AnalyticsUtils.KEY.GROW_MAC,
        null
    );

    // The preference is cleared before disconnecting; with nothing connected, disconnect returns
    // just(null) at once.
    HBPreferences.Editor.edit().setDefaultGrowMacAddress(null).apply();

    // Disconnect from any devices
    disconnectNow(mConnectedScale.get());
  }

  public String getDefaultMacAddress()
  {
    return HBPreferences.INSTANCE.getDefaultGrowMacAddressKey();
  }

  private Scale getDefault()
  {
    String mac = getDefaultMacAddress();
    Scale defaultScale = null;
    // Returns null when no MAC is saved or the client gives no device; connect turns that into an
    // error.
    if (!TextUtils.isEmpty(mac)) {
      RxBleDevice bleDevice = mBleClient.getBleDevice(mac);
      if (bleDevice != null) {
        defaultScale = new Scale(bleDevice);
        Timber.i("Created new scale, %s", defaultScale);
      }
    }
    return defaultScale;
  }

  public boolean isConnected()
  {
    boolean result = false;
    Scale scale = mConnectedScale.get();

    if (scale == null) {
      Timber.i("mConnectedScale is null in isConnected()");
    }
    // The slot is filled during connecting too, so the scale's own state is checked as well.
    if (scale != null && scale.isConnected()) {
      result = true;
    }

    return result;
  }

  public Scale getConnectedScale() { return mConnectedScale.get(); }

  public String getConnectedScaleMacAddress()
  {
    Scale s = mConnectedScale.get();
    if (s != null) {
      return s.getMacAddress();
    } else {
      return null;
    }
  }

  /**
   * Unlike the null-returning helpers above, this throws when no scale is connected.
   */
  public Boolean isConnectedScaleInRecoveryMode()
  {
    Scale scale = mConnectedScale.get();
    if (scale == null) {
      throw new IllegalStateException("no connected scale");
    }

    return scale.isInRecoveryMode();
  }

  /**
   * These three helpers fail with IllegalStateException when nothing is connected, rather than
   * emitting null.
   */
  public Observable<Void> unlockConnectedScaleBootloader()
  {
    Scale scale = getConnectedScale();

    if (scale != null) {
      return scale.unlockBootloader();
    } else {
      Timber.w("Can't unlock null scale");
      return Observable.error(new IllegalStateException("mConnectedScale is null"));
    }
  }

  public Observable<Void> clearGattCacheForConnectedScale()
  {
    Scale scale = getConnectedScale();

    if (scale != null) {
      return scale.clearGattCache();
    } else {
      Timber.w("Can't clear cache on null scale");
      return Observable.error(new IllegalStateException("mConnectedScale is null"));
    }
  }

  public Observable<Void> startBootloaderCustomOnConnectedScale()
  {
    Scale scale = getConnectedScale();
    if (scale != null) {
      return scale.startBootloaderCustom();
    } else {
      Timber.w("Can't start bootloader custom on null scale");
      return Observable.error(new IllegalStateException("mConnectedScale is null " + "(start bootloader)"));
    }
  }

  /**
   * Starts scanning for scales and registers each one found.
   */
  public Observable<ScanResult> startScan()
  {
    Timber.i("Entering startScan()");
    // Low-latency mode scans most aggressively, trading battery for faster discovery.
    ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

    return mBleClient.scanBleDevices(settings)
        .doOnSubscribe(() -> {
          Timber.i("Starting BLE scan");
        })
        .doOnUnsubscribe(() -> {
          Timber.i("Ending BLE scan");
        })
        // Prevent weaker signals from propagating so we stay close when connecting
        .filter(scanResult -> scanResult.getRssi() >= -99)
        // Prevent scanned scales from propagating more than once
        .distinct(scanResult -> scanResult.getBleDevice().getMacAddress())
        .doOnNext(scanResult -> Timber.d("Found a device with mac [%s], rssi [%d]",
            scanResult.getBleDevice().getMacAddress(), scanResult.getRssi())
        )
        // If the device is not a scale, then don't let it proceed in the pipeline
        .filter(scanResult -> Scale.isScale(scanResult))
        // Now that we've found a device - register it with the ScaleManager - this gives
        // us a single point of 'truth' when referencing a found scale
        .doOnNext(scanResult -> {
          Timber.i("Scanning found a scale");
          Scale scale = new Scale(scanResult.getBleDevice());
          // Registered by MAC so getScale and isScanned can find it later; a repeat find in a new
          // scan replaces the entry.
          mScaleMap.put(scale.getMacAddress(), scale);
          Timber.d("Found %s", scale);
        })
        ;
  }

  public boolean isScanned(String macAddress)
  {
    return mScaleMap.containsKey(macAddress);
  }

  public List<Scale> getScannedDevices()
  {
    // A copy, so callers can hold or change the list while scans keep updating the map.
    return new ArrayList<>(mScaleMap.values());
  }

  public int getScannedDeviceCount()
  {
    return mScaleMap.size();
  }

  public Scale getScale(String macAddress)
  {
    return mScaleMap.get(macAddress);
  }

  public void stopAppVisibilityChecking() {
    Timber.i("Stopping app visibility checking");
    // getAndSet clears the slot so a later schedule starts cleanly.
    Subscription subscription = mAppVisibilityCheckingSubscription.getAndSet(null);
    if (subscription != null) {
      subscription.unsubscribe();
    }
  }
    
  /**
   * Schedules a single check one minute later on the io scheduler; it does not repeat, and connect
   * arranges it after each successful connection.
   */
  public void scheduleFutureAppVisibilityCheck() {
    Timber.i("Scheduling app visibility checking");

    // Delay on the io scheduler, subscribing from the main thread
    Subscription subscription = Observable.just(null)
        .delay(1, TimeUnit.MINUTES, Schedulers.io())
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
          mCheckAppVisibilityTask.run();
          // Cleared after the check runs because the one-shot subscription has finished.
          mAppVisibilityCheckingSubscription.set(null);
        });

    // Replaces whatever subscription was stored before.
    mAppVisibilityCheckingSubscription.set(subscription);
  }

  public void checkAppVisibilityNow() {
    // Runs the check at once on the caller's thread, without touching the scheduled one.
    mCheckAppVisibilityTask.run();
  }
}
