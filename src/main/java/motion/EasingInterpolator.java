/*
 * Adapts an EasingCurve to Android's Interpolator by passing each animation fraction straight to
 * the curve and narrowing its double result to float.
 */
package motion;

import android.view.animation.Interpolator;

import easing.EasingCurve;

public final class EasingInterpolator implements Interpolator {

    public final EasingCurve easing;

    public EasingInterpolator(EasingCurve easing) {
        this.easing = easing;
    }

    @Override
    public final float getInterpolation(float x) {
        return (float) easing.evaluate(x);
    }
}
