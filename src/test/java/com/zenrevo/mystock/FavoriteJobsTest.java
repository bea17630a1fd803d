/*
 * Drives the Favorites screen of the running app as the logged-in demo user, acting on views by id
 * or shown text. Results are checked in the stub exchange's groups for "DEMO", on screen, or both.
 * Each check polls with waitUntil for up to 5 seconds, because server calls and redraws finish
 * after the click returns. The helpers longPress and hasGroup read the view tree and the stub's
 * group list. The tests share nothing but the driver, which the base class starts and stops.
 */
package com.zenrevo.mystock;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zenrevo.mystock.fragment.FavoriteFragment;
import com.zenrevo.mystock.fragment.TradeFragment;

import org.junit.Test;

/** Favourite groups with live prices; create, rename and delete a group. */
public class FavoriteJobsTest extends JobsTest {
    /** Long-presses the row that shows the text: the long-clickable view holding it. */
    void longPress(String text) {
        View row = app.find(text);
        // find may return the label inside a row, so the loop climbs through the parents until one
        // takes long clicks. The press then reaches the row's handler and not the label.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        app.idle();
    }

    boolean hasGroup(String name) {
        // True when any of the demo user's groups on the stub server has exactly this name; the
        // comparison is case-sensitive.
        return app.stub.exchange.trading.groups.get("DEMO").stream().anyMatch(g -> g.name.equals(name));
    }

    @Test
    public void aGroupShowsLivePricesAndIsCreatedRenamedAndDeleted() throws Exception {
        startLoggedIn();
        app.openMenu("Favorites");
        // MAYBANK is in the demo user's first group, so seeing it shows that the group's rows have
        // loaded, not only that the fragment is on top.
        assertTrue(app.waitUntil(() -> app.top() instanceof FavoriteFragment && app.screen().contains("MAYBANK"), 5000));

        app.clickText("+");
        app.type("new_group_edittext", "Tech");
        app.click("add_btn");
        // Requires the new group both on the stub server and in the shown list, so the test cannot
        // pass while one of them still lags the other.
        assertTrue(app.waitUntil(() -> hasGroup("Tech") && app.find("Tech") != null, 5000));

        // Keeps this press more than a second after the last one, as the tests do before each
        // repeated click.
        app.pause(1100);
        // A long press on the group's own label opens the dialog with the name field and the
        // rename and remove buttons used next.
        app.find("Tech").performLongClick();
        app.idle();
        app.type("new_group_edittext", "Tech2");
        app.click("rename_btn");
        assertTrue(app.waitUntil(() -> hasGroup("Tech2") && app.find("Tech2") != null, 5000));

        app.pause(1100);
        app.find("Tech2").performLongClick();
        app.idle();
        app.click("remove_btn");
        app.click("custom_confirmation_dialog_positive_btn");
        // The name must leave both the server and the screen, and removal only goes through after
        // the confirmation dialog's positive button.
        assertTrue(app.waitUntil(() -> !hasGroup("Tech2") && app.find("Tech2") == null, 5000));
    }

    @Test
    public void checkedSearchResultsAreAddedToAGroup() throws Exception {
        startLoggedIn();
        app.click("btnSearch");
        app.type("txt_search", "PCHEM");
        assertTrue(app.waitUntil(() -> app.view("resultList").isShown(), 5000));
        ListView results = (ListView) app.view("resultList");
        // Each result row has its own btnCheck, so the box is found inside the first row's view
        // and not anywhere on the screen.
        results.getChildAt(0).findViewById(app.id("btnCheck")).performClick();
        app.click("addToFavorites");
        // A first screen line of "[dialog]" means a dialog is on top, so "Banks" is found in the
        // group chooser.
        assertTrue(app.waitUntil(() -> app.find("Banks") != null && app.screen().get(0).equals("[dialog]"), 5000));
        app.clickText("Banks");
        // PCHEM's code 5183 must reach the first group, the one chosen as Banks.
        assertTrue(app.waitUntil(() -> app.stub.exchange.trading.groups.get("DEMO").get(0).codes.contains("5183"), 5000));
    }

    @Test
    public void aLongPressedStockIsDeletedFromItsGroup() throws Exception {
        startLoggedIn();
        app.openMenu("Favorites");
        assertTrue(app.waitUntil(() -> app.top() instanceof FavoriteFragment && app.screen().contains("MAYBANK"), 5000));
        longPress("MAYBANK");
        // Picks the delete entry through the app's string resource, so the test uses the same text
        // that the menu shows.
        app.clickText(app.activity.getString(R.string.delete_dialog_header));
        app.click("custom_confirmation_dialog_positive_btn");
        // 1155 is MAYBANK's code. The server's first group must lose it, and the row must then
        // leave the screen.
        assertTrue(app.waitUntil(() -> !app.stub.exchange.trading.groups.get("DEMO").get(0).codes.contains("1155"), 5000));
        assertTrue(app.waitUntil(() -> !app.screen().contains("MAYBANK"), 5000));
    }

    @Test
    public void aStockMovesToAnotherGroupAndARowOpensTheOrderScreen() throws Exception {
        startLoggedIn();
        // Adds a second group, Tech, straight on the stub before the screen opens, so the move
        // dialog lists a target.
        app.stub.exchange.trading.manageGroup(app.stub.exchange.users.get("DEMO"), "a", "0", "Tech");
        app.openMenu("Favorites");
        assertTrue(app.waitUntil(() -> app.top() instanceof FavoriteFragment && app.screen().contains("PBBANK"), 5000));
        longPress("PBBANK");
        app.clickText(app.activity.getString(R.string.move_to_group));
        assertTrue(app.waitUntil(() -> app.find("Tech") != null && app.screen().get(0).equals("[dialog]"), 5000));
        // Records how many feed requests went out before the move, so only later requests are
        // searched.
        int sent = app.stub.feed.requests.size();
        app.clickText("Tech");
        // 1295 must be in the second group and gone from the first, which shows the stock was
        // moved and not copied.
        assertTrue(app.waitUntil(() -> app.stub.exchange.trading.groups.get("DEMO").get(1).codes.contains("1295")
                && !app.stub.exchange.trading.groups.get("DEMO").get(0).codes.contains("1295"), 5000));
        // The groups are loaded again, and the first one's quotes asked for without it.
        assertTrue(app.waitUntil(() -> app.stub.feed.requests.subList(sent, app.stub.feed.requests.size()).stream()
                .anyMatch(r -> r.contains("\"RJ\"") && r.contains("\"66\":1,") && !r.contains("1295")), 5000));

        // The Buy button of a row opens the order screen for its stock.
        assertTrue(app.waitUntil(() -> app.find("MAYBANK") != null, 5000));
        // findViewById searches only a view's own subtree, so the climb stops at the first
        // ancestor that holds a buy_btn: MAYBANK's row.
        View maybank = app.find("MAYBANK");
        while (maybank.findViewById(app.id("buy_btn")) == null) {
            maybank = (View) maybank.getParent();
        }
        maybank.findViewById(app.id("buy_btn")).performClick();
        app.idle();
        // The order screen must carry code 1155, the stock of the row whose Buy was pressed.
        assertTrue(app.waitUntil(() -> app.top() instanceof TradeFragment
                && "1155".equals(((TradeFragment) app.top()).stockInfo.code), 3000));
    }
}
