package com.zenrevo.mystock.fragment;

import melbelio.ConfirmDialog;
import melbelio.OptionListDialog;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

/**
 * Applies the chosen update interval. The first option (streaming) is only
 * applied once the user confirms it; any other option is applied at once.
 */
public final class IntervalOptionListener implements OptionListDialog.ListSelectListener {

  public final SettingsFragment settingsFragment;

  public IntervalOptionListener(SettingsFragment f) {
    this.settingsFragment = f;
  }

  @Override
  public void onItemSelected(int pos, String[] row) {
    // Streaming changes nothing until confirmed; cancelling leaves the previous interval, summary
    // and preference as they were.
    if (pos == 0) {
      settingsFragment.pendingDialog =
          new ConfirmDialog(
              settingsFragment.getActivity(),
              new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                  // Streaming chosen
                  ((MainActivity) settingsFragment.dialogListener).setRefreshMode(row[0]);
                  // Same three steps as the non-streaming branch, only deferred until the user
                  // confirms.
                  settingsFragment.findPreference(settingsFragment.getString(R.string.update_interval)).setSummary(row[0]);
                  settingsFragment.settings.preferences.edit().putString("intervals", row[0]).apply();
                }

                @Override
                public void onCancel() {}
              });
      settingsFragment.pendingDialog.title = settingsFragment.getString(R.string.streaming);
      settingsFragment.pendingDialog.message = settingsFragment.getString(R.string.streaming_msg);
      settingsFragment.pendingDialog.show();
    } else {
      ((MainActivity) settingsFragment.dialogListener).setRefreshMode(row[0]);
      settingsFragment.findPreference(settingsFragment.getString(R.string.update_interval)).setSummary(row[0]);
      // Any other position is applied at once, with the chosen row's label as the new interval value.
      settingsFragment.settings.preferences.edit().putString("intervals", row[0]).apply();
    }
    // The option list closes straight away, even while the streaming confirmation is still open.
    settingsFragment.dialog.dismiss();
  }

  @Override
  public void onCancel() {}
}
