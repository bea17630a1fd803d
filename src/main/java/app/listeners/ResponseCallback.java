/*
 * Turns the outcome of a StockApiClient request into UI feedback on MainActivity. Failures and
 * reported errors close the marketDataHolder and request a logout, except a socket timeout, which
 * only shows a dialog. A success is first checked for a session-expiry marker. Otherwise the
 * response is merged into the login.html asset and parsed with Jsoup. The text of the TD with id
 * CPMSG then decides between showing that text and a password-change success toast.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import api.network.StockApiClient;
import chart.LoginScraper;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class ResponseCallback implements StockApiClient.ResponseCallback {
  public final MainActivity activity;

  public ResponseCallback(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onError(Throwable error)
  {
    // Cleared on every error path, timeout or not.
    this.activity.sessionRequested = false;
    if ((error instanceof SocketTimeoutException))
    {
      this.activity.showErrorDialog(this.activity.getString(R.string.connection_timeout));
    } else {
      // networkErrorShown keeps repeated non-timeout failures from stacking dialogs;
      // StartupRunnable resets it to false.
      if (this.activity.networkErrorShown == false)
      {
        this.activity.networkErrorShown = true;
        this.activity.showErrorDialog(this.activity.getString(R.string.no_network));
      }

      this.activity.marketDataHolder.setProgressVisible(false);
      this.activity.marketDataHolder.dismiss();
      this.activity.requestLogout(true);
    }
  }

  @Override
  public final void onSuccess(String response)
  {
    this.activity.marketDataHolder.setProgressVisible(false);

    // A response containing SESSEXPD is handed to a fresh LoginScraper, and its sessionExpired
    // value is shown instead of parsing HTML.
    if (response.contains("SESSEXPD") != false)
    {
      LoginScraper loginScraper = new LoginScraper((Context)this.activity);
      loginScraper.parseSessionExpiry(response);

      this.activity.showSessionExpired(loginScraper.sessionExpired);

    }
    else
    {
      new ArrayList<>();
      new ArrayList<>();
      String message = null;
      String html;

      // Put the response into the bundled login.html template
      try
      {
        InputStream inputStream = this.activity.getAssets().open("login.html");

        // The buffer is sized by available() and filled with one read call; an open or read
        // failure leaves html null, so no message is found.
        byte[] bytes = new byte[inputStream.available()];

        inputStream.read(bytes);
        inputStream.close();
        html = new String(bytes).replace("[RESPONSE]", response);
      } catch (IOException e) {
        e.printStackTrace();
        html = null;
      }
      if (html != null)
      {
        Document document = Jsoup.parse(html);
        Element body = document.body();

        // CPMSG is searched for only when the merged page has an element with id table; the first
        // matching TD wins.
        if (document.getElementById("table") != null)
        {
          Iterator<Element> iterator = body.getElementsByTag("TD").iterator();

          while (iterator.hasNext())
          {
            Element element = iterator.next();
            if (element.attr("id").equals("CPMSG"))
            {
              message = element.text();
              break;
            }
          }
        }
      }

      // A null message (no asset, no table, or no CPMSG cell) shows nothing and leaves the holder
      // open; an empty one means success.
      if (message != null)
      {
        if (!message.equals(""))
        {
          Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
        }
        else
        {

          Toast.makeText(this.activity, activity.getString(R.string.chg_pwd_success), Toast.LENGTH_SHORT).show();

          this.activity.marketDataHolder.dismiss();
        }
      }
    }
  }

  @Override
  public final void showError(String message)
  {
    this.activity.marketDataHolder.setProgressVisible(false);
    this.activity.marketDataHolder.dismiss();
    this.activity.showErrorDialog(message);
    this.activity.requestLogout(true);
  }
}
