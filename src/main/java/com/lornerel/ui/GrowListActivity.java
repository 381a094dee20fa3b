/*
 * Screen that lists known Grow devices by hosting a GrowListFragment under a toolbar titled with
 * the known-grows string. It listens on the app event bus only between onStart and onStop, and a
 * logout event runs a LogOutTask. Up and Back both first pop any fragment back-stack entry, and
 * leave the activity only when none remain.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.lornerel.R;
import com.lornerel.databinding.ActivityGrowListBinding;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.session.LogOutTask;
import com.squareup.otto.Subscribe;

public class GrowListActivity extends HBActivity<ActivityGrowListBinding> {
  public static Intent makeIntent(Context context) {
    return new Intent(context, GrowListActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.known_grows, false);

    // After recreation the fragment manager restores the list fragment, so adding a new one here
    // would put two lists in the container.
    if (savedInstanceState != null) {
      return;
    }

    getFragmentManager()
        .beginTransaction()
        .add(R.id.fragment_container, GrowListFragment.newInstance(), GrowListFragment.TAG)
        .commit();
  }

  @Override
  protected Toolbar getToolbar() {
    return mBinding.toolbarFrag.toolbar;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // This registration is paired with the unregister in onStop, so a logout event raised while
    // the screen is hidden is not handled here.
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
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up is sent through onBackPressed so it follows the same back-stack rule as the Back key.
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    if (getFragmentManager().getBackStackEntryCount() > 0) {
      // popBackStackImmediate pops right away rather than on a later frame, so the fragment is
      // already gone when this method returns.
      getFragmentManager().popBackStackImmediate();
      return;
    }

    super.onBackPressed();
  }

  @Override
  protected int getContentViewResId() {
    return R.layout.activity_grow_list;
  }

  @Override
  protected boolean shouldDisplayHomeAsUpEnabled() {
    return true;
  }
}
