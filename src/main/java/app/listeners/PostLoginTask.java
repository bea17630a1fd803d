/*
 * Finishes login in two phases. On a background thread it sends a socket login message built from
 * the stored user id and the scraper's session id. Then on the UI thread it hides the loading
 * layout and either opens the first page and reloads the dashboard, or tells the top fragment to
 * refresh. Both phases do nothing unless LoginScraper holds login data.
 */
package app.listeners;

import android.os.AsyncTask;
import android.view.View;

import app.adapter.PortfolioUpdater;
import chart.LoginScraper;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.BaseFragment;
import com.zenrevo.mystock.fragment.DashboardFragment;
import com.zenrevo.mystock.fragment.SettingsFragment;

import app.socket.WebSocketManager;

public final class PostLoginTask extends AsyncTask<Void, Void, Void> {
  public final MainActivity activity;

  public PostLoginTask(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final Void doInBackground(Void[] params)
  {
    LoginScraper loginScraper = LoginScraper.getInstance(this.activity);

    if (loginScraper.getLoginData() != null)
    {
      // Login message for the socket, filled with the user id and session id
      String message = "{\"data\":{\"16\":\"[USER_ID]\",\"14\":\"this is hash value\",\"64\":196608,\"65\":3,\"37\":4325,\"271\":\"[SESSION_ID]\"},\"mt\":\"LG\"}";
      // replace swaps every occurrence of each placeholder; the rest of the template goes out
      // unchanged.
      message = message.replace("[USER_ID]", this.activity.settings.getUserId());
      message = message.replace("[SESSION_ID]", loginScraper.getLoginData().sessionId);

      WebSocketManager.getInstance(this.activity).send(message);
    }

    return null;
  }

  @Override
  public final void onPostExecute(Void result)
  {
    super.onPostExecute(result);

    // Login data is checked again because this runs later, on the UI thread, after the background
    // work.
    if (LoginScraper.getInstance(this.activity).getLoginData() != null)
    {
      if (activity.loadingLayout != null)
        activity.loadingLayout.setVisibility(View.GONE);

      // Taken when logged out or when the fragment stack is null or empty; the inner check then
      // separates a logout, which stops here, from an empty stack, which starts at page 0.
      if ((MainActivity.loggedOut != false) || (this.activity.fragmentStack == null) || (activity.fragmentStack.size() == 0))
      {
        if (MainActivity.loggedOut)
          return;


        activity.navigateTo(0);
        activity.reloadDashboard();
      } else {
         // The settings screen is not refreshed; any other top fragment is cast to BaseFragment.
         if (!((activity.fragmentStack.lastElement()) instanceof SettingsFragment))
         {
          BaseFragment baseFragment = (BaseFragment)this.activity.fragmentStack.lastElement();
          // Retry code is 1 when the saved interval equals the streaming label, 2 otherwise.
          if (this.activity.settings.getIntervals().equals(activity.getString(R.string.streaming)))
          {

            baseFragment.onRetryRequested(1);
          }
          else baseFragment.onRetryRequested(2);


          baseFragment.onFirstVisible();

          if (((activity.fragmentStack.lastElement()) instanceof DashboardFragment))
          {
            DashboardFragment dashboardFragment = (DashboardFragment)this.activity.fragmentStack.lastElement();
            dashboardFragment.loadOrderStatus();

            int showsPortfolio = 0;
            // Portfolio work runs only if the dashboard's favourite store has a portfolio widget.
            if ((dashboardFragment.favoriteStore != null) && (dashboardFragment.favoriteStore.hasWidget(dashboardFragment.getString(R.string.type_portfolio)) != false))
            {
              showsPortfolio = 1;
            }
            if (showsPortfolio != 0)
            {
              // The pending flag is set before streams are resubscribed, the PortfolioUpdater
              // thread starts and portfolio data is loaded.
              dashboardFragment.loadPending=true;
              if ((dashboardFragment.streamCodes != null) && (dashboardFragment.streamCodes.size() > 0))
              {
                dashboardFragment.sendStreamSubscription(0, dashboardFragment.streamCodes);
              }
              if (dashboardFragment.dashboardAdapter != null)
              {
                (new Thread(new PortfolioUpdater(dashboardFragment.dashboardAdapter, null,null))).start();
              }
              dashboardFragment.loadPortfolioData();
            }
          }
        }
      }
    }
  }
}
