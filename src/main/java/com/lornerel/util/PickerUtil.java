package com.lornerel.util;

import android.app.FragmentManager;

import com.lornerel.HBPreferences;
import com.lornerel.ui.dialog.HBFeedingAmountImperialDialog;
import com.lornerel.ui.dialog.HBFeedingAmountMetricDialog;
import com.lornerel.ui.dialog.HBFeedingDurationDialog;
import com.lornerel.ui.dialog.HBLengthInputImperialDialog;
import com.lornerel.ui.dialog.HBLengthInputMetricDialog;
import com.lornerel.ui.dialog.HBPumpingAmountImperialDialog;
import com.lornerel.ui.dialog.HBPumpingAmountMetricDialog;
import com.lornerel.ui.dialog.HBWeightAmountImperialDialog;
import com.lornerel.ui.dialog.HBWeightAmountMetricDialog;

/**
 * Picker util.
 */
public class PickerUtil {

    /**
     * Displays the pumping amount picker.
     *
     * @param fragmentManager the {@link FragmentManager FragmentManager}
     * @param title           the title
     * @param initialValue    the initial value
     * @param listener        the {@link HBFeedingAmountImperialDialog.OnFeedingAmountSetListener OnFeedingAmountSetListener}
     */
    public static final void showPumpingAmountPicker(FragmentManager fragmentManager, String title, String initialValue,
                                                     HBFeedingAmountImperialDialog.OnFeedingAmountSetListener listener) {
        // The unit preference is read on every call, so a change applies to the next picker. With
        // no default branch, a unit other than these two shows no dialog.
        switch (HBPreferences.INSTANCE.getPreferredUnit()) {
            case imperial:
                // The pumping dialogs take the feeding-amount listener type, so callers pass an
                // OnFeedingAmountSetListener.
                HBPumpingAmountImperialDialog.createAndShow(fragmentManager, title, initialValue, listener);
                break;
            case metric:
                HBPumpingAmountMetricDialog.createAndShow(fragmentManager, title, initialValue, listener);
                break;

        }
    }

    /**
     * Displays the feeding amount picker.
     *
     * @param fragmentManager the {@link FragmentManager FragmentManager}
     * @param title           the title
     * @param initialValue    the initial value
     * @param listener        the {@link HBFeedingAmountImperialDialog.OnFeedingAmountSetListener OnFeedingAmountSetListener}
     */
    public static final void showFeedingAmountPicker(FragmentManager fragmentManager, String title, String initialValue,
                                                     HBFeedingAmountImperialDialog.OnFeedingAmountSetListener listener) {
        switch (HBPreferences.INSTANCE.getPreferredUnit()) {
            case imperial:
                HBFeedingAmountImperialDialog.createAndShow(fragmentManager, title, initialValue, listener);
                break;
            case metric:
                HBFeedingAmountMetricDialog.createAndShow(fragmentManager, title, initialValue, listener);
                break;

        }
    }

    /**
     * Displays the feeding duration picker.
     *
     * @param fragmentManager the {@link FragmentManager FragmentManager}
     * @param title           the title
     * @param initialValue    the initial value
     * @param showHours       true for showing the hours picker
     * @param listener        the {@link HBFeedingDurationDialog.OnFeedingDurationSetListener HBFeedingDurationDialog.OnFeedingDurationSetListener}
     */
    public static final void showFeedingDurationPicker(FragmentManager fragmentManager, String title, long initialValue,
                                                       boolean showHours, HBFeedingDurationDialog.OnFeedingDurationSetListener listener) {
        // No unit switch: duration uses one dialog for both unit systems.
        HBFeedingDurationDialog.createAndShow(fragmentManager, title, initialValue, showHours, listener);
    }

    /**
     * Displays the weight amount picker.
     *
     * @param fragmentManager the {@link FragmentManager FragmentManager}
     * @param title           the title
     * @param initialValue    the initial value
     * @param listener        the {@link HBWeightAmountImperialDialog.OnWeightAmountSetListener OnWeightAmountSetListener}
     */
    public static final void showWeightAmountPicker(FragmentManager fragmentManager, String title, String initialValue,
                                                    HBWeightAmountImperialDialog.OnWeightAmountSetListener listener) {
        // -1 is forwarded as unitSystem to whichever dialog is shown.
        showWeightAmountPicker(fragmentManager, title, initialValue, listener, -1);
    }

    /**
     * Displays the weight amount picker.
     *
     * @param fragmentManager the {@link FragmentManager FragmentManager}
     * @param title           the title
     * @param initialValue    the initial value
     * @param listener        the {@link HBWeightAmountImperialDialog.OnWeightAmountSetListener OnWeightAmountSetListener}
     * @param unitSystem      the value passed on to the dialog
     */
    public static final void showWeightAmountPicker(FragmentManager fragmentManager, String title, String initialValue,
                                                    HBWeightAmountImperialDialog.OnWeightAmountSetListener listener, int unitSystem) {
        // unitSystem is passed through unchanged; the dialog chosen still depends only on the
        // preferred unit.
        switch (HBPreferences.INSTANCE.getPreferredUnit()) {
            case imperial:
                HBWeightAmountImperialDialog.createAndShow(fragmentManager, title, initialValue, listener, unitSystem);
                break;
            case metric:
                // As the last case, it needs no break.
                HBWeightAmountMetricDialog.createAndShow(fragmentManager, title, initialValue, listener, unitSystem);
        }

    }

    /**
     * Displays the length amount picker.
     *
     * @param fragmentManager the {@link FragmentManager FragmentManager}
     * @param title           the title
     * @param initialValue    the initial value
     * @param listener        the {@link HBLengthInputImperialDialog.OnLengthAmountSetListener OnLengthAmountSetListener}
     */
    public static final void showLengthAmountPicker(FragmentManager fragmentManager, String title, String initialValue,
                                                    HBLengthInputImperialDialog.OnLengthAmountSetListener listener) {
        // Same unit switch as the amount pickers. A unit other than imperial or metric shows
        // nothing.
        switch (HBPreferences.INSTANCE.getPreferredUnit()) {
            case imperial:
                HBLengthInputImperialDialog.createAndShow(fragmentManager, title, initialValue, listener);
                break;
            case metric:
                HBLengthInputMetricDialog.createAndShow(fragmentManager, title, initialValue, listener);
        }
    }
}
