/*
 * Hooks Airship's Autopilot so that, once the Airship instance is ready, user notifications are
 * turned on. On API 26 and later, it also registers the notification channel named in the Airship
 * config with the system.
 */
package com.lornerel.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lornerel.R;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

public class HBAutopilot extends Autopilot{

	@Override
	public void onAirshipReady(UAirship airship) {
		super.onAirshipReady(airship);

        // Enable user notifications
        airship.getPushManager().setUserNotificationsEnabled(true);
        // Notification channels exist only from API 26 and the NotificationChannel class is not
        // available below it, so the check must come before these calls.
        if (Build.VERSION.SDK_INT >= 26) {
            Context context = UAirship.getApplicationContext();
            NotificationManager mngr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(airship.getAirshipConfigOptions().notificationChannel, context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT);
            mngr.createNotificationChannel(channel);
        }
	}
}
