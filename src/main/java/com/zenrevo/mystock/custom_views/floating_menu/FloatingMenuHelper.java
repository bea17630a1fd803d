/*
 * Static helper that keeps a single menu button view, shared across activities, in the content
 * frame of one activity at a time. attach, show and detach all act on that one view. listener is
 * static too, so every tap goes to whichever listener was set last.
 */
package com.zenrevo.mystock.custom_views.floating_menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import app.date.ThemeUtils;

/**
 * The floating menu style: a round "Menu" button over the bottom right of the activity. A tap on
 * it goes to the listener.
 */
public final class FloatingMenuHelper {

    public interface FloatingMenuListener {
        void onMenuClick();
    }

    public static View menuView;
    public static FloatingMenuListener listener;

    /** Puts the button over the activity's content, once. */
    public static void attach(Activity activity) {
        // Already shown in this activity; adding it again would put a second button on screen.
        if (menuView != null && menuView.getContext() == activity && menuView.getParent() != null) {
            return;
        }
        // Removes the button only when it belongs to this activity. A button still in another
        // activity stays there, but menuView then points to the new one.
        detach(activity);
        TextView button = new TextView(activity);
        button.setText("Menu");
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ThemeUtils.getColor2(activity, R.color.white));
        button.setBackgroundResource(R.drawable.btn_shape);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClick();
                }
            }
        });
        // 56dp converted to pixels: at density 3 the button is 168px square with 42px margins on
        // every side.
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        params.setMargins(size / 4, size / 4, size / 4, size / 4);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
        menuView = button;
    }

    public static void detach(Activity activity) {
        // Views of another activity are left alone, so calling detach from one activity never
        // removes another activity's button.
        if (menuView != null && menuView.getParent() != null && menuView.getContext() == activity) {
            ((ViewGroup) menuView.getParent()).removeView(menuView);
        }
        if (menuView != null && menuView.getContext() == activity) {
            menuView = null;
        }
    }

    public static void show(Activity activity) {
        attach(activity);
        // attach always sets menuView before returning, so it is not null here.
        menuView.setVisibility(View.VISIBLE);
    }

    public static void hide(Activity activity) {
        // Hides whichever button is stored, even one attached to a different activity.
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }
}
