/*
 * Turns a server response into values by splicing it into an HTML template from the app assets and
 * reading the page with Jsoup. One shared instance, built from the first Context given to
 * getInstance, holds the output: parseResults fills results with the text of every TD cell, and
 * parseSessionExpiry sets sessionExpired from the cell with id SESSEXPD. Both go through
 * renderTemplate and read cells only when the page has an element with id table. getLoginData
 * loads, decrypts and caches account data from shared preferences.
 */
package chart;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import account.AccountList;

import com.google.gson.Gson;

import api.network.ApiHelper;

import app.date.SettingsStore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class LoginScraper {

    public static LoginScraper instance;

    public String tag;
    public Object context;

    public String username;
    public AccountList loginData;
    public Object session;
    public String sessionExpired;
    public Serializable results;
    public Serializable pending;

    /** A chart request (full-screen chart): CHART_INDEX or CHART_STOCK, the instrument and its header values. */
    public String type;
    public String code;
    public String name;
    public String price;
    public String change;
    public String percentage;
    public String boardType;

    //constructors

    public LoginScraper(Context context){

        this.tag = "HtmlParser";
        this.results = new ArrayList<String>();
        this.pending = new ArrayList<String>();
        this.context = context;

    }

    /**
     * Leaves context and results null, so the parse methods need an instance made by the Context
     * constructor.
     */
    public LoginScraper() { }

    //getInstance
    public static synchronized LoginScraper getInstance(Context context) {
        // Later calls reuse the first instance and ignore the Context they pass.
        if (instance == null)  {
            instance = new LoginScraper(context);
        }

        return instance;
    }

    //methods -- acording to the input text it find ParseResults
    public void parseResults(String text){

        // Clearing first means results only ever holds cells from the latest response.
        if(((ArrayList<String>)results).size() > 0)
            ((ArrayList<String>)results).clear();

        String html = renderTemplate(text);

        if(html!=null){

            Document doc = Jsoup.parse(html);
            Element body = doc.body();
            Element table = doc.getElementById("table");

            if(table != null)
            {
                // Cells are collected from the whole body in document order, not only from inside
                // the table element.
                Elements tdElements = body.getElementsByTag("TD");
                String tag;

                for (Element item : tdElements) {

                    tag = item.attr("id");
                    String value = item.text();

                    ((ArrayList<String>)results).add(value);

                }
            }
        }
    }

    public final AccountList getLoginData()
    {
        // Cached after the first successful read; when nothing is stored, Gson returns null for
        // the null string, so the preference is read again on the next call.
        if (this.loginData == null) {
          Context appContext = (Context)this.context;
          SettingsStore settingsStore = SettingsStore.getInstance(appContext);
          String json = settingsStore.preferences.getString("login_data", null);
          if (json != null) {
            json = ApiHelper.decryptDes(settingsStore.context, json);
          }
          this.loginData = new Gson().fromJson(json, AccountList.class);
        }
        return (AccountList)this.loginData;
    }

    public void parseSessionExpiry(String text){

        try
        {
            // Reset up front, so a failed render or a page without the cell leaves null; if
            // several cells carry the id, the last one wins.
            sessionExpired = null;
            String html = renderTemplate(text);

            if(html!=null) {

                Document doc = Jsoup.parse(html);
                Element body = doc.body();
                Element table = doc.getElementById("table");

                if (table != null) {
                    Elements ids = body.getElementsByTag("TD");

                    for (Element t : ids) {

                        if (t.attr("id").equals("SESSEXPD"))
                            sessionExpired = t.text();

                    }
                }
            }
        }
        catch (Exception e){
            // Any failure, including a null response reaching String.replace, is only logged here.
            e.printStackTrace( );

        }
    }

    /**
     * Replaces every [RESPONSE] marker in the login.html asset with the response and returns the
     * page, or null if the asset cannot be read; a null response throws instead.
     */
    public String renderTemplate(String response){

        String html=null;

        try {

            String base_file = "login.html";

            //Loading html template from assets
            InputStream file = ((Context)context).getAssets().open(base_file);
            //Getting size of data
            int allbytes = file.available();
            //Creating rawBytes array
            byte [] rawBytes = new byte[allbytes];
            //Reading rawBytes from the stream
            file.read(rawBytes);
            file.close();
            //Getting String type
            String baseHtml = new String(rawBytes);

            //Getting baseTemplate
            String replaceTemplate = baseHtml;
            //Feeding template html value
            replaceTemplate = replaceTemplate.replace("[RESPONSE]", response);
            //Setting template value
            html = replaceTemplate;

        }catch (IOException e){
            e.printStackTrace();
        }

        return html;
    }

}
