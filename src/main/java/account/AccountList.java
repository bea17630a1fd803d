/*
 * Serializable holder of the login reply's outcome, its accounts and the session settings, with no
 * logic of its own. getAccounts returns the same list object the field holds, so a change made
 * through it changes this reply. The result is null when no list was set.
 */
package account;

import java.io.Serializable;
import java.util.ArrayList;

/** What the login reply gives: the outcome, the accounts and the session's settings. Saved as JSON. */
public class AccountList implements Serializable {
    /** LGFLAG: S / W success, N first login, E password expired. */
    public String status;
    public String message;
    public ArrayList<AccountItem> accounts;
    public String nextTradeDate;
    /** How many price levels the market depth and the order screen show. */
    public String dataSizeLimit;
    public String sessionId;
    /** The streaming server's WebSocket URL. */
    public String sessionToken;
    public String userId;
    public String newsDomain;
    public String chartDomain;
    public String urlKey;
    public String abbnl;

    public ArrayList<AccountItem> getAccounts() {
        return accounts;
    }
}
