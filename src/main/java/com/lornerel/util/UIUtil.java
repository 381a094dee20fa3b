/*
 * Shows and dismisses the app's alert and progress dialog fragments, hides the soft keyboard,
 * checks network connectivity, and picks dashboard weight icons from the preferred unit. When
 * offline, the connectivity check shows an alert. The progress and dismiss helpers do nothing when
 * the fragment manager is null or destroyed. The alert helpers show their dialog without that
 * check.
 */
package com.lornerel.util;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.model.UnitOfMeasure;
import com.lornerel.ui.dialog.HBAlertDialogFragment;
import com.lornerel.ui.dialog.HBProgressDialogFragment;

public class UIUtil {

    public static HBAlertDialogFragment showAlert(FragmentManager fm, int title, int message) {
        return new HBAlertDialogFragment.Builder(title, message).show(fm, HBAlertDialogFragment.TAG);
    }

    public static HBAlertDialogFragment showAlert(FragmentManager fm, String title, String message) {
        return new HBAlertDialogFragment.Builder(title, message).show(fm, HBAlertDialogFragment.TAG);
    }

    public static void showProgress(FragmentManager fm, int msg, boolean isCancelable) {
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        HBProgressDialogFragment.Builder b = new HBProgressDialogFragment.Builder(msg);
        b.isCancelable(isCancelable);
        HBProgressDialogFragment df = b.create();
        df.show(fm, HBProgressDialogFragment.TAG);
    }

    public static void dismissAnyPrev(FragmentManager fm, String tag) {
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        // The fragment under this tag must be a DialogFragment, since it is cast before dismissal;
        // when no fragment has the tag, nothing happens.
        DialogFragment df = (DialogFragment) fm.findFragmentByTag(tag);
        if (df != null) {
            df.dismissAllowingStateLoss(); // to avoid Activity has been destroyed illegal state exception
        }
    }

    public static void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns true when connected or connecting; otherwise it shows a no-network alert on the
     * given manager and returns false, so callers can stop their action.
     */
    public static boolean checkConnection(Context context, FragmentManager fm) {
        if (DeviceUtil.isConnectedOrConnecting(context)) {
            return true;
        }
        UIUtil.showAlert(fm, R.string.oops_something_bad_happened, R.string.no_network_connection);
        return false;
    }

    public static int getDashboardWeightIcon() {
        // Any preferred unit other than metric gets the pound icon.
        return HBPreferences.INSTANCE.getPreferredUnit() == UnitOfMeasure.metric ? R.drawable.ic_kg2_transparent :
                R.drawable.ic_lb2_transparent;
    }

    public static int getDashboardFeedWeightIcon() {
        return HBPreferences.INSTANCE.getPreferredUnit() == UnitOfMeasure.metric ?
                R.drawable.icon_weight_dashboard_feed_kg : R.drawable.icon_weight_dashboard_feed_lbs;
    }
}
