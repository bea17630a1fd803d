/*
 * Blur intrinsic whose shown operation checks a radius and writes it to script slot 0 through the
 * native float setter.
 */
package renderscript;

import androidx.renderscript.RenderScript;

public final class ScriptIntrinsicBlur extends ScriptIntrinsicBase {
    public androidx.renderscript.a_2 input;

    public final void setRadius(float radius) {
        // Example: 25 passes, while 0 or 25.5 throws RadiusRangeException.
        if (radius <= 0 || radius > 25.f) {
            throw new RadiusRangeException("Radius out of range (0 < r <= 25).");
        }

        RenderScript rsc = mRS;
        long in = getID(rsc);
        boolean ic = forceCpu;
        synchronized (rsc) {
            rsc.e();
            // forceCpu selects which of the two RenderScript handles receives the call, and the
            // flag is also passed through.
            rsc.rsnScriptSetVarF(ic ? rsc.h : rsc.f, in, 0 /* slot */, radius, ic);
        }
    }

    /**
     * Creates an intrinsic for blurring an allocation.
     */
    public ScriptIntrinsicBlur(long id, RenderScript rs) {
        super(id, rs);
    }
}
