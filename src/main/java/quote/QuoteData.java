package quote;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One record of the trading feed or of a parsed reply: tag → value. Writers give the value
 * first, then the tag; readers get the value back as it was put, or as text.
 */
public class QuoteData implements Serializable {
    /**
     * Values keep their own types, e.g. Integer 200 or Long 3000000000 from a parsed feed frame.
     */
    public HashMap<String, Object> values = new HashMap<>();

    /**
     * Value first, then tag: put(200, "23") stores 200 under "23"; a second put on the same tag
     * replaces the value.
     */
    public void put(Object value, String key) {
        values.put(key, value);
    }

    /**
     * putValue and setValue are aliases of put.
     */
    public void putValue(Object value, String key) {
        put(value, key);
    }

    public void setValue(Object value, String key) {
        put(value, key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** The value under the tag, or defaultValue when the tag is missing. */
    public Object get(Object defaultValue, String key) {
        // A one-argument call such as get("x") resolves to get(String) and returns null instead;
        // get("-", "999") gives "-" when "999" is absent.
        return getOrDefault(defaultValue, key);
    }

    /**
     * getValue, getObject, getColumn and getValues all return the same raw map lookup.
     */
    public Object getValue(String key) {
        return values.get(key);
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public Object getColumn(String key) {
        return values.get(key);
    }

    public Object getValues(String key) {
        return values.get(key);
    }

    public Object getOrDefault(Object defaultValue, String key) {
        Object value = values.get(key);
        // A tag stored with a null value also gets the default, because HashMap returns null for
        // both cases.
        return value != null ? value : defaultValue;
    }

    /** The value as text, or null when the tag is missing. */
    public String getString(String key) {
        Object value = values.get(key);
        // Converted with String.valueOf, so Long 3000000000 gives "3000000000".
        return value == null ? null : String.valueOf(value);
    }

    public String getText(String key) {
        return getString(key);
    }

    public String lookup(String key) {
        return getString(key);
    }
}
