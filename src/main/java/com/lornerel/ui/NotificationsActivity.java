/*
 * Provides a settings screen for push notifications. The activity shows a toolbar with up
 * navigation and listens on the event bus only between onStart and onStop, running LogOutTask when
 * a LogOutEvent arrives. The nested NotificationsFragment fills its switches from the stored
 * notification map through PushPreferences. On every preference click it rebuilds the whole map
 * from the switch states and saves it, so what is stored always follows what is on screen.
 */
package com.lornerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.model.PushPreferences;
import com.lornerel.session.LogOutTask;
import com.lornerel.util.HBAnalyticsUtil;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class NotificationsActivity extends HBDeprecatedActivity {

  @BindView(R.id.toolbar)
  Toolbar mToolbar;

  public static final Intent makeIntent(Context context) {
    return new Intent(context, NotificationsActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Paired with the unregister call in onStop, so logout events are only handled while the
    // activity is started.
    HBEventBus.getInstance().register(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the up button is handled here, and it behaves like the back button; every other item
    // goes to the superclass.
    if (item.getItemId() != android.R.id.home)
      return super.onOptionsItemSelected(item);

    onBackPressed();

    return true;
  }

  @Subscribe
  public void onLogout(LogOutEvent e) {
    new LogOutTask(this, getFragmentManager()).execute();
  }

  @Override
  protected void onStop() {
    super.onStop();

    HBEventBus.getInstance().unregister(this);
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_notifications;
  }

  public static class NotificationsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      addPreferencesFromResource(R.xml.notifications);
      getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      HBAnalyticsUtil.logContentView("Notifications");

      // PushPreferences wraps the stored map and answers one question per category; the switches
      // below are set from those answers.
      Map<String, Boolean> pushPrefMap = HBPreferences.INSTANCE.getNotificationsMap();
      PushPreferences pushPreferences = new PushPreferences(pushPrefMap);

      PreferenceScreen screen = getPreferenceScreen();

      SwitchPreference notificationsSwitch = (SwitchPreference) screen.findPreference(getString(R.string.pref_notifications));
      SwitchPreference feedingsSwitch = (SwitchPreference) screen.findPreference(getString(R.string.pref_feedings));
      SwitchPreference sleepSwitch = (SwitchPreference) screen.findPreference(getString(R.string.pref_sleep));
      SwitchPreference diapersSwitch = (SwitchPreference) screen.findPreference(getString(R.string.pref_diapers));
      SwitchPreference weightSwitch = (SwitchPreference) screen.findPreference(getString(R.string.pref_weight));
      SwitchPreference lengthSwitch = (SwitchPreference) screen.findPreference(getString(R.string.pref_length));
      Preference lornerelTitle = screen.findPreference(getString(R.string.pref_title));

      // The master switch also decides whether the title preference is enabled, which keeps them
      // in step both here and in onPreferenceTreeClick.
      if (pushPreferences.areNotificationsOn()) {
        lornerelTitle.setEnabled(true);
        notificationsSwitch.setChecked(true);
      } else {
        lornerelTitle.setEnabled(false);
        notificationsSwitch.setChecked(false);
      }

      // Category switches are set from storage whether or not the master switch is on.
      feedingsSwitch.setChecked(pushPreferences.isFeedingOn());
      diapersSwitch.setChecked(pushPreferences.isDiapersOn());
      weightSwitch.setChecked(pushPreferences.isWeightOn());
      lengthSwitch.setChecked(pushPreferences.isLengthOn());
      sleepSwitch.setChecked(pushPreferences.isSleepOn());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

      // The switches are looked up again on each click. The casts assume these keys are
      // SwitchPreferences in R.xml.notifications.
      SwitchPreference notificationsSwitch = (SwitchPreference) preferenceScreen.findPreference(getString(R.string.pref_notifications));
      SwitchPreference feedingsSwitch = (SwitchPreference) preferenceScreen.findPreference(getString(R.string.pref_feedings));
      SwitchPreference sleepSwitch = (SwitchPreference) preferenceScreen.findPreference(getString(R.string.pref_sleep));
      SwitchPreference diapersSwitch = (SwitchPreference) preferenceScreen.findPreference(getString(R.string.pref_diapers));
      SwitchPreference weightSwitch = (SwitchPreference) preferenceScreen.findPreference(getString(R.string.pref_weight));
      SwitchPreference lengthSwitch = (SwitchPreference) preferenceScreen.findPreference(getString(R.string.pref_length));
      Preference lornerelTitle = preferenceScreen.findPreference(getString(R.string.pref_title));

      // A new map is built on every click, so every key is written each time, whichever preference
      // was clicked.
      Map<String, Boolean> map = new HashMap<>();

      HBPreferences.Editor prefEditor = HBPreferences.Editor.edit();

      // The framework toggles a switch before calling onPreferenceTreeClick, so isChecked already
      // shows the new state. Only the master switch changes the other switches. Turning it on
      // resets sleep and feedings to on and weight, length and diapers to off; turning it off
      // clears all five.
      if (getString(R.string.pref_notifications).equals(preference.getKey())) {
        if (notificationsSwitch.isChecked()) {
          lornerelTitle.setEnabled(true);

          sleepSwitch.setChecked(true);
          feedingsSwitch.setChecked(true);
          weightSwitch.setChecked(false);
          lengthSwitch.setChecked(false);
          diapersSwitch.setChecked(false);

        } else {
          lornerelTitle.setEnabled(false);

          sleepSwitch.setChecked(false);
          weightSwitch.setChecked(false);
          lengthSwitch.setChecked(false);
          diapersSwitch.setChecked(false);
          feedingsSwitch.setChecked(false);
        }
      }

      // The five category switches fan out to eleven keys: sleep and feedings to three each,
      // weight and diapers to two each, and length to one. The master switch has no key of its
      // own.
      map.put("ScpWeight", weightSwitch.isChecked());
      map.put("TimedSleep", sleepSwitch.isChecked());
      map.put("ManualSleep", sleepSwitch.isChecked());
      map.put("ScpDiaper", diapersSwitch.isChecked());
      map.put("ManualWeight", weightSwitch.isChecked());
      map.put("ManualLength", lengthSwitch.isChecked());
      map.put("ScpFeeding", feedingsSwitch.isChecked());
      map.put("ManualDiaper", diapersSwitch.isChecked());
      map.put("SleepTimerStarted", sleepSwitch.isChecked());
      map.put("ManualFeedingWithAmount", feedingsSwitch.isChecked());
      map.put("ManualFeedingWithoutAmount", feedingsSwitch.isChecked());

      // Saved on every click, including clicks that changed no switch.
      prefEditor.setNotificationsMap(map, true).apply();

      return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
  }
}
