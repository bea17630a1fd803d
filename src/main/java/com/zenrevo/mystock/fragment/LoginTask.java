/*
 * Logs in by fetching a server-rendered HTML page in the background and scraping its table cells
 * into an AccountList held by the LoginScraper singleton. The parsed data is saved through
 * SettingsStore before the UI thread runs. onPostExecute then branches on the login status:
 * rejections and expiry show dialogs and clear the password, success configures server URLs and
 * opens the web socket, and other statuses show the message or a version-update prompt. The
 * scraper captured in onPreExecute is the shared instance, so its loginData is read later by other
 * code through getLoginData().
 */
package com.zenrevo.mystock.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import account.AccountItem;
import account.AccountList;
import melbelio.ConfirmDialog;
import api.network.ApiHelper;
import app.date.SettingsStore;
import app.fragment.handlers.MarketAppLauncher;
import app.fragment.handlers.NoOpCallback;
import chart.LoginScraper;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class LoginTask extends AsyncTask<String, Void, Void> {
    public LoginScraper client;
    public final LoginFragment fragment;

    public LoginTask(LoginFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // The singleton is fetched on the UI thread before the background step runs;
        // doInBackground and onPostExecute both rely on this field being set.
        this.client = LoginScraper.getInstance(fragment.activity);
    }

    @Override
    public final Void doInBackground(String... params) {
        LoginScraper scraper = this.client;
        String url = params[0];

        // loginData is replaced before the fetch, so if the page is null or unparseable an empty
        // AccountList, not the previous login, is saved and later read.
        scraper.loginData = new AccountList();
        String html = scraper.renderTemplate(url);

        if (html != null) {
            Document doc = Jsoup.parse(html);
            Element body = doc.body();

            //遍历所有标签属性
            Element disclaimerTable = doc.getElementById("table");
            // Cells are read only when an element with id "table" exists, but they are collected
            // from the whole body, not only from inside that element.
            if (disclaimerTable != null) {
                Elements cells = body.getElementsByTag("TD");
                for (Element td : cells) {

                    String key = td.attr("id");
                    String value;
                    if (key.equals("LGFLAG")) {
                        value = td.text();
                        scraper.loginData.status = value;
                    } else if (key.equals("LGMSG")) {
                        value = td.text();
                        scraper.loginData.message = value;
                    } else if (key.contains("CLNT")) {
                        value = td.text();

                        if (scraper.loginData.accounts == null)
                            scraper.loginData.accounts = new ArrayList<>();

                        //处理CLNT标签
                        String parts[] = value.split("\\,");
                        // A cell needs at least four comma-separated parts: "123,Name,KL,M" gives
                        // one account, "123,Name,KL" is skipped, and any parts after the fourth
                        // are ignored.
                        if (parts.length > 3) {
                            AccountItem account = new AccountItem();
                            account.accountNo = parts[0];
                            account.accountName = parts[1];
                            account.branchCode = parts[2];
                            account.accountType = parts[3];
                            scraper.loginData.accounts.add(account);
                        }

                    } else if (key.contains("NEXTTDAY")) {
                        value = td.text();
                        scraper.loginData.nextTradeDate = value;
                    } else if (key.contains("MARKETDEPTHLVL")) {
                        value = td.text();
                        scraper.loginData.dataSizeLimit = value;
                    } else if (key.equals("SSID")) {
                        value = td.text();
                        scraper.loginData.sessionId = value;
                    } else if (key.equals("ALLOWGTD")) {
                        value = td.text();
                        if (!value.equals("N")) {
                            value.equals("Y");
                        }
                    } else if (key.equals("SMISWS")) {
                        value = td.text();
                        scraper.loginData.sessionToken = value;
                    } else if (key.equals("USRID")) {
                        value = td.text();
                        scraper.loginData.userId = value;
                    } else if (key.equals("NEWSDOMAIN")) {
                        value = td.text();
                        scraper.loginData.newsDomain = value;
                    } else if (key.equals("CHARTDOMAIN")) {
                        value = td.text();
                        scraper.loginData.chartDomain = value;
                    }
                }
            }
        }


        // Runs whether or not the page was fetched, so an empty AccountList can be saved.
        AccountList accountList = scraper.loginData;
        SettingsStore settingsStore = SettingsStore.getInstance((Context) scraper.context);
        settingsStore.saveLoginData(accountList);
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.client.getLoginData() != null) {
            if (this.client.getLoginData().nextTradeDate != null) {
                this.fragment.userSession.setNextTradeDate(this.client.getLoginData().nextTradeDate);
            }

            // For status "N" the first-time-login message gets a cancelable dialog whose listener
            // submits again through this task; any other message is shown plainly. The branch
            // returns before resetToFirstStep.
            if (this.client.getLoginData().status.equals("N")) {
                fragment.loadingView.setVisibility(View.GONE);
                if (!this.client.getLoginData().message.equals(fragment.getString(R.string.first_time_login)))
                    fragment.showDialog(this.client.getLoginData().message);
                else {
                    fragment.showCancelableDialog(
                            this.client.getLoginData().message,
                            new LoginSubmitListener(this));
                }
                fragment.passwordInput.setText("");
                return;

            } else if (this.client.getLoginData().status.equals("E")) {
                fragment.loadingView.setVisibility(View.GONE);
                if (!this.client.getLoginData().message.equals(fragment.getString(R.string.expired_msg)))
                    fragment.showDialog(this.client.getLoginData().message);
                else {
                    fragment.showCancelableDialog(
                            this.client.getLoginData().message,
                            new LoginRetryListener(this));
                }
                fragment.passwordInput.setText("");
                return;

            } else if (this.client.getLoginData().status.equals("N")) {
                if (this.client.getLoginData().message.equals(fragment.getString(R.string.first_time_login))) {
                    fragment.showCancelableDialog(
                            this.client.getLoginData().message,
                            new NoOpCallback());
                } else
                    fragment.showDialog(this.client.getLoginData().message);
                fragment.passwordInput.setText("");

            } else if (this.client.getLoginData().status.equals("S") ||
                    this.client.getLoginData().status.equals("W")) {
                fragment.userSession.setUserId(fragment.userIdInput.getText().toString().trim());

                // A non-empty remembered id that equals the id just typed is cleared to "".
                if (fragment.userSession.preferences.getString("remember_me", null) != null) {
                    if (fragment.userSession.preferences.getString("remember_me", null).length() > 0) {
                        if (fragment.userIdInput.getText().toString().trim().equals(fragment.userSession.preferences.getString("remember_me", null))) {
                            fragment.userSession.preferences.edit().putString("remember_me", "").apply();
                        }
                    }
                }

                fragment.passwordIcon.setImageResource(R.drawable.i_check);

                // An empty newsDomain or chartDomain falls back to the bundled resource URL, so
                // the two ApiHelper statics are always set on success.
                ApiHelper.newsServerUrl = this.client.getLoginData().newsDomain.length() > 0 ? this.client.getLoginData().newsDomain : fragment.getString(R.string.server_url_news);
                ApiHelper.serverUrl = this.client.getLoginData().chartDomain.length() > 0 ? this.client.getLoginData().chartDomain : fragment.getString(R.string.chart_url);

                fragment.passwordInput.setText("");

                LoginFragment.LoginListener loginListener = fragment.listener;
                // The listener must be a MainActivity; any other LoginListener implementation
                // would fail the cast.
                if (loginListener != null)
                    ((MainActivity) loginListener).connectWebSocket();

                // Returning here skips resetToFirstStep, so a successful login leaves the form
                // where it is.
                return;

            } else {
                // Statuses not handled above end here; this branch hides the loading view, as do
                // the rejection branches and the null-data branch.
                fragment.loadingView.setVisibility(View.GONE);
                if (this.client.getLoginData().message.contains(fragment.getString(R.string.newer_version))) {
                    String message = this.client.getLoginData().message;
                    // An open version dialog is dismissed before a new one is built, so two
                    // prompts are never stacked.
                    Dialog versionDialog = fragment.loadingDialog3;
                    if (versionDialog != null && versionDialog.isShowing())
                        fragment.loadingDialog3.dismiss();
                    // MarketAppLauncher handles the confirm action, and useDownloadLabels switches
                    // the dialog's button labels.
                    fragment.loadingDialog3 = new ConfirmDialog(fragment.activity, new MarketAppLauncher(fragment));
                    fragment.loadingDialog3.title = fragment.getString(R.string.version);
                    fragment.loadingDialog3.message = message;
                    fragment.loadingDialog3.useDownloadLabels = true;
                    fragment.loadingDialog3.show();
                } else {
                    fragment.showDialog(this.client.getLoginData().message);
                }
            }

            // Reached only by branches that do not return; the first "N", "E" and success branches
            // skip it.
            fragment.resetToFirstStep();

        } else {
            fragment.loadingView.setVisibility(View.GONE);
            // A null result from getLoginData() is reported as a generic login failure.
            fragment.showDialog(fragment.getString(R.string.login_failed));
        }

    }
}
