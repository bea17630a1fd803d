/*
 * OK-button handler for NoticeDialog. A press less than 1000 ms after the last accepted one is
 * ignored. Otherwise the time is stored, the listener is told if one is set, and the dialog
 * closes.
 */
package melbelio;

import android.os.SystemClock;
import android.view.View;

public final class OkClickListener implements View.OnClickListener {
    public final NoticeDialog dialog;

    public OkClickListener(NoticeDialog noticeDialog) {
        this.dialog = noticeDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NoticeDialog noticeDialog = this.dialog;
        if (SystemClock.elapsedRealtime() - noticeDialog.lastClickTime < 1000) {
            return;
        }
        this.dialog.lastClickTime = SystemClock.elapsedRealtime();
        NoticeDialog.NoticeListener noticeListener = this.dialog.listener;
        if (noticeListener != null) {
            noticeListener.onOk();
        }
        this.dialog.dismiss();
    }
}
