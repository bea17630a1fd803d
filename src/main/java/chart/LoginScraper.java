package chart;

import android.content.Context;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import account.AccountList;

import n2.h_2;
import n2.m_2;

import api.network.ApiHelper;

import app.date.SettingsStore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import u2.c_2;

public final class LoginScraper {

    public static LoginScraper instance;

    public String tag;
    public Object context;

    public String username;
    public Object loginData;
    public Object session;
    public String sessionExpired;
    public Serializable results;
    public Serializable pending;

    //constructors

    public LoginScraper(Context context){

        this.tag = "HtmlParser";
        this.results = new ArrayList<String>();
        this.pending = new ArrayList<String>();
        this.context = context;

    }

    public LoginScraper() { }

    //getInstance
    public static synchronized LoginScraper getInstance(Context context) {
        if (instance == null)  {
            instance = new LoginScraper(context);
        }

        return instance;
    }

    //methods -- acording to the input text it find ParseResults
    public void parseResults(String text){

        if(((ArrayList<String>)results).size() > 0)
            ((ArrayList<String>)results).clear();

        String html = renderTemplate(text);

        if(html!=null){

            Document doc = Jsoup.parse(html);
            Element body = doc.body();
            Element table = doc.getElementById("table");

            if(table != null)
            {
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
        Class type;
        if (this.loginData == null) {
          Context appContext = (Context)this.context;
          SettingsStore settingsStore = SettingsStore.getInstance(appContext);
          String json = settingsStore.preferences.getString("login_data", null);
          if (json != null) {
            json = ApiHelper.decryptDes(settingsStore.context, json);
          }
          type = AccountList.class;
          h_2 gson = new h_2();
          Object result = null;
          if (json != null) {
              u2.a_2 reader = new u2.a_2(new StringReader(json));
              // stays true while the document turns out to be empty
              boolean isEmpty = true;
              reader.c = true;
              try
              {
                  reader.S();
                  isEmpty = false;
                  result = gson.b(new t2.a_2<>(AccountList.class)).a(reader);
              }
              catch (EOFException e) {
                if (!isEmpty)
                  throw new m_2(e);
              } catch (IllegalStateException e) {
                throw new m_2(e);
              } catch (IOException e) {
                throw new m_2(e);
              } catch (AssertionError assertionError) {
                throw new AssertionError(new StringBuilder().append("AssertionError (GSON 2.8.6): ").append(assertionError.getMessage()).toString(), assertionError);
              } finally {
                reader.c = false;
              }
              if (result != null)
                  try
                  {
                      if (reader.S() != 10)
                          throw new m_2("JSON document was not fully consumed.");
                  } catch (c_2 e) {
                      throw new m_2(e);
                  } catch (IOException e) {
                      throw new m_2(e);
                  }
          }

          if (type == Integer.TYPE)
            type = Integer.class;
          else
          {
            Class wrapped = type;
            if (type == Float.TYPE)
              wrapped = Float.class;
            else
            {
              if (type == Byte.TYPE)
                wrapped = Byte.class;
              else
              {
                if (type == Double.TYPE)
                  wrapped = Double.class;
                else
                {
                  if (type == Long.TYPE)
                    wrapped = Long.class;
                  else
                  {
                    if (type == Character.TYPE)
                      wrapped = Character.class;
                    else
                    {
                      if (type == Boolean.TYPE)
                        wrapped = Boolean.class;
                      else
                      {
                        if (type == Short.TYPE)
                          wrapped = Short.class;
                        else
                        {
                          if (type == Void.TYPE)
                            wrapped = Void.class;
                        }
                      }
                    }
                  }
                }
              }
            }
            type = wrapped;
          }
          this.loginData = (AccountList) type.cast(result);
        }
        return (AccountList)this.loginData;
    }

    public void parseSessionExpiry(String text){

        try
        {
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
            e.printStackTrace( );

        }
    }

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
