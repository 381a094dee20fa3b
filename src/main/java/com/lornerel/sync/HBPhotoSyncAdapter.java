/*
 * Moves the logged-in user's photos through upload and download stages, with each stage querying
 * PhotoDao by status and saving status changes back. Uploading runs in three ordered steps:
 * request upload access for PendingUpload photos, PUT the original and cut files of Granted
 * photos, then confirm PendingConfirmation photos with the server and mark them Cached. Then, for
 * each baby, Confirmed photos have their cut image downloaded and are marked Cached, and one
 * PhotosReceived event is posted for each baby that got any. Server calls block on Volley futures,
 * while file transfers use a private OkHttp client.
 */
package com.lornerel.sync;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.volley.toolbox.RequestFuture;
import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.api.HBApiResponse;
import com.lornerel.api.HBVolleyClient;
import com.lornerel.api.photo.UploadConfirmRequest;
import com.lornerel.api.photo.UploadRequest;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Member;
import com.lornerel.dao.Photo;
import com.lornerel.dao.PhotoDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.photo.PhotosReceived;
import com.lornerel.util.DeviceUtil;
import com.lornerel.util.FileSystemUtil;
import com.lornerel.util.LogIt;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;

import timber.log.Timber;

/**
 * Photos have a lifecycle of statuses (PendingUpload - Granted - PendingConfirmation - Confirmed - Cached). While each adapter action
 * depends on a particular status.
 */
public class HBPhotoSyncAdapter extends HBSyncAdapter {

    /**
     * Defines how frequently we check the server for new photos.
     */
    private static final long SYNC_FREQUENCY = TimeUnit.MINUTES.toSeconds(30);

    private static HBPhotoSyncAdapter sInstance;

    public static final String CONTENT_AUTHORITY = HBApplication.getInstance().getPackageName() + ".photo.provider";

    /**
     * Separate client with a long write timeout for the photo transfers.
     */
    private OkHttpClient mOkHttpClient;

    private HBPhotoSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        init();
    }

    private HBPhotoSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        init();
    }

    /**
     * Each call builds a new adapter and replaces any earlier singleton; getInstance throws until
     * this has run once.
     */
    public static HBPhotoSyncAdapter initialize(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        sInstance = new HBPhotoSyncAdapter(context, autoInitialize, allowParallelSyncs);
        return sInstance;
    }

    public static HBPhotoSyncAdapter getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("HBPhotoSyncAdapter not initialized");
        }
        return sInstance;
    }

    private void init() {
        mOkHttpClient = new OkHttpClient();
        // Only the write timeout is raised; connect and read timeouts keep OkHttp's defaults.
        mOkHttpClient.setWriteTimeout(30, TimeUnit.MINUTES);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient
            provider, SyncResult syncResult) {
        Member loggedInMember = HBPreferences.INSTANCE.getCurrentUser();
        // A missing user flags a database error and cancels syncs for this authority, while a
        // missing connection below only skips the run.
        if (loggedInMember == null) {
            syncResult.databaseError = true;
            LogIt.i(this, "Canceling sync - user not found...");
            ContentResolver.cancelSync(getAccount(), CONTENT_AUTHORITY);
            return;
        }
        if (!DeviceUtil.isConnectedOrConnecting(getContext())) {
            LogIt.i(this, "Skip sync - connection not available...");
            return;
        }

        Timber.i("Executing PhotoSyncAdapter");

        // Each stage runs a fresh query, so a status set by an earlier stage, such as
        // PendingConfirmation, is picked up by a later stage in the same run.
        final PhotoDao photoDao = HBDataBase.getInstance().getSession().getPhotoDao();
        final List<Baby> babies = Baby.getCurrentUserBabies();

        /**
         * Find all the photos with the PendingUpload state to upload the assets to the signed URLs generated on the backend
         */
        List<Photo> photos = photoDao.queryBuilder()
                .where(PhotoDao.Properties.Status.eq("PendingUpload"), PhotoDao.Properties.TakerId.eq
                        (loggedInMember.getId())).list();
        Timber.d("Total pending photos : %s", photos.size());
        // Only the request outcome is checked here: a success response adds one to numEntries, and
        // this loop writes nothing to the local database.
        for (Photo photo : photos) {
            RequestFuture<HBApiResponse<Photo>> requestFuture = RequestFuture.newFuture();
            HBVolleyClient.INSTANCE.addNewRequest(UploadRequest.newInstance(photo, requestFuture, requestFuture));
            try {
                HBApiResponse<Photo> response = requestFuture.get();
                if (response.getStatus() == HBApiResponse.Status.success) {
                    syncResult.stats.numEntries++;
                }
            } catch (InterruptedException e) {
                LogIt.e(HBDataSyncAdapter.class, e, "Unable to get upload access for photo #" + photo.getId());
                // Restore the interrupt flag and end the whole run, skipping the later stages; an
                // ExecutionException only skips this photo.
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                LogIt.e(HBDataSyncAdapter.class, e, "Unable to get upload access for photo #" + photo.getId());
            }
        }

        /**
         * Upload the available assets to their destinations
         */
        photos = photoDao.queryBuilder().where(PhotoDao.Properties.Status.eq("Granted"), PhotoDao.Properties.TakerId.eq
                (loggedInMember.getId())).list();
        Timber.d("Total granted photos : %s", photos.size());

        for (Photo photo : photos) {
            File originalFile = FileSystemUtil.getDailyPictureFile(photo, "_orig.jpg");
            File cutFile = FileSystemUtil.getDailyPictureFile(photo, "_1080X1080.jpg");
            if (!originalFile.exists()) {
                Timber.d("OriginalFile does not exist for Photo id : %s", photo.getId());
                // Nothing to upload; leave it to the confirmation step.
                photo.setStatus("PendingConfirmation");
                photoDao.insertOrReplace(photo);
                continue;
            }
            try {
                // Both PUTs always run in order, and their bodies are closed at once because only
                // the status codes are used. An IOException from either sends the photo back to
                // PendingUpload, so it passes through the access step again.
                Response originalUploadResponse = upload(photo.getOriginalUploadUrl(), originalFile);
                originalUploadResponse.body().close();
                Response cutUploadResponse = upload(photo.getCutUploadUrl(), cutFile);
                cutUploadResponse.body().close();

                // Only HTTP 200 on both uploads counts as success; any other code, including other
                // 2xx codes, resets the photo.
                if (originalUploadResponse.code() == HttpURLConnection.HTTP_OK && cutUploadResponse.code() == HttpURLConnection.HTTP_OK) {
                    Timber.i("Photo uploaded with id : %s", photo.getId());
                    photo.setStatus("PendingConfirmation");
                } else {
                    // Reset the state, so that we can make a fresh attempt.
                    photo.setStatus("PendingUpload");
                }
                photoDao.insertOrReplace(photo);
            } catch (IOException e) {
                Timber.e(e);
                // Reset the state, so that we can make a fresh attempt.
                photo.setStatus("PendingUpload");
                photoDao.insertOrReplace(photo);
            }
        }

        /**
         * All the photos which are PendingConfirmation, signal the server about the upload completeness.
         */
        photos = photoDao.queryBuilder()
                .where(PhotoDao.Properties.Status.eq("PendingConfirmation"), PhotoDao.Properties.TakerId.eq(loggedInMember.getId
                        ())).list();
        Timber.d("Total pendingConfirmation photos : %s", photos.size());

        for (Photo photo : photos) {
            // The path comes from the local photo before the server payload replaces it below.
            File originalFile = FileSystemUtil.getDailyPictureFile(photo, "_orig.jpg");
            RequestFuture<HBApiResponse<Photo>> requestFuture = RequestFuture.newFuture();
            HBVolleyClient.INSTANCE.addNewRequest(UploadConfirmRequest.newInstance(photo, requestFuture, requestFuture));
            try {
                HBApiResponse<Photo> response = requestFuture.get();
                if (response.getStatus() == HBApiResponse.Status.success) {
                    // The server copy replaces the local one and is stored as Cached, whatever
                    // status it carried.
                    photo = response.getPayload();
                    // Original file can be deleted as we have the cut and the upload has been acknowledged by the server.
                    photo.setStatus("Cached");
                    photoDao.insertOrReplace(photo);
                    if (originalFile.exists()) {
                        FileSystemUtil.deleteFileOrDir(originalFile);
                    }
                }
            } catch (InterruptedException | ExecutionException e) {
                // Log and move ahead
                Timber.e(e);
                LogIt.e(HBDataSyncAdapter.class, e, "Unable to get confirm the upload for photo #" + photo.getId());
                // Interruption restores the flag and ends the run; an ExecutionException only
                // skips this photo.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        /**
         * Download the assets of the new photos to the local storage.
         */
        for (Baby baby : babies) {
            // Unlike the upload stages, this query has no taker filter, so it takes every
            // Confirmed photo of the baby.
            photos = photoDao.queryBuilder().where(PhotoDao.Properties.BabyId.eq(baby.getId()), PhotoDao.Properties.Status.eq
                    ("Confirmed")).list();
            Timber.d("Total confirmed photos : %s", photos.size());
            // Set once any download for this baby succeeds, so the event below fires at most once
            // per baby.
            boolean photoCached = false;
            for (Photo photo : photos) {
                BufferedSink sink = null;
                Response response = null;
                try {
                    final File file = FileSystemUtil.createDailyPictureFile(getContext(), photo.getBabyId(), photo.getPhotoDate(),
                            "_1080X1080.jpg");
                    // Blocking call on the sync thread that goes through the client with the long
                    // write timeout.
                    response = mOkHttpClient.newCall(new Request.Builder().url(photo.getCutDownloadUrl()).build()).execute();
                    if (!response.isSuccessful()) {
                        // A non-2xx code takes the same path as an I/O error, so the photo stays
                        // Confirmed and a later run retries it.
                        throw new IOException("Unexpected code " + response.code() + " for photo #" + photo.getId());
                    }
                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    sink.flush();
                    photo.setStatus("Cached");
                    photoDao.insertOrReplace(photo);
                    // Drops Picasso's in-memory copy for this URL so that views load the new file.
                    Picasso.with(getContext()).invalidate(photo.getCutDownloadUrl());
                    photoCached = true;
                } catch (OutOfMemoryError | IOException e) {
                    Timber.e(e);
                } finally {
                    // The sink and the body are closed in separate try blocks, so a failure
                    // closing one still lets the other close.
                    if (sink != null) {
                        try {
                            sink.close();
                        } catch (IOException e) {
                            Timber.e(e, "Error closing Okio BufferSink");
                        }
                    }
                    if (response != null) {
                        try {
                            response.body().close();
                        } catch (IOException e) {
                            Timber.e(e);
                        }
                    }
                }
            }
            if (photoCached) {
                // Notify once per baby that new photos have been cached.
                HBEventBus.getInstance().post(new PhotosReceived(baby));
            }
        }
    }

    /**
     * PUTs the file with a null media type, so the body sets no Content-Type. The caller owns the
     * returned Response and must close its body.
     */
    private Response upload(String url, File file) throws IOException {
        RequestBody requestBody = RequestBody.create(null, file);
        Request request = new Request.Builder().put(requestBody).url(url).build();
        return mOkHttpClient.newCall(request).execute();
    }

    public static void createSyncAccount(Context context) {
        // Passes the 30-minute frequency as 1800 seconds.
        HBSyncAdapter.createSyncAccount(context, CONTENT_AUTHORITY, SYNC_FREQUENCY);
    }

    public static void removeSyncAccount(Activity activity) {
        HBSyncAdapter.removeSyncAccount(activity, CONTENT_AUTHORITY);
    }

    /**
     * Package-private; HBPagedSyncAdapter calls it at the end of its sync.
     */
    static void triggerRefresh() {
        HBSyncAdapter.triggerRefresh(CONTENT_AUTHORITY);
    }
}
