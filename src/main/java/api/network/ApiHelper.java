/*
 * Groups static helpers for the network layer: an app-op-aware permission check, two XOR-to-hex
 * encoders, DES encryption keyed by a string resource, paging-bundle comparison, binary searches,
 * a farthest-corner distance and a recursive JSON-to-QuoteData converter. The helpers share no
 * state with each other, and newsServerUrl is read by StockApiClient. Instances act as a float
 * interpolator and a TreeMap factory, and their handleView and reset do nothing.
 */
package api.network;

import android.app.AppOpsManager;
import android.content.Context;
import android.media.browse.MediaBrowser;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.zenrevo.mystock.R;

import animation.ValueEvaluator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import factory.MapFactory;

public class ApiHelper implements ValueEvaluator, ui.ViewListener, MapFactory {
    /**
     * Overrides the server_url_news resource in StockApiClient's server-type-0 constructor
     * whenever it is non-empty.
     */
    public static String newsServerUrl = "";
    public static String serverUrl = "";
    public static boolean initialized;
    /** True while the socket watchdog is being restarted, so its finish does not ask for a new session. */
    public static boolean resettingTimer;
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static boolean reflectionChecked = false;
    public static Method cachedMethod = null;

    /**
     * Returns 0 when the permission is held and its app op is allowed, -1 when the permission is
     * denied or no package can be found for the uid, and -2 when the permission is held but the
     * app op mode is anything other than allowed. Below API 23, or for a permission with no app
     * op, the plain permission check decides alone.
     */
    public static int checkAppPermission(Context context, String permission) {
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) == -1) {
            return -1;
        }

        if (Build.VERSION.SDK_INT < 23) {
            return 0;
        }

        String permissionToOp = AppOpsManager.permissionToOp(permission);
        if (permissionToOp == null) {
            return 0;
        }
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        int noteProxyOpNoThrow = Build.VERSION.SDK_INT >= 23
                ? context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(permissionToOp, packageName)
                : 1;
        return noteProxyOpNoThrow != 0 ? -2 : 0;
    }

    /**
     * Like xorEncode, but the text is upper-cased first, so letter case in the input never changes
     * the output: with key "AB", text "a" becomes "A" (65), which XORed with '6' (54) gives 119,
     * written as "77".
     */
    public static String xorEncodeUpper(String text, String key) {
        String encoded = "";
        String hex;
        try {
            String upperCase = text.toUpperCase();
            Charset charset = Charset.forName("US-ASCII");
            byte[] bytes = key.getBytes(charset);
            String keyStr = "";
            for (byte b : bytes) {
                keyStr = keyStr + Byte.toString(b);
            }
            byte[] keyBytes = keyStr.getBytes(charset);
            byte[] upperBytes = upperCase.getBytes(charset);
            for (int i = 0; i < upperBytes.length; i++) {
                hex = Integer.toHexString(Integer.parseInt(Byte.toString(keyBytes[i])) ^ Integer.parseInt(Byte.toString(upperBytes[i])));
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                encoded = encoded + hex;
            }
            return encoded.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns the key into the decimal digits of its ASCII codes ("AB" gives "6566"). Each text byte
     * is then XORed with the ASCII code of the digit at the same index, and each result is written
     * as two upper-case hex digits. Text "a" (97) with key "AB" gives 97 XOR 54 = 87, so the
     * output is "57". Text longer than the digit string runs past keyBytes, and that exception,
     * like any other, is printed and null is returned.
     */
    public static String xorEncode(String text, String key) {
        String encoded = "";
        String hex;
        try {
            Charset charset = Charset.forName("US-ASCII");
            byte[] bytes = key.getBytes(charset);
            String keyStr = "";
            for (byte b : bytes) {
                keyStr = keyStr + Byte.toString(b);
            }
            byte[] keyBytes = keyStr.getBytes(charset);
            byte[] textBytes = text.getBytes(charset);
            for (int i = 0; i < textBytes.length; i++) {
                hex = Integer.toHexString(Integer.parseInt(Byte.toString(keyBytes[i])) ^ Integer.parseInt(Byte.toString(textBytes[i])));
                // ASCII bytes XOR to at most 127, so one-digit results are zero-padded and every
                // byte takes exactly two characters; 0x0A, for example, is written as "0A".
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                encoded = encoded + hex;
            }
            return encoded.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both keys are read with a -1 default, so a null bundle acts like one lacking EXTRA_PAGE and
     * EXTRA_PAGE_SIZE. A null bundle therefore matches a bundle without those keys but not one
     * holding page 0, and two bundles match when both values agree, with a missing value counting
     * as -1.
     */
    public static boolean samePageArgs(Bundle bundle, Bundle other) {
        boolean result = true;
        if (bundle == other) {
            return true;
        } else if (bundle == null) {
            if (other.getInt(MediaBrowser.EXTRA_PAGE, -1) != -1 || other.getInt(MediaBrowser.EXTRA_PAGE_SIZE, -1) != -1) {
                result = false;
            }
            return result;
        } else if (other == null) {
            if (bundle.getInt(MediaBrowser.EXTRA_PAGE, -1) != -1 || bundle.getInt(MediaBrowser.EXTRA_PAGE_SIZE, -1) != -1) {
                result = false;
            }
            return result;
        } else if (bundle.getInt(MediaBrowser.EXTRA_PAGE, -1) == other.getInt(MediaBrowser.EXTRA_PAGE, -1) && bundle.getInt(MediaBrowser.EXTRA_PAGE_SIZE, -1) == other.getInt(MediaBrowser.EXTRA_PAGE_SIZE, -1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches the first size elements of an ascending array and returns the index of a match, or
     * the complement of the insertion point. For {2, 5, 9}, size 3 and value 6: mid 1 holds 5, so
     * lo becomes 2; mid 2 holds 9, so hi becomes 1; then ~2 = -3 is returned, and ~result recovers
     * slot 2. With duplicates, any equal index may come back.
     */
    public static int binarySearchInt(int size, int value, int[] array) {
        int hi = size - 1;
        int lo = 0;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                lo = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                hi = mid - 1;
            }
        }
        return ~lo;
    }

    public static int binarySearchLong(long[] array, int size, long value) {
        int hi = size - 1;
        int lo = 0;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            long midValue = array[mid];
            if (midValue < value) {
                lo = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                hi = mid - 1;
            }
        }
        return ~lo;
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * Decrypts Base64 text with DES keyed by the UTF-8 bytes of the EN_KEY resource, of which
     * DESKeySpec uses the first 8. Any listed failure, such as bad padding on text that was never
     * encrypted, returns the input unchanged, so the result alone does not show whether decryption
     * happened.
     */
    public static String decryptDes(Context context, String text) {
        try {
            DESKeySpec keySpec = new DESKeySpec(context.getString(R.string.EN_KEY).getBytes("UTF8"));
            Cipher instance = Cipher.getInstance("DES");
            instance.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            return new String(instance.doFinal(Base64.decode(text, 0)));
        } catch (InvalidKeyException | UnsupportedEncodingException | InvalidKeySpecException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Returns the largest distance from (x, y) to a corner of the rectangle (0, 0)-(x2, y2).
     */
    public static float maxDistance(float x, float y, float x2, float y2) {
        // Corner distances are taken for (0,0), (x2,0), (x2,y2) and (0,y2). With x=1, y=1, x2=4
        // and y2=5 they are about 1.41, 3.16, 5 and 4.12, so 5 is returned.
        float dx = 0.0f - x;
        float dy = 0.0f - y;
        float toOrigin = (float) Math.hypot((double) dx, (double) dy);
        float toTopRight = (float) Math.hypot((double) (x2 - x), (double) dy);
        float dy2 = y2 - y;
        float toBottomRight = (float) Math.hypot((double) (x2 - x), (double) dy2);
        float toBottomLeft = (float) Math.hypot((double) dx, (double) dy2);
        if (!(toOrigin > toTopRight) || !(toOrigin > toBottomRight) || !(toOrigin > toBottomLeft)) {
            return (toTopRight > toBottomRight && toTopRight > toBottomLeft) ? toTopRight : toBottomRight > toBottomLeft ? toBottomRight : toBottomLeft;
        }
        return toOrigin;
    }

    /**
     * Encrypts the UTF-8 bytes with the same key and returns Base64 with flag 0 (Base64.DEFAULT),
     * which wraps long output and ends with a newline; decryptDes accepts that form. On any listed
     * failure the plain input is returned.
     */
    public static String encryptDes(Context context, String test) {
        try {
            DESKeySpec keySpec = new DESKeySpec(context.getString(R.string.EN_KEY).getBytes("UTF8"));
            Cipher instance = Cipher.getInstance("DES");
            instance.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            return Base64.encodeToString(instance.doFinal(test.getBytes("UTF8")), 0);
        } catch (InvalidKeyException | UnsupportedEncodingException | InvalidKeySpecException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return test;
        }
    }

    /**
     * Print Info Logs
     */

    public static void logInfo(final String TAG, final String info) {
        if (info != null) {
            Log.i(TAG, info);
        }
    }

    public static boolean isKnownCode(String firstSymbol) {
        return firstSymbol.equals("U") || firstSymbol.equals("S") || firstSymbol.equals("T") || firstSymbol.equals("R") || firstSymbol.equals("D");
    }

    /**
     * Stores each value into QuoteData through put(value, key). Null or empty text gives null, as
     * does text that fails to parse even when wrapped as {"JSONARRAY": text}. Through that
     * wrapping, a top-level array becomes a list under the key JSONARRAY.
     */
    public static quote.QuoteData parseJson(final String jsonString) {
        if (jsonString != null && jsonString.length() > 0) {
            final quote.QuoteData jsonData = new quote.QuoteData();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                //handles array json case
                try {
                    jsonObject = new JSONObject("{\"JSONARRAY\":" + jsonString + "}");
                } catch (Exception e1) {
                    return null;
                }
            }
            // Keys are handled separately: an exception on one key is printed and only that key is
            // skipped. A JSON null matches no branch and is dropped.
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                try {
                    String key = (String) it.next();
                    if (jsonObject.get(key) instanceof String)
                        jsonData.put(jsonObject.getString(key), key);
                    else if (jsonObject.get(key) instanceof Integer)
                        jsonData.put(jsonObject.getInt(key), key);
                    else if (jsonObject.get(key) instanceof Boolean)
                        jsonData.put(jsonObject.getBoolean(key), key);
                    else if (jsonObject.get(key) instanceof Double)
                        jsonData.put(jsonObject.getDouble(key), key);
                    else if (jsonObject.get(key) instanceof Long)
                        jsonData.put(jsonObject.getLong(key), key);
                    else if (jsonObject.get(key) instanceof JSONObject)
                        jsonData.put(parseJson(jsonObject.getJSONObject(key).toString()), key);
                    else if (jsonObject.get(key) instanceof JSONArray) {
                        final JSONArray array = jsonObject.getJSONArray(key);
                        final List<Object> arrayList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Nested objects and arrays are parsed recursively, so [1, [2]] yields
                            // 1 followed by a QuoteData whose JSONARRAY entry is the list [2].
                            // Scalars and JSON nulls are added as they are.
                            arrayList.add((array.get(i) instanceof JSONObject || array.get(i) instanceof JSONArray) ? parseJson(array.get(i).toString()) : array.get(i));
                        }
                        jsonData.put(arrayList, key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jsonData;
        }
        return null;
    }

    @Override
    public Object construct() {
        return new TreeMap<Object, Object>();
    }

    @Override
    public void handleView(View view) {
    }

    @Override
    public void reset() {

    }

    @Override
    public Object evaluate(float fraction, Number start, Number end) {
        // Linear interpolation, boxed as a Float: start 10, end 20 and fraction 0.25 give 12.5.
        // Fractions outside 0 to 1 extrapolate past the ends.
        float startFloat = start.floatValue();
        return startFloat + fraction * (end.floatValue() - startFloat);
    }
}
