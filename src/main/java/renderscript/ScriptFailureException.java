/*
 * A ScriptRuntimeException subtype that carries only the given message.
 */
package renderscript;

public final class ScriptFailureException extends ScriptRuntimeException {
    public ScriptFailureException(String msg) {
        super(msg);
    }
}
