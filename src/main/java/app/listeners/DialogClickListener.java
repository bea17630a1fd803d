/*
 * On a click, rebuilds MainActivity's account selector and then shows its accountSelectDialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zenrevo.mystock.MainActivity;

public final class DialogClickListener implements View.OnClickListener {
  public final MainActivity activity;

  public DialogClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    this.activity.showAccountSelector();
    // Read after showAccountSelector runs; when the field is null, the click shows nothing.
    Dialog dialog = this.activity.accountSelectDialog;
    if (dialog != null)
      dialog.show();
  }
}
