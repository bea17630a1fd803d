package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the trading server keeps per user: favourite groups, orders (checked, queued, matched
 * against the market on every tick, reduced, amended or cancelled) and the holdings that the
 * matched orders make, with the replies in the formats the app parses.
 */
public final class Trading {
    /** Order status texts, the same as the app's odr_* strings. */
    public static final String CONFIRMED = "Confirmed", PARTIAL = "Partially Matched", MATCHED = "All Matched",
            CANCELLED = "Cancelled", REDUCED = "Reduced", AMENDED = "Amended";
    public static final int LOT = 100;
    public static final int MAX_GROUPS = 10;

    public static final class Group {
        public String name;
        public final List<String> codes = new ArrayList<>();

        Group(String name) {
            this.name = name;
        }
    }

    public static final class Order {
        public final String ref;
        public final Exchange.Account account;
        public final Market.Stock stock;
        public final char side;
        public int price, lots, matchedLots, originalLots;
        public long matchedValue;
        public String status = CONFIRMED;
        public final Date entered = new Date();
        public Date updated = new Date();
        public String expiry;
        /** A next-day order's trading day (yyyyMMdd); it is not matched before that day. */
        public String orderDate;
        public boolean confirmed;

        Order(String ref, Exchange.Account account, Market.Stock stock, char side, int price, int lots) {
            this.ref = ref;
            this.account = account;
            this.stock = stock;
            this.side = side;
            this.price = price;
            this.lots = lots;
            this.originalLots = lots;
        }

        public boolean open() {
            return confirmed && (status.equals(CONFIRMED) || status.equals(PARTIAL) || status.equals(AMENDED) || status.equals(REDUCED));
        }
    }

    final Exchange exchange;
    public final Map<String, List<Group>> groups = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** Cash limit of each account, in thousandths of a ringgit. */
    final Map<String, Long> limits = new LinkedHashMap<>();
    private int nextRef = 1;

    Trading(Exchange exchange) {
        this.exchange = exchange;
        for (Exchange.User user : exchange.users.values()) {
            List<Group> list = new ArrayList<>();
            Group banks = new Group("Banks");
            banks.codes.add("1155");
            banks.codes.add("1295");
            list.add(banks);
            groups.put(user.id, list);
            for (Exchange.Account account : user.accounts) {
                limits.put(account.number, 50_000_000L);
            }
        }
    }

    // ---- favourite groups (XML; ErrMsg empty on success) ----

    public synchronized String groupList(Exchange.User user) {
        StringBuilder xml = new StringBuilder("<Groups>");
        List<Group> list = groups.get(user.id);
        for (int i = 0; i < list.size(); i++) {
            Group g = list.get(i);
            xml.append("<Group><ID>").append(i + 1).append("</ID><Name>").append(Exchange.escape(g.name))
                    .append("</Name><Stocks>").append(String.join(",", g.codes)).append("</Stocks></Group>");
        }
        return xml.append("</Groups>").toString();
    }

    /** Group ids are their positions from 1, as the app pages them. */
    private Group group(Exchange.User user, String id) {
        List<Group> list = groups.get(user.id);
        try {
            int i = Integer.parseInt(id) - 1;
            return i >= 0 && i < list.size() ? list.get(i) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String errMsg(String root, String error) {
        return "<" + root + "><ErrMsg>" + Exchange.escape(error) + "</ErrMsg></" + root + ">";
    }

    public synchronized String manageGroup(Exchange.User user, String action, String id, String name) {
        List<Group> list = groups.get(user.id);
        String trimmed = name == null ? "" : name.trim();
        switch (action == null ? "" : action) {
            case "a":
                return errMsg("AddFavouriteGroup", addGroup(list, trimmed));
            case "e": {
                Group g = group(user, id);
                String error = g == null ? "Group not found." : checkName(list, trimmed, g);
                if (error.isEmpty()) {
                    g.name = trimmed;
                }
                return errMsg("UpdateFavouriteGroup", error);
            }
            case "d": {
                Group g = group(user, id);
                if (g != null) {
                    list.remove(g);
                }
                return errMsg("DeleteFavouriteGroup", g == null ? "Group not found." : "");
            }
            default:
                return errMsg("FavouriteGroup", "Unknown action.");
        }
    }

    private static String addGroup(List<Group> list, String name) {
        if (list.size() >= MAX_GROUPS) {
            return "You can have at most " + MAX_GROUPS + " groups.";
        }
        String error = checkName(list, name, null);
        if (error.isEmpty()) {
            list.add(new Group(name));
        }
        return error;
    }

    private static String checkName(List<Group> list, String name, Group self) {
        if (name.isEmpty()) {
            return "Please enter a group name.";
        }
        for (Group g : list) {
            if (g != self && g.name.equalsIgnoreCase(name)) {
                return "Group name already exists.";
            }
        }
        return "";
    }

    public synchronized String updateStocks(Exchange.User user, String action, String codes, String groupId) {
        Group g = group(user, groupId);
        if (g == null) {
            return errMsg("UpdateFavouriteStock", "Group not found.");
        }
        for (String code : (codes == null ? "" : codes).split(",")) {
            code = code.trim();
            if (code.isEmpty()) {
                continue;
            }
            if ("a".equals(action)) {
                if (exchange.market.stockByCode(code) == null) {
                    return errMsg("UpdateFavouriteStock", "Stock " + code + " not found.");
                }
                if (!g.codes.contains(code)) {
                    g.codes.add(code);
                }
            } else if ("d".equals(action)) {
                g.codes.remove(code);
            }
        }
        return errMsg("UpdateFavouriteStock", "");
    }

    public synchronized String moveStock(Exchange.User user, String fromId, String toId, String code) {
        Group from = group(user, fromId), to = group(user, toId);
        if (from == null || to == null || !from.codes.contains(code)) {
            return errMsg("MoveFavouriteStock", "Stock or group not found.");
        }
        from.codes.remove(code);
        if (!to.codes.contains(code)) {
            to.codes.add(code);
        }
        return errMsg("MoveFavouriteStock", "");
    }

    // ---- orders ----

    Exchange.Account account(Exchange.User user, String number) {
        for (Exchange.Account a : user.accounts) {
            if (a.number.equals(number)) {
                return a;
            }
        }
        return user.accounts.isEmpty() ? null : user.accounts.get(0);
    }

    /** neworder: checks the PIN, the stock, the price and the quantity; the order waits for confirmneworder. */
    public synchronized String newOrder(Exchange.User user, Map<String, String> p) {
        String pin = Exchange.xorDecode(p.get("pwd"), Exchange.EN_KEY);
        if (pin == null || !pin.equals(user.pin.toUpperCase())) {
            return "DA,1*3*You have entered an invalid trading pin.";
        }
        Market.Stock stock = exchange.market.stockByCode(p.get("sCode"));
        if (stock == null || stock.status == 'S') {
            return "DA,1*3*" + (stock == null ? "Invalid stock code." : "The stock is suspended.");
        }
        int price, lots;
        try {
            price = (int) Math.round(Double.parseDouble(p.get("price")) * 1000);
            lots = Integer.parseInt(p.get("lot"));
        } catch (RuntimeException e) {
            return "DA,1*3*Invalid price or quantity.";
        }
        if (lots <= 0) {
            return "DA,1*3*Invalid quantity.";
        }
        if (price < stock.lowerLimit() || price > stock.upperLimit() || price % Market.tickSize(price) != 0) {
            return "DA,1*3*The price is outside the stock's limits or not a valid tick.";
        }
        String today = Exchange.day(new Date());
        String expiry = p.get("expdate");
        if (expiry != null && expiry.compareTo(today) < 0) {
            return "DA,1*3*Order validity date has expired";
        }
        if (p.get("orderdate") == null && !exchange.market.isTradingDay(new Date())) {
            return "DA,1*3*Today is not a trading day";
        }
        Exchange.Account account = account(user, p.get("clnt"));
        char side = "S".equals(p.get("orderType")) ? 'S' : 'B';
        if (side == 'B' && (long) price * lots * LOT / 1000 > limit(account)) {
            return "DA,1*3*The order exceeds your trading limit.";
        }
        Order order = new Order("O" + (nextRef++), account, stock, side, price, lots);
        order.expiry = expiry;
        order.orderDate = p.get("orderdate");
        orders.add(order);
        int held = holdings(account, stock);
        if (side == 'S' && held < lots * LOT) {
            return "DA,1*1*" + order.ref + "*0*Short of " + (lots * LOT - held) + " shares. Proceed?";
        }
        // A buy from a cash account needs its payment type chosen (3); a margin account's has none (0).
        return side == 'B' ? "DA,1*2*" + order.ref + "*" + (account.type.equals("C") ? "3" : "0") : "DA,1*1*" + order.ref;
    }

    /** confirmneworder: the order joins the market's queue; a cash account's buy takes payment type 1, 2 or 4. */
    public synchronized String confirm(Exchange.User user, String token, String payType) {
        for (Order o : orders) {
            if (o.ref.equals(token) && !o.confirmed) {
                if (o.side == 'B' && o.account.type.equals("C") && !"1".equals(payType) && !"2".equals(payType)
                        && !"4".equals(payType)) {
                    return "DB,0*3*Payment type selected is not valid.";
                }
                o.confirmed = true;
                match(o);
                return "DB," + o.ref + "*1";
            }
        }
        return "DB,0*3*Order not found.";
    }

    /** Matches open orders whose price reaches the market: a buy at or above the best ask, a sell at or below the best bid. */
    public synchronized void matchAll() {
        for (Order o : orders) {
            if (o.open()) {
                match(o);
            }
        }
    }

    private void match(Order o) {
        Market.Stock s = o.stock;
        int remaining = o.lots - o.matchedLots;
        if (remaining <= 0 || o.orderDate != null && o.orderDate.compareTo(Exchange.day(new Date())) > 0) {
            return;
        }
        boolean crosses = o.side == 'B' ? o.price >= s.ask(0) : o.price <= s.bid(0);
        if (!crosses) {
            return;
        }
        int fill = Math.min(remaining, s.depthQty(0, o.side != 'B'));
        int price = o.side == 'B' ? s.ask(0) : s.bid(0);
        o.matchedLots += fill;
        o.matchedValue += (long) fill * LOT * price / 1000;
        o.status = o.matchedLots == o.lots ? MATCHED : PARTIAL;
        o.updated = new Date();
        exchange.market.trade(s, price, fill, o.side);
    }

    public synchronized long limit(Exchange.Account account) {
        long used = 0;
        for (Order o : orders) {
            if (o.account == account && o.side == 'B' && (o.open() || !o.confirmed)) {
                used += (long) (o.lots - o.matchedLots) * LOT * o.price / 1000;
            }
        }
        return limits.getOrDefault(account.number, 0L) - used;
    }

    /** Shares of the stock the account holds from its matched orders. */
    public synchronized int holdings(Exchange.Account account, Market.Stock stock) {
        int shares = 0;
        for (Order o : orders) {
            if (o.account == account && o.stock == stock) {
                shares += (o.side == 'B' ? 1 : -1) * o.matchedLots * LOT;
            }
        }
        return shares;
    }

    /** orderstatussummary: "DC,n*total*" and 20 fields an order, newest first, from index ordIndex. */
    public synchronized String orderList(Exchange.User user, String clnt, int from, int count) {
        Exchange.Account account = account(user, clnt);
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.account == account && o.confirmed) {
                list.add(0, o);
            }
        }
        StringBuilder out = new StringBuilder();
        int n = 0;
        SimpleDateFormat date = new SimpleDateFormat("dd/M/yyyy"), time = new SimpleDateFormat("HH:mm:ss");
        for (int i = from; i < list.size() && n < count; i++, n++) {
            Order o = list.get(i);
            String[] f = {o.ref, o.stock.code, date.format(o.entered), o.stock.name, String.valueOf(o.side),
                    time.format(o.entered), "Limit", price(o.price), String.valueOf(o.lots * LOT),
                    String.valueOf(o.matchedLots * LOT), o.status, String.valueOf(o.stock.level),
                    String.valueOf(o.stock.status).trim(), time.format(o.updated), o.account.number, o.account.branch,
                    o.expiry == null ? "Day" : "GTD", o.expiry == null ? "-" : o.expiry, String.valueOf(o.matchedValue), "-"};
            out.append(String.join("*", f)).append('*');
        }
        return "DC," + n + "*" + list.size() + "*" + out;
    }

    Order order(Exchange.User user, String ref) {
        for (Order o : orders) {
            if (o.ref.equals(ref) && user.accounts.contains(o.account)) {
                return o;
            }
        }
        return null;
    }

    /** orderstatusdetail: "tag#value" pairs joined by '*'. */
    public synchronized String orderDetail(Exchange.User user, String ref) {
        Order o = order(user, ref);
        if (o == null) {
            return "";
        }
        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy"), time = new SimpleDateFormat("HH:mm:ss");
        String[][] tags = {{"2", o.stock.code}, {"3", o.stock.name}, {"4", String.valueOf(o.side)},
                {"5", String.valueOf(o.stock.level)}, {"10", date.format(o.entered)}, {"13", time.format(o.entered)},
                {"15", date.format(o.updated) + " " + time.format(o.updated)}, {"16", o.status}, {"23", price(o.price)},
                {"24", o.matchedLots == 0 ? "-" : String.valueOf(o.matchedLots * LOT)},
                {"25", o.matchedLots == 0 ? "-" : String.format("%.2f", o.matchedValue / 1.0)},
                {"26", price(o.stock.prevClose)}, {"27", "Mobile"}, {"28", o.account.branch}, {"30", o.ref.substring(1)},
                {"31", "-"}, {"32", "T" + o.ref.substring(1)}, {"34", "-"}, {"36", String.valueOf(LOT)}, {"37", o.ref},
                {"38", String.valueOf(o.lots * LOT)}, {"59", o.expiry == null ? "Day" : "GTD"},
                {"61", String.valueOf(o.originalLots * LOT)}, {"64", o.expiry == null ? "-" : o.expiry}};
        StringBuilder out = new StringBuilder();
        for (String[] t : tags) {
            out.append(out.length() == 0 ? "" : "*").append(t[0]).append('#').append(t[1]);
        }
        return out.toString();
    }

    /** reducecancelorder / modifyorder: "DB,ref*1" on success, "DB,0*2*text" to ask for the PIN again, "DB,0*3*text" when refused. */
    public synchronized String changeOrder(Exchange.User user, Map<String, String> p, boolean amend) {
        String pin = Exchange.xorDecode(p.get("pwd"), Exchange.EN_KEY);
        if (pin == null || !pin.equals(user.pin.toUpperCase())) {
            return "DB,0*2*You have entered an invalid trading pin.";
        }
        Order o = order(user, p.get("status"));
        if (o == null || !o.open()) {
            return "DB,0*3*The order can no longer be changed.";
        }
        if (!amend) {
            o.status = o.matchedLots > 0 ? REDUCED : CANCELLED;
            o.lots = o.matchedLots;
        } else {
            try {
                int lots = Integer.parseInt(p.get("lot"));
                int price = (int) Math.round(Double.parseDouble(p.get("price")) * 1000);
                if (lots <= o.matchedLots || price % Market.tickSize(price) != 0
                        || price < o.stock.lowerLimit() || price > o.stock.upperLimit()) {
                    return "DB,0*3*Invalid price or quantity.";
                }
                o.lots = lots;
                o.price = price;
                o.status = AMENDED;
                match(o);
            } catch (RuntimeException e) {
                return "DB,0*3*Invalid price or quantity.";
            }
        }
        o.updated = new Date();
        return "DB," + o.ref + "*1";
    }

    /** getPortfolio rows: "code,name,shares,average price,last price,unrealised gain or loss,percent". */
    public synchronized List<String> portfolio(Exchange.User user, String clnt) {
        Exchange.Account account = account(user, clnt);
        List<String> rows = new ArrayList<>();
        for (Market.Stock s : exchange.market.stocks) {
            long shares = 0, cost = 0;
            for (Order o : orders) {
                if (o.account != account || o.stock != s || o.matchedLots == 0) {
                    continue;
                }
                if (o.side == 'B') {
                    shares += o.matchedLots * LOT;
                    cost += o.matchedValue * 1000;
                } else if (shares > 0) {
                    cost -= cost * Math.min(shares, o.matchedLots * LOT) / shares;
                    shares -= o.matchedLots * LOT;
                }
            }
            if (shares <= 0) {
                continue;
            }
            double average = cost / 1000.0 / shares;
            double last = s.reference() / 1000.0;
            double gain = (last - average) * shares;
            rows.add(s.code + "," + s.name + "," + shares + "," + String.format("%.4f", average) + ","
                    + price(s.reference()) + "," + String.format("%.2f", gain) + ","
                    + String.format("%.2f", average == 0 ? 0 : (last - average) * 100 / average));
        }
        return rows;
    }

    static String price(int thousandths) {
        return String.format("%.3f", thousandths / 1000.0);
    }
}
