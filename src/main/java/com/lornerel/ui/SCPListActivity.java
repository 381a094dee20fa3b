/*
 * Hosts SCPListFragment below a toolbar. Between onStart and onStop the activity listens on the
 * app event bus for logout, which starts a LogOutTask. Both the Up button and back press pop the
 * fragment back stack before the activity itself is left.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.lornerel.R;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.session.LogOutTask;
import com.squareup.otto.Subscribe;

public class SCPListActivity extends HBDeprecatedActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Intent for opening this screen; it carries no extras.
     */
    public final static Intent makeIntent(Context context) {
        return new Intent(context, SCPListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would duplicate it.
        if(savedInstanceState != null) {
            return;
        }

        getFragmentManager().beginTransaction()
                .add(R.id.fragment_container,
                        SCPListFragment.newInstance(),
                        SCPListFragment.TAG)
                .commit();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_empty_with_toolbar;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started and paired with the unregister in onStop, so logout events
        // are handled only while the activity is visible.
        HBEventBus.getInstance().register(this);
    }

    @Subscribe
    public void onLogout(LogOutEvent event) {
        new LogOutTask(this, getFragmentManager()).execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        HBEventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                // Up is routed through onBackPressed so it pops fragments the same way back does.
                onBackPressed();
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Pops one back stack entry at a time; the activity closes only when the stack is empty.
        if(getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }
}
