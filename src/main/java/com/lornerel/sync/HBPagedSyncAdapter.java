/*
 * Pulls each current-user baby's history from the server backwards in time, one blocking request
 * per page. Each page's bounds are saved per baby in HBPreferences, so a later run resumes one
 * week further back instead of starting over. The singleton is created by initialize, read by
 * getInstance and bound by HBPagedSyncService. A run that passes the user and connectivity checks
 * ends by requesting a photo sync.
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
import com.lornerel.api.pagedRefresh.PagedRefreshRequest;
import com.lornerel.api.pagedRefresh.PagedRefreshResponse;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Member;
import com.lornerel.util.DateUtil;
import com.lornerel.util.DeviceUtil;
import com.lornerel.util.LogIt;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

public class HBPagedSyncAdapter extends HBSyncAdapter {

    private static HBPagedSyncAdapter sInstance;

    public static final String CONTENT_AUTHORITY = HBApplication.getInstance().getPackageName() + ".paged.provider";

    private HBPagedSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    private HBPagedSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /**
     * Each call builds a new adapter and replaces any earlier singleton; getInstance throws until
     * this has run once.
     */
    public static HBPagedSyncAdapter initialize(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        sInstance = new HBPagedSyncAdapter(context, autoInitialize, allowParallelSyncs);
        return sInstance;
    }

    public static HBPagedSyncAdapter getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("HBPagedSyncAdapter not initialized");
        }
        return sInstance;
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

        Timber.i("Executing PagedSyncAdapter");

        List<Baby> babies = Baby.getCurrentUserBabies();
        // One editor gathers the bounds for all babies and is committed once after the loop, even
        // after a failed request, so pages fetched before the failure are kept.
        HBPreferences.Editor editor = HBPreferences.Editor.edit();
        try {
            for (Baby baby : babies) {
                Calendar calendar = Calendar.getInstance();
                Date sinceDate = null;
                Date untilDate = null;
                // The later bound of the last page is stored under the since key and the earlier
                // bound under the until key, matching the setters below.
                Date rangeStartDate = HBPreferences.INSTANCE.getLastPagedSinceDate(baby.getId());
                Date rangeEndDate = HBPreferences.INSTANCE.getLastPagedUntilDate(baby.getId());
                PagedRefreshResponse pagedRefreshResponse;

                // Repeats while the server reports an earliest entry and the later bound of the
                // page just fetched is after it. Example: earliest entry on day 3 gives pages day
                // 8 to 10, day 1 to 8, then day -6 to 1, and stops because day 1 is not after day
                // 3.
                do {
                    if (rangeStartDate == null) {
                        rangeStartDate = HBPreferences.INSTANCE.getLoginTime();
                        if (rangeStartDate == null) {
                            rangeStartDate = new Date(DateUtil.now().getTime());
                        }
                        // First page: from two days before the login time up to the login time.
                        calendar.setTime(rangeStartDate);
                        calendar.add(Calendar.DAY_OF_YEAR, -2);
                        rangeEndDate = calendar.getTime();

                        sinceDate = rangeEndDate;
                        untilDate = rangeStartDate;
                    } else {
                        // Step one week further back from the last fetched page.
                        calendar.setTime(rangeEndDate);
                        calendar.add(Calendar.WEEK_OF_YEAR, -1);
                        // Example: after the day 8 to 10 page, day 8 becomes the later bound and
                        // the new page runs from day 1 to day 8. A resumed run enters this branch
                        // at once.
                        rangeStartDate = rangeEndDate;
                        rangeEndDate = calendar.getTime();

                        sinceDate = rangeEndDate;
                        untilDate = rangeStartDate;
                    }

                    // The same future is both success and error listener, so get() completes for
                    // either outcome and blocks the sync thread meanwhile.
                    RequestFuture<HBApiResponse<PagedRefreshResponse>> requestFuture = RequestFuture.newFuture();
                    HBVolleyClient.INSTANCE.addNewRequest(
                            PagedRefreshRequest.newInstance(loggedInMember.getId(), baby.getId(), sinceDate, untilDate, requestFuture, requestFuture));

                    HBApiResponse<PagedRefreshResponse> response = requestFuture.get();
                    pagedRefreshResponse = response.getPayload();

                    // Update the fetched range details in Preferences

                    editor.setLastPagedSinceDate(baby.getId(), rangeStartDate);
                    // Saved after every page, so the next iteration and any later run step back
                    // from this page's earlier bound.
                    editor.setLastPagedUntilDate(baby.getId(), rangeEndDate);
                } while (pagedRefreshResponse.getEarliestEntry() != null && rangeStartDate.after(pagedRefreshResponse.getEarliestEntry()));
            }
            // Reached only when paging for every baby ended without an exception.
            editor.setPagedRefreshDone(true);

        } catch (InterruptedException | ExecutionException e) {
            Timber.e(e);
            LogIt.e(HBPagedSyncAdapter.class, e, "Unable to fetch entries");
        }
        editor.commit();

        Timber.i("Finished executing PagedSyncAdapter");
        // Also runs after a failed fetch.
        HBPhotoSyncAdapter.triggerRefresh();
    }

    public static void createSyncAccount(Context context) {
        HBSyncAdapter.createSyncAccount(context, CONTENT_AUTHORITY, null);
    }

    public static void removeSyncAccount(Activity activity) {
        HBSyncAdapter.removeSyncAccount(activity, CONTENT_AUTHORITY);
    }
}
