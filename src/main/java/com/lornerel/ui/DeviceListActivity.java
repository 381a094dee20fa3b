/*
 * Hosts the device list screen. It sets up a toolbar with an up arrow and adds a
 * DeviceListFragment when first created. Both the up arrow and back presses pop the fragment back
 * stack before finishing the activity. While resumed, it listens on the app's event bus and runs a
 * LogOutTask when a LogOutEvent arrives.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.lornerel.R;
import com.lornerel.databinding.ActivityDeviceListBinding;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.session.LogOutTask;
import com.squareup.otto.Subscribe;

public class DeviceListActivity extends HBActivity<ActivityDeviceListBinding> {

    public static Intent makeIntent(Context context) {
        return new Intent(context, DeviceListActivity.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_device_list;
    }

    @Override
    protected Toolbar getToolbar() {
        return mBinding.toolbarFrag.toolbar;
    }

    @Override
    protected boolean shouldDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.hatch_devices, false);
        // After a recreation the fragment manager restores the existing fragment, so adding
        // another one here would stack a duplicate.
        if (savedInstanceState != null) { return; }

        getFragmentManager()
            .beginTransaction()
            .add(R.id.fragment_container, DeviceListFragment.newInstance(), DeviceListFragment.TAG)
            .commit();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so it follows the same back-stack rules as the
                // back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so a logout posted while this screen
        // is paused is not handled here.
        HBEventBus.getInstance().register(this);
    }

    @Subscribe
    public void onLogout(LogOutEvent event) {
        new LogOutTask(this, getFragmentManager()).execute();
    }

    @Override protected void onPause() {
        super.onPause();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Pop a fragment off the back stack first, if there is one
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }
}
