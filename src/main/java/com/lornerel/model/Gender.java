/*
 * Two genders, each carrying the Android string resource id used for its display label.
 */
package com.lornerel.model;

import com.lornerel.R;

/**
 * Represents possible genders values.
 */
public enum Gender {

    MALE(R.string.boy),
    FEMALE(R.string.girl);

    private final int mLabelResId;

    Gender(int labelResId) {
        mLabelResId = labelResId;
    }

    public int getLabelResId() {
        return mLabelResId;
    }

}
