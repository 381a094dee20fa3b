/*
 * Getting-started screen that supplies its layout to the HBActivity base, along with the toolbar
 * from that layout's binding. It asks the base to show the up button and sets the toolbar title to
 * the getting-started string.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.lornerel.R;
import com.lornerel.databinding.ActivityLocationPermissionBinding;

public class LocationPermissionActivity extends HBActivity<ActivityLocationPermissionBinding> {
    /**
     * The intent carries no extras; the screen needs nothing from its caller.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, LocationPermissionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.getting_started, false);
    }

    @Override
    protected Toolbar getToolbar() {
        return mBinding.toolbarInclude.toolbar;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_location_permission;
    }

    @Override
    protected boolean shouldDisplayHomeAsUpEnabled() {
        return true;
    }
}
