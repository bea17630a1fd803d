/*
 * Ties a CircularRevealWidget's reveal cache to an animator, so the cache exists only while the
 * animation runs.
 */
package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

// Forwards the start and end of an animation to the reveal target.
public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget revealWidget;

    public RevealAnimatorListener(CircularRevealWidget revealWidget) {
        this.revealWidget = revealWidget;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Built when the animation starts, so frames drawn during it can use the cache.
        revealWidget.buildCircularRevealCache();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Released as soon as the animation ends.
        revealWidget.destroyCircularRevealCache();
    }
}
