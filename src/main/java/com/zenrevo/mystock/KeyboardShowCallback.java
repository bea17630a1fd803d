/*
 * Brings up the soft keyboard for the main activity's search field after a notice dialog is
 * confirmed.
 */
package com.zenrevo.mystock;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import melbelio.NoticeDialog;

public final class KeyboardShowCallback implements NoticeDialog.NoticeListener {
    public final MainActivity activity;

    public KeyboardShowCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOk() {
        // Runs 500 ms later on the search field's queue; toggleSoftInput shows the keyboard when
        // it is hidden and hides it when it is already showing.
        activity.searchInput.postDelayed(new Runnable() {
            @Override
            public final void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        }, 500L);
    }
}
