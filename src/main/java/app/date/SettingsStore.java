/*
 * Wraps a private SharedPreferences file in a lazily created shared instance for login and display
 * settings. The user id, password and serialized account data are written through
 * ApiHelper.encryptDes and read back with decryptDes; all other values are stored as given. Every
 * write uses apply(), so it is committed asynchronously.
 */
package app.date;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrevo.mystock.R;

import java.io.IOException;
import java.io.StringWriter;

import api.network.ApiHelper;
import account.AccountList;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;

public final class SettingsStore {

    public static SettingsStore instance;

    public Context context;

    public SharedPreferences preferences;

    public SettingsStore(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(
                "eftrading_prefs", Context.MODE_PRIVATE);

    }

    public synchronized static SettingsStore getInstance(Context context) {

        if (instance == null) {
            // Only the first caller's context is kept, and it backs every later call.
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public final String getLoginSession() {
        return preferences.getString("login_session", "");
    }

    public final void setLoginSession(String loginSession) {
        preferences.edit().putString("login_session", loginSession).apply();
    }

    public final String getUserId() {
        // A missing key returns null without attempting decryption.
        String encryptedId = preferences.getString("user_id", null);
        if (encryptedId != null) {
            return ApiHelper.decryptDes(context, encryptedId);
        }
        return encryptedId;
    }

    public final void setUserId(String userId) {
        preferences.edit().putString("user_id", ApiHelper.encryptDes(context, userId)).apply();
    }

    public final String getPassword() {
        String encryptedPwd = preferences.getString("password", null);
        if (encryptedPwd != null) {
            return ApiHelper.decryptDes(context, encryptedPwd);
        }
        return encryptedPwd;
    }

    public final void setPassword(String password) {
        preferences.edit().putString("password", ApiHelper.encryptDes(context, password)).apply();
    }

    public final void saveLoginData(AccountList accountList) {

        if (accountList != null) {
            Gson mapper = new Gson();
            StringWriter writer = new StringWriter();
            try {
                // Gson writes the AccountList as JSON into the StringWriter; an IOException is
                // rethrown unchecked as JsonIOException.
                mapper.toJson(accountList, AccountList.class, mapper.newJsonWriter(writer));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }

            final String json = writer.toString();
            preferences.edit().putString("login_data", ApiHelper.encryptDes(context, json))
                    .apply();
        } else {
            // A null list stores an empty string rather than removing the key.
            preferences.edit().putString("login_data", "").apply();
        }
    }

    public final String getIntervals() {
        // Falls back to the seconds5 label, which RefreshThread maps to 5000 ms.
        return preferences.getString("intervals", context.getString(R.string.seconds5));
    }

    public final boolean isSkipTradingPassword() {
        return preferences.getBoolean("skip_trading_pwd", false);
    }

    public final String getMenuStyle() {
        return preferences.getString("menu_styles", context.getString(R.string.classic_opt));
    }

    public final void setNextTradeDate(String date) {
        preferences.edit().putString("next_trade_date", date).apply();
    }
}
