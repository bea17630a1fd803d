package app.fragment.handlers;

import melbelio.NoticeDialog;

/**
 * A NoticeListener that does nothing.
 */
public final class NoOpCallback implements NoticeDialog.NoticeListener {

    /**
     * Pressing OK triggers no follow-up action.
     */
    @Override
    public void onOk() {
    }
}
