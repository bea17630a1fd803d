package com.zenrevo.mystock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.widget.g_2;

import java.util.ArrayList;
import java.util.Set;

import o0.a_2;

public class NetworkChangeReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(final Context context, final Intent intent) {
    int status = g_2.g(context);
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
      a_2 broadcastManager = a_2.a(context);
      // Matching and queueing happen while holding b, so c, d and the record flags are read and
      // changed together.
      synchronized (broadcastManager.b) {
        String action = update_intent.getAction();
        String type = update_intent.resolveTypeIfNeeded(broadcastManager.a.getContentResolver());
        Uri data = update_intent.getData();
        String scheme = update_intent.getScheme();
        Set<String> categories = update_intent.getCategories();
        boolean debug = (update_intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
        if (debug) {
          Log.v("LocalBroadcastManager",
              "Resolving type " + type + " scheme " + scheme + " of intent " + update_intent);
        }
        // When nothing is registered for "network_event", nothing is queued.
        ArrayList entries = broadcastManager.c.get(update_intent.getAction());
        if (entries != null) {
          if (debug) {
            Log.v("LocalBroadcastManager", "Action list: " + entries);
          }
          ArrayList<a_2.c_2> receivers = null;
          for (int i = 0; i < entries.size(); i++) {
            a_2.c_2 record = (a_2.c_2) entries.get(i);
            if (debug) {
              Log.v("LocalBroadcastManager", "Matching against filter " + record.a);
            }
            // c marks a record already taken in this pass, so the same record is never added
            // twice.
            if (record.c) {
              if (debug) {
                Log.v("LocalBroadcastManager", "  Filter's target already added");
              }
            } else {
              // A negative result means no match; -1 to -4 name the failed part only in the debug
              // log.
              int match = record.a.match(action, type, scheme, data, categories, "LocalBroadcastManager");
              if (match >= 0) {
                if (debug) {
                  Log.v("LocalBroadcastManager",
                      "  Filter matched!  match=0x" + Integer.toHexString(match));
                }
                if (receivers == null) {
                  receivers = new ArrayList<>();
                }
                receivers.add(record);
                record.c = true;
              } else if (debug) {
                Log.v("LocalBroadcastManager",
                    "  Filter did not match: " + (match != -4
                        ? match != -3 ? match != -2 ? match != -1 ? "unknown reason" : "type" : "data"
                        : "action" : "category"));
              }
            }
          }
          // When no filter matched, nothing is queued and no message is sent.
          if (receivers != null) {
            for (int i = 0; i < receivers.size(); i++) {
              // Flags are reset before queueing, so the next broadcast can match these records
              // again.
              receivers.get(i).c = false;
            }
            broadcastManager.d.add(new a_2.b_2(update_intent, receivers));
            // Message 1 is sent only when none is waiting, so several queued broadcasts share one
            // message.
            if (!broadcastManager.e.hasMessages(1)) {
              broadcastManager.e.sendEmptyMessage(1);
            }
          }
        }
      }
    }
  }
}
