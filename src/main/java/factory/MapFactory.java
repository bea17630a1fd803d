/*
 * A one-method factory whose result is typed Object, so each caller casts it to the map type it
 * expects.
 */
package factory;

/** Makes a new, empty map. */
public interface MapFactory {
    Object construct();
}
