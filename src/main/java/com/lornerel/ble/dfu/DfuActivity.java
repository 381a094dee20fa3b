/*
 * Runs a firmware upgrade on a BLE device reached through ScaleManager, then sends the app back to
 * ScaleActivity. handleStartClick builds one Rx chain per attempt. It connects, checks recovery
 * mode, downloads the firmware zip, unlocks and starts the bootloader, disconnects, scans, and
 * then hands the file to the Nordic DfuServiceInitiator. The Nordic progress listener and the
 * timer from setupTimeout end each attempt by completing or failing upgradeFirmwareSubject. A
 * failure goes to handleError, which either calls handleStartClick again or shows the failure
 * screen. State is kept in volatile fields and atomic references because callbacks arrive on the
 * UI thread, Rx scheduler threads and the DFU service.
 */
package com.lornerel.ble.dfu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lornerel.R;
import com.lornerel.ble.ScaleManager;
import com.lornerel.ble.TimeoutWithMessage;
import com.lornerel.databinding.ActivityDfuBinding;
import com.lornerel.productapi.ApiGateway;
import com.lornerel.productapi.BleConnectionResult;
import com.lornerel.ui.HBActivity;
import com.lornerel.ui.ScaleActivity;
import com.lornerel.util.IOUtil;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.scan.ScanFilter;
import com.polidea.rxandroidble.scan.ScanSettings;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import timber.log.Timber;

public class DfuActivity extends HBActivity<ActivityDfuBinding> {
    /**
     * Name of the single firmware file in the cache directory; getFirmwareTempFile resolves it,
     * and every attempt reuses the same file.
     */
    private final String FILENAME = "firmware.zip";
    private volatile String macAddress;
    private volatile String upgradeFirmwareVersion;
    private volatile String currentFirmwareVersion;

    private volatile boolean mandatory;
    /**
     * Starts from the intent extra but is overwritten after each connect and in handleError. It
     * decides whether the bootloader unlock and start are skipped, how long to wait before
     * scanning, and which attempt counter doUpgradeFirmware increments.
     */
    private volatile boolean recoveryMode;

    /**
     * Controller of the running Nordic upload. Every path that aborts takes it with
     * getAndSet(null), so only one of them calls abort on a given controller.
     */
    private final AtomicReference<DfuServiceController> controller = new AtomicReference<>();

    /**
     * Created anew by each doUpgradeFirmware call and returned into the upgrade chain.
     * onDfuCompleted completes it, while onDfuAborted, onError, the timeout and onPause fail it.
     */
    private AtomicReference<Subject<Void, Void>> upgradeFirmwareSubject = new AtomicReference<>();
    /**
     * handleError gives up only when numberOfTotalAttempts > 2. The first click makes the count 1
     * and a retry makes it 2, so both of those failures retry. The third failure gives 3 > 2 and
     * shows the failure screen, which means three runs in total.
     */
    private static final int MAX_UPGRADE_ATTEMPTS = 2;
    /**
     * This counter and the recovery counter are sent with the diagnostics log after a successful
     * upgrade.
     */
    private volatile int numberOfUpgradeAttempts = 0;
    private volatile int numberOfRecoveryUpgradeAttempts = 0;
    private volatile int numberOfTotalAttempts = 0;
    /**
     * Reset to 1 by doUpgradeFirmware and post-incremented in onDfuProcessStarting, only to label
     * timeout messages.
     */
    private volatile int dfuStartNumber;

    private final AtomicLong startTime = new AtomicLong();
    private final AtomicLong activityStartTime = new AtomicLong();
    /**
     * Set to success when the upgrade finishes and to failure when handleError gives up. It is
     * cleared in onResume, and onPause reports it as a reupgrade result when it is non-null.
     */
    private volatile BleConnectionResult.BleResult result = null;
    /**
     * Set only by the skip button. When it is true, onPause leaves the connection and controller
     * alone and only unregisters the progress listener.
     */
    private volatile boolean continueFlow = false;
    private final AtomicReference<Subscription> upgradeSubscription = new AtomicReference<>();
    /**
     * Cleared at the start of each attempt and created in doUpgradeFirmware. onDfuAborted fires
     * it, so handleError can wait for the abort to finish before it checks recovery mode.
     */
    private final AtomicReference<Subject<Void, Void>> abortSubject = new AtomicReference<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //------------------------------------
        // SCREEN IS KEPT ON WHILE THIS RUNS
        //------------------------------------
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Target device and upgrade parameters come only from the launching intent; the two flags
        // default to false.
        macAddress = this.getIntent().getStringExtra(ScaleManager.MAC_ADDRESS);
        upgradeFirmwareVersion = this.getIntent().getStringExtra(ScaleManager.UPGRADE_FIRMWARE_VERSION);
        recoveryMode = this.getIntent().getBooleanExtra(ScaleManager.RECOVERY_MODE, false);
        mandatory = this.getIntent().getBooleanExtra(ScaleManager.FIRMWARE_UPGRADE_MANDATORY, false);
        currentFirmwareVersion = this.getIntent().getStringExtra(ScaleManager.CURRENT_FIRMWARE_VERSION);

        ScaleManager.getInstance().setDefault(macAddress);
        // A mandatory upgrade hides the skip button, so the only way forward is the upgrade
        // itself.
        if (mandatory) {
            mBinding.dfuBtnSkip.setVisibility(View.GONE);
        }
        Timber.i("DFU in recovery mode: [%b]; upgrade mandatory: [%b]", recoveryMode, mandatory);
        // Passing true also hides the progress bar until a download or connect shows it.
        clearUI(true);
    }

    /**
     * continueFlow is set before finishing so that the onPause caused by finish() neither
     * disconnects nor aborts anything.
     */
    public void handleSkipClick(View view) {
        Timber.i("User skipped firmware upgrade");
        continueFlow = true;
        goBackToMainFlow();
    }

    /**
     * Runs one upgrade attempt, both from the start button and from handleError's retry, which
     * passes a null view. Each call increments numberOfTotalAttempts, and that count drives both
     * the retry limit and the download skip.
     */
    public void handleStartClick(View view) {
        Timber.i("handleStartClick - beginning upgrade process **");
        numberOfTotalAttempts++;

        mBinding.dfuBtnStart.setVisibility(View.GONE);
        mBinding.dfuBtnSkip.setVisibility(View.GONE);
        mBinding.dfuTitle.setText(getString(R.string.update_available));
        mBinding.dfuSubtitle1.setText(getString(R.string.dfu_update_label_1b));
        mBinding.dfuSubtitle2.setText(getString(R.string.dfu_update_label_2b));

        // This local report shadows the result field. The report goes to the API with the outcome
        // and elapsed time, while the field only holds the enum that onPause reads.
        BleConnectionResult result = BleConnectionResult
                .builder()
                .macAddress(macAddress)
                .type(BleConnectionResult.BleType.upgrade)
                .firmwareVersion(currentFirmwareVersion)
                .build();
        startTime.set(System.currentTimeMillis());
        // With no abort subject, a failure before doUpgradeFirmware makes handleError fall back to
        // a fixed 2-second wait.
        abortSubject.set(null);

        final RxBleClient client = RxBleClient.create(this);
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        final ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(macAddress).build();

        // Seconds to wait after disconnecting before scanning, outside recovery mode; recovery
        // mode waits 1 second.
        int delay = 20;

        Subscription subscription = connectToScale()
            // WAIT UNTIL THE SCALE IS CONNECTED
            // TIMEOUT IF FAILS TO CONNECT IN 20 SECONDS
            .compose(new TimeoutWithMessage<>(20, TimeUnit.SECONDS, "Timeout connecting to Scale"))
            // NEXT STEP - CHECK FOR RECOVERY MODE
            .map(x -> ScaleManager.getInstance().isConnectedScaleInRecoveryMode())
            .doOnNext(inRecovery -> recoveryMode = inRecovery)
            // NEXT STEP - DOWNLOAD FIRMWARE
            .flatMap(inRecovery -> downloadFile(upgradeFirmwareVersion))
            // STOP WHEN THE ACTIVITY IS PAUSED
            .compose(bindUntilEvent(ActivityEvent.PAUSE))

            // NEXT STEP - UNLOCK THE BOOTLOADER
            // TIMEOUT IF DOES NOT COMPLETE IN 10 SECONDS
            .doOnNext(x -> Timber.i("Proceeding to unlock bootloader..."))
            .flatMap(x -> {
                // In recovery mode the unlock is skipped by emitting null, so the next step still
                // receives one item.
                if (recoveryMode) {
                    Timber.i("In recovery mode, skipping bootloader unlock");
                    return Observable.just(null);
                }
                runOnUiThread(() -> mBinding.dfuUploading.setText(getString(R.string.dfu_bootloader_unlocking)));
                if (ScaleManager.getInstance().isConnected()) {
                    Timber.i("Scale connected, unlocking bootloader");
                    return ScaleManager.getInstance()
                        .unlockConnectedScaleBootloader()
                        .compose(new TimeoutWithMessage<>(10, TimeUnit.SECONDS, "Timeout unlocking bootloader"));
                } else {
                    Timber.i("Scale not connected, reconnect and unlock bootloader");
                    // The device was dropped after the download, so it reconnects with up to two
                    // retries. The 20-second timeout covers both the connect and the unlock.
                    return ScaleManager.getInstance()
                        .connect()
                        .retry(2)
                        .flatMap(x2 -> ScaleManager.getInstance().unlockConnectedScaleBootloader())
                        .compose(new TimeoutWithMessage<>(20, TimeUnit.SECONDS, "Timeout connecting to scale and unlocking bootloader"));
                }
            })

            // NEXT STEP - START THE BOOTLOADER
            .flatMap(x -> {
                // Outside recovery mode the bootloader is started. In recovery mode the GATT cache
                // is cleared instead, and either one emits one item to continue.
                if (!recoveryMode) {
                    runOnUiThread(() -> mBinding.dfuUploading.setText(getString(R.string.dfu_bootloader_starting)));
                    return ScaleManager.getInstance().startBootloaderCustomOnConnectedScale();
                } else {
                    Timber.i("In recovery mode; not starting bootloader; clearing GATT cache");
                    return ScaleManager.getInstance().clearGattCacheForConnectedScale();
                }
            })
            // DISCONNECT FROM SCALE
            .delay(3, TimeUnit.SECONDS)
            .flatMap(x -> ScaleManager.getInstance().disconnect(ScaleManager.getInstance().getConnectedScale()).map(x2 -> null))
            .doOnNext(x -> Timber.i("Scale disconnected"))

            //=====================================================================================
            // NEXT STEP - SCAN FOR THE BLE DEVICE
            //=====================================================================================
            .flatMap(x -> Observable.just(x).delay(recoveryMode ? 1 : delay, TimeUnit.SECONDS))
            .flatMap(x -> client
                .scanBleDevices(scanSettings, filter)
                .doOnNext(x2 -> Timber.i("Lamp scanned (before Nordic handoff"))
                .timeout(3, TimeUnit.SECONDS)
                .doOnError(e -> Timber.i("Unable to scan lamp for Nordic"))
                .onErrorResumeNext(e -> Observable.just(null))
                .first()
            )
            .observeOn(AndroidSchedulers.mainThread())


            // NEXT STEP - PERFORM THE ACTUAL FIRMWARE UPGRADE
            .flatMap(x -> doUpgradeFirmware())
            .doOnError(e -> Timber.w("Got error from doUpgradeFirmware() or above"))
            .doOnNext(x -> Timber.i("doUpgradeFirmware() succeeded"))
            // ON SUCCESS, DELETE THE FILE FROM DISK
            .flatMap(x -> deleteFirmwareFile())
            .subscribe(o -> {
                // Reached only after onDfuCompleted has emitted on the upgrade subject and the
                // file has been deleted.
                Timber.i("Successfully upgraded firmware");
                goBackToMainFlow();
                ApiGateway.getInstance()
                    .logUpgradeDiagnostics(macAddress, upgradeFirmwareVersion, numberOfUpgradeAttempts, numberOfRecoveryUpgradeAttempts)
                    .subscribe(dev -> Timber.d("upgrade diagnostics logged"),
                        err -> Timber.w("upgrade diagnostics failed"));
                // Clearing these stops the onPause that follows goBackToMainFlow from aborting or
                // unsubscribing a finished run.
                controller.set(null);
                upgradeSubscription.set(null);
                // The field is set for onPause's reupgrade report, and the local report gets the
                // same outcome plus the time since the attempt started.
                this.result = BleConnectionResult.BleResult.success;
                result.setResult(BleConnectionResult.BleResult.success);
                result.setTime((int) (System.currentTimeMillis() - startTime.get()));
                ApiGateway.getInstance().sendBleConnectionResults(result);

            }, e -> {
                // handleError runs on the UI thread and may start a retry. An aborted controller
                // later fires onDfuAborted, which releases handleError's wait on abortSubject.
                runOnUiThread(() -> {
                    Timber.e(e, "Error in firmware upgrade process");
                    handleError();
                    DfuServiceController controller = this.controller.getAndSet(null);
                    if (controller != null) {
                        Timber.i("Aborting controller in subscriber");
                        controller.abort();
                    }
                    upgradeSubscription.set(null);
                });
                // The failure report is sent from the erroring thread. It falls back to toString()
                // when the exception has no message.
                result.setResult(BleConnectionResult.BleResult.failure);
                result.setMessage(e.getMessage() != null ? e.getMessage() : e.toString());
                result.setTime((int) (System.currentTimeMillis() - startTime.get()));
                ApiGateway.getInstance().sendBleConnectionResults(result);

            }, () ->
                Timber.i("Upgrade onComplete()")
            );
        // Stored so onPause can cancel the chain.
        upgradeSubscription.set(subscription);
    }

    /**
     * Opens ScaleActivity to resume at the factory check and closes this screen, which triggers
     * onPause.
     */
    private void goBackToMainFlow() {
        Intent scaleActivity = ScaleActivity.makeIntent(this);
        scaleActivity.putExtra(ScaleActivity.RESUME_KEY, ScaleActivity.ResumeAt.CHECK_FACTORY);
        startActivity(scaleActivity);
        finish();
    }

    /**
     * Emits one null right away if a device is already connected. Otherwise it emits after
     * ScaleManager.connect emits, with the device mapped to null.
     */
    private Observable<Void> connectToScale() {
        if (ScaleManager.getInstance().isConnected()) {
            Timber.i("Scale already connected");
            return Observable.just(null);
        } else {
            Timber.i("Reconnecting to scale");
            runOnUiThread(() -> showProgressBar());
            return ScaleManager.getInstance()
                .connect()
                .map(scale -> null);
        }
    }

    /**
     * Connects if needed and then reports whether the connected device is in recovery mode;
     * handleError uses it after a failure.
     */
    private Observable<Boolean> checkRecoveryMode() {
        Timber.i("checkRecoveryMode()");
        return connectToScale()
            .map(o -> ScaleManager.getInstance().isConnectedScaleInRecoveryMode());
    }

    /**
     * Counts the attempt, then starts the Nordic DFU service on the cached zip and returns a fresh
     * subject. That subject emits once when the listener reports completion. The listener is
     * registered again here because onDfuCompleted and onDfuAborted unregister it.
     */
    private Observable<Void> doUpgradeFirmware() {
        Timber.i("doUpgradeFirmware(): Starting firmware upgrade");
        if (recoveryMode) {
            numberOfRecoveryUpgradeAttempts++;
        } else {
            numberOfUpgradeAttempts++;
        }

        Uri uri = Uri.fromFile(getFirmwareTempFile());
        String firmwarePath = uri.getPath();

        abortSubject.set(PublishSubject.create());
        dfuStartNumber = 1;

        Timber.i("Create DFU starter");
        DfuServiceInitiator starter = new DfuServiceInitiator(macAddress)
            .setForceDfu(true)
            .setDisableNotification(true);
        // The firmware is given as a file path, with no Uri.
        starter.setZip(null, firmwarePath);

        //
        //  PERFORM THE ACTUAL FIRMWARE UPDATE
        //
        Timber.i("Create DFU controller");
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        DfuServiceController controller = starter.start(this, DfuService.class);
        this.controller.set(controller);

        // TIMEOUT FOR THE BOOTLOADER TO START
        setupTimeout((int) TimeUnit.MINUTES.toSeconds(1), "Timed out waiting for bootloader start");

        // EMITS WHEN THE NORDIC LIBRARY REPORTS COMPLETION OR AN ERROR
        upgradeFirmwareSubject.set(PublishSubject.create());
        return upgradeFirmwareSubject.get();
    }

    // Fails the upgrade and aborts the controller unless cleared before the given number of seconds
    private void setupTimeout(int seconds, String message) {
        // Any earlier timer is cancelled first, so only one timeout is active at a time.
        clearTimeout();
        // Random id from 0 to 999, used only to tell timeouts apart in logs and messages.
        int timeoutId = new Random().nextInt(1000);
        Timber.i("Setting up new timeout [%d], for [%d] seconds, with message [%s]", timeoutId, seconds, message);
        timeoutSubject.set(PublishSubject.create());
        // amb follows whichever source signals first. clearTimeout completes timeoutSubject, which
        // wins over the timer; otherwise the delayed TimeoutException arrives after the given
        // seconds.
        Subscription subscription = timeoutSubject.get()
            .ambWith(Observable.just(null)
                .delay(seconds, TimeUnit.SECONDS)
                .flatMap(o -> Observable.error(new TimeoutException(timeoutId + ": " + message)))
            )
            .compose(bindUntilEvent(ActivityEvent.PAUSE))
            .subscribe(o -> {},
                e -> {
                    // On expiry the upgrade subject fails, which errors the chain into
                    // handleError, and the controller is aborted unless it already was.
                    Timber.w("Timeout [%d], calling upgradeFirmwareSubject.onError(): %s", timeoutId, message);
                    Subject<Void, Void> subject = upgradeFirmwareSubject.get();
                    if (subject != null) {
                        subject.onError(e);
                    }
                    DfuServiceController controller = this.controller.getAndSet(null);
                    if (controller != null && !controller.isAborted()) {
                        Timber.w("Aborting controller due to timeout [%d]: %s", timeoutId, message);
                        controller.abort();
                    }
                });
        timeoutSubscription.set(subscription);
    }

    /**
     * Completes the timeout subject and unsubscribes its timer. Both references are taken with
     * getAndSet(null), so repeated calls do nothing.
     */
    public void clearTimeout() {
        Subject<Void, Void> subject = timeoutSubject.getAndSet(null);
        if (subject != null) {
            Timber.i("Clearing existing timeout");
            subject.onCompleted();
        }
        Subscription subscription = timeoutSubscription.getAndSet(null);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
    private final AtomicReference<Subscription> timeoutSubscription = new AtomicReference<>();
    private final AtomicReference<Subject<Void, Void>> timeoutSubject = new AtomicReference<>();

    /**
     * Cache-directory location of the downloaded firmware, shared by download, DFU and delete.
     */
    private File getFirmwareTempFile() {
        File path = this.getCacheDir();
        return new File(path, FILENAME);
    }

    /**
     * On a retry (total attempts > 1) an existing file is reused and one null is emitted on the io
     * scheduler. The first attempt always deletes any old file and downloads fresh.
     */
    private Observable<Void> downloadFile(String upgradeFirmwareVersion) {
        Timber.i("downloadFile()");
        runOnUiThread(() -> showProgressBar());
        if (numberOfTotalAttempts > 1 && getFirmwareTempFile().exists()) {
            Timber.i("Firmware was downloaded previously, skipping");
            return Observable.just(null)
                .observeOn(Schedulers.io())
                .map(x -> null);
        }
        Timber.i("Firmware to be downloaded from server");
        getFirmwareTempFile().delete();
        runOnUiThread(() -> mBinding.dfuUploading.setText(getString(R.string.dfu_firmware_downloading)));
        // The download and write run on the io scheduler. A failed write deletes the partial file
        // and rethrows, which errors the upgrade chain.
        return ApiGateway.getInstance()
            .downloadFirmware(upgradeFirmwareVersion)
            .compose(bindUntilEvent(ActivityEvent.PAUSE))
            .subscribeOn(Schedulers.io())
            .doOnNext(responseBody -> {
                try {
                    FileOutputStream outputStream = new FileOutputStream(getFirmwareTempFile());
                    IOUtil.copy(responseBody.byteStream(), outputStream);
                    runOnUiThread(() -> mBinding.dfuUploading.setText(getString(R.string.dfu_download_complete)));
                    Timber.i("Firmware downloaded from server");
                } catch (Exception e) {
                    Timber.e(e, "Could not save firmware");
                    getFirmwareTempFile().delete();
                    throw new RuntimeException(e);
                }
            })
            .map(responseBody -> null);
    }

    /**
     * Deletes the firmware after success, so the next upgrade downloads it again. The result of
     * delete() is ignored, and one null is emitted.
     */
    private Observable<Void> deleteFirmwareFile() {
        Timber.i("deleteFirmwareFile");
        File file = getFirmwareTempFile();
        file.delete();
        return Observable.just(null);
    }

    /**
     * Set when a pause interrupted the flow. onResume then keeps the progress bar visible by
     * passing false to clearUI.
     */
    private boolean returningFromPause = false;

    @Override
    protected void onResume() {
        Timber.i("%s onResume", this);
        super.onResume();
        // Cleared so onPause reports only a result set during this resumed period, timed from
        // activityStartTime.
        result = null;
        activityStartTime.set(System.currentTimeMillis());
        clearUI(!returningFromPause);
        // Registered again because completion, abort and onPause-driven teardown may have
        // unregistered it.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onPause() {
        Timber.i("%s onPause", this);
        super.onPause();
        // Cancels the upgrade chain, so its error handler does not run for this pause.
        Subscription subscription = upgradeSubscription.getAndSet(null);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Unless the user skipped, a pause tears down the attempt: it disconnects, aborts a live
        // controller and calls handleError, then fails the upgrade subject.
        if (!continueFlow) {
            Timber.i("Calling disconnect in onPause()");
            if (ScaleManager.getInstance().isConnected()) {
                Timber.i("Scale disconnecting in onPause - this is interesting");
                ScaleManager.getInstance().disconnect(ScaleManager.getInstance().getConnectedScale())
                    .subscribe(x -> {
                        Timber.i("onPause: successful unsubscribe");
                    }, e -> {
                        Timber.e("onPause: exception in unsubscribe");
                    });
            }
            DfuServiceController controller = this.controller.getAndSet(null);
            if (controller != null && !controller.isAborted()) {
                Timber.i("Aborting controller in onPause");
                controller.abort();
                // Called here because the chain was unsubscribed and its own error path will not
                // run. It decides between a retry and the failure screen.
                handleError();
            }
            Subject<Void, Void> subject = upgradeFirmwareSubject.getAndSet(null);
            if (subject != null) {
                subject.onError(new Exception("On Pause: upgrade aborted"));
            }
            returningFromPause = true;
        } else {
            DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        }
        // A result set since onResume is reported as type reupgrade, with the time measured from
        // onResume.
        if (result != null) {
            BleConnectionResult result = BleConnectionResult
                    .builder()
                    .macAddress(macAddress)
                    .result(this.result)
                    .time(System.currentTimeMillis() - activityStartTime.get())
                    .firmwareVersion(currentFirmwareVersion)
                    .type(BleConnectionResult.BleType.reupgrade)
                    .build();
            ApiGateway.getInstance().sendBleConnectionResults(result);
        }
    }

    @Override
    public void onBackPressed() {
        Timber.i("%s onBackPressed", this);


        //
        // DISCONNECT FROM THE SCALE ON BACK PRESS
        //

        if (ScaleManager.getInstance().isConnected()) {
            ScaleManager.getInstance()
                    .disconnect(ScaleManager.getInstance().getConnectedScale())
                    .doOnNext(x -> super.onBackPressed())
                    .compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .compose(new TimeoutWithMessage<>(5, TimeUnit.SECONDS, "Timeout disconnecting for back press"))
                    .doOnError(e -> super.onBackPressed())
                    .subscribe(o -> Timber.i("onBackPressed: disconnected"),
                            e -> Timber.w(e, "onBackPressed: disconnect failed"));
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        // Removes the listener registered in onResume and doUpgradeFirmware.
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
        super.onDestroy();
        Timber.i("%s onDestroy", this);
    }
    private void showProgressBar() {
        this.mBinding.dfuProgressBar.setVisibility(View.VISIBLE);
        this.mBinding.dfuPercentage.setVisibility(View.VISIBLE);
        this.mBinding.dfuPercentage.setText(null);
    }

    /**
     * Called from onDfuCompleted; it hides the progress bar and shows the success toast.
     */
    private void onTransferCompleted () {
        clearUI(true);
        showToast(getString(R.string.dfu_upgrade_success));
    }

    /**
     * Decides whether to give up using the attempt count before any waiting. It then waits for the
     * abort signal, a 2-second fallback, or a 10-second cap, and re-reads recovery mode, so the
     * next attempt knows whether to skip the bootloader steps.
     */
    private void handleError() {
        //
        // DECIDE WHETHER TO GIVE UP BEFORE WAITING FOR THE ABORT
        // AND THE RECOVERY MODE CHECK
        //
        boolean done = numberOfTotalAttempts > MAX_UPGRADE_ATTEMPTS;
        if (done) {
            result = BleConnectionResult.BleResult.failure;
        }

        // There is no abort subject when the failure came before doUpgradeFirmware, so a fixed
        // 2-second wait is used instead.
        Observable<Void> abort = abortSubject.get();
        if (abort == null) {
            abort = Observable
                .just(null)
                .delay(2, TimeUnit.SECONDS)
                .map(x -> null);
        }

        boolean finalDone = done;
        // first() takes whichever of the abort signal and the 10-second timer fires first, so a
        // missing abort callback cannot stall the retry.
        Observable
                .merge(
                        abort,
                        Observable
                                .just(null)
                                .delay(10, TimeUnit.SECONDS, Schedulers.io())
                                .doOnNext(x -> Timber.i("Emitting 10 second delay, abort observable apparently never fired"))
                )
                .first()
                // CHECK THE CURRENT MODE OF THE DEVICE
                .flatMap(x -> checkRecoveryMode()
                        .compose(new TimeoutWithMessage<>(10, TimeUnit.SECONDS, "Timeout checking recovery mode in handleError()"))
                        .doOnError(e -> Timber.w(e.toString()))
                        .onErrorResumeNext(Observable.just(false))
                )
                .observeOn(AndroidSchedulers.mainThread())
                // STORE THE RECOVERY MODE, THEN SHOW THE FAILURE OR RETRY
                .subscribe((recovery) -> {
                    recoveryMode = recovery;
                    if (finalDone) {
                        clearUI(true);
                        mBinding.dfuBtnSkip.setText(getString(R.string.dfu_next));
                        mBinding.dfuSubtitle1.setText(getString(R.string.dfu_next_text));
                        mBinding.dfuBtnSkip.setVisibility(View.VISIBLE);
                        mBinding.dfuTitle.setText(getString(R.string.dfu_failure_title));
                        mBinding.dfuSubtitle2.setText("");
                        // The skip button becomes a Next button that opens the help page instead
                        // of continuing the flow.
                        mBinding.dfuBtnSkip.setOnClickListener(this::getHelp);
                        ScaleManager.getInstance().disconnectNow(ScaleManager.getInstance().getConnectedScale());
                    } else {
                        // Retries by starting a new attempt, which increments
                        // numberOfTotalAttempts.
                        runOnUiThread(() -> handleStartClick(null));
                    }
                }, e -> {
                Timber.e("handleError observable threw an error");
        });
    }
    /**
     * Opens the help address from resources in a viewer and closes this screen.
     */
    public void getHelp(View view) {
        Uri uri = Uri.parse(getString(R.string.dfu_help_url));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        finish();
    }

    /**
     * Resets the status texts and the start button. The progress bar is hidden only when asked, so
     * a resume after a pause can keep it visible.
     */
    private void clearUI(boolean clearProgressBar) {
        mBinding.dfuUploading.setText("");
        mBinding.dfuPercentage.setText("");
        mBinding.dfuBtnStart.setEnabled(true);
        if (clearProgressBar) {
            mBinding.dfuProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Logs the message and also shows it as a short toast.
     */
    private void showToast(String message) {
        Timber.i(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps Nordic DFU events to status text and progress. The completion, abort and error events
     * also drive the timeout and the upgrade and abort subjects.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            Timber.i("onDeviceConnecting (%s)", getString(R.string.dfu_status_connecting));
            mBinding.dfuUploading.setText(R.string.dfu_status_connecting);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            Timber.i("onDfuProcessStarting (%s)", getString(R.string.dfu_status_starting));
            mBinding.dfuUploading.setText(R.string.dfu_status_starting);
            // Replaces the 1-minute start timeout with a 3-minute upload timeout. The
            // post-increment labels the first start as 1, the next as 2, and so on.
            setupTimeout((int) TimeUnit.MINUTES.toSeconds(3), "Timeout uploading the firmware (" + dfuStartNumber++ + "); recovery: " + recoveryMode);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            Timber.i("onEnablingDfuMode (%s)", getString(R.string.dfu_status_switching_to_dfu));
            mBinding.dfuUploading.setText(R.string.dfu_status_switching_to_dfu);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            Timber.i("onFirmwareValidating (%s)", getString(R.string.dfu_status_validating));
            mBinding.dfuUploading.setText(R.string.dfu_status_validating);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            Timber.i("onDeviceDisconnecting (%s)", getString(R.string.dfu_status_disconnecting));
            mBinding.dfuUploading.setText(R.string.dfu_status_disconnecting);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            Timber.i("onDfuCompleted (%s)", getString(R.string.dfu_status_completed));
            mBinding.dfuUploading.setText(R.string.dfu_status_completed);
            onTransferCompleted();
            clearTimeout();
            Timber.i("Calling upgradeFirmwareSubject");
            Subject<Void, Void> subject = upgradeFirmwareSubject.get();
            if (subject != null) {
                subject.onNext(null);
                subject.onCompleted();
            }
            controller.set(null);
            DfuServiceListenerHelper.unregisterProgressListener(DfuActivity.this, mDfuProgressListener);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            Timber.i("onDfuAborted (%s)", getString(R.string.dfu_status_aborted));
            mBinding.dfuUploading.setText(R.string.dfu_status_aborted);
            clearTimeout();
            Subject<Void, Void> subject = upgradeFirmwareSubject.get();
            if (subject != null) {
                subject.onError(new Exception("Aborted"));
            }
            controller.set(null);
            Subject<Void, Void> abort = abortSubject.get();
            if (abort != null) {
                abort.onNext(null);
                abort.onCompleted();
            }
            DfuServiceListenerHelper.unregisterProgressListener(DfuActivity.this, mDfuProgressListener);

        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            mBinding.dfuProgressBar.setProgress(percent);
            mBinding.dfuPercentage.setText(getString(R.string.dfu_uploading_percentage, percent));
            if (partsTotal > 1) {
                mBinding.dfuUploading.setText(getString(R.string.dfu_status_uploading_part, currentPart, partsTotal));
            } else {
                mBinding.dfuUploading.setText(R.string.dfu_status_uploading);
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            final String errorTextToEmit = String.format("onError: Nordic Library reports error [%d], errorType [%d]: %s", error, errorType, message);
            Timber.e(errorTextToEmit);
            clearTimeout();
            Subject<Void, Void> subject = upgradeFirmwareSubject.get();
            if (subject != null) {
                Timber.w("Calling upgradeFirmwareSubject.onError()");
                subject.onError(new Exception(errorTextToEmit));
            }
        }
    };

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_dfu;
    }

    @Override
    protected Toolbar getToolbar() {
        return null;
    }
}
