/*
 * Common base for the app's fragments. It caches the hosting MainActivity and the SettingsStore
 * instance, and refills them on resume and when the fragment is shown again. A single
 * loadingDialog field is shared by all three show methods. Each show method dismisses a showing
 * dialog before creating a new one, and the dialog is also dismissed when the fragment is hidden
 * or its view is destroyed. Subclasses must implement onRetryRequested.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;

import com.zenrevo.mystock.MainActivity;

import melbelio.NoticeDialog;
import app.date.SettingsStore;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreate by casting getActivity(), so every host must be a MainActivity.
     */
    public MainActivity activity;

    public SettingsStore userSession;

    public NoticeDialog loadingDialog;

    public void onRefresh() {
        // Default implementation does nothing
    }

    public void onFirstVisible() {
        // Default implementation does nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        userSession = SettingsStore.getInstance(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Only null fields are refilled, so values already set stay as they are.
            if (activity == null) {
                activity = (MainActivity) getActivity();
            }

            if (userSession == null) {
                userSession = SettingsStore.getInstance(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            try {
                if (activity == null) {
                    activity = (MainActivity) getActivity();
                }

                if (userSession == null) {
                    userSession = SettingsStore.getInstance(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Hiding the fragment closes its dialog so it does not stay above another screen.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    }

    public abstract void onRetryRequested(int dataIdentifier);

    /**
     * Cancelability is left at NoticeDialog's defaults here, unlike the two variants below.
     */
    public void showDialog(String message) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A new dialog is built on each call and replaces the field, so only the latest one
            // can be dismissed later.
            loadingDialog = new NoticeDialog(activity);
            loadingDialog.message = message;
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void showNonCancelableDialog(String message, NoticeDialog.NoticeListener listener) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        try {
            loadingDialog = new NoticeDialog(activity);
            // Neither the back key nor a touch outside closes this dialog.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.message = message;
            loadingDialog.listener = listener;
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void showCancelableDialog(String message, NoticeDialog.NoticeListener listener) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        try {
            loadingDialog = new NoticeDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
            loadingDialog.message = message;
            loadingDialog.listener = listener;
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales by the screen density; e.g. 8 dp at a density of 2.0 gives 16.0 px.
     */
    public final float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a showing dialog along with the view, so it does not outlive the fragment's
        // layout.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
