/*
 * Saves the picked menu style to preferences, lets the activity apply it if a listener is set,
 * shows the row label as the summary and closes the option dialog.
 */
package com.zenrevo.mystock.fragment;

import melbelio.OptionListDialog;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

/**
 * Stores the chosen menu style, lets the activity apply it, updates the
 * preference summary and closes the option dialog.
 */
public final class StyleOptionListener implements OptionListDialog.ListSelectListener {

  public final SettingsFragment settingsFragment;

  public StyleOptionListener(SettingsFragment f) {
    this.settingsFragment = f;
  }

  @Override
  public void onItemSelected(int pos, String[] row) {
    String choiceTxt;
    // Position 0 saves the classic option text and every other position saves the floating text,
    // so the stored value comes from string resources, not from the row label.
    if (pos == 0) {
      choiceTxt = settingsFragment.getString(R.string.classic_opt);
    } else {
      choiceTxt = settingsFragment.getString(R.string.floating_opt);
    }
    settingsFragment.settings.preferences.edit().putString("menu_styles", choiceTxt).apply();
    // When dialogListener is null, applyMenuStyle is skipped, but the preference and summary are
    // still updated.
    if (settingsFragment.dialogListener != null) {
      ((MainActivity) settingsFragment.dialogListener).applyMenuStyle();
    }
    settingsFragment.findPreference(settingsFragment.getString(R.string.menu_styles)).setSummary(row[0]);
    settingsFragment.dialog.dismiss();
  }

  @Override
  public void onCancel() {}
}
