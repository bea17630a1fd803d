/*
 * Contract for interpolating between two numbers; implementers choose the type of the result.
 */
package animation;

/** Gives the value at a fraction of the way from start to end. */
public interface ValueEvaluator {
    Object evaluate(float fraction, Number start, Number end);
}
