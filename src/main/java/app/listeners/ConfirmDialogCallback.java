/*
 * Stores a MainActivity and a message string as a ChangePasswordDialog password-change callback;
 * the shown code does nothing else with either.
 */
package app.listeners;

import com.zenrevo.mystock.MainActivity;

import melbelio.ChangePasswordDialog;

public final class ConfirmDialogCallback implements ChangePasswordDialog.PasswordChangeCallback {
  public final MainActivity activity;
  public final String message;

  public ConfirmDialogCallback(MainActivity activity, String message)
  {
    this.activity = activity;
    this.message = message;
  }
}
