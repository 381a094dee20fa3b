/*
 * Screen that hosts the account fragment under a toolbar with an up arrow. While it is started, it
 * listens on the event bus. A member update dismisses the progress dialog, shows a success or
 * error toast and closes the screen. A logout event starts the logout task.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.lornerel.R;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.member.MemberUpdated;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.session.LogOutTask;
import com.lornerel.ui.dialog.HBProgressDialogFragment;
import com.lornerel.util.UIUtil;
import com.squareup.otto.Subscribe;

public class MyAccountActivity extends HBDeprecatedActivity
{
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    public static final Intent makeIntent(final Context context)
    {
        return new Intent(context, MyAccountActivity.class);
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_empty_with_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setSupportActionBar(mToolbar);
        // getSupportActionBar is only non-null because setSupportActionBar ran on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null)
        {
            // On recreation the fragment manager restores the existing fragment, so adding it
            // again would duplicate it.
            return;
        }

        getFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, MyAccountFragment.newInstance(true), MyAccountFragment.TAG)
                            .commit();
    }

    @Subscribe
    public void onMemberUpdated(MemberUpdated event)
    {
        // The progress dialog is dismissed whether or not the update succeeded.
        UIUtil.dismissAnyPrev(getFragmentManager(), HBProgressDialogFragment.TAG);

        if (event.didSucceed())
        {
            Toast.makeText(this, R.string.member_updated, Toast.LENGTH_LONG).show();

        }
        else
        {
            Toast.makeText(this, R.string.unexpected_error_title, Toast.LENGTH_LONG).show();
        }

        // The screen closes after either outcome.
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Listen for member update and logout events
        HBEventBus.getInstance().register(this);
    }

    @Subscribe
    public void onLogout(LogOutEvent logOutEvent)
    {
        new LogOutTask(this, getFragmentManager()).execute();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        HBEventBus.getInstance().unregister(this);
    }
}
