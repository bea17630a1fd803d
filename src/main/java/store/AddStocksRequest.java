/*
 * Two jobs that share no state. The (kind, data) constructor and parse turn a reply string into
 * result. The Context constructor opens the preference file for the widget list. The widget list
 * is kept as one JSON array string under "widgets", and each change reads the whole array, edits
 * it and writes it back. Lookups match by type and optionally by id, and the keys come from string
 * resources, so reads and writes must use the same ones.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrevo.mystock.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parser.ResponseParser;
import response.ApiResponse;

/**
 * Two jobs under one name: the reply to a favourites or order-change request (kind 1: an order
 * reply, result is its ApiResponse; kind 2: a favourites XML reply, result is its ErrMsg text),
 * and the dashboard's widget list (type and id of each widget), kept in the preferences.
 */
public class AddStocksRequest {
    public static AddStocksRequest instance;

    public int kind;
    public String data;
    public Object result;

    public Context context;
    public SharedPreferences prefs;

    /**
     * Leaves context and prefs null, so an object built this way is only for parse; the widget
     * methods need the Context constructor.
     */
    public AddStocksRequest(int kind, String data) {
        this.kind = kind;
        this.data = data;
    }

    public AddStocksRequest(Context context) {
        // The application context is kept, so the object can outlive the activity that built it.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("eftrading_prefs", Context.MODE_PRIVATE);
    }

    public void parse() {
        // Only kind 1 is an order reply; every other kind, not just 2, is parsed as XML.
        if (kind == 1) {
            // Mode 0 of ResponseParser parses a "DB,value*code*text" reply into an ApiResponse
            // stored in parsed.
            ResponseParser parser = new ResponseParser(0, data);
            parser.parse();
            result = parser.parsed;
        } else {
            ApiResponse response = new ApiResponse(data);
            response.parse();
            // Null when the XML has no ErrMsg or could not be parsed, and "" when the ErrMsg is
            // empty.
            result = response.getErrorMessage();
        }
    }

    public JSONArray getWidgets() {
        try {
            // A missing key reads as an empty list; unparseable stored text also becomes empty, so
            // the next addWidget overwrites it.
            return new JSONArray(prefs.getString("widgets", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public boolean hasWidget(String type) {
        // A null id matches any id, so this asks whether any widget of the type exists.
        return indexOf(type, null) >= 0;
    }

    public boolean hasWidgetItem(String type, String id) {
        return indexOf(type, id) >= 0;
    }

    /**
     * Duplicates are not checked; adding the same type and id twice stores two entries.
     */
    public void addWidget(String type, String id) {
        try {
            JSONArray widgets = getWidgets();
            JSONObject item = new JSONObject();
            item.put(context.getString(R.string.fav_type), type);
            item.put(context.getString(R.string.fav_group_id), id);
            widgets.put(item);
            // apply writes asynchronously, but the in-memory preferences update at once, so an
            // immediate getWidgets sees the new entry.
            prefs.edit().putString("widgets", widgets.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Removes the widget of that type and id; an empty id removes the first of that type. */
    public void removeItem(String type, String id) {
        // E.g. with [{news,1},{news,2}], removeItem("news", "") finds index 0, while
        // removeItem("news", "2") finds index 1.
        int index = indexOf(type, id == null || id.length() == 0 ? null : id);
        if (index >= 0) {
            // Re-read from the same stored string that indexOf searched, so the index points at
            // the matching entry.
            JSONArray widgets = getWidgets();
            widgets.remove(index);
            prefs.edit().putString("widgets", widgets.toString()).apply();
        }
    }

    /**
     * Linear search over the stored array; entries that are not objects are skipped, and -1 means
     * no match.
     */
    private int indexOf(String type, String id) {
        JSONArray widgets = getWidgets();
        String typeKey = context.getString(R.string.fav_type);
        String idKey = context.getString(R.string.fav_group_id);
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject item = widgets.optJSONObject(i);
            // optString gives "" for a missing key, so an entry without an id matches only an id
            // of "".
            if (item != null && type.equals(item.optString(typeKey))
                    && (id == null || id.equals(item.optString(idKey)))) {
                return i;
            }
        }
        return -1;
    }
}
