/*
 * Opens SplashActivity when a broadcast arrives and the stored auto-boot setting is on; the
 * intent's action is not checked.
 */
package com.dorvobex.dns.safe.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvobex.dns.safe.activity.SplashActivity;
import com.dorvobex.dns.safe.app.MyApplication;

public class AutoStartReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    // Start the app when auto boot is enabled

    if (MyApplication.getInstance().getPrefsManager().isAutoBoot()) {
      Intent activityIntent = new Intent(context, SplashActivity.class);

      // A receiver's Context is not an Activity, so starting an activity from it requires
      // FLAG_ACTIVITY_NEW_TASK.
      activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(activityIntent);
    }
  }
}
