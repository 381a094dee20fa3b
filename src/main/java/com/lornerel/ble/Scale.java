/*
 * Wraps one BLE scale, identified by its MAC address, on top of RxAndroidBle. connect() scans for
 * the device, falling back to the known device, and opens one shared connection. It then reads
 * RSSI and discovers services, and either sets up the text command channel and device-info reads
 * or detects recovery mode. Text commands go through writeCharacteristic to the TX characteristic:
 * one command at a time waits for its reply in the RX queue, and the rest wait in a priority queue
 * until each status notification on RX_TEXT completes the head and releases the next. Every
 * long-lived chain ends when disconnect() fires the per-connection trigger subject, and
 * disconnect() also clears discovered services and characteristics and fails pending commands. The
 * bootloader, factory, ADC, calibration, tare and extra-data calls all build on the connection
 * observable that connect stores in mBleConnection.
 */
package com.lornerel.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.lornerel.HBPreferences;
import com.lornerel.ble.manufacturer.Data;
import com.lornerel.ble.manufacturer.DeviceInfo;
import com.lornerel.error.InvalidTxException;
import com.lornerel.util.StringUtils;
import com.lornerel.weightlib.AdcTuple;
import com.lornerel.weightlib.CalibrationProtocol;
import com.lornerel.weightlib.ExtraData;
import com.lornerel.weightlib.HexHelper;
import com.lornerel.weightlib.InvalidCalibrationException;
import com.lornerel.weightlib.PassiveMeasurement;
import com.lornerel.weightlib.PassiveMeasurementGatherer;
import com.lornerel.weightlib.passive.PassiveMultiProcessor;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscription;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;
import rx.schedulers.Timestamped;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import timber.log.Timber;

/**
 * BLE State = Classic FSM == [Disconnected][Connecting][Connected][Disconnecting] <p>
 *
 *                       DISCONNECTED ----> CONNECTING
 *                        ^                      |
 *                        |                      |
 *                        |                      v
 *                    DISCONNECTING <------- CONNECTED
 */
@SuppressWarnings("unused")
public class Scale {

    /**
     * Classifies a scan result as a scale when either the manufacturer data in its scan record
     * says so or the advertised name marks recovery mode, so a device that is only in recovery
     * mode still passes.
     */
    public static boolean isScale(ScanResult result) {
        // The raw scan record bytes are handed to Data, which does the parsing; the true flag is
        // passed through unchanged.
        final byte[] bytes = result.getScanRecord().getBytes();
        final boolean isScale = new Data(bytes, true).isScale();

        // Recovery mode is checked separately because it is decided by the advertised name alone.
        final boolean isInRecoveryMode = isInRecoveryMode(result);

        Timber.i("Device is scale [%b], is in recovery mode [%b]",
                isScale,
                isInRecoveryMode);

        // For example, an advertiser named "GrowDFU" whose manufacturer data is not recognised
        // still returns true here.
        return isScale || isInRecoveryMode;
    }

    /**
     * Static, name-only check used while scanning, before any connection exists; the instance
     * method of the same name also needs the discovered services.
     */
    public static boolean isInRecoveryMode(@NonNull ScanResult result) {
        final String name = result.getBleDevice().getName();

        Timber.i("Device name is " + name);

        // Calling equals on the constant keeps a null device name from throwing; a null name
        // simply returns false.
        return RECOVERY_MODE_NAME.equals(name);
    }

    /**
     * Groups several RxOperations so that callers can ask whether all of them succeeded.
     */
    public static class CombinedRxOperations {
        private final List<RxOperation> mRxOperations = new LinkedList<>();

        /**
         * Called when every argument is statically typed RxOperation; the arguments are added in
         * the order given.
         */
        public CombinedRxOperations(RxOperation... args) {
            Collections.addAll(mRxOperations, args);
        }

        /**
         * Accepts mixed arguments and keeps only the RxOperation instances; any other object,
         * including null, is skipped without error.
         */
        public CombinedRxOperations(Object... args) {
            for (Object arg : args) {
                if (arg instanceof RxOperation) {
                    mRxOperations.add((RxOperation) arg);
                }
            }
        }

        /**
         * Returns false at the first operation whose status is not OK. An empty group returns
         * true, because the loop never runs.
         */
        public boolean isSuccess() {
            for (RxOperation rxOperation : mRxOperations) {
                if (!rxOperation.isSuccess()) {
                    return false;
                }
            }

            return true;
        }

        public List<RxOperation> getRxOperations() {
            return mRxOperations;
        }
    }

    /**
     * Its constructor takes any arguments and ignores all of them, so no state is kept.
     */
    private static class CombinedDeviceInfo {

        private CombinedDeviceInfo(Object... args) {
        }
    }

    /**
     * Result of one text command: the TX string that was sent, the status line read back (OK or an
     * error code), and any data notifications that arrived before that status.
     */
    public static class RxOperation {
        /**
         * Counts the data notifications merged into mBytes; only toString reads it.
         */
        private volatile int mPacketsCount;

        /**
         * Shared with the TxOperation that queued the command, so whichever path sends the write
         * completes the same subject the caller holds. As an AsyncSubject, it hands this operation
         * to subscribers only once onCompleted is called.
         */
        private final AsyncSubject<RxOperation> mSubject;

        /**
         * Replaced with a new, longer array on each addBytes call, never changed in place, so a
         * reader sees either the old array or the new one.
         */
        private volatile byte[] mBytes;

        /**
         * The command sent via the TX channel
         */
        private final String mTxCommand;

        /**
         * OK or an error code such as E01. Should be OK for a valid response.
         */
        private volatile String mRXCommand;

        /**
         * The response.
         */
        private volatile String mResponse;

        /**
         * mBytes starts as an empty array, so addBytes and getBytes work before any data arrives.
         */
        public RxOperation(String txCommand, AsyncSubject<RxOperation> subject) {
            mSubject = subject;
            mBytes = new byte[0];
            mTxCommand = txCommand;
        }

        /**
         * Builds a new array holding the old bytes followed by the new ones. For example, 3 stored
         * bytes plus a 2-byte notification give a 5-byte array, and the packet count goes from 1
         * to 2.
         */
        public void addBytes(byte[] bytes) {
            final byte[] newBytes = new byte[mBytes.length + bytes.length];

            System.arraycopy(mBytes, 0, newBytes, 0, mBytes.length);
            System.arraycopy(bytes, 0, newBytes, mBytes.length, bytes.length);

            mBytes = newBytes;

            mPacketsCount++;
        }

        public byte[] getBytes() {
            return this.mBytes;
        }

        public String getResponse() {
            return mResponse;
        }

        public String getTxCommand() {
            return mTxCommand;
        }

        public String getRXCommand() {
            return mRXCommand;
        }

        /**
         * The status comparison ignores case, and a null status, meaning no reply yet, counts as
         * failure.
         */
        public boolean isSuccess() {
            return "OK".equalsIgnoreCase(mRXCommand);
        }

        @Override
        public String toString() {
            return "Response: [" + getResponse() + "], rxCommand: [" + getRXCommand() + "], packetsCount: ["
                    + mPacketsCount + "]";
        }

    }

    /**
     * A command waiting for its turn on TX. Priority decides its place in mTXQueue, and the
     * sequence number breaks ties.
     */
    public static class TxOperation {

        private final String mTxCommand;
        private final int mPriority;
        /**
         * Taken from mTXSequence when the command is queued. It grows with each queued command, so
         * equal priorities leave in the order they arrived.
         */
        private final int mSequence;

        /**
         * The same subject that writeCharacteristic returned to the caller; it is moved into the
         * RxOperation when the command is finally written.
         */
        private final AsyncSubject<RxOperation> mSubject;

        public TxOperation(String txCommand, int priority, int sequence, AsyncSubject<RxOperation> subject) {
            mTxCommand = txCommand;
            mPriority = priority;
            mSequence = sequence;
            mSubject = subject;
        }

        /**
         * Source-retained IntDef, so the values are plain ints at runtime. A higher number is
         * dequeued first.
         */
        @IntDef({Priority.LOW, Priority.NORMAL, Priority.HIGH, Priority.IMMEDIATE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Priority {
            int LOW = 0;
            int NORMAL = 1;
            int HIGH = 2;
            int IMMEDIATE = 3;
        }

    }

    /**
     * Used only as a holder of UUID string constants. They are lowercase because the
     * characteristic map is keyed by UUID.toString(), which produces lowercase, so a mixed-case
     * constant would never match.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Characteristic {
        String RX_TEXT = "02230006-5efd-47eb-9c1a-de53f7a2b232";
        String RX_BINARY = "02230005-5efd-47eb-9c1a-de53f7a2b232";
        String TX = "02230004-5efd-47eb-9c1a-de53f7a2b232";
        String ADC = "02230001-5efd-47eb-9c1a-de53f7a2b232";
        String CALIBRATION = "02230002-5efd-47eb-9c1a-de53f7a2b232";
        String FEEDBACK = "02260002-5efd-47eb-9c1a-de53f7a2b232";

        String DFU_CONTROL = "00001531-1212-efde-1523-785feabcd123";

        /**
         * These standard entries use the Bluetooth base UUID form; the custom entries above share
         * a fixed suffix.
         */
        String BATTERY = "00002a19-0000-1000-8000-00805f9b34fb";
        String FIRMWARE = "00002a26-0000-1000-8000-00805f9b34fb";
        String HARDWARE = "00002a27-0000-1000-8000-00805f9b34fb";
        String DEVICE_NAME = "00002a00-0000-1000-8000-00805f9b34fb";
        String MANUFACTURER = "00002a29-0000-1000-8000-00805f9b34fb";
        String SERIAL = "00002a25-0000-1000-8000-00805f9b34fb";
        String MODEL = "00002a24-0000-1000-8000-00805f9b34fb";

        String ADVERTISING_DATA = "02230007-5efd-47eb-9c1a-de53f7a2b232";
    }

    /**
     * Service UUID constants; DFU_SERVICE is looked up in mServices by the recovery-mode check.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Service {
        String GROW_SCALE = "02230000-5efd-47eb-9c1a-de53f7a2b232";
        String DFU_SERVICE = "00001530-1212-efde-1523-785feabcd123";
        String DEVICE = "0000180a-0000-1000-8000-00805f9b34fb";
        String BATTERY = "0000180f-0000-1000-8000-00805f9b34fb";
        String ADVERTISING = "02260001-5efd-47eb-9c1a-de53f7a2b232";
    }


    // -----------------------------------------------------------------------------------------------------------
    //
    // Constants
    //
    // -----------------------------------------------------------------------------------------------------------

    private static final String RECOVERY_MODE_NAME = "GrowDFU";

    private static final long CONNECTION_TIMEOUT = TimeUnit.SECONDS.toMillis(2);

    /**
     * Orders the TX queue with higher priority first by comparing rhs to lhs, then lower sequence
     * first. For example, IMMEDIATE (3) against NORMAL (1) gives compare(1, 3) = -1, so the
     * IMMEDIATE command comes out first; two NORMAL commands with sequences 4 and 7 leave as 4,
     * then 7.
     */
    private static Comparator<TxOperation> sTxOperationComparator = (lhs, rhs) -> {
        final int priorityComparison = Integer.compare(rhs.mPriority, lhs.mPriority);

        if (priorityComparison != 0) {
            return priorityComparison;
        } else {
            return Integer.compare(lhs.mSequence, rhs.mSequence);
        }
    };


    // -----------------------------------------------------------------------------------------------------------
    //
    // Instance Variables
    //
    // -----------------------------------------------------------------------------------------------------------

    private final AtomicInteger mTXSequence = new AtomicInteger(0);

    /**
     * Holds the subscription that keeps the shared connection open; disconnect takes it with
     * getAndSet(null) and unsubscribes.
     */
    private final AtomicReference<Subscription> mConnectionSubscription = new AtomicReference<>();

    /**
     * The shared connection observable built by connect. Every read, write and notification chain
     * flatMaps on it, and it is null before connect and after disconnect, which the callers check.
     */
    private final AtomicReference<Observable<RxBleConnection>> mBleConnection = new AtomicReference<>();

    /**
     * A new subject is made on every connect. Chains capture it through get() when they are built
     * and end when disconnect emits on it.
     */
    private final AtomicReference<PublishSubject<Void>> mDisconnectTriggerSubject = new AtomicReference<>();

    /**
     * Makes disconnect's cleanup run once per connection; connect and each new connection emission
     * reset it to false.
     */
    private final AtomicBoolean mIsDisconnecting = new AtomicBoolean(false);

    /**
     * Recreated on every connect, so we're always creating a new one.
     * <p>
     * <p>
     * All of these start out as being null.
     */
    private volatile BehaviorSubject<Data> mDataChangesSubject;

    /**
     * Created by connect and returned to its caller. It emits this Scale and completes after
     * discovery, or carries the first error from the connection chain or the info reads.
     */
    private volatile Subject<Scale, Scale> mServiceDiscoveryCompleteSubject;

    /**
     * Each entry is the milliseconds from the CONNECTING state to the end of service discovery,
     * added once per connection by watchConnectionTimes.
     */
    private final List<Integer> connectionTimes = new CopyOnWriteArrayList<>();
    private final AtomicLong mConnectStartTime = new AtomicLong();

    /**
     * Tells whether the last connect found the device by scanning or fell back to the client's
     * known device; null until the first connect.
     */
    private volatile String mScanMessage = null;

    /**
     * Set in the constructor [an instance of RxAndroidBle].
     * <p>
     * Replaced by the scanned device on connect.
     */
    private volatile RxBleDevice mBleDevice;

    /**
     * Advertised name, replaced by the name read from the device.
     */
    private volatile String mName;

    @NonNull
    private final String mMacAddress;

    /**
     * Needs to clear on disconnect: all services.
     */
    @NonNull
    private final Map<String, BluetoothGattService> mServices;

    private final DeviceInfo mDeviceInfo;

    /**
     * Needs to clear on disconnect.
     */
    @NonNull
    private final Map<String, BluetoothGattCharacteristic> mCharacteristics;

    /**
     * Needs to clear on disconnect: All
     */
    private volatile List<Subscription> mNotificationsList;

    /**
     * The opposite of a TX Queue. On a disconnect this must be cleared out
     */
    private final ConcurrentLinkedQueue<RxOperation> mRXQueue;

    /**
     * Initial capacity 10 only sizes the first array; the queue grows as needed, and poll always
     * returns the head by sTxOperationComparator.
     */
    private final PriorityBlockingQueue<TxOperation> mTXQueue;


    // -----------------------------------------------------------------------------------------------------------
    //
    // Constructor
    //
    // -----------------------------------------------------------------------------------------------------------

    /**
     * One instance per physical MAC address.
     */
    public Scale(final RxBleDevice device) {
        // Runs first so that mBleDevice is set before the MAC address is read from it.
        setDevice(device);

        // The MAC is fixed for the life of the object even though connect may replace mBleDevice;
        // equals and hashCode rely on it.
        mMacAddress = mBleDevice.getMacAddress();

        mServices = new ConcurrentHashMap<>();
        mDeviceInfo = new DeviceInfo();

        mCharacteristics = new ConcurrentHashMap<>();

        mNotificationsList = new CopyOnWriteArrayList<>();

        mRXQueue = new ConcurrentLinkedQueue<>();

        // The queue's order comes from the comparator, not from insertion order.
        mTXQueue = new PriorityBlockingQueue<>(10, sTxOperationComparator);
    }


    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    // -----------------------------------------------------------------------------------------------------------
    //
    //
    //
    // -----------------------------------------------------------------------------------------------------------

    private void setDevice(@NonNull final RxBleDevice device) {
        // Also resets mName to the device's advertised name, which discovery later replaces with
        // the GATT device-name value.
        mBleDevice = device;
        mName = mBleDevice.getName();
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    @NonNull
    public String getMacAddress() {
        return this.mMacAddress;
    }


    // -----------------------------------------------------------------------------------------------------------
    //
    //
    //
    // -----------------------------------------------------------------------------------------------------------

    /**
     * Scans for this scale's device, connects to it and emits this scale once service discovery is done.
     * <p>
     * Falls back to the known device if the scan times out.
     */
    public Observable<Scale> connect(@NonNull final RxBleClient client) {
        // Steps on every call: reset the disconnect flag and make fresh subjects, build a
        // scan-then-connect observable shared through ConnectionSharingAdapter, publish it in
        // mBleConnection, then subscribe to it to read RSSI and run discovery. The returned
        // subject reports the result.
        Timber.i("Scale.connect()");

        // Cleared before anything else, so a disconnect() call made after this point runs its
        // cleanup again.
        mIsDisconnecting.set(false);

        // New subjects per connect mean that no chain built for an earlier connection reacts to
        // this one.
        mDataChangesSubject = BehaviorSubject.create();

        // Set before the connection chain is built, because that chain's takeUntil captures the
        // current trigger.
        mDisconnectTriggerSubject.set(PublishSubject.create());

        // Must exist before the scan emits, because watchConnectionTimes, called from the chain,
        // subscribes to it.
        mServiceDiscoveryCompleteSubject = BehaviorSubject.create();

        //noinspection ConstantConditions
        final Observable<RxBleConnection> connectionObservable = client.
            scanBleDevices(
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                new ScanFilter.Builder().setDeviceAddress(mMacAddress).build()).
            map(ScanResult::getBleDevice).
            doOnNext(scanned -> setDevice(scanned)).
            doOnNext(scanned -> Timber.i("Scanned device")).
            doOnNext(scanned -> mScanMessage = "Scanned device").
            timeout(3, TimeUnit.SECONDS).
            doOnError(e -> Timber.w("Unable to scan device")).
            onErrorResumeNext(e ->
                Observable.just(client.getBleDevice(mMacAddress)).
                    doOnNext(d -> mScanMessage = "Unable to scan device")).
            first().
            doOnNext(scanned -> watchConnectionTimes()).
            doOnNext(scanned -> {
                // A device without a name is rejected before establishConnection; the exception
                // reaches the discovery subject as onError.
                if (scanned.getName() == null) {
                    throw new RuntimeException("InvalidBleDeviceInstance");
                }
            }).
            flatMap(scanned -> scanned.establishConnection(false)).
            takeUntil(mDisconnectTriggerSubject.get()).
            compose(new ConnectionSharingAdapter()).
            subscribeOn(Schedulers.io());

        // Published before the subscription below starts, because readRssi and
        // discoverServicesAndCharacteristics read mBleConnection while that chain runs.
        mBleConnection.set(connectionObservable);

        // for the share adapter to work
        final Subscription connectionSubscription = connectionObservable.

            doOnNext(rxBleConnection -> mIsDisconnecting.set(false)).

            observeOn(Schedulers.io()).

            flatMap(ble -> readRssi()).

            doOnNext(rssi -> mDeviceInfo.setRssi(rssi)).

            flatMap(rssi -> discoverServicesAndCharacteristics()).

            subscribe(obj -> {
                        // Runs for each discovery result, but only the first onNext and
                        // onCompleted take effect, because the subject is completed here.
                        Timber.i("Done with discovery");

                        mServiceDiscoveryCompleteSubject.onNext(Scale.this);
                        mServiceDiscoveryCompleteSubject.onCompleted();
                    },
                    t -> mServiceDiscoveryCompleteSubject.onError(t));//this gives us the ability to cancel this discovery by calling disconnect

        //whenever we connect, keep a reference to the subscription so we can unsubscribe
        mConnectionSubscription.set(connectionSubscription);

        return mServiceDiscoveryCompleteSubject;
    }

    public String getScanMessage() {
        return mScanMessage;
    }

    /**
     * Times each connection from the CONNECTING state to the end of discovery. It is called from
     * the scan chain just before establishConnection, so the state observer is already listening
     * when CONNECTING is reported.
     */
    private void watchConnectionTimes() {
        // Keeps only CONNECTING states and turns each into its wall-clock timestamp in
        // milliseconds.
        final Observable<Long> timeConnecting = this.observeConnectionStateChanges().
            doOnNext(connectionState -> Timber.i("Got state [%s] in %s", connectionState.toString(), this)).
            filter(state -> state == RxBleConnection.RxBleConnectionState.CONNECTING).
            timestamp().
            map(Timestamped::getTimestampMillis);

        // zip pairs the discovery-done time with the CONNECTING time and subtracts them. For
        // example, CONNECTING at 1000 ms and discovery done at 2450 ms store 1450.
        final Subscription subscription = Observable.zip(
            mServiceDiscoveryCompleteSubject.
                doOnNext(obj -> Timber.i("Got service discovery done")).

                timestamp().
                map(Timestamped::getTimestampMillis), timeConnecting, (final Long discoveredAt, final Long connectingAt) -> discoveredAt - connectingAt).

            takeUntil(mDisconnectTriggerSubject.get()).

            observeOn(Schedulers.io()).

            map(Long::intValue).

            subscribe((Integer timeMilis) -> {
                Timber.i("got connection times");

                connectionTimes.add(timeMilis);
            }, (error) -> Timber.w("Error getting connection times [%s]:[%s]", error.getClass().getName(), error.getMessage()));

        // Stored with the notification subscriptions so disconnect unsubscribes it.
        mNotificationsList.add(subscription);
    }

    /**
     * Runs its cleanup only for the caller that flips mIsDisconnecting from false to true; any
     * other caller only waits. Both return an observable that emits once DISCONNECTED is reported.
     */
    public Observable<RxBleConnection.RxBleConnectionState> disconnect() {

        // getAndSet makes the check and the set one atomic step, so two concurrent callers cannot
        // both run the cleanup.
        if (!mIsDisconnecting.getAndSet(true)) {
            Timber.i("Disconnecting: " + "Scale.disconnect()");

            // Firing the trigger first ends every chain built with takeUntil on it before the
            // subscriptions are dropped one by one.
            final Subject<Void, Void> disconnectSubject = mDisconnectTriggerSubject.get();
            if (disconnectSubject != null) {
                disconnectSubject.onNext(null);
                disconnectSubject.onCompleted();
            }

            // Covers the RX channel, the info reads and the connection-time watcher.
            for (Subscription subscription : mNotificationsList) {
                subscription.unsubscribe();
            }
            mNotificationsList.clear();

            // Unsubscribing the main subscription releases the shared connection held by
            // ConnectionSharingAdapter.
            final Subscription subscription = mConnectionSubscription.getAndSet(null);
            if (subscription != null) {
                subscription.unsubscribe();
            }

            // The maps are cleared so that writes made after disconnect find no TX characteristic
            // and fail with "NULL Connection" instead of using stale handles.
            if (mCharacteristics != null) {
                mCharacteristics.clear();
            }

            if (mServices != null) {
                mServices.clear();
            }

            // Any command still waiting for a reply, or still queued, gets an error instead of
            // never completing.
            failPendingOperations(new RuntimeException("Disconnected"));

            // Nulled last, after the cleanup above has used the trigger and queues.
            mBleConnection.set(null);

            // The observable is built from the current mBleDevice and does not depend on cleanup
            // having run.
            return watchForDisconnect();
        } else {
            // A disconnect already ran or is running, so this call only observes the state.
            Timber.i("I lost the disconnect race");
            return watchForDisconnect();
        }
    }

    /**
     * Emits once the device reports DISCONNECTED.
     */
    public Observable<RxBleConnection.RxBleConnectionState> watchForDisconnect() {
        // Filters the device's state stream down to DISCONNECTED and completes after the first
        // one.
        return observeConnectionStateChanges()
            .
                doOnNext(state -> Timber.i("Scale state: %s", state.toString())).
                filter(state -> state == RxBleConnection.RxBleConnectionState.DISCONNECTED)
            .
                take(1);
    }

    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() {
        return mBleDevice.observeConnectionStateChanges();
    }

    /**
     * Fails with an error, rather than completing empty, when no connection has been published
     * yet.
     */
    private Observable<Integer> readRssi() {
        final Observable<RxBleConnection> bleConnection = mBleConnection.get();

        if (bleConnection == null) {
            Timber.e("Cannot read rssi");
            return Observable.error(new Exception("Connection is null"));
        } else {
            Timber.d("Read rssi");
            // Reads RSSI over the shared connection; takeUntil ends it on disconnect.
            return bleConnection.flatMap(RxBleConnection::readRssi).takeUntil(mDisconnectTriggerSubject.get());
        }
    }


    public Integer getRssi() {
        return mDeviceInfo.getRssi();
    }


    /**
     * Queues a GattCacheRefreshOperation on the shared connection. The no-connection branch emits
     * a single null instead of nothing, so isInRecoveryMode's toBlocking().first() gets a value
     * rather than throwing.
     */
    public Observable<Void> clearGattCache() {
        final Observable<RxBleConnection> rxBleConnectionObservable = mBleConnection.get();

        if (rxBleConnectionObservable != null) {
            return rxBleConnectionObservable.flatMap(rxBleConnection -> {
                final GattCacheRefreshOperation gattCacheRefreshOperation =
                    new GattCacheRefreshOperation(false);

                return rxBleConnection.queue(gattCacheRefreshOperation);
            });
        } else {
            // A single null item, not an empty completion.
            return Observable.just(null);
        }
    }

    /**
     * Queues a StartBootloaderCustomRadioOperation on the shared connection; without a connection
     * it emits one null and sends nothing.
     */
    public Observable<Void> startBootloaderCustom() {

        final Observable<RxBleConnection> rxBleConnectionObservable = mBleConnection.get();
        if (rxBleConnectionObservable != null) {
            Timber.i("Starting bootloader (custom)");

            return rxBleConnectionObservable.flatMap(rxBleConnection -> rxBleConnection.queue(new StartBootloaderCustomRadioOperation()));
        } else {
            return Observable.just(null);
        }
    }

    public RxBleConnection.RxBleConnectionState getBleConnectionState() {
        return mBleDevice.getConnectionState();
    }

    /**
     * Null before the first connect; each connect replaces it with a new BehaviorSubject.
     */
    public Observable<Data> observeManufacturerDataChanges() {
        return mDataChangesSubject;
    }


    // -----------------------------------------------------------------------------------------------------------
    //
    //
    //
    // -----------------------------------------------------------------------------------------------------------

    public Observable<RxOperation> writeCharacteristic(@NonNull final String txCommand) {
        return writeCharacteristic(txCommand, TxOperation.Priority.NORMAL);
    }

    /**
     * Sends at once when no command is waiting for a reply, and otherwise queues by priority. The
     * returned AsyncSubject emits the RxOperation with its status and any response once the status
     * line arrives, or errors when the write fails, the connection is missing or the connection
     * drops.
     */
    public Observable<RxOperation> writeCharacteristic(@NonNull final String txCommand, final int priority) {

        final AsyncSubject<RxOperation> subject = AsyncSubject.create();


        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();
        // TX is looked up only after discovery has filled the map; before discovery, or after
        // disconnect, it is null and the call fails.
        final BluetoothGattCharacteristic txCharacteristic = mCharacteristics.get(Characteristic.TX);

        if (bleConnectionObservable != null && txCharacteristic != null) {
            // The same monitor guards pollNextTxOperation, so the check-then-add on mRXQueue
            // cannot interleave with a poll. mRXQueue therefore holds at most one operation.
            synchronized (this) {
                // Empty means no command is waiting for a reply, so this one can go out now.
                if (mRXQueue.isEmpty()) {
                    final RxOperation rxOperation = new RxOperation(txCommand, subject);
                    mRXQueue.add(rxOperation);

                    bleConnectionObservable.
                        flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(txCharacteristic, txCommand.getBytes())).
                        takeUntil(mDisconnectTriggerSubject.get()).
                        observeOn(Schedulers.io()).
                        subscribe(bytes -> Timber.d("TX -> %s", txCommand),
                            t -> {
                                // remove returns false when the RX handler or
                                // failPendingOperations has already taken the operation. In that
                                // case the queue is not advanced a second time.
                                final boolean removed = mRXQueue.remove(rxOperation);
                                subject.onError(t);
                                Timber.e(t, "Error writing %s", txCommand);
                                // Only the operation that actually left the queue starts the next
                                // write; otherwise queued commands would wait for a reply that
                                // never comes.
                                if (removed) {
                                    pollNextTxOperation();
                                }
                            });
                } else {
                    // The subject goes into the TxOperation, so the caller gets a result once
                    // pollNextTxOperation sends this command and its reply arrives.
                    mTXQueue.add(new TxOperation(txCommand, priority, mTXSequence.getAndIncrement(), subject));
                }
            }
        } else {
            Timber.w("Trying to write in a NULL connection...");
            // The error is set before the subject is returned, so subscribers see it as soon as
            // they subscribe.
            subject.onError(new RuntimeException("NULL Connection"));
        }

        return subject;
    }

    /**
     * Starts the next queued command once nothing is waiting for a reply. It is called after each
     * status reply and after a failed write, and synchronized on the same monitor as
     * writeCharacteristic.
     */
    private synchronized void pollNextTxOperation() {
        // Both checks are needed: a reply still pending means it is not yet time to send, and an
        // empty TX queue means there is nothing to send.
        if (mRXQueue.isEmpty() && !mTXQueue.isEmpty()) {
            final TxOperation txOperation = mTXQueue.poll();

            final String txCommand = txOperation.mTxCommand;
            final AsyncSubject<RxOperation> subject = txOperation.mSubject;

            Timber.d("Polled TX -> %s", txCommand);

            final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();
            final BluetoothGattCharacteristic txCharacteristic = mCharacteristics.get(Characteristic.TX);

            // If the connection went away while the command was queued, its caller gets an error,
            // and no further command is polled from this path.
            if (bleConnectionObservable != null && txCharacteristic != null) {
                final RxOperation rxOperation = new RxOperation(txCommand, subject);
                mRXQueue.add(rxOperation);
                bleConnectionObservable.
                    flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(txCharacteristic, txCommand.getBytes())).
                    takeUntil(mDisconnectTriggerSubject.get()).
                    observeOn(Schedulers.io()).
                    subscribe(bytes -> Timber.d("TX -> %s", txCommand),
                        t -> {
                            final boolean removed = mRXQueue.remove(rxOperation);
                            subject.onError(t);
                            Timber.e(t, "Error writing %s", txCommand);
                            if (removed) {
                                pollNextTxOperation();
                            }
                        });

            } else {
                Timber.w("Trying to write in a NULL connection...");
                subject.onError(new RuntimeException("NULL Connection"));
            }
        } else {
            Timber.d("TX Queue is empty");
        }
    }

    /**
     * Drains both queues and errors each subject with the same throwable. Exceptions thrown by a
     * subscriber are logged so that draining continues to the end.
     */
    private void failPendingOperations(Throwable t) {
        RxOperation rxOperation;
        while ((rxOperation = mRXQueue.poll()) != null) {
            try {
                rxOperation.mSubject.onError(t);
            } catch (Exception e) {
                Timber.e(e, "Could not error pending RX operation");
            }
        }

        TxOperation txOperation;
        while ((txOperation = mTXQueue.poll()) != null) {
            try {
                txOperation.mSubject.onError(t);
            } catch (Exception e) {
                Timber.e(e, "Could not error queued TX operation");
            }
        }
    }


    // -----------------------------------------------------------------------------------------------------------
    //
    //
    //
    // -----------------------------------------------------------------------------------------------------------

    private Observable<Boolean> discoverServicesAndCharacteristics() {
        // Emits the recovery-mode flag once discovery is done. The steps are: map services and
        // characteristics by UUID string, read the device name, store it, decide recovery mode,
        // and outside recovery mode start the RX channel and info reads.
        Timber.i("discoverServicesAndCharacteristics");


        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();

        if (bleConnectionObservable == null) {
            Timber.e("Cannot do service discovery on a null connection");
            return Observable.error(new NullPointerException("No RxBleConnection"));
        } else {
            return bleConnectionObservable

                .flatMap(RxBleConnection::discoverServices)

                .takeUntil(mDisconnectTriggerSubject.get())

                .observeOn(Schedulers.io())

                .doOnNext(services -> {
                    // Both maps are cleared before refilling, so entries from an earlier discovery
                    // do not survive into this one.
                    mServices.clear();
                    mCharacteristics.clear();


                    Timber.i("Looping through services and characteristics");

                    for (BluetoothGattService service : services.getBluetoothGattServices()) {
                        final String serviceUuid = service.getUuid().toString();

                        Timber.d("Service found %s", service.getUuid());

                        // Keys are UUID.toString() values, which are lowercase, matching the
                        // Service and Characteristic constants.
                        mServices.put(serviceUuid, service);

                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            final String characteristicUuid = characteristic.getUuid().toString();

                            Timber.d("Characteristic found %s", characteristic.getUuid());

                            // If two services expose the same characteristic UUID, the one put
                            // last replaces the earlier entry.
                            mCharacteristics.put(characteristicUuid, characteristic);
                        }
                    }

                    Timber.i("Got [%d] services and [%d] characteristics", mServices.size(), mCharacteristics.size());
                })

                .flatMap(services -> readName())

                .doOnNext((name) -> setName(name))

                .doOnNext((name) -> mDeviceInfo.setDeviceName(name))

                .map((name) -> isInRecoveryMode())

                .doOnNext(isInRecovery -> {
                    // Must come after setDeviceName above, because isInRecoveryMode reads the name
                    // from mDeviceInfo. Outside recovery mode it sets up the command channel and
                    // starts the one-shot reads of battery, firmware and hardware.
                    if (!isInRecovery) {
                        subscribeToRxChannel();

                        //all other characteristics just a single one time getter req

                        loadBatteryLevel();

                        loadFirmware();

                        loadHardware();
                    }
                });
        }

    }

    /**
     * Listens on the RX text channel and hands each response to the pending RX operation.
     */
    private void subscribeToRxChannel() {
        // Relies on discovery having filled mCharacteristics; without RX_TEXT it only logs and no
        // replies are ever routed.
        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();
        final BluetoothGattCharacteristic rxCharacteristic = mCharacteristics.get(Characteristic.RX_TEXT);

        if (bleConnectionObservable != null && rxCharacteristic != null) {

            // The inner flatMap turns the notification-setup observable into the stream of raw
            // notification values.
            final Subscription subscription =
                bleConnectionObservable.
                    flatMap(rxBleConnection -> rxBleConnection.setupNotification(rxCharacteristic)).
                    flatMap(observe -> observe).
                    takeUntil(mDisconnectTriggerSubject.get()).
                    observeOn(Schedulers.io()).
                    subscribe(characteristicValues -> {
                        // Each notification is decoded as UTF-8 and matched as a whole: the listed
                        // status strings end a command, and any other value is data for it.
                        final String response = StringUtils.newStringUtf8(characteristicValues);

                        // For example, after TX "GBK", a data notification goes to the default
                        // branch and becomes the response, and a following "OK" completes the
                        // operation.
                        switch (response) {
                            case "E01":
                            case "E02":
                            case "E03":
                            case "E04":
                            case "E05":
                            case "E06":
                            case "OK":
                            case "Unknown": {
                                // Removes the waiting operation, since a status line is its final
                                // reply.
                                final RxOperation rxOperation = mRXQueue.poll();

                                rxOperation.mRXCommand = response;

                                Timber.d("RX_BINARY %s <- TX %s", response, rxOperation.mTxCommand);

                                try {
                                    rxOperation.mSubject.onNext(rxOperation);
                                    rxOperation.mSubject.onCompleted();
                                } catch (Exception e) {
                                    //boo, this means we could not complete our subject
                                    Timber.e(InvalidTxException.newInstance(), "Error processing TX/RX_BINARY - could not complete subject");
                                }

                                // Called after the subject completes, so the next command's write
                                // starts only after this one's subscribers have run.
                                pollNextTxOperation();

                                break;
                            }
                            default: {
                                // peek, not poll: data notifications leave the operation waiting
                                // until its status line arrives.
                                final RxOperation rxOperation = mRXQueue.peek();

                                Timber.d("RESPONSE %s <- TX %s", StringUtils.toStringOrHex(characteristicValues), rxOperation.mTxCommand);

                                // Only the latest data notification is kept as the string
                                // response, while addBytes keeps all of them in order.
                                rxOperation.mResponse = response;

                                rxOperation.addBytes(characteristicValues);

                                break;
                            }
                        }

                    }, t -> {
                        Timber.e("Error reading RX_BINARY characteristic", t);

                        // The operation currently waiting gets the error first;
                        // failPendingOperations then errors all queued commands as well.
                        final RxOperation rxOperation = mRXQueue.poll();
                        if (rxOperation != null) {
                            try {
                                rxOperation.mSubject.onError(t);
                            } catch (Exception e) {
                                //boo, this means we could not error our subject
                                Timber.e(InvalidTxException.newInstance(), "Error processing TX/RX_BINARY - could not error subject");
                            }
                        }

                        // After the notification stream fails, no further replies can arrive, so
                        // pending and queued commands are failed.
                        failPendingOperations(t);
                    });

            mNotificationsList.add(subscription);
        } else {
            Timber.w("Cannot subscribe to Rx channel");
        }

    }

    /**
     * Takes the first byte of the battery characteristic as the level; for example, a single byte
     * 85 becomes 85. An empty or null decoded value leaves the level unchanged.
     */
    private void loadBatteryLevel() {
        Timber.d("Read Battery characteristic");

        final BluetoothGattCharacteristic batteryCharacteristic = mCharacteristics.get(Characteristic.BATTERY);

        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();

        if (bleConnectionObservable != null && batteryCharacteristic != null) {
            final Subscription subscription =
                bleConnectionObservable.
                    flatMap(rxBleConnection -> rxBleConnection.readCharacteristic(batteryCharacteristic)).
                    takeUntil(mDisconnectTriggerSubject.get()).
                    observeOn(Schedulers.io()).
                    subscribe(batteryBytes -> {

                        // The value is decoded to a string and then turned back into bytes, so it
                        // is the first byte after that round trip that is stored.
                        final String battery = StringUtils.newStringUtf8(batteryBytes);
                        if (battery != null && battery.length() > 0) {
                            final byte batteryLevel = battery.getBytes()[0];
                            mDeviceInfo.setBattery(Byte.valueOf(batteryLevel).intValue());
                        }

                    }, t -> {
                        Timber.e(t, "Error reading firmware characteristic");

                        // A failed read is reported on the discovery subject, as in loadFirmware
                        // and loadHardware.
                        mServiceDiscoveryCompleteSubject.onError(t);
                    });

            mNotificationsList.add(subscription);
        } else {
            Timber.w("Cannot subscribe to battery");
        }

    }

    /**
     * Reads the firmware characteristic once and stores it as a UTF-8 string in mDeviceInfo, which
     * feeds getCurrentFirmwareVersion.
     */
    private void loadFirmware() {
        Timber.d("Read Firmware characteristic");

        final BluetoothGattCharacteristic firmwareCharacteristic = mCharacteristics.get(Characteristic.FIRMWARE);
        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();

        if (bleConnectionObservable != null && firmwareCharacteristic != null) {
            final Subscription subscription =
                bleConnectionObservable.
                    flatMap(rxBleConnection -> rxBleConnection.readCharacteristic(firmwareCharacteristic)).
                    doOnNext(obj -> Timber.d("Actually Read Firmware characteristic")).
                    takeUntil(mDisconnectTriggerSubject.get()).
                    observeOn(Schedulers.io()).
                    subscribe(firmwareBytes -> {

                        mDeviceInfo.setFirmware(StringUtils.newStringUtf8(firmwareBytes));
                    }, t -> {
                        Timber.e(t, "Error reading firmware characteristic");

                        mServiceDiscoveryCompleteSubject.onError(t);
                    });

            mNotificationsList.add(subscription);
        } else {
            Timber.w("Cannot subscribe to firmware");
        }
    }

    /**
     * Reads the hardware characteristic once and stores it as a UTF-8 string in mDeviceInfo, which
     * feeds getCurrentHardwareVersion.
     */
    private void loadHardware() {
        Timber.d("Read Hardware characteristic");

        final BluetoothGattCharacteristic hardwareCharacteristic = mCharacteristics.get(Characteristic.HARDWARE);
        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();

        if (bleConnectionObservable != null && hardwareCharacteristic != null) {
            final Subscription subscription =
                bleConnectionObservable.
                    flatMap(rxBleConnection -> rxBleConnection.readCharacteristic(hardwareCharacteristic)).
                    takeUntil(mDisconnectTriggerSubject.get()).
                    observeOn(Schedulers.io()).
                    subscribe(hardwareBytes -> {
                        mDeviceInfo.setHardware(StringUtils.newStringUtf8(hardwareBytes));

                    }, t -> {
                        Timber.e(t, "Error reading hardware characteristic");

                        mServiceDiscoveryCompleteSubject.onError(t);
                    });

            mNotificationsList.add(subscription);
        } else {
            Timber.w("Cannot subscribe to hardware");
        }
    }

    /**
     * Reads the GATT device-name characteristic as UTF-8. It errors when the characteristic is
     * missing, and the error ends discovery through connect's error path.
     */
    private Observable<String> readName() {
        final BluetoothGattCharacteristic nameCharacteristic = mCharacteristics.get(Characteristic.DEVICE_NAME);
        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();

        if (bleConnectionObservable != null && nameCharacteristic != null) {
            Timber.d("Read device name");

            return bleConnectionObservable.
                flatMap(rxBleConnection -> rxBleConnection.readCharacteristic(nameCharacteristic)).
                takeUntil(mDisconnectTriggerSubject.get()).
                observeOn(Schedulers.io()).
                map(StringUtils::newStringUtf8).
                doOnError(t -> Timber.e(t, "Error reading device name"));

        } else {
            Timber.e("Cannot read device name");
            return Observable.error(new Exception("Either connection or name characteristic are null"));
        }

    }

    /**
     * Asks the current RxBleDevice directly; the value may differ from the end of discovery, since
     * connection can finish before services are known.
     */
    public boolean isConnected() {
        return mBleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    // -----------------------------------------------------------------------------------------------------------
    //
    //
    //
    // -----------------------------------------------------------------------------------------------------------

    public boolean isInRecoveryMode() {
        // Decides recovery mode from the name read during discovery together with the discovered
        // services. It throws when the name and the service count disagree, and clears the GATT
        // cache first.
        Timber.i("Checking for recovery mode");

        final String deviceName = mDeviceInfo.getDeviceName();
        Timber.i("Device Name: [%s]", deviceName);

        // Compares against the name stored in mDeviceInfo, so discovery must call setDeviceName
        // before this check.
        final boolean hasName = RECOVERY_MODE_NAME.equals(deviceName);
        // This service count does not enter the result, but it does drive the two consistency
        // checks below.
        final boolean noServices = mServices.size() <= 3;
        final boolean dfuService = mServices.containsKey(Service.DFU_SERVICE);

        // For example, name "GrowDFU" with the DFU service and 2 services returns true, while any
        // other name returns false.
        final boolean isInRecoveryMode = hasName && dfuService;

        Timber.i("Has recovery name [%b]; has 3 or fewer services [%b] (ignored); has DFU service [%b] -> recoveryMode=[%b]",
            hasName,
            noServices,
            dfuService,
            isInRecoveryMode);

        // Name "GrowDFU" with 5 services throws here; any other name with 3 or fewer services
        // throws in the next branch. Each case blocks until the cache refresh emits before
        // throwing.
        if (hasName && !noServices) {
            clearGattCache().toBlocking().first();
            throw new RuntimeException("Found more than 3 services in recovery mode. Abort!");
        } else if (!hasName && noServices) {
            clearGattCache().toBlocking().first();
            throw new RuntimeException("Found normal name but 3 or less services. Abort!");
        }

        return isInRecoveryMode;
    }

    /**
     * Reads the bootloader key with GBK and writes the derived unlock key back with SBK.
     */
    public Observable<Void> unlockBootloader() {
        // The steps are: GBK returns a hex key, createUnlockKey derives the reply, and SBK plus
        // that reply is written. The result emits a single null only if both commands return OK,
        // and errors with the status code otherwise.
        Timber.i("Unlocking bootloader");

        // Each write goes through the normal TX queue, so SBK is sent only after GBK's OK has
        // arrived.
        return writeCharacteristic("GBK").
            takeUntil(mDisconnectTriggerSubject.get()).
            flatMap(keyRx -> {
                if (keyRx.isSuccess()) {
                    return Observable.just(keyRx.getResponse());
                } else {
                    return Observable.error(new Exception("Bad response: " + keyRx.getRXCommand()));
                }
            }).
            map(this::createUnlockKey)
            .
                flatMap(pretty -> {
                    // The 8-character key is appended straight after SBK with no separator.
                    return writeCharacteristic("SBK" + pretty);
                }).
            flatMap(keyRx -> {
                if (keyRx.isSuccess()) {
                    return Observable.just(null);
                } else {
                    return Observable.error(new Exception("Bad response: " + keyRx.getRXCommand()));
                }
            });
    }


    /**
     * Parses the hex string, adds a fixed offset, keeps the low 32 bits and formats them as 8
     * uppercase hex digits. For example, "FFFFFFFF" plus the offset 0x42616279 gives 0x142616278,
     * which is cut to 0x42616278 and returned as "42616278".
     */
    private String createUnlockKey(String historical) {
        final int keyOffset = 0x42616279;

        // The input is parsed as a 64-bit value, so keys up to 16 hex digits parse without
        // overflow.
        final Long OTP = Long.parseLong(historical, 16);

        final Long pretty = OTP + keyOffset;

        // intValue() already keeps only the low 32 bits, and toHexString prints them as unsigned
        // hex without a sign.
        String hexString = Integer.toHexString(pretty.intValue() & 0xffffffff); //lower 32 bits of pretty as hex

        // Leading zeros are added back: for example, 0x1A becomes "0000001A".
        while (hexString.length() < 8) {//pack it with leading zeros to form a 8-char HEX string

            hexString = "0" + hexString;
        }

        return hexString.toUpperCase();
    }


    /**
     * Reads the ADVERTISING_DATA characteristic and reports true when its first byte equals the
     * byte for 'g'. Without a connection it errors rather than completing empty.
     */
    public Observable<Boolean> isInFactoryMode() {

        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();

        if (bleConnectionObservable == null) {
            Timber.w("Cannot get factory mode");

            return Observable.error(new IllegalStateException("Cannot get factory mode"));

        } else {
            return bleConnectionObservable.
                flatMap(rxBleConnection -> rxBleConnection.readCharacteristic(UUID.fromString(Characteristic.ADVERTISING_DATA))).
                doOnNext(advertisingBytes -> Timber.d("read advertising service")).
                takeUntil(mDisconnectTriggerSubject.get()).
                map(advertisingBytes -> "g".getBytes()[0] == advertisingBytes[0]);
        }

    }

    /**
     * Comes from DeviceInfo, which loadFirmware fills; takeUntil ends it on disconnect.
     */
    public Observable<String> getCurrentFirmwareVersion() {
        return mDeviceInfo.getFirmwareObservable().takeUntil(mDisconnectTriggerSubject.get());
    }

    public Observable<String> getCurrentHardwareVersion() {
        return mDeviceInfo.getHardwareObservable().takeUntil(mDisconnectTriggerSubject.get());
    }

    /**
     * Sends SF00 through the TX queue and emits the last data response; the status is not checked,
     * so an error code still emits, possibly with a null response.
     */
    public Observable<String> unsetFactoryBit() {
        return writeCharacteristic("SF00").
            takeUntil(mDisconnectTriggerSubject.get()).
            map(RxOperation::getResponse);
    }


    // -----------------------------------------------------------------------------------------------------------
    //
    // Public device info
    //
    // -----------------------------------------------------------------------------------------------------------

    public String getDeviceName() {
        return mDeviceInfo.getDeviceName();
    }

    /**
     * Fed by loadBatteryLevel through DeviceInfo; takeUntil ends it on disconnect.
     */
    public Observable<Integer> getBatteryLevel() {
        return mDeviceInfo.getBattery().takeUntil(mDisconnectTriggerSubject.get());
    }

    // -----------------------------------------------------------------------------------------------------------
    //
    // Public events
    //
    // -----------------------------------------------------------------------------------------------------------

    /**
     * Streams ADC tuples from the ADC characteristic over the main connection of the scale.
     */
    public Observable<AdcTuple> observeAdcSignals() {
        // Completes empty without an error when not connected, unlike readRssi and
        // isInFactoryMode.
        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();

        if (bleConnectionObservable == null) {
            Timber.w("Cannot observe adc signals");
            return Observable.empty();
        } else {
            // Each ADC notification becomes one AdcTuple. If 2 seconds pass without a tuple,
            // timeout ends the stream with a TimeoutException.
            return bleConnectionObservable.
                subscribeOn(Schedulers.io()).
                flatMap(connection -> connection.setupNotification(UUID.fromString(Characteristic.ADC))).
                takeUntil(mDisconnectTriggerSubject.get()).
                flatMap(observe -> observe).
                map(AdcTuple::new).

                // timeout after some time past the last tuple we got
                timeout(2, TimeUnit.SECONDS).
                doOnSubscribe(() -> Timber.i("Starting ADC signal flow")).
                doOnUnsubscribe(() -> Timber.i("ADC signal flow stopping")).
                doOnNext(obj -> Timber.d("Got tuple [%s]", obj.toString()));
        }
    }


    // -----------------------------------------------------------------------------------------------------------
    //
    // Public NA
    //
    // -----------------------------------------------------------------------------------------------------------

    public Observable<double[][]> readCalibrations() {
        // Completes empty without an error when not connected.
        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();

        if (bleConnectionObservable == null) {
            Timber.w("Cannot read calibrations");
            return Observable.empty();
        } else {
            // Reads the calibration characteristic once and deserializes it into a two-dimensional
            // array.
            return bleConnectionObservable.
                subscribeOn(Schedulers.io()).
                flatMap(connection -> connection.readCharacteristic(UUID.fromString(Characteristic.CALIBRATION))).
                map(calibrationBytes -> {
                    try {
                        return CalibrationProtocol.deserializeFromBytes(calibrationBytes);
                    } catch (InvalidCalibrationException e) {
                        // The checked exception is wrapped so that it reaches subscribers as
                        // onError instead of being thrown from map.
                        throw Exceptions.propagate(e);
                    }
                });
        }
    }

    // -----------------------------------------------------------------------------------------------------------
    //
    // Public
    //
    // -----------------------------------------------------------------------------------------------------------

    public Observable<ExtraData> getExtraData() {
        // Fixed fields are filled first; battery, hardware and firmware are added in that order as
        // each DeviceInfo observable emits.
        final ExtraData extraData = new ExtraData();
        extraData.macAddress = mMacAddress;
        extraData.os = "Android";
        extraData.appVersion = "2.2.0";
        extraData.name = mName;
        extraData.osVersion = Build.VERSION.RELEASE;

        // The current baby's id is read once, when this method is called, not when the result is
        // subscribed.
        extraData.babyId = HBPreferences.INSTANCE.getCurrentBaby().getId();

        // Every step returns the same ExtraData instance, so a value emits only after battery,
        // hardware and firmware have each emitted at least once.
        return Observable.just(extraData).
            takeUntil(mDisconnectTriggerSubject.get()).

            flatMap(extra -> {
                return getBatteryLevel().
                    map(batteryLevel -> {
                        extra.batteryPercent = batteryLevel;
                        return extraData;
                    });
            }).

            flatMap(extra -> {
                return getCurrentHardwareVersion().
                    map(hardwareVersion -> {
                        extra.hardwareVersion = hardwareVersion;
                        return extraData;
                    });
            }).

            flatMap(extra -> {
                return getCurrentFirmwareVersion().
                    map(firmwareVersion -> {
                        extra.firmwareVersion = firmwareVersion;
                        return extraData;
                    });
            });
    }

    /**
     * Reads the required number of passive tares and emits the gathered measurement.
     */
    public Observable<PassiveMeasurement> getPassiveTare() {
        // A PassiveMultiProcessor is built with null arguments only to ask it how many tares are
        // required.
        final int numberOfTares = new PassiveMultiProcessor(null, null).getRequiredNumberOfTares();

        Timber.i("Retrieving [%d] passive tares", numberOfTares);

        // One gatherer is shared by every tare, so each reading adds to the same measurement and
        // last() emits the combined one.
        final PassiveMeasurementGatherer gatherer = new PassiveMeasurementGatherer();

        // this will call readSingleTare sequentially
        return Observable.range(1, numberOfTares).concatMap(index -> readSingleTare(index, gatherer)).last();
    }

    /**
     * Sets up the RX_BINARY notification, sends GT0 followed by the tare number once the
     * notification is ready, and feeds each binary notification to the gatherer. It stops when the
     * gatherer reports the tare complete and emits the measurement so far after each notification.
     */
    private Observable<PassiveMeasurement> readSingleTare(
            int tareNumber,
            PassiveMeasurementGatherer gatherer) {

        // Completes empty when not connected, so that tare adds nothing.
        final Observable<RxBleConnection> bleConnectionObservable = mBleConnection.get();

        if (bleConnectionObservable == null) {
            Timber.w("Cannot read single tare");
            return Observable.empty();
        }

        final HexHelper hexHelper = new HexHelper();

        // For tareNumber 2 the command sent is "GT02".
        return bleConnectionObservable.
            subscribeOn(Schedulers.io()).

            doOnSubscribe(() -> Timber.i("Beginning tare [%d]", tareNumber)).

            flatMap(connection -> connection.setupNotification(UUID.fromString(Characteristic.RX_BINARY))).

            doOnNext(notification -> {
                // Sent from doOnNext on the notification setup, so the command goes out only after
                // notifications are enabled and the first reply cannot be missed. The subject
                // returned by the write is not used; replies are read here from RX_BINARY.
                Timber.i("Writing GT0%d", tareNumber);
                this.writeCharacteristic("GT0" + tareNumber);
            }).

            takeUntil(mDisconnectTriggerSubject.get()).
            flatMap(observe -> observe).

            doOnNext(byteArray -> {
                Timber.i("Got some bytes: [%s]", hexHelper.toHexString(byteArray));

                // The gatherer gets each raw notification before the completion check below, so
                // the notification that completes the tare is counted.
                gatherer.gatherPassiveTare(byteArray);
            }).

            takeUntil(noob -> gatherer.isTareComplete()).

            doOnCompleted(() -> Timber.i("Finished tare [%d]", tareNumber)).

            map(bytes -> gatherer.getPassiveMeasurement());
    }




    // -----------------------------------------------------------------------------------------------------------
    //
    // Overrides
    //
    // -----------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(final Object o) {
        // Scales are equal when their MAC addresses are equal, so two instances for one device
        // compare equal.
        if (this == o) {
            return true;
        }

        if (!(o instanceof Scale)) {
            return false;
        }

        final Scale scale = (Scale) o;
        return mMacAddress.equals(scale.mMacAddress);
    }


    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so instances can be used as map keys by MAC.
        return mMacAddress.hashCode();
    }


    @Override
    public String toString() {
        // The identity hash tells apart different instances for the same MAC in logs, even though
        // equals treats them as the same.
        return "Scale{" + "mMacAddress='" + mMacAddress + '\'' + ", identity='" + Integer.toHexString(System.identityHashCode(Scale.this)) + '\'' + '}';
    }

}
