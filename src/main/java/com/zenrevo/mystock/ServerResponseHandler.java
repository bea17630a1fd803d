/*
 * Handles the outcome of a session request for the main activity, and every callback first clears
 * sessionRequested. A successful reply either reports session expiry or, on a background thread,
 * renders the reply to HTML, reads the session id from it and connects the WebSocket if it is not
 * already connected. Failures are turned into error dialogs.
 */
package com.zenrevo.mystock;

import api.network.ApiHelper;
import api.network.StockApiClient;

import chart.LoginScraper;
import account.AccountList;
import app.socket.WebSocketManager;

import java.net.SocketTimeoutException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class ServerResponseHandler implements StockApiClient.ResponseCallback {

    public final MainActivity activity;

    public ServerResponseHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final String response) {
        // the response carries the session id, so only its length is logged
        ApiHelper.logInfo("MainActivity", "response length: " + response.length());
        activity.sessionRequested = false;

        // The SESSEXPD marker takes the expiry path on the calling thread and skips both the
        // session id and WebSocket steps.
        if (response.contains("SESSEXPD")) {
            LoginScraper scraper = LoginScraper.getInstance(activity);
            scraper.parseSessionExpiry(response);
            activity.showSessionExpired(scraper.sessionExpired);
        }
        else {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    LoginScraper scraper = LoginScraper.getInstance(activity);
                    String html = scraper.renderTemplate(response);

                    if (html != null) {
                        Document document = Jsoup.parse(html);
                        Element bodyElement = document.body();

                        // The session id is read only when an element with id table exists; each
                        // TD with id SSID overwrites it, so the last one wins.
                        if (document.getElementById("table") != null) {
                            Elements elements = bodyElement.getElementsByTag("TD");
                            for (Element element : elements) {
                                if (element.attr("id").equals("SSID")) {
                                    String ssid = element.text();
                                    ((AccountList)scraper.loginData).sessionId = ssid;
                                }
                            }
                        }
                    }

                    // Runs whether or not a session id was found, including when rendering
                    // returned null.
                    WebSocketManager wsm = WebSocketManager.getInstance(activity);
                    if (!wsm.connected) {
                        activity.connectWebSocket();
                    }
                }
            }).start();
        }
    }

    @Override
    public final void showError(String errorMessage) {
        activity.sessionRequested = false;
        activity.showErrorDialog(errorMessage);
    }

    @Override
    public final void onError(Throwable error) {
        activity.sessionRequested = false;
        int id;

        // Timeouts always show a dialog. Other errors show one only while networkErrorShown is
        // false and then set it, so later ones return silently; this handler never resets the
        // flag.
        if (error instanceof SocketTimeoutException) {
            id = R.string.connection_timeout;
        }
        else {
            if (activity.networkErrorShown) {
                return;
            }
            activity.networkErrorShown = true;
            id = R.string.no_network;
        }
        activity.showErrorDialog(activity.getString(id));
    }
}
