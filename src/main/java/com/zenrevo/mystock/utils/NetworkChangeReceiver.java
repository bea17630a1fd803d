package com.zenrevo.mystock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(final Context context, final Intent intent) {
    int status = NetworkUtil.getConnectivityStatus(context);
    // 1 and 2 are connected states, anything else counts as no network.
    int status_int = 2;
    // Status 1 stays 1 and 2 stays 2; any other value, such as 3 or -1, becomes 0.
    if (status == 1) {
      status_int = 1;
    } else if (status != 2) {
      status_int = 0;
    }
    // Sends the local "network_event" broadcast when there is no network.
    if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && status_int == 0) {
      Intent update_intent = new Intent("network_event");
      LocalBroadcastManager.getInstance(context).sendBroadcast(update_intent);
    }
  }
}
