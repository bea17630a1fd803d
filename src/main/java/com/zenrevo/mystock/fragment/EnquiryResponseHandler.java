/*
 * On a successful response, if the fragment is still attached, this hides the progress bar and
 * then takes one of two paths. An expired-session response goes to the scraper and the activity.
 * Any other response is handled on a background thread, which parses it into stock codes and then
 * switches the fragment's views on the UI thread. The scraper's pending list is shared state: the
 * worker holds the scraper's lock while it clears, fills and copies that list, so the fragment's
 * stockCodes is a separate list read by the UI step.
 */
package com.zenrevo.mystock.fragment;

import android.view.View;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import api.network.StockApiClient;
import app.adapter.StockEnquireAdapter;
import chart.LoginScraper;

/**
 * Handles the stock enquiry response: an expired session is reported to the
 * activity, otherwise the result table is parsed off the UI thread and the
 * found entries are shown in the list.
 */
public final class EnquiryResponseHandler implements StockApiClient.ResponseCallback {

  public final StockEnquiriesFragment stockEnquiriesFragment;

  public EnquiryResponseHandler(StockEnquiriesFragment f) {
    this.stockEnquiriesFragment = f;
  }

  @Override
  public void onError(Throwable t) {}

  @Override
  public void showError(String msg) {}

  @Override
  public void onSuccess(final String response) {
    // The whole response is ignored when isAdded() returns false.
    if (stockEnquiriesFragment.isAdded()) {
      if (stockEnquiriesFragment.progressBar != null) {
        stockEnquiriesFragment.progressBar.setVisibility(View.GONE);
      }
      final LoginScraper scraper = LoginScraper.getInstance(stockEnquiriesFragment.activity);
      // A response containing "SESSEXPD" counts as an expired session, and no parsing thread is
      // started.
      if (response.contains("SESSEXPD")) {
        scraper.parseSessionExpiry(response);
        stockEnquiriesFragment.activity.showSessionExpired(scraper.sessionExpired);
      } else {
        // Parsing runs on a new thread, and only the view changes are sent back through
        // runOnUiThread.
        new Thread(
                new Runnable() {
                  @Override
                  public void run() {
                    // Holding the scraper's lock makes clearing, filling and copying pending one
                    // step for any other code that also synchronizes on the scraper.
                    synchronized (scraper) {
                    // pending is emptied first so codes from an earlier response never mix with
                    // this one.
                    if (((ArrayList) scraper.pending).size() > 0) {
                      ((ArrayList) scraper.pending).clear();
                    }
                    String string_Html = scraper.renderTemplate(response);
                    // If renderTemplate returns null, nothing is added and stockCodes ends up
                    // empty, which later shows the no-result dialog.
                    if (string_Html != null) {
                      Document doc = Jsoup.parse(string_Html);
                      Element tableElement = doc.body();
                      // Cells are read only when some element has id "table", but the loop then
                      // scans every TD in the whole body, not just that element.
                      if (doc.getElementById("table") != null) {
                        for (Element element : tableElement.getElementsByTag("TD")) {
                          // A TD is kept only if its id contains "STKENQ" and its text is
                          // non-empty; for example, a cell with id "STKENQ_3" and text "1155" adds
                          // "1155", while an empty cell is skipped.
                          if (element.attr("id").contains("STKENQ")) {
                            String value = element.text();
                            if (!value.equals("")) {
                              ((ArrayList) scraper.pending).add(value);
                            }
                          }
                        }
                      }
                    }
                    stockEnquiriesFragment.stockCodes = new ArrayList<String>();
                    // results gets its own copy of pending, so the next response leaves it
                    // untouched.
                    stockEnquiriesFragment.stockCodes =
                        new ArrayList<String>((ArrayList) scraper.pending);
                    }
                    // If activity is null, stockCodes is still replaced but the views are left
                    // unchanged.
                    if (stockEnquiriesFragment.activity != null) {
                      stockEnquiriesFragment.activity.runOnUiThread(
                          new Runnable() {
                            @Override
                            public void run() {
                              // With at least one code, a new adapter wraps stockCodes and the
                              // result view replaces the search view; an empty list shows the
                              // search view and the dialog instead.
                              if (stockEnquiriesFragment.stockCodes.size() > 0) {
                                stockEnquiriesFragment.searchView.setVisibility(View.GONE);
                                stockEnquiriesFragment.resultView.setVisibility(View.VISIBLE);
                                StockEnquireAdapter adapter = new StockEnquireAdapter();
                                adapter.items = stockEnquiriesFragment.stockCodes;
                                stockEnquiriesFragment.stockListView.setAdapter(adapter);
                              } else {
                                stockEnquiriesFragment.searchView.setVisibility(View.VISIBLE);
                                stockEnquiriesFragment.resultView.setVisibility(View.GONE);
                                stockEnquiriesFragment.showDialog("No result found.");
                              }
                            }
                          });
                    }
                  }
                })
            .start();
      }
    }
  }
}
