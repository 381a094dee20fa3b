/*
 * Drives one scale session, from the Bluetooth connection to a saved weight or feeding. connect()
 * leads to the firmware and factory-mode checks, and then prepareForRun() reads calibrations and
 * builds the SignalProcessorFacade that every later reading goes through. findTare() and the
 * button handlers feed live ADC signals into that facade and react to the terminal code it
 * reports. The fields mSelectedScale and mSignalProcessorFacade are shared by all steps, so each
 * step checks mSelectedScale first and shows the connection-lost dialog when it is null. Failed
 * connections retry through scanAndReconnect(), which gives up on its third call, and most
 * connection outcomes are reported with sendBleConnectionResults.
 */
package com.lornerel.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.ble.Scale;
import com.lornerel.ble.ScaleManager;
import com.lornerel.ble.dfu.DfuActivity;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Feeding;
import com.lornerel.dao.FeedingStartWeight;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.dao.PreviousWeight;
import com.lornerel.dao.Weight;
import com.lornerel.databinding.ActivityScaleBinding;
import com.lornerel.db.GrowDao;
import com.lornerel.db.GrowEntity;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.feeding.FeedingUpdated;
import com.lornerel.event.data.weight.WeightUpdated;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.productapi.ApiGateway;
import com.lornerel.productapi.BleConnectionResult;
import com.lornerel.sync.HBDataSyncAdapter;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.ui.dialog.ProgressDialogFragment;
import com.lornerel.util.DateUtil;
import com.lornerel.util.DeviceUtil;
import com.lornerel.util.UIUtil;
import com.lornerel.weightlib.IntermediateCode;
import com.lornerel.weightlib.InvalidCalibrationException;
import com.lornerel.weightlib.SignalProcessorFacade;
import com.lornerel.weightlib.TerminalCode;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.Date;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import timber.log.Timber;

/**
 * Hosts RemoteFragment, whose state and weight display the methods here drive. Button handlers
 * take a View and are also called with null from the dialog handlers.
 */
public class ScaleActivity extends HBActivity<ActivityScaleBinding> {

    /**
     * Intent extra key holding a ResumeAt value; onResume uses it to skip steps when a scale is
     * already connected.
     */
    public static final String RESUME_KEY = "resumeKey";
    /**
     * Set only by launchFirmwareUpgrade; when true, onPause leaves the scale connected, so the
     * firmware activity started next still has the link.
     */
    private final AtomicBoolean mMaintainConnection = new AtomicBoolean(false);
    /**
     * Start of the current connection attempt, used for the time field of connection results. A
     * value of 0 means no attempt was started on this instance, which the compareAndSet calls in
     * checkForFactoryNew and prepareForRun rely on.
     */
    private final AtomicLong mConnectionStartTime = new AtomicLong();
    /**
     * Created with the activity on the main thread, so its posts run on the main looper; it moves
     * work out of Rx callbacks that may run on other threads.
     */
    private final Handler handler = new Handler();
    /**
     * Counts scanAndReconnect calls over this activity instance; nothing in this class resets it.
     */
    private AtomicInteger mAutoReconnectCount = new AtomicInteger(0);
    private RxPermissions mRxPermissions;
    private RemoteFragment mRemoteFragment;
    /**
     * Built in prepareForRun and needed by the tare, weight and feeding handlers, which return
     * early while it is null.
     */
    private volatile SignalProcessorFacade mSignalProcessorFacade;
    /**
     * Scale currently in use; it is cleared on pause, on disconnect and on failures, and checked
     * by nearly every step before use.
     */
    private volatile Scale mSelectedScale;
    /**
     * Passive tare stream from findTare, kept so onPause can cancel it.
     */
    private volatile Subscription mPassiveTareSubscription;
    /**
     * Kept so handleAdcStreamError can stop disconnect monitoring before it disconnects on
     * purpose.
     */
    private volatile Subscription mMonitorDisconnectSubscription;
    /**
     * Per-second timer that updates the connecting dialog text; replaced or cleared only through
     * startConnectingTimer and stopConnectingTimer.
     */
    private Subscription mLockingProgressSubscription;
    private GrowDao mGrowDao = new GrowDao();
    /**
     * Emitting on this ends the current free-run ADC stream through takeUntil; null while no free
     * run is active.
     */
    private PublishSubject<Void> mFreeRunStopTrigger;
    /**
     * Connecting dialog shown by connect() and updated by the timer; findTare sets it to null once
     * the dialog is dismissed.
     */
    private ProgressDialogFragment mConnectingProgressDialogFragment;
    /**
     * Reset on every onResume; reconnect results measure their time from here, not from the last
     * connection attempt.
     */
    private final AtomicLong mSplashStartTime = new AtomicLong();


    /**
     * Returns an intent for this screen only when ScaleManager has a default scale; otherwise the
     * caller gets the onboarding intent, so callers need not check for a paired scale.
     */
    public static Intent makeIntent(final Context context) {
        if (ScaleManager.getInstance().hasDefault()) {
            return new Intent(context, ScaleActivity.class);
        } else {
            return GrowOnboardingActivity.makeIntent(context);
        }
    }

    /**
     * On recreation the RemoteFragment is looked up by tag and reused, so a second copy is not
     * added to the container; a new one is added only when none is found.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRxPermissions = new RxPermissions(this);

        if (savedInstanceState != null) {
            mRemoteFragment = (RemoteFragment) getFragmentManager().findFragmentByTag(RemoteFragment.TAG);
            if (mRemoteFragment != null) {
                return;
            }
        }

        mRemoteFragment = new RemoteFragment();

        getFragmentManager().beginTransaction().add(R.id.fragment_container, mRemoteFragment, RemoteFragment.TAG).commit();
    }

    /**
     * Runs the whole setup gate on every resume: Bluetooth permissions, adapter state and, below
     * Android 12, location. Each check can leave before any connection starts, and only when all
     * pass does it connect or resume at a step.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Track start time of auto-reconnect attempts
        mSplashStartTime.set(System.currentTimeMillis());
        Timber.i("onResume");

        //Check for permissions every time we return back to the activity to handle the situation where user enabled permission via settings
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // On Android 12 and later, the request is made when the scan or the connect permission is
        // missing. The method then returns. Setup continues on the next onResume,
        // which runs again after the system dialog or the settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (!mRxPermissions.isGranted(Manifest.permission.BLUETOOTH_SCAN) || !mRxPermissions.isGranted(Manifest.permission.BLUETOOTH_CONNECT))) {
            // When the system will no longer show the prompt, the rationale flag is false and the
            // user goes straight to this app's settings page; otherwise an explanation dialog
            // comes first, and its button opens the same page.
            mRxPermissions.request(Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT)
                    .subscribe(granted -> {
                        if (!granted) {
                            mRxPermissions.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT)
                                    .subscribe(shouldShowRequestRationale -> {
                                        if (!shouldShowRequestRationale) {
                                            // This will allow to change permission via settings.
                                            startActivity(new Intent(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", getPackageName(), null)));
                                        } else {
                                            HBAlertDialogFragment.build(R.string.permission_needed, R.string.accept_bluetooth_permission)
                                                    .show(getFragmentManager(), HBAlertDialogFragment.TAG)
                                                    .setListener((dialog, which) -> startActivity(new Intent(
                                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                            Uri.fromParts("package", getPackageName(), null))));
                                        }
                                    });
                        }
                    });

            //return so that the app doesn't continue initializing.
            return;
        }

        // A null adapter means the device has no Bluetooth adapter. In either case the system is
        // asked to enable Bluetooth and the method returns, so the next onResume repeats every
        // check.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Timber.i("No Bluetooth; requesting access");
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }

        // Below Android 12 both location checks hand off to LocationPermissionActivity and finish
        // this activity, rather than waiting for the user to come back here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (!DeviceUtil.isLocationOn(this)) {
                startActivity(LocationPermissionActivity.makeIntent(this));
                finish();
                return;
            }
            if (mRxPermissions != null && !DeviceUtil.hasLocationPermission(mRxPermissions)) {
                startActivity(LocationPermissionActivity.makeIntent(this));
                finish();
                return;
            }
        }

        // Ensure we don't have a lingering error or progress dialog
        UIUtil.dismissAnyPrev(getFragmentManager(), HBAlertDialogFragment.TAG);

        // A resume step is honoured only if ScaleManager still reports a connected scale;
        // otherwise, and for any unlisted value, the full connect() path runs.
        ResumeAt resume = (ResumeAt) getIntent().getSerializableExtra(RESUME_KEY);
        if (resume == null) {
            connect();
        } else {
            mSelectedScale = ScaleManager.getInstance().getConnectedScale();
            if (mSelectedScale == null) {
                connect();
            } else {
                switch (resume) {
                    // PREPARE_RUN skips the firmware and factory checks; CHECK_FACTORY skips only
                    // the firmware check.
                    case PREPARE_RUN: {
                        prepareForRun();
                        break;
                    }
                    case CHECK_FACTORY: {
                        checkForFactoryNew();
                        break;
                    }
                    default: {
                        connect();
                    }
                }
            }
        }
    }

    /**
     * The toolbar home arrow acts like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Disconnects unless a firmware upgrade was launched with the connection kept; the passive
     * tare stream and free run are stopped before the disconnect is requested. mSelectedScale is
     * cleared in both cases, so the next onResume looks up or makes the connection again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Timber.i("onPause");

        if (mSelectedScale != null && !mMaintainConnection.get()) {
            Timber.i("Disconnecting");
            if (mPassiveTareSubscription != null) {
                mPassiveTareSubscription.unsubscribe();
            }
            stopFreeRunState();
            // The disconnect is started without waiting for or handling its result.
            ScaleManager.getInstance().disconnect(mSelectedScale).subscribe();
        }

        mSelectedScale = null;
    }

    /**
     * Any disconnect reported while the activity is resumed drops the scale and shows the
     * connection-lost dialog; the subscription ends at pause.
     */
    private void monitorDisconnect() {
        if (mSelectedScale != null) {
            mMonitorDisconnectSubscription = mSelectedScale.watchForDisconnect()
                    .compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(state -> {
                        mSelectedScale = null;
                        showConnectionRecoveryDialog();
                    });
        }
    }

    /**
     * Connects to the default scale and, on success, branches on recovery mode. A scale in
     * recovery goes straight to a mandatory firmware upgrade, and any other scale continues to
     * checkForFirmwareUpgrade. Failures report a connection failure result and fall into
     * scanAndReconnect.
     */
    private void connect() {
        Timber.i("ScaleActivity.connect()");

        // Reset at each attempt, so a retry reports time from its own start.
        mConnectionStartTime.set(System.currentTimeMillis());

        ScaleManager.getInstance()
                .connect()
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> Timber.e("Error connecting to scale: %s %s", e.getClass().getName(), e.getMessage()))
                .doOnNext(s -> Timber.i("BLE connection established!"))
                .doOnSubscribe(() -> {
                    mSelectedScale = ScaleManager.getInstance().getConnectedScale();
                    Timber.i("Connecting to default scale: [%s]", ScaleManager.getInstance().getConnectedScaleMacAddress());
                    mConnectingProgressDialogFragment = ProgressDialogFragment.build(R.string.connecting)
                            .isCancelable(false)
                            .show(getFragmentManager(), ProgressDialogFragment.TAG);
                    startConnectingTimer();
                })
                .map(scanResponse -> ScaleManager.getInstance().isConnectedScaleInRecoveryMode())
                .doOnNext(inRecoveryMode -> Timber.i("In recovery mode: [%b]", inRecoveryMode))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(inRecoveryMode -> {
                    Timber.i("Successfully executed connection");
                    if (inRecoveryMode) {
                        Timber.i("Recovery mode; getting latest version of firmware from the server");
                        ApiGateway.getInstance()
                                .getLatestFirmwareVersion(ScaleManager.getInstance().getConnectedScaleMacAddress())
                                .subscribe(fw -> launchFirmwareUpgrade(true, fw.getCurrentFirmwareVersion(), fw.getUpgradeVersion(), true), err -> {
                                    Timber.e(err, "Could not get latest firmware version");
                                    handler.post(() -> {
                                        ScaleManager.getInstance().disconnectNow(mSelectedScale);
                                        mSelectedScale = null;
                                        stopConnectingTimer();
                                        scanAndReconnect();
                                    });
                                });
                    } else {
                        handler.post(this::checkForFirmwareUpgrade);
                    }
                }, e -> {
                    Timber.e(e, "Unable to finish BLE connection");
                    // The failure time is measured from mConnectionStartTime, set at the top of
                    // this method; a failure 12,000 ms after the call reports time 12000.
                    BleConnectionResult result = BleConnectionResult.builder()
                            .macAddress(ScaleManager.getInstance().getDefaultMacAddress())
                            .type(BleConnectionResult.BleType.connection)
                            .result(BleConnectionResult.BleResult.failure)
                            .message(e.getMessage() != null ? e.getMessage() : e.toString())
                            .time(System.currentTimeMillis() - mConnectionStartTime.get())
                            .build();
                    // The failure is reported before the teardown below.
                    ApiGateway.getInstance().sendBleConnectionResults(result);

                    // Clean up and auto-reconnect
                    ScaleManager.getInstance().disconnectNow(mSelectedScale);
                    mSelectedScale = null;
                    Timber.i("Activating auto-reconnect");
                    stopConnectingTimer();
                    scanAndReconnect();
                });
    }

    /**
     * Ticks start at once and then come every second on an IO thread. They are bound to pause and
     * limited to 20, so values run from 0 to 19 and the text changes as a tick enters each band.
     * For example, tick 3 shows connecting_1, tick 7 falls in 6..8 and shows connecting_2, and
     * tick 17 shows connecting_5. Updates are observed on the main thread because they change the
     * dialog.
     */
    public void startConnectingTimer() {
        // Stopping first means a second connect() replaces the old timer instead of running two
        // timers on the same dialog.
        stopConnectingTimer();  // Cancel any previous locking timer
        // Calculate elapsed time
        mLockingProgressSubscription = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .take(20)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(n -> {
                    int t = n.intValue();
                    if (t >= 0 && t <= 5) {
                        mConnectingProgressDialogFragment.setMessage(R.string.connecting_1);
                    } else if (t > 5 && t <= 8) {
                        mConnectingProgressDialogFragment.setMessage(R.string.connecting_2);
                    } else if (t > 8 && t <= 11) {
                        mConnectingProgressDialogFragment.setMessage(R.string.connecting_3);
                    } else if (t > 11 && t <= 15) {
                        mConnectingProgressDialogFragment.setMessage(R.string.connecting_4);
                    } else if (t > 15 && t <= 18) {
                        mConnectingProgressDialogFragment.setMessage(R.string.connecting_5);
                    } else if (t > 18 && t <= 22) {
                        mConnectingProgressDialogFragment.setMessage(R.string.connecting_2);
                    } else if (t > 22 && t <= 26) {
                        mConnectingProgressDialogFragment.setMessage(R.string.connecting_3);
                    } else if (t > 26 && t <= 30) {
                        mConnectingProgressDialogFragment.setMessage(R.string.connecting_4);
                    }
                }, e -> Timber.e("Error starting timer: " + e.getMessage()));
    }


    /**
     * Clearing the field makes repeated calls do nothing.
     */
    public void stopConnectingTimer() {
        if (mLockingProgressSubscription != null) {
            mLockingProgressSubscription.unsubscribe();
            mLockingProgressSubscription = null;
        }
    }

    /**
     * With no scale, the connection-lost dialog is shown instead. Otherwise mMaintainConnection is
     * set before startActivity, so the onPause that follows leaves the link open for DfuActivity.
     * The reconnect is logged as a success and this activity finishes. The extras carry the MAC
     * address, both versions and the two flags.
     */
    private void launchFirmwareUpgrade(final boolean upgradeMandatory, final String currentFirmwareVersion, final String firmwareVersion, final boolean recoveryMode) {
        Timber.i("launchFirmwareUpgrade");
        if (mSelectedScale == null) {
            Timber.i("mSelectedScale is null");
            showConnectionRecoveryDialog();
        } else {
            mMaintainConnection.set(true);
            Intent intent = new Intent(this, DfuActivity.class);
            intent.putExtra("macAddress", ScaleManager.getInstance().getConnectedScaleMacAddress());
            intent.putExtra("upgradeMandatory", upgradeMandatory);
            intent.putExtra("firmwareVersion", firmwareVersion);
            intent.putExtra("recoveryMode", recoveryMode);
            intent.putExtra("currentFirmwareVersion", currentFirmwareVersion);
            startActivity(intent);

            logReconnectSuccess();
            finish();
        }
    }


    /**
     * A mandatory upgrade wins over an optional one. Only firmware that is up to date, or a failed
     * check, goes on to checkForFactoryNew, so a check error never blocks measuring.
     */
    private void checkForFirmwareUpgrade() {
        Timber.i("checkForFirmwareUpgrade");
        ScaleManager.getInstance()
                .checkIfFirmwareIsUpToDate()
                .subscribe(firmwareCheck -> {
                    if (firmwareCheck.isMandatoryUpgradeIndicated()) {
                        Timber.i("Mandatory upgrade found");
                        launchFirmwareUpgrade(true, firmwareCheck.getCurrentFirmwareVersion(), firmwareCheck.getUpgradeVersion(), false);
                    } else if (!firmwareCheck.isVersionCurrent()) {
                        Timber.i("Optional upgrade found");
                        launchFirmwareUpgrade(false, firmwareCheck.getCurrentFirmwareVersion(), firmwareCheck.getUpgradeVersion(), false);
                    } else {
                        handler.post(this::checkForFactoryNew);
                    }
                }, error -> {
                    Timber.e(error, "Could not check firmware upgrade");
                    handler.post(this::checkForFactoryNew);
                });
    }

    /**
     * A factory-new scale is registered with the server and has its factory bit cleared before the
     * run is prepared. The OK/not string only marks which branch ran; both success and error go on
     * to prepareForRun.
     */
    private void checkForFactoryNew() {
        Timber.i("checkForFactoryNew");
        if (mSelectedScale == null) {
            Timber.i("mSelectedScale is null");
            showConnectionRecoveryDialog();
        } else {
            // Sets the start time only if it is still 0, as when onResume resumed here from
            // CHECK_FACTORY without calling connect(); a start time from connect() is kept.
            mConnectionStartTime.compareAndSet(0, System.currentTimeMillis());
            // Checking factory bit
            mSelectedScale.isInFactoryMode()
                    .doOnNext(inFactoryMode -> Timber.i("In factory mode: [%b]", inFactoryMode))
                    .flatMap(inFactoryMode -> {
                        if (inFactoryMode) {
                            ApiGateway.getInstance().registerProduct(ScaleManager.getInstance().getConnectedScaleMacAddress());
                            return ScaleManager.getInstance().unsetDeviceFactoryBit().map(ignored -> "OK");
                        }
                        return Observable.just("not");
                    })
                    .doOnNext(msg -> Timber.i("factory flat map [%s]", msg))
                    .map(msg -> msg.equals("OK"))
                    .subscribe(res -> {
                        // Whether the bit was cleared does not change the next step.
                        handler.post(this::prepareForRun);
                    }, e -> {
                        Timber.e(e, "Error checking for factory mode");
                        handler.post(this::prepareForRun);
                    });
        }
    }

    /**
     * Reads extra data and calibrations together. It then records the grow, reports a successful
     * connection, starts disconnect monitoring and builds the SignalProcessorFacade in the
     * preferred unit before looking for a tare. The scale is copied into a local first, so the
     * lambdas keep using it even if mSelectedScale is cleared meanwhile.
     */
    private void prepareForRun() {
        Timber.i("prepareForRun");
        Scale selectedScale = mSelectedScale;
        if (selectedScale == null) {
            Timber.i("mSelectedScale is null");
            showConnectionRecoveryDialog();
        } else {
            //Prepare to send connection results
            mConnectionStartTime.compareAndSet(0, System.currentTimeMillis());
            final BleConnectionResult result = BleConnectionResult.builder()
                    .type(BleConnectionResult.BleType.connection)
                    .macAddress(selectedScale.getMacAddress())
                    .build();
            // zip waits for one item from each source and emits them as a pair, so the array order
            // is fixed: index 0 holds the extra data and index 1 the calibration matrix.
            Observable.zip(selectedScale.getExtraData(), selectedScale.readCalibrations(),
                    (extra, calibrationData) -> new Object[]{extra, calibrationData})
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(oResults -> {
                        Timber.i("Run prepared");
                        // Qualified: inside an activity the simple name means ComponentActivity.ExtraData.
                        com.lornerel.weightlib.ExtraData extraData = (com.lornerel.weightlib.ExtraData) oResults[0];

                        // "grow" is added to the stored product set; because it is a Set, repeat
                        // connections do not add a duplicate.
                        Set<String> prods = HBPreferences.INSTANCE.getProducts();
                        prods.add("grow");
                        HBPreferences.Editor.edit().setProducts(new LinkedList<String>(prods)).apply();
                        // Save the basic grow data.
                        mGrowDao.saveOrUpdateGrow(new GrowEntity(selectedScale.getName(),
                                selectedScale.getMacAddress(),
                                extraData.batteryPercent,
                                extraData.firmwareVersion,
                                new Date()));

                        // Send connection results
                        result.setResult(BleConnectionResult.BleResult.success);
                        result.setHardwareVersion(extraData.hardwareVersion);
                        result.setFirmwareVersion(extraData.firmwareVersion);
                        result.setRssi(selectedScale.getRssi());
                        result.setMessage(selectedScale.getScanMessage());
                        // The elapsed milliseconds are narrowed to int for the result.
                        result.setTime((int) (System.currentTimeMillis() - mConnectionStartTime.get()));
                        ApiGateway.getInstance().sendBleConnectionResults(result);

                        logReconnectSuccess();
                        monitorDisconnect();
                        double[][] calibrations = (double[][]) oResults[1];

                        com.lornerel.weightlib.UnitOfMeasure unitOfMeasure;
                        UnitOfMeasure hbPrefUom = HBPreferences.INSTANCE.getPreferredUnit();
                        // Any preferred unit other than metric maps to imperial.
                        switch (hbPrefUom) {
                            case metric:
                                unitOfMeasure =  com.lornerel.weightlib.UnitOfMeasure.metric;
                                break;
                            case imperial:
                                unitOfMeasure = com.lornerel.weightlib.UnitOfMeasure.imperial;
                                break;
                            default:
                                unitOfMeasure = com.lornerel.weightlib.UnitOfMeasure.imperial;
                                break;
                        }

                        // The facade must exist before findTare feeds the passive tare through it,
                        // so it is built before the post.
                        mSignalProcessorFacade = new SignalProcessorFacade(unitOfMeasure, calibrations, extraData);
                        // go find a passive tare
                        handler.post(this::findTare);

                    }, e -> {
                        Timber.e(e, "Could not prepare run");

                        result.setResult(BleConnectionResult.BleResult.failure);
                        result.setMessage(e.getMessage() != null ? e.getMessage() : e.toString());
                        result.setTime((int) (System.currentTimeMillis() - mConnectionStartTime.get()));
                        ApiGateway.getInstance().sendBleConnectionResults(result);

                        //Clean up first
                        ScaleManager.getInstance().disconnect(selectedScale).subscribe(s -> mSelectedScale = null);

                        // Only a calibration failure wrapped as the cause shows the uncalibrated
                        // dialog; any other failure goes to auto-reconnect.
                        if (e.getCause() instanceof InvalidCalibrationException) {
                            Timber.d("Showing uncalibrated scale message!");
                            HBAlertDialogFragment.build(R.string.bv_title, R.string.bv_message)
                                    .neutralBtnTextResId(R.string.contact_support)
                                    .show(getFragmentManager(), HBAlertDialogFragment.TAG)
                                    .setListener((dialog, which) -> {
                                        String version = Build.VERSION.RELEASE;
                                        String appName = getString(R.string.app_name);
                                        String buildVersion = HBApplication.getVersion();
                                        String memberId = HBPreferences.INSTANCE.getCurrentUser().getId().toString();
                                        String body;

                                        // With a stored scale, the body also includes getLast6()
                                        // of the first scale row in the local database.
                                        if (HBPreferences.INSTANCE.hasScale()) {
                                            com.lornerel.dao.Scale scale = HBDataBase.getInstance().getSession().getScaleDao()
                                                    .queryBuilder().limit(1).list().get(0);
                                            body = getString(R.string.email_body_feedback_scale, appName, Build.MODEL, buildVersion,
                                                    version, scale.getLast6(), memberId);
                                        } else {
                                            body = getString(R.string.email_body_feedback, appName, Build.MODEL, buildVersion,
                                                    version, memberId);
                                        }
                                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.support_email)));
                                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.uncalibrated_subject));
                                        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
                                        // startActivity throws when no app handles the mail
                                        // intent; that is logged and the activity still finishes.
                                        try {
                                            startActivity(emailIntent);
                                        } catch (ActivityNotFoundException notFound) {
                                            Timber.e(notFound, "No app available to send support email");
                                        }
                                        finish();

                                    }, dialog -> finish());
                        } else {
                            Timber.i("Initiating auto-reconnect");
                            scanAndReconnect();
                        }
                    });
        }
    }

    /**
     * Subscribes to the scale's passive tare and runs it through the facade. A success terminal
     * code means the passive tare is usable; any other code shows its dialog. In both cases the
     * connecting dialog and timer are removed and the measurement screen is shown. With no usable
     * tare, that screen starts an active tare through doTare.
     */
    private void findTare() {
        Timber.i("findTare()");
        if (mSelectedScale == null) {
            Timber.i("mSelectedScale is null");
            showConnectionRecoveryDialog();
        } else {
            mPassiveTareSubscription = mSelectedScale.getPassiveTare()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(passiveMeasurement -> {
                        Timber.i(passiveMeasurement.toString());

                        boolean foundTare = false;

                        mSignalProcessorFacade.processHistoricalMeasurement(passiveMeasurement);
                        // Sent after processing, so the posted JSON reflects the facade after this
                        // measurement.
                        sendRunDiagnostics();
                        TerminalCode terminalCode = mSignalProcessorFacade.getTerminalCode();
                        Timber.i("Passive tare processed; code is [%s]", terminalCode.toString());
                        Timber.i("Found active tare: [%b]", false);

                        if (terminalCode.isSuccess()) {
                            Timber.i("No active tare, using passive tare");
                            foundTare = true;
                        } else {
                            Timber.i("No tare to use, try again");
                            processTerminalCode(terminalCode);
                        }

                        UIUtil.dismissAnyPrev(getFragmentManager(), ProgressDialogFragment.TAG);
                        // The reference is dropped once the dialog is dismissed; the timer that
                        // updates it is stopped next.
                        mConnectingProgressDialogFragment = null;

                        stopConnectingTimer();

                        // The lambda below needs an effectively final copy of foundTare.
                        boolean finalFoundTare = foundTare;

                        handler.post(() -> {
                            showTakeMeasurementScreen(finalFoundTare);
                        });
                    }, error -> {
                        // A failed passive tare stream falls back to an active tare through
                        // showTakeMeasurementScreen(false).
                        Timber.e(error, "failed on passive tares");
                        handler.post(() -> {
                            showTakeMeasurementScreen(false);
                        });
                    });
        }
    }

    /**
     * Chooses the next screen. Without a tare, an active tare starts at once. With a tare and a
     * recent feeding start weight, free run begins on the finish-feeding screen; otherwise free
     * run begins on the generic measurement screen.
     */
    private void showTakeMeasurementScreen(boolean foundTare) {

        FeedingStartWeight startWeight = HBPreferences.INSTANCE.getFeedingStartWeight();
        // A stored start weight counts only while feedingIsTooOld() is false; an old one is
        // ignored here but not cleared.
        boolean feedingInProgress = startWeight != null && !startWeight.feedingIsTooOld();

        Timber.i("Found start weight [%b]", startWeight != null);
        if (startWeight != null) {
            Timber.i("Too old [%b]", startWeight.feedingIsTooOld());
        }

        if (!foundTare) {
            Timber.i("No tare. Take tare dialog box should be showing.");
            doTare(null);
        } else if (feedingInProgress) {
            Timber.i("Feeding in progress, going to finish feeding screen");
            startFreeRunState();
            mRemoteFragment.setState(RemoteFragment.STATE.DONE_FEEDING);
        } else {
            Timber.i("Go to generic take a measurement fragment");
            startFreeRunState();
            mRemoteFragment.setState(RemoteFragment.STATE.TAKE_MEASUREMENT);
        }
    }

    /**
     * Streams ADC signals through the facade in free-running mode, so the fragment shows a live
     * weight until stopFreeRunState fires the trigger or the activity pauses. Any earlier free run
     * is stopped first, so only one such stream drives the facade. The first non-null terminal
     * code ends the stream: a failure code shows its dialog, and a success code does nothing more.
     */
    public void startFreeRunState() {
        Timber.i("Starting free run");
        stopFreeRunState();

        if (mSelectedScale == null) {
            Timber.i("mSelectedScale is null");
            showConnectionRecoveryDialog();
        } else {

            // Each run gets a new trigger; the old one was completed by stopFreeRunState above.
            mFreeRunStopTrigger = PublishSubject.create();
            mSignalProcessorFacade.beginFreeRunningState();
            // Bound to pause, so pausing also ends the stream and runs the doOnUnsubscribe
            // diagnostics.
            mSelectedScale.observeAdcSignals()
                    .compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(tuple -> {
                        mSignalProcessorFacade.processRealtimeAdc(tuple);
                        mRemoteFragment.setWeight(mSignalProcessorFacade.getDisplayWeight());
                        Timber.i("Weight [%d] g", mSignalProcessorFacade.getRawWeight());
                    })
                    .takeUntil(mFreeRunStopTrigger)
                    .doOnUnsubscribe(() -> {
                        Timber.i("Unsub free run");
                        sendRunDiagnostics();
                    })
                    .map(tuple -> mSignalProcessorFacade.getTerminalCode())
                    .filter(s -> s != null)
                    .take(1)
                    .subscribe(s -> {
                        if (!s.isSuccess()) {
                            processTerminalCode(s);
                        }
                    }, e -> handleAdcStreamError(e, "free run"));
        }
    }

    /**
     * onNext ends the takeUntil stream; completing and nulling the subject makes later calls do
     * nothing until startFreeRunState makes a new one.
     */
    public void stopFreeRunState() {
        if (mFreeRunStopTrigger != null) {
            mFreeRunStopTrigger.onNext(null);
            mFreeRunStopTrigger.onCompleted();
            mFreeRunStopTrigger = null;
            Timber.i("Stopping free run");
        }
    }

    /**
     * Shared error path of the ADC streams. Disconnect monitoring is cancelled before the intended
     * disconnect, so its handler cannot also fire for it; the connection-lost dialog is shown once
     * the disconnect emits.
     */
    private void handleAdcStreamError(Throwable e, String op) {
        Timber.e(e, "Error reading ADCs during %s: %s", op, e.getMessage());
        if (mMonitorDisconnectSubscription != null) {
            mMonitorDisconnectSubscription.unsubscribe();
            mMonitorDisconnectSubscription = null;
        }
        stopFreeRunState();
        //Clean up first, then offer to reconnect
        ScaleManager.getInstance().disconnect(mSelectedScale)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    showConnectionRecoveryDialog();
                    mSelectedScale = null;
                });
    }

    /**
     * Reached from scanAndReconnect after too many attempts. It opens the scale list, finishes
     * this activity and reports a reconnect failure timed from the last onResume.
     */
    private void startScalesActivity() {
        Timber.i("startScalesActivity");
        startActivity(ScalesActivity.makeIntent(this));
        finish();
        final BleConnectionResult result = BleConnectionResult.builder()
                .macAddress(ScaleManager.getInstance().getDefaultMacAddress())
                .type(BleConnectionResult.BleType.reconnect)
                .result(BleConnectionResult.BleResult.failure)
                .message("Too many auto-reconnect attempts")
                .time(System.currentTimeMillis() - mSplashStartTime.get())
                .build();
        ApiGateway.getInstance().sendBleConnectionResults(result);

    }

    /**
     * Reports a reconnect success timed from mSplashStartTime; a resume at t and a success at t +
     * 4,500 ms reports 4500.
     */
    private void logReconnectSuccess() {
        final BleConnectionResult result = BleConnectionResult.builder()
                .macAddress(ScaleManager.getInstance().getDefaultMacAddress())
                .type(BleConnectionResult.BleType.reconnect)
                .result(BleConnectionResult.BleResult.success)
                .time(System.currentTimeMillis() - mSplashStartTime.get())
                .build();
        ApiGateway.getInstance().sendBleConnectionResults(result);
    }

    //BUTTON HANDLERS

    public void doTare(final View view) {

        // Starts an active tare. Free run is stopped first because this stream feeds the same
        // facade, and the handler returns silently until prepareForRun has built the facade. The
        // first non-null terminal code decides the outcome: success returns to the measurement
        // screen with a tare, and failure shows that code's dialog.
        Timber.i("Tare button pressed");

        stopFreeRunState();

        if (mSelectedScale == null) {
            Timber.i("mSelectedScale is null");
            showConnectionRecoveryDialog();
        } else {
            if (mSignalProcessorFacade == null) {
                Timber.i("Pressed button before we are ready");
                return;
            }
            // The facade is put in tare mode before any ADC item is processed.
            mSignalProcessorFacade.beginTare();
            mSelectedScale.observeAdcSignals()
                    .compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(tuple -> {
                        mSignalProcessorFacade.processRealtimeAdc(tuple);
                        mRemoteFragment.setWeight(mSignalProcessorFacade.getDisplayWeight());
                    })
                    .doOnSubscribe(() -> {
                        mRemoteFragment.setState(RemoteFragment.STATE.TARING);
                    })
                    .map(tuple -> mSignalProcessorFacade.getTerminalCode())
                    .filter(s -> s != null)
                    .take(1)
                    .doOnUnsubscribe(() -> Timber.i("doTare unsubscribing"))
                    .subscribe(s -> {
                        sendRunDiagnostics();
                        if (s.isSuccess()) {
                            Timber.i("Tare acquired! [%s]. Save as new active tare NOT.", s.toString());
                            boolean foundTare = true;

                            handler.post(() -> {
                                showTakeMeasurementScreen(foundTare);
                            });

                        } else {
                            processTerminalCode(s);
                        }

                    }, e -> handleAdcStreamError(e, "tare"));
        }
    }

    /**
     * Takes a weight, passing the stored previous raw weight to beginWeight, or null if there is
     * none. Intermediate codes go through a PublishSubject, and only the first one is acted on.
     * The first non-null terminal code ends the stream, completes the subject and is handled in a
     * message posted to the main looper.
     */
    public void doWeight(final View view) {
        Timber.i("Weight button pressed");

        stopFreeRunState();

        if (mSelectedScale == null) {
            Timber.i("mSelectedScale is null");
            showConnectionRecoveryDialog();
        } else {
            if (mSignalProcessorFacade == null) {
                Timber.i("Pressed button before we are ready");
                return;
            }
            // ADC items reach doOnNext through observeOn(mainThread), so they are delivered after
            // this method has attached the intermediate subscriber below.
            Subject<IntermediateCode, IntermediateCode> intermediateSubject = PublishSubject.create();
            PreviousWeight pw = HBPreferences.INSTANCE.getPreviousWeight();
            if(pw == null) {
                Timber.i("No previous weight found");
                mSignalProcessorFacade.beginWeight(null);
            } else {
                Timber.i("Found previous weight: %s", pw);
                mSignalProcessorFacade.beginWeight(pw.getRawWeight());
            }
            mSelectedScale.observeAdcSignals()
                    .compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> {
                        mRemoteFragment.setState(RemoteFragment.STATE.TAKING_WEIGHT);
                    })
                    .doOnNext(tuple -> {
                        mSignalProcessorFacade.processRealtimeAdc(tuple);
                        IntermediateCode ic = mSignalProcessorFacade.getIntermediateCode();
                        if(ic != null) {
                            intermediateSubject.onNext(ic);
                        }
                        mRemoteFragment.setWeight(mSignalProcessorFacade.getDisplayWeight());
                    })
                    .map(tuple -> mSignalProcessorFacade.getTerminalCode())
                    .filter(s -> s != null)
                    .take(1)
                    .doOnUnsubscribe(() -> Timber.i("doWeight unsubscribing"))
                    .subscribe(s -> {
                        // Any terminal code reaches handleWeightResults, success or not, and that
                        // method branches on it.
                        TerminalCode tc = mSignalProcessorFacade.getTerminalCode();
                        Timber.i("Got successful weight! [%s]", tc.toString());
                        intermediateSubject.onCompleted();
                        sendRunDiagnostics();
                        handler.post(() -> handleWeightResults(tc));

                    }, e -> handleAdcStreamError(e, "weight"));

            // take(1) means only the first intermediate code of a weighing is shown, and later
            // ones are dropped.
            intermediateSubject.compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .take(1)
                    .subscribe(this::processIntermediateCode);
        }
    }

    /**
     * Shows the final weight and, on success, saves it; failure codes only show their dialog. WWB
     * is a success code that also shows an information dialog, whose neutral button opens a help
     * page.
     */
    private void handleWeightResults(TerminalCode s) {
        mRemoteFragment.setWeight(mSignalProcessorFacade.getDisplayWeight());
        mRemoteFragment.setRawWeight(mSignalProcessorFacade.getRawWeight());
        if (s.isSuccess()) {
            mRemoteFragment.setState(RemoteFragment.STATE.TAKEN_WEIGHT);
            switch (s) {
                case WWB:
                    HBAlertDialogFragment.build(null, getString(R.string.wwb_message))
                            .neutralBtnTextResId(R.string.get_help)
                            .positiveBtnTextResId(android.R.string.ok)
                            .show(getFragmentManager(), HBAlertDialogFragment.TAG)
                            .setListener((dialog, which) -> {
                                if (which == DialogInterface.BUTTON_NEUTRAL) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.scale-support.example/pages/wiggly")));
                                }
                            });
                    break;
            }
            // Save weight asynchronously
            try {
                // The display weight is stored as weight and the raw weight as rawWeight; the
                // unique key ties the record to this facade run.
                double fudgedWeight = mSignalProcessorFacade.getDisplayWeight();
                double rawWeight = mSignalProcessorFacade.getRawWeight();
                Member mem = HBPreferences.INSTANCE.getCurrentUser();
                Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
                String key = mSignalProcessorFacade.getUniqueKey();
                Weight weight = Weight.newBuilder()
                        .uniqueKey(key)
                        .babyId(baby.getId())
                        .memberId(mem.getId())
                        .measurementTime(DateUtil.now())
                        .category("Grow")
                        .rawWeight(rawWeight)
                        .weight(fudgedWeight)
                        .build();

                // The insert runs off the main thread, and onPostExecute, back on the main thread,
                // starts a sync and posts WeightUpdated. Anything thrown while building the
                // record, such as a null current baby, is caught and logged, and the weight is not
                // saved.
                new AsyncTask<Weight, Void, Weight>() {
                    @Override
                    protected Weight doInBackground(Weight... weights) {
                        Weight weight = weights[0];
                        HBDataBase.getInstance().getSession().getWeightDao().insert(weight);
                        return weight;
                    }

                    @Override
                    protected void onPostExecute(Weight weight) {
                        super.onPostExecute(weight);
                        HBDataSyncAdapter.triggerRefresh();
                        HBEventBus.getInstance().post(new WeightUpdated(weight));
                    }
                }.execute(weight);
            } catch (Exception e) {
                Timber.e(e, "Error saving Grow Weight");
            }

            // Save the new previous weight
            if (mSignalProcessorFacade.isNewPreviousWeight()) {
                Timber.i("Saving as new 'previousWeight'");
                PreviousWeight pw = new PreviousWeight(mSignalProcessorFacade.getRawWeight());
                HBPreferences.Editor.edit().setPreviousWeight(pw).apply();
            }
        } else {
            processTerminalCode(s);
        }
    }

    /**
     * Runs either leg of a feeding. With no usable start weight the facade begins the first leg.
     * With one, beginFeedingEnd gets its raw weight and unique key, so the second leg is measured
     * against it. Streaming and the handling of intermediate and terminal codes follow the same
     * pattern as doWeight.
     */
    public void doFeeding(final View view) {
        Timber.i("Feeding button pressed");

        stopFreeRunState();

        if (mSelectedScale == null) {
            Timber.i("mSelectedScale is null");
            showConnectionRecoveryDialog();
        } else {
            if (mSignalProcessorFacade == null) {
                Timber.i("Pressed button before we are ready");
                return;
            }
            Subject<IntermediateCode, IntermediateCode> intermediateSubject = PublishSubject.create();

            // Check if the feeding is too old
            FeedingStartWeight fsw = HBPreferences.INSTANCE.getFeedingStartWeight();
            // An expired start weight is removed from preferences, so this run starts a new
            // feeding instead of ending the old one.
            if(fsw != null && fsw.feedingIsTooOld()) {
                Timber.i("Too old feeding start weight deleted");
                HBPreferences.Editor.edit().clearFeedingStartWeight().apply();
                fsw = null;
            }

            if (fsw == null) {
                Timber.i("No feeding start weight found");
                mSignalProcessorFacade.beginFeedingStart();
            } else {
                Timber.i("Feeding start weight found");
                // A start weight that is stale but not too old is still used;
                // notifyAboutStaleFeedingStart only logs a warning.
                if (fsw.feedingIsStale()) {
                    notifyAboutStaleFeedingStart();
                }
                mSignalProcessorFacade.beginFeedingEnd(fsw.getRawWeight(), fsw.getUniqueKey());
            }

            mSelectedScale.observeAdcSignals()
                    .compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> {
                        mRemoteFragment.setState(RemoteFragment.STATE.TAKING_FEEDING);
                    })
                    .doOnNext(tuple -> {
                        mSignalProcessorFacade.processRealtimeAdc(tuple);
                        IntermediateCode ic = mSignalProcessorFacade.getIntermediateCode();
                        if(ic != null) {
                            intermediateSubject.onNext(ic);
                        }
                        mRemoteFragment.setWeight(mSignalProcessorFacade.getDisplayWeight());
                    })
                    .map(tuple -> mSignalProcessorFacade.getTerminalCode())
                    .filter(s -> s != null)
                    .take(1)
                    .subscribe(s -> {
                        TerminalCode tc = mSignalProcessorFacade.getTerminalCode();
                        Timber.i("Got successful feeding! [%s]", tc.toString());
                        intermediateSubject.onCompleted();
                        sendRunDiagnostics();
                        handler.post(() -> handleFeeding(tc));

                    }, e -> handleAdcStreamError(e, "feeding"));

            intermediateSubject.compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .take(1)
                    .subscribe(this::processIntermediateCode);
        }
    }

    /**
     * A first-leg success stores the raw weight, unique key and current time as the feeding start.
     * A second-leg success shows the feeding amount on the finish screen, where saveFeeding or
     * cancelFeeding follow. Any other code shows its dialog.
     */
    private void handleFeeding(TerminalCode code) {
        if (code.isFirstFeedingSuccess()) {
            mRemoteFragment.setWeight(mSignalProcessorFacade.getDisplayWeight());
            Timber.i("Saving weight as feeding start weight");
            FeedingStartWeight fsw = new FeedingStartWeight(
                    mSignalProcessorFacade.getRawWeight(),
                    mSignalProcessorFacade.getUniqueKey(),
                    System.currentTimeMillis());
            // doFeeding reads this record on the next press to run the second leg, and
            // showTakeMeasurementScreen reads it to choose DONE_FEEDING.
            HBPreferences.Editor.edit().setFeedingStartWeight(fsw).apply();
            mRemoteFragment.setState(RemoteFragment.STATE.TAKEN_FEEDING);
        } else if (code.isSecondFeedingSuccess()) {
            Timber.i("Feeding success!");
            mRemoteFragment.setFeedingWeight(mSignalProcessorFacade.getDisplayFeedingWeight());
            mRemoteFragment.setState(RemoteFragment.STATE.FINISH_FEEDING);
        } else {
            processTerminalCode(code);
        }
    }

    //This is run on the main thread
    private void processTerminalCode(TerminalCode code) {
        // Maps a failure terminal code to a dialog and sets what each button does. Codes not
        // listed in the builder switch show no dialog at all. Inside this method, handler names
        // the click listener, which shadows the Handler field. The TU, TTV and tare-phase dialogs
        // are built with cancelable(false), so back cannot reach the cancel listener from them.
        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //the `cancel` listener happens when someone hits 'back'. In our case, that means the feeding should be canceled
                HBPreferences.Editor.edit().clearFeedingStartWeight().apply();
                // Back on any cancelable dialog clears the feeding start weight, including dialogs
                // for weight codes.
                mRemoteFragment.setState(RemoteFragment.STATE.TAKE_MEASUREMENT);
                startFreeRunState();
            }
        };
        DialogInterface.OnClickListener handler = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    // The neutral button only sets TAKE_MEASUREMENT; it does not restart free run.
                    mRemoteFragment.setState(RemoteFragment.STATE.TAKE_MEASUREMENT);
                    // The help target is chosen by the code's position in TerminalCode
                    switch (code.ordinal()) {
                        // Ordinals 37, 5, 29, 46 and 47 fall through to the support email below;
                        // 1, 19 and 20 open one help page, 26 opens another, and every other
                        // ordinal opens the general help category. Reordering TerminalCode changes
                        // which code gets which target.
                        case 37:
                            break;
                        case 1:
                        case 19:
                        case 20:
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.scale-support.example/pages/wiggly"));
                            startActivity(webIntent);
                            return;
                        case 26:
                            Intent articleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.scale-support.example/hc/en-us/articles/217839348--No-Weight-Change-Detected-Error-Troubleshooting-Tips"));
                            startActivity(articleIntent);
                            return;
                        case 5:
                        case 29:
                        case 46:
                        case 47:
                            break;
                        default:
                            Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.scale-support.example/hc/en-us/categories/115000896847-Grow"));
                            startActivity(helpIntent);
                            return;
                    }
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@scale-support.example"));
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        Timber.e(e, "No app available to send support email");
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // FNW2 and FZW2 come from the second leg of a feeding. Closing them keeps the
                    // stored start weight and returns to DONE_FEEDING. Every other code clears the
                    // start weight, including weight and tare codes.
                    switch (code) {
                        case FNW2:
                        case FZW2:
                            mRemoteFragment.setState(RemoteFragment.STATE.DONE_FEEDING);
                            break;
                        default:
                            HBPreferences.Editor.edit().clearFeedingStartWeight().apply();
                            mRemoteFragment.setState(RemoteFragment.STATE.TAKE_MEASUREMENT);
                            break;
                    }
                    // Free run restarts after either Close path.
                    startFreeRunState();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // Try Again repeats the operation family the code came from: tare codes
                    // re-tare, W codes re-weigh and F codes re-run the feeding. Any other code,
                    // such as BV, only returns to TAKE_MEASUREMENT with free running.
                    switch (code) {
                        case TU:
                        case TTV:
                        case TPU:
                        case TPI:
                        case TPT:
                        case TPV:
                        case TD:
                        case TN:
                            mRemoteFragment.setState(RemoteFragment.STATE.TAKE_MEASUREMENT);
                            doTare(null);
                            break;
                        case WUS:
                        case WOW:
                        case WNW:
                        case WZW:
                        case WBN:
                        case WBF:
                            mRemoteFragment.setState(RemoteFragment.STATE.TAKING_WEIGHT);
                            doWeight(null);
                            break;
                        case FUS1:
                        case FUS2:
                        case FOW1:
                        case FOW2:
                        case FNW1:
                        case FNW2:
                        case FZW1:
                        case FZW2:
                        case FBN1:
                        case FBN2:
                        case FBF1:
                        case FBF2:
                        case FNEG:
                            mRemoteFragment.setState(RemoteFragment.STATE.TAKING_FEEDING);
                            doFeeding(null);
                            break;
                        default:
                            mRemoteFragment.setState(RemoteFragment.STATE.TAKE_MEASUREMENT);
                            startFreeRunState();
                            break;
                    }
                    break;
            }
        };
        HBAlertDialogFragment.Builder builder;
        switch (code) {
            // Titles and texts are shared within each family; for example, WNW, FNW1 and FNW2 all
            // show the wnw strings.
            case TU:
            case TTV:
                builder = HBAlertDialogFragment.build(R.string.tu_title, R.string.tu_message)
                        .neutralBtnTextResId(R.string.get_help)
                        .positiveBtnTextResId(R.string.try_again)
                        .cancelable(false);
                break;
            case WZW:
            case FZW1:
            case FZW2:
                builder = HBAlertDialogFragment.build(R.string.wzw_title, R.string.wzw_message)
                        .neutralBtnTextResId(R.string.get_help)
                        .negativeBtnTextResId(R.string.close)
                        .positiveBtnTextResId(R.string.try_again);
                break;
            case WBF:
            case FBF1:
            case FBF2:
                builder = HBAlertDialogFragment.build(R.string.wbf_title, R.string.wbf_message)
                        .neutralBtnTextResId(R.string.get_help)
                        .negativeBtnTextResId(R.string.close)
                        .positiveBtnTextResId(R.string.try_again);
                break;
            case WBN:
            case FBN1:
            case FBN2:
                builder = HBAlertDialogFragment.build(R.string.wbn_title, R.string.wbn_message)
                        .neutralBtnTextResId(R.string.get_help)
                        .negativeBtnTextResId(R.string.close)
                        .positiveBtnTextResId(R.string.try_again);
                break;
            case WUS:
            case FUS1:
            case FUS2:
                builder = HBAlertDialogFragment.build(R.string.wus_title, R.string.wus_message)
                        .neutralBtnTextResId(R.string.more_information)
                        .negativeBtnTextResId(R.string.close)
                        .positiveBtnTextResId(R.string.try_again);
                break;
            case WOW:
            case FOW1:
            case FOW2:
                builder = HBAlertDialogFragment.build(R.string.wow_title, R.string.wow_message)
                        .neutralBtnTextResId(R.string.more_information)
                        .negativeBtnTextResId(R.string.close)
                        .positiveBtnTextResId(R.string.try_again);
                break;
            case WNW:
            case FNW1:
            case FNW2:
                builder = HBAlertDialogFragment.build(R.string.wnw_title, R.string.wnw_message)
                        .neutralBtnTextResId(R.string.get_help)
                        .negativeBtnTextResId(R.string.close)
                        .positiveBtnTextResId(R.string.try_again);
                break;
            // Tare-phase failures offer only a continue button, which the positive handler turns
            // into a new doTare.
            case TPU:
            case TPI:
            case TPT:
            case TD:
            case TN:
            case TPV:
                builder = HBAlertDialogFragment.build(R.string.tpu_title, R.string.tpu_message)
                        .positiveBtnTextResId(R.string.continue_zero)
                        .cancelable(false);
                break;
            case FNEG:
                builder = HBAlertDialogFragment.build(R.string.fneg_title, R.string.fneg_message)
                        .neutralBtnTextResId(R.string.get_help)
                        .negativeBtnTextResId(R.string.cancel_feeding)
                        .positiveBtnTextResId(R.string.try_again);
                break;
            case WSS:
            case FSS:
            case TSS:
                builder = HBAlertDialogFragment.build(R.string.wss_title, R.string.wss_message)
                        .positiveBtnTextResId(R.string.try_again)
                        .negativeBtnTextResId(R.string.close)
                        .neutralBtnTextResId(R.string.get_help);
                break;
            // BV has no neutral button; its positive button hits the default branch and only
            // returns to free run.
            case BV:
                builder = HBAlertDialogFragment.build(R.string.bv_title, R.string.bv_message)
                        .positiveBtnTextResId(R.string.contact_support)
                        .negativeBtnTextResId(R.string.close);
                break;
            default:
                builder = null;
                break;
        }
        // A null builder means the code has no dialog, so nothing is shown or logged.
        if (builder != null) {
            builder.show(getFragmentManager(), HBAlertDialogFragment.TAG)
                    .setListener(handler, listener);
            Timber.i("Showing dialog for [%s]", code.toString());
        }
    }

    /**
     * Shows a non-cancelable connection-lost dialog whose Try Again button starts
     * scanAndReconnect. The AtomicBoolean keeps a repeated click on the same dialog from using up
     * another reconnect attempt.
     */
    private void showConnectionRecoveryDialog() {

        // Click handler which reconnects at most once.
        final AtomicBoolean firstClick = new AtomicBoolean(true);
        final DialogInterface.OnClickListener handler = (dialog, which) -> {
            mRemoteFragment.setState(RemoteFragment.STATE.TAKE_MEASUREMENT);
            Timber.i("onClick for connection recovery");
            if (firstClick.getAndSet(false)) {
                scanAndReconnect();
            } else {
                Timber.i("Ignoring second onClick event in connection recovery dialog");
            }
        };
        HBAlertDialogFragment fragment = HBAlertDialogFragment.build(R.string.connection_lost, R.string.connection_lost_long)
                .positiveBtnTextResId(R.string.try_again)
                .cancelable(false)
                .show(getFragmentManager(), HBAlertDialogFragment.TAG);
        // When show returns null, no listener is attached.
        if (fragment != null) {
            fragment.setListener(handler);
        }

        Timber.i("Showing 'connection lost' dialog");
    }

    /**
     * Drops the stored start weight and returns to free run on the generic screen, because
     * showTakeMeasurementScreen(true) then finds no feeding.
     */
    public void cancelFeeding(final View view) {
        Timber.i("cancelFeeding()");
        // Clear out the abandoned previous feeding
        HBPreferences.Editor.edit().clearFeedingStartWeight().commit();
        showTakeMeasurementScreen(true);
    }

    /**
     * Saves the finished feeding from the stored start weight and the facade's second-leg results.
     * It then clears the start weight and finishes, whether or not the save went through. Any
     * exception while building the record, such as a NullPointerException when no start weight is
     * stored, is logged and skips the save.
     */
    public void saveFeeding(final View view) {
        Timber.i("saveFeeding()");
        try {
            FeedingStartWeight fsw = HBPreferences.INSTANCE.getFeedingStartWeight();
            double startWeight = fsw.getRawWeight();
            Baby baby = HBPreferences.INSTANCE.getCurrentBaby();
            Member mem = HBPreferences.INSTANCE.getCurrentUser();
            double rawAmount = mSignalProcessorFacade.getRawFeedingWeight();
            double amount = mSignalProcessorFacade.getDisplayFeedingWeight();
            double endWeight = mSignalProcessorFacade.getRawWeight();
            Feeding feeding = Feeding.newBuilder()
                    .durationInSeconds(0l)
                    .durationLeft(0l)
                    .durationRight(0l)
                    .uniqueKey(mSignalProcessorFacade.getUniqueKey())
                    .babyId(baby.getId())
                    .memberId(mem.getId())
                    .startTime(new Date(fsw.getTime()))
                    .feedingMethod("Nursing")
                    .feedingCategory("Grow")
                    .startWeight(startWeight)
                    .endTime(DateUtil.now())
                    .endWeight(endWeight)
                    .rawAmount(rawAmount)
                    .amount(amount)
                    .build();
            // Milliseconds are rounded to the nearest second: 90,499 ms gives 90,999 / 1000 = 90,
            // and 90,500 ms gives 91,000 / 1000 = 91.
            feeding.setDurationInSeconds(((feeding.getEndTime().getTime() - feeding.getStartTime().getTime()) + 500) / 1000);

            // Inserts off the main thread, then triggers a sync and posts FeedingUpdated on the
            // main thread.
            new AsyncTask<Feeding, Void, Feeding>() {

                @Override
                protected Feeding doInBackground(Feeding... feedings) {
                    Feeding feeding = feedings[0];
                    HBDataBase.getInstance().getSession().getFeedingDao().insert(feeding);
                    return feeding;
                }

                @Override
                protected void onPostExecute(Feeding feeding) {
                    super.onPostExecute(feeding);
                    HBDataSyncAdapter.triggerRefresh();
                    HBEventBus.getInstance().post(new FeedingUpdated(feeding));
                }
            }.execute(feeding);

        } catch (Exception e) {
            Timber.e(e, "Error saving Grow Feeding");
        }

        // Cleared even when building or saving threw, so no feeding stays open for the next
        // doFeeding.
        HBPreferences.Editor.edit().clearFeedingStartWeight().commit();
        Timber.i("Clear feeding start");
        finish();
    }

    /**
     * Only logs; doFeeding still uses the stale start weight.
     */
    private void notifyAboutStaleFeedingStart() {
        Timber.w("Feeding start weight is stale");
    }

    /**
     * Posts the facade's diagnostics JSON; a failed send is only logged and does not interrupt the
     * measurement.
     */
    private void sendRunDiagnostics() {
        String json = mSignalProcessorFacade.getJsonToPost();
        Timber.i(json);
        ApiGateway.getInstance().sendRunDiagnostics(json)
                .subscribe(s -> Timber.i("run diagnostics sent"), e -> Timber.w("Could not send run diagnostics"));
    }

    /**
     * Intermediate codes for no weight or zero weight only show a hint while measuring continues.
     * Any other intermediate code is converted to its terminal code, whose dialog shows at once
     * without ending the ADC stream.
     */
    private void processIntermediateCode(IntermediateCode code) {
        switch (code) {
            case WNW:
            case WZW:
            case FNW1:
            case FNW2:
            case FZW1:
            case FZW2:
                mRemoteFragment.setIntermediateMsg(R.string.wnw_intermediate);
                break;
            default:
                processTerminalCode(code.getTerminalCode());
                break;
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_scale;
    }

    /**
     * This screen has no toolbar.
     */
    @Override
    protected Toolbar getToolbar() {
        return null;
    }

    /**
     * The counter is incremented before the check. Calls 1 and 2 reconnect, and call 3 fails 3 > 2
     * and goes to the scale list. runOnUiThread runs connect at once when already on the main
     * thread.
     */
    private void scanAndReconnect() {
        Timber.i("scanAndReconnect()");
        if (mAutoReconnectCount.incrementAndGet() > 2) {
            Timber.i("Too many auto-reconnects, aborting");
            startScalesActivity();
        } else {
            runOnUiThread(this::connect);
        }
    }

    /**
     * Steps onResume can resume at while a scale is still connected; they are passed under
     * RESUME_KEY.
     */
    public enum ResumeAt {
        PREPARE_RUN, CHECK_FACTORY
    }

}
