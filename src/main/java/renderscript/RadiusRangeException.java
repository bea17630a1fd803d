/*
 * Thrown by ScriptIntrinsicBlur.setRadius when a radius falls outside (0, 25].
 */
package renderscript;

/**
 * Class to indicate invalid radius range.
 */
public final class RadiusRangeException extends ScriptRuntimeException {
    public RadiusRangeException(String msg) {
        super(msg);
    }
}
