package com.lornerel.session;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.api.HBVolleyClient;
import com.lornerel.sync.HBDataSyncAdapter;
import com.lornerel.sync.HBPagedSyncAdapter;
import com.lornerel.sync.HBPhotoSyncAdapter;
import com.lornerel.ui.LandingActivity;
import com.lornerel.ui.dialog.HBProgressDialogFragment;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.UIUtil;
import com.urbanairship.UAirship;

/**
 * An asynchronous {@link AsyncTask} to logout the user. It does the following:
 * <ul>
 * <li>Cancels all pending network requests.</li>
 * <li>Removes the sync accounts on the device.</li>
 * <li>Clears the analytics user info and the push named user, and disables push notifications.</li>
 * <li>Clears the stored preferences and opens the landing screen.</li>
 * </ul>
 */
public class LogOutTask extends AsyncTask<Void, Integer, Void> {
    private static final String PREF_NAME = "RateThisApp";

    private Activity mContext;
    private FragmentManager mFragmentManager;

    /**
     * Creates a new instance of {@link LogOutTask} using the specified context.
     *
     * @param context the context to be used.
     * @param fragmentManager the fragment manager used to show the progress dialog.
     */
    public LogOutTask(Activity context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Without a fragment manager, no progress dialog is shown, but logout still runs.
        if (mFragmentManager == null) {
            return;
        }

        // A value of 0 shows the blocking dialog. Any other value, such as the 8 sent at the end,
        // dismisses it.
        if (values[0] == 0) {
            new HBProgressDialogFragment.Builder(R.string.logout_progress)
                    .isCancelable(false)
                    .show(mFragmentManager, HBProgressDialogFragment.TAG);
        } else {
            UIUtil.dismissAnyPrev(mFragmentManager, HBProgressDialogFragment.TAG);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // publishProgress delivers on the main thread, so the dialog appears while the work below
        // runs in the background.
        publishProgress(0);

        // Pending requests are cancelled before the sync accounts and stored preferences are
        // removed.
        HBVolleyClient.INSTANCE.cancelAll();

        HBDataSyncAdapter.removeSyncAccount(mContext);
        HBPagedSyncAdapter.removeSyncAccount(mContext);
        HBPhotoSyncAdapter.removeSyncAccount(mContext);
        HBAnalyticsUtil.setUserInformation(mContext, null);

        UAirship.shared().getNamedUser().setId(null);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);

        // commit is synchronous, so preferences are cleared before onPostExecute opens the landing
        // screen.
        HBPreferences.Editor.edit().clear().commit();

        publishProgress(8);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Intent intent = LandingActivity.makeIntent(mContext);
        // Starts a new task and clears the old one, so Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        // Finishes the calling activity, which is also the context used above.
        mContext.finish();
    }

    private static void clearRateThisAppSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

}
