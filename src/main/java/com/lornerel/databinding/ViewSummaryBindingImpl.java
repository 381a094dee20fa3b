/*
 * Binds the summary screen's layout to typed view fields. A static table maps each view id to a
 * slot in a 43-entry array, the public constructor has mapBindings fill that array from the
 * inflated roots, and the private constructor casts each slot to its widget type and hands it to
 * the superclass. No variables or observable fields are held, so a rebind pass only clears the
 * dirty flags that invalidateAll sets.
 */
package com.lornerel.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lornerel.R;

@SuppressWarnings("unchecked")
public class ViewSummaryBindingImpl extends ViewSummaryBinding  {

    /**
     * No included layouts are merged into this binding, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the bindings array. Slots 0 and 1 are not listed here, so
     * mapBindings fills them by some route other than this id table.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Example: the view with id toggle_btn lands in slot 3, which the private constructor
        // casts to an ImageButton. Every slot number here must stay below the 43 passed to
        // mapBindings.
        sViewsWithIds.put(R.id.header_text, 2);
        sViewsWithIds.put(R.id.toggle_btn, 3);
        sViewsWithIds.put(R.id.feedings_row, 4);
        sViewsWithIds.put(R.id.total_num_feedings_lb, 5);
        sViewsWithIds.put(R.id.total_amount_feeding_lb, 6);
        sViewsWithIds.put(R.id.feeding_ago_box, 7);
        sViewsWithIds.put(R.id.last_fed_lb, 8);
        sViewsWithIds.put(R.id.feeding_type_lbl, 9);
        sViewsWithIds.put(R.id.add_feeding_btn, 10);
        sViewsWithIds.put(R.id.sleeps_row, 11);
        sViewsWithIds.put(R.id.total_num_sleeps_lb, 12);
        sViewsWithIds.put(R.id.total_amount_sleep_lb, 13);
        sViewsWithIds.put(R.id.sleep_ago_box, 14);
        sViewsWithIds.put(R.id.last_slept_lb, 15);
        sViewsWithIds.put(R.id.add_sleep_btn, 16);
        sViewsWithIds.put(R.id.diapers_row, 17);
        sViewsWithIds.put(R.id.total_num_diapers_lb, 18);
        sViewsWithIds.put(R.id.total_num_dipaers_per_type_lb, 19);
        sViewsWithIds.put(R.id.diaper_ago_box, 20);
        sViewsWithIds.put(R.id.last_diaper_lb, 21);
        sViewsWithIds.put(R.id.add_diaper_btn, 22);
        sViewsWithIds.put(R.id.weight_row, 23);
        sViewsWithIds.put(R.id.weight_indicator_img, 24);
        sViewsWithIds.put(R.id.total_num_weights_lb, 25);
        sViewsWithIds.put(R.id.weight_amount_lb, 26);
        sViewsWithIds.put(R.id.weight_ago_box, 27);
        sViewsWithIds.put(R.id.last_weight_lb, 28);
        sViewsWithIds.put(R.id.add_weight_btn, 29);
        sViewsWithIds.put(R.id.pumping_row, 30);
        sViewsWithIds.put(R.id.total_num_pumping_lb, 31);
        sViewsWithIds.put(R.id.total_amount_pumping_lb, 32);
        sViewsWithIds.put(R.id.pumping_ago_box, 33);
        sViewsWithIds.put(R.id.last_pumping_lb, 34);
        sViewsWithIds.put(R.id.pumping_side_lbl, 35);
        sViewsWithIds.put(R.id.add_pumping_btn, 36);
        sViewsWithIds.put(R.id.length_row, 37);
        sViewsWithIds.put(R.id.total_num_length_lb, 38);
        sViewsWithIds.put(R.id.length_amount_lb, 39);
        sViewsWithIds.put(R.id.length_ago_box, 40);
        sViewsWithIds.put(R.id.last_length_lb, 41);
        sViewsWithIds.put(R.id.add_length_btn, 42);
    }

    /**
     * A slot count of 43 covers indexes 0 to 42, and 42 is the highest slot used in the id table
     * and in the casts below. A new slot beyond 42 needs a larger count.
     */
    public ViewSummaryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 43, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the widget type found at that slot, or construction fails with a
     * ClassCastException. The order of the arguments is fixed by the superclass constructor.
     */
    private ViewSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
            , (android.widget.ImageButton) bindings[22]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageButton) bindings[42]
            , (android.widget.ImageButton) bindings[36]
            , (android.widget.ImageButton) bindings[16]
            , (android.widget.ImageButton) bindings[29]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[28]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.TextView) bindings[39]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[35]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[25]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.TextView) bindings[26]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.LinearLayout) bindings[23]
            );
        // Clears the tags on header and summaryContainer after the array is built, so those views
        // keep no leftover tag value.
        this.header.setTag(null);
        this.summaryContainer.setTag(null);
        // Attaches this binding to the root views so it can be looked up from them later.
        setRootTag(roots);
        // Marks the binding dirty and schedules its first pass.
        invalidateAll();
    }

    /**
     * Sets only bit 0, which replaces the all-ones initial value, then asks for a rebind. With no
     * variables there is no other bit to set.
     */
    @Override
    public void invalidateAll() {
        // The lock keeps this write from interleaving with the reset in executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from construction or invalidateAll until executeBindings next clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any variable id and reports success without storing the value, since no variable
     * fields exist to hold it.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * No observable fields are registered, so no field change ever calls for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Nothing is pushed to views here. The pass only resets the flags, so hasPendingBindings turns
     * false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
