/*
 * Keeps one OkHttp WebSocket connection for the app, tracks whether it is open, and turns incoming
 * text frames into UI updates. connect opens the socket. Its listener sets connected on open and
 * clears it when the current socket closes or fails. For each text frame it parses the JSON into a
 * QuoteData list and, on the activity's UI thread, routes each entry by its "mt" type into the
 * ItemSelector's lists, MainActivity.dispatchMessage or the activity's messageHandler. send writes
 * only while connected and reconnects to the last url when a write throws. The callbacks are cast
 * to ActivityCallback and MainActivity, so the registered objects must have those types.
 */
package app.socket;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import api.network.ApiHelper;

import app.date.IdleTimer;
import app.date.TimerManager;
import app.format.ItemSelector;
import app.listeners.ActivityCallback;
import app.listeners.StartupRunnable;
import quote.QuoteData;

import com.zenrevo.mystock.MainActivity;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebSocketManager {
    // Message types whose payload is passed straight to the activity
    private static final String[] FORWARDED_TYPES = {
            "LT", "VS", "2F", "SU", "MD", "TS", "SG", "GX", "SC", "FJ", "SM", "TG"
    };

    /**
     * Shared instance, created lazily by getInstance; the field is public, so other code can
     * replace it.
     */
    public static WebSocketManager instance;
    /**
     * Must be an Activity, because onMessage casts it to reach the UI thread.
     */
    public Context context;
    /**
     * Socket from the latest connect call; the listener compares against it so that a stale socket
     * closing or failing does not clear connected.
     */
    public WebSocket webSocket;
    /**
     * Set by outside code; when it is non-null at open it must be an ActivityCallback, whose
     * activity runs a StartupRunnable on its UI thread.
     */
    public ConnectionCallback connectionCallback;
    /**
     * While this is null, text frames are dropped before parsing; once set it must be a
     * MainActivity.
     */
    public MessageCallback messageCallback;

    /**
     * Written from OkHttp's listener threads and read by send; true from onOpen until the current
     * socket starts closing or fails.
     */
    public boolean connected = false;
    /**
     * Remembered so that send can reconnect after a failed write.
     */
    private String url;

    public WebSocketManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context and return the instance built first.
     */
    public static synchronized WebSocketManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebSocketManager(context);
        }
        return instance;
    }

    /**
     * Each call builds a new client and replaces webSocket without touching any earlier socket.
     */
    public final void connect(String url) {

        this.url = url;
        OkHttpClient client = new OkHttpClient.Builder().build();

        Request request = new Request.Builder().url(url).build();
        // OkHttp calls these listener methods on its own threads, which is why UI work below is
        // posted with runOnUiThread.
        this.webSocket = client.newWebSocket(request, new WebSocketListener() {

            // Callback method triggered when the WebSocket connection is opened
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                ApiHelper.logInfo("WebSocket", "onOpen");

                // Set before the startup runnable is posted, so that sends made from it pass the
                // connected check.
                connected = true;
                ConnectionCallback callback = connectionCallback;
                if (callback != null) {
                    // The callback must be an ActivityCallback, or the cast throws
                    // ClassCastException on the socket thread.
                    ActivityCallback activityCallback = (ActivityCallback) callback;
                    activityCallback.activity.runOnUiThread(new StartupRunnable(activityCallback));
                }
            }

            // Callback method triggered when a message is received
            @Override
            public void onMessage(WebSocket webSocket, final String json) {
                // Checked before parsing so that frames arriving with no MessageCallback cost no
                // parse work; checked again on the UI thread because it may change in between.
                if (messageCallback == null) {
                    return;
                }

                ApiHelper.logInfo("WebSocket", json);
                // Parsed on the socket thread; the result may be null, which the UI runnable
                // checks before use.
                final QuoteData quote = ApiHelper.parseJson(json);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (quote == null) {
                            return;
                        }
                        MessageCallback callback = messageCallback;
                        if (callback == null) {
                            return;
                        }
                        // Handling needs MainActivity's quoteManager with a listener, plus a
                        // "JSONARRAY" value holding the frame's entries.
                        ItemSelector selector = ((MainActivity) callback).quoteManager;
                        if (selector == null || selector.listener == null || quote.getValue("JSONARRAY") == null) {
                            return;
                        }
                        // Unchecked cast, so "JSONARRAY" must map to an ArrayList of QuoteData.
                        ArrayList<QuoteData> list = (ArrayList<QuoteData>) quote.getValue("JSONARRAY");
                        if (list == null) {
                            return;
                        }
                        // Entries are handled in frame order, and each "mt" picks one branch; a
                        // type not matched here or in FORWARDED_TYPES is ignored.
                        for (QuoteData item : list) {
                            Object type = item.getValue("mt");
                            if (type == null) {
                                continue;
                            }
                            if (type.equals("LR") || type.equals("SH") || type.equals("MA")) {
                                // The payload is read but not handled
                                QuoteData data = (QuoteData) item.getValue("data");
                            } else if (type.equals("SL")) {
                                // Appends each SL payload, creating the list on first use;
                                // repeated payloads are kept as separate items.
                                if (selector.items == null) {
                                    selector.items = new ArrayList<>();
                                }
                                selector.items.add((QuoteData) item.getValue("data"));
                            } else if (type.equals("II")) {
                                // currentType is static, so it is shared by every selector and
                                // keeps the last type seen.
                                ItemSelector.currentType = "II";
                                if (selector.filteredItems == null) {
                                    selector.filteredItems = new ArrayList<>();
                                }
                                QuoteData data = (QuoteData) item.getValue("data");
                                // Replace the entry with the same "23" key, or append a new one
                                int index = -1;
                                // Both "23" values are unboxed, so an entry without that key
                                // throws NullPointerException. Example: for stored keys 5 and 9,
                                // an incoming 9 replaces index 1 and an incoming 7 is appended.
                                for (int i = 0; i < selector.filteredItems.size(); i++) {
                                    if (((Integer) selector.filteredItems.get(i).getValue("23")).intValue()
                                            == ((Integer) data.getValue("23")).intValue()) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index == -1) {
                                    selector.filteredItems.add(data);
                                } else {
                                    selector.filteredItems.set(index, data);
                                }
                                ((MainActivity) selector.listener).dispatchMessage(data, ItemSelector.currentType);
                            } else if (type.equals("MS")) {
                                // MS stores the selection, restarts the idle timer, sends a fixed
                                // message with mt "AC", and then dispatches the selection.
                                selector.selectedItem = (QuoteData) item.getValue("data");
                                MainActivity activity = (MainActivity) selector.listener;
                                // The flag is true only while cancelTimer runs.
                                ApiHelper.resettingTimer = true;
                                TimerManager timerManager = TimerManager.getInstance(activity);
                                timerManager.cancelTimer();
                                ApiHelper.resettingTimer = false;
                                // The new IdleTimer replaces the cancelled one in
                                // timerManager.timer.
                                timerManager.timer = new IdleTimer(timerManager).start();
                                // Goes through send, so it is dropped silently when the socket is
                                // not connected.
                                WebSocketManager.getInstance(activity).send("{\"data\":\"x\",\"mt\":\"AC\"}");
                                ((MainActivity) selector.listener).dispatchMessage(selector.selectedItem, "MS");
                            } else if (type.equals("ST")) {
                                ItemSelector.currentType = "ST";
                                try {
                                    // Re-parses the raw frame as a JSON array and forwards the
                                    // first element whose mt is "ST" as text, with this entry's
                                    // data as Message.obj. A frame that is not an array, or an
                                    // element without "mt", throws JSONException, which is printed
                                    // and skips this entry.
                                    JSONArray array = new JSONArray(json);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        if (jsonObject.getString("mt").equals("ST")) {
                                            ItemSelector.Listener listener = selector.listener;
                                            String currentType = ItemSelector.currentType;
                                            QuoteData data = (QuoteData) item.getValue("data");
                                            String text = jsonObject.toString();
                                            MainActivity activity = (MainActivity) listener;
                                            // Nothing is posted while the activity is finishing or
                                            // has no handler.
                                            if (!activity.isFinishing()) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("type", currentType);
                                                bundle.putString("message", text);
                                                Message message = new Message();
                                                message.obj = data;
                                                message.setData(bundle);
                                                Handler handler = activity.messageHandler;
                                                if (handler != null) {
                                                    handler.sendMessage(message);
                                                }
                                            }
                                            // Only the first ST element is used, so two ST entries
                                            // in one frame both send that first element's text.
                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (type.equals("ID")) {
                                // ID sends the whole raw frame as the message and sets no obj.
                                ItemSelector.currentType = "ID";
                                MainActivity activity = (MainActivity) selector.listener;
                                if (!activity.isFinishing()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "ID");
                                    // The unparsed frame text is passed on here.
                                    bundle.putString("message", json);
                                    Message message = new Message();
                                    message.setData(bundle);
                                    Handler handler = activity.messageHandler;
                                    if (handler != null) {
                                        handler.sendMessage(message);
                                    }
                                }
                            } else {
                                // Linear match against the twelve listed types; break stops at the
                                // first match.
                                for (String forwardedType : FORWARDED_TYPES) {
                                    if (type.equals(forwardedType)) {
                                        ItemSelector.currentType = forwardedType;
                                        ItemSelector.Listener listener = selector.listener;
                                        QuoteData data = (QuoteData) item.getValue("data");
                                        ((MainActivity) listener).dispatchMessage(data, forwardedType);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // Callback method triggered for binary WebSocket messages (not handled)
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
            }

            // Callback method triggered when the WebSocket connection is closed
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                ApiHelper.logInfo("WebSocket", "On Closed " + reason);
            }

            // Callback method triggered when the WebSocket connection is in the process of closing
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Only the current socket clears connected, so an earlier socket that closes late
                // does not mark a newer connection as down.
                if (webSocket == WebSocketManager.this.webSocket) {
                    connected = false;
                }
                // Answers the close with normal code 1000, then cancel releases the socket at once
                // and discards anything still queued.
                webSocket.close(1000, null);
                webSocket.cancel();
                ApiHelper.logInfo("WebSocket", "CLOSE: " + code + " " + reason);
            }

            // Callback method triggered when an error occurs during WebSocket connection
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Same current-socket rule as in onClosing.
                if (webSocket == WebSocketManager.this.webSocket) {
                    connected = false;
                }
                ApiHelper.logInfo("WebSocket", "Error " + t.getMessage());
            }
        });

        // Shut down the executor service of the client's dispatcher
        client.dispatcher().executorService().shutdown();

    }

    public final void send(String message) {
        // A message is dropped, not queued, when it is null, when the socket is missing or not
        // connected, or when it contains the text "null" anywhere (for example {"a":null} or a
        // value "nullable").
        if (message != null && !message.contains("null") && webSocket != null && connected) {
            try {
                webSocket.send(message);
            } catch (Exception e) {
                e.printStackTrace();
                // After a failed write the current socket is closed, connected is cleared and
                // connect(url) opens a new socket; connected turns true again only when onOpen
                // fires.
                if (connected) {
                    if (webSocket != null) {
                        webSocket.close(1000, null);
                        connected = false;
                    }
                    connect(url);
                }
            }
        }
    }

    /**
     * Has no methods; implementations are only cast to ActivityCallback in the listener.
     */
    public interface ConnectionCallback {
    }

    /**
     * Has no methods; the listener casts an implementation to MainActivity.
     */
    public interface MessageCallback {
    }
}
