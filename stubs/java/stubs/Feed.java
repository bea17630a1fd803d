/*
 * Serves the streaming feed over OkHttp WebSockets: each Connection adds itself to connections on
 * open and handles requests only after an LG message whose user id and SSID pass
 * Exchange.userForSessionId; a failed LG closes the socket with code 4001. request keys each
 * stream by message type and its 66 list id: mode 0 drops the stream, mode 1 keeps it unless the
 * type is one-shot, and any mode other than 0 is answered at once through answer. A daemon thread
 * runs tick every TICK_MILLIS; tick moves the market, matches orders, then answers every kept
 * stream of every logged-in connection again as one JSON array, led by the MS summary every fifth
 * tick while heartbeat is set. onMessage and tick both lock the Feed, so streams and market
 * figures do not change while an answer is built. Replies use numeric string tags, and list
 * replies are parallel arrays built with columns and joined by into.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The streaming feed: each connection logs in with LG (user id and SSID), asks for data with the
 * request types the app sends, and gets JSON arrays of {"mt":…, "data":{…}} back — once for a
 * snapshot request (mode 2), and on every tick while streamed (mode 1) until stopped (mode 0).
 * An MS market summary goes out every few ticks; the app's idle watchdog waits for it.
 */
public final class Feed {
    public static final long TICK_MILLIS = Long.getLong("stub.tickMillis", 1000L);
    public static final int SUMMARY_EVERY = 5;
    /** Depth levels a side, as the login's MARKETDEPTHLVL says. */
    static final int DEPTH_LEVELS = 5;
    /** Requests answered once, never streamed. */
    static final List<String> ONE_SHOT = List.of("1F", "RT", "RG");

    final Exchange exchange;
    final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** Whether the MS summary goes out every SUMMARY_EVERY ticks (the app's idle watchdog watches it). */
    public volatile boolean heartbeat = true;
    /** Each message the app sent, as it came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService ticker;
    private int ticks;

    Feed(Exchange exchange) {
        this.exchange = exchange;
    }

    /** One app connection: its user once logged in, and what it has asked to stream. */
    final class Connection extends WebSocketListener {
        WebSocket socket;
        Exchange.User user;
        /** Streamed requests by key (message type and list id). */
        final Map<String, JsonObject> streams = new LinkedHashMap<>();

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            connections.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            requests.add(text);
            JsonObject message;
            try {
                message = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String type = message.get("mt").getAsString();
            JsonElement data = message.get("data");
            synchronized (Feed.this) {
                if (type.equals("LG")) {
                    JsonObject d = data.getAsJsonObject();
                    user = exchange.userForSessionId(string(d, "16"), string(d, "271"));
                    if (user == null) {
                        webSocket.close(4001, "Invalid session");
                    } else {
                        send(summary());
                        // The indices stream to every logged-in connection without a request.
                        request("RI", new JsonObject());
                    }
                } else if (user != null && data != null && data.isJsonObject()) {
                    request(type, data.getAsJsonObject());
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            connections.remove(this);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            connections.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connections.remove(this);
        }

        void request(String type, JsonObject data) {
            int mode = data.has("67") && data.get("67").isJsonPrimitive() ? data.get("67").getAsInt() : 1;
            String key = type + ":" + (data.has("66") ? data.get("66").getAsString() : "");
            if (mode == 0) {
                streams.remove(key);
                return;
            }
            if (mode == 1 && !ONE_SHOT.contains(type)) {
                streams.put(key, data);
            }
            JsonArray reply = answer(type, data);
            if (type.equals("RS")) {
                // A new subscription first gets each stock's general figures.
                JsonArray general = new JsonArray();
                for (Market.Stock s : stocksOf(data)) {
                    general.add(message("SG", general(s)));
                    general.add(message("GX", financials(s)));
                    if (data.has("66") && data.get("66").getAsInt() == 7003) {
                        general.add(message("TG", trades(s, s.tradeLog.size())));
                    }
                }
                general.addAll(reply);
                reply = general;
            }
            if (reply != null && reply.size() > 0) {
                send(reply);
            }
        }

        void send(JsonArray messages) {
            if (socket != null) {
                socket.send(messages.toString());
            }
        }
    }

    /** Whether a connection has logged in for this user. */
    public boolean loggedIn(String userId) {
        for (Connection c : connections) {
            if (c.user != null && c.user.id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    WebSocketListener newListener() {
        return new Connection();
    }

    void startTicking() {
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-feed");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleAtFixedRate(this::tick, TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    void stop() {
        if (ticker != null) {
            ticker.shutdownNow();
        }
        for (Connection c : connections) {
            if (c.socket != null) {
                c.socket.close(1001, "Server stopping");
            }
        }
    }

    /** Moves the market, then sends every streamed request its new data and, now and then, the summary. */
    public synchronized void tick() {
        exchange.market.tick();
        exchange.trading.matchAll();
        ticks++;
        for (Connection c : connections) {
            if (c.user == null) {
                continue;
            }
            JsonArray out = new JsonArray();
            if (heartbeat && ticks % SUMMARY_EVERY == 0) {
                out.addAll(summary());
            }
            for (Map.Entry<String, JsonObject> stream : new ArrayList<>(c.streams.entrySet())) {
                JsonArray reply = answer(stream.getKey().substring(0, stream.getKey().indexOf(':')), stream.getValue());
                if (reply != null) {
                    out.addAll(reply);
                }
            }
            if (out.size() > 0) {
                c.send(out);
            }
        }
    }

    /** The messages that answer one request of the app. */
    JsonArray answer(String type, JsonObject data) {
        Market market = exchange.market;
        JsonArray out = new JsonArray();
        switch (type) {
            case "RI":
                for (Market.Index index : market.indices) {
                    out.add(message("II", index(index)));
                }
                break;
            case "RS":
                for (Market.Stock s : stocksOf(data)) {
                    out.add(message("SM", quote(s)));
                }
                break;
            case "RV":
                out.add(message("VS", sectors(data.get("6").getAsInt())));
                break;
            case "SS":
                out.add(message("SU", category(data.get("46").getAsInt())));
                break;
            case "LI":
                out.add(message("LT", topList(data.get("20").getAsInt(), data.has("229") ? data.get("229").getAsInt() : 50)));
                break;
            case "RJ":
                out.add(message("FJ", watchList(data)));
                break;
            case "RR":
                Market.Stock traded = exchange.market.stock(data.get("1").getAsInt());
                if (traded == null) {
                    return null;
                }
                // Time and sales (66 = 1000) or the chart's data (1001), as the page's trades.
                JsonObject sales = trades(traded, traded.tradeLog.size());
                sales.add("66", data.get("66"));
                out.add(message("ST", sales));
                break;
            case "RT":
                // Trade details' pages: cursor -1 the newest, else the trades numbered below the cursor.
                Market.Stock paged = market.stock(data.get("1").getAsInt());
                int cursor = data.get("34").getAsInt();
                int newest = paged == null ? 0 : cursor < 0 ? paged.tradeLog.size() : cursor - 1;
                if (newest < 1) {
                    return null;
                }
                JsonObject page = trades(paged, newest);
                page.add("66", data.get("66"));
                out.add(message("ST", page));
                break;
            case "RG":
                Market.Stock grouped = market.stock(data.get("1").getAsInt());
                if (grouped == null) {
                    return null;
                }
                out.add(message("TS", tradeSummary(grouped)));
                break;
            case "RP":
                for (Market.Stock s : stocksOf(data)) {
                    out.add(message("MD", depth(s)));
                }
                break;
            case "1F":
                out.add(message("2F", search(string(data, "5760"))));
                break;
            default:
                return null;
        }
        return out;
    }

    List<Market.Stock> stocksOf(JsonObject data) {
        List<Market.Stock> list = new ArrayList<>();
        if (data.has("1") && data.get("1").isJsonPrimitive()) {
            Market.Stock s = exchange.market.stock(data.get("1").getAsInt());
            if (s != null) {
                list.add(s);
            }
        }
        if (data.has("1") && data.get("1").isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray("1")) {
                Market.Stock s = exchange.market.stock(e.getAsInt());
                if (s != null) {
                    list.add(s);
                }
            }
        }
        if (data.has("2") && data.get("2").isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray("2")) {
                Market.Stock s = exchange.market.stockByCode(e.getAsString());
                if (s != null) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /** Parallel columns, one a tag, in the order given; {@link #into} puts them in a message's data. */
    static Map<String, JsonArray> columns(String... tags) {
        Map<String, JsonArray> columns = new LinkedHashMap<>();
        for (String tag : tags) {
            columns.put(tag, new JsonArray());
        }
        return columns;
    }

    static JsonObject into(JsonObject d, Map<String, JsonArray> columns) {
        for (Map.Entry<String, JsonArray> column : columns.entrySet()) {
            d.add(column.getKey(), column.getValue());
        }
        return d;
    }

    static JsonObject message(String type, JsonObject data) {
        JsonObject m = new JsonObject();
        m.addProperty("mt", type);
        m.add("data", data);
        return m;
    }

    /** The boards of the MS summary, by level: whole market, main, ACE, LEAP. */
    static final int[][] BOARDS = {{0, 1000}, {100, 400}, {400, 700}, {700, 1000}};

    /**
     * SU: a board's stocks of one category, asked as (board << 16) + letter: U up, D down,
     * C unchanged, T untraded, S suspended.
     */
    JsonObject category(int code) {
        int[] board = BOARDS[Math.min(code >> 16, BOARDS.length - 1)];
        char kind = (char) (code & 0xFFFF);
        Map<String, JsonArray> columns = columns("1", "2", "3", "6");
        for (Market.Stock s : exchange.market.stocks) {
            if (s.level >= board[0] && s.level < board[1] && s.move() == kind) {
                columns.get("1").add(s.id);
                columns.get("2").add(s.code);
                columns.get("3").add(s.name);
                columns.get("6").add(s.level);
            }
        }
        return into(new JsonObject(), columns);
    }

    /** MS: the exchange clock (12 date, 13 time) and one column a figure for each board. */
    JsonArray summary() {
        Market market = exchange.market;
        String[] names = {"Whole Market", "Main Market", "ACE Market", "LEAP Market"};
        List<java.util.function.Predicate<Market.Stock>> boards = new ArrayList<>();
        for (int[] board : BOARDS) {
            boards.add(s -> s.level >= board[0] && s.level < board[1]);
        }
        JsonObject d = figures(java.util.Arrays.asList(names), java.util.Arrays.asList(0, 1, 2, 3), boards);
        d.addProperty("12", Exchange.day(new Date()));
        int clock = market.clock % 86400;
        d.addProperty("13", String.format("%02d%02d%02d", clock / 3600, clock / 60 % 60, clock % 60));
        JsonArray out = new JsonArray();
        out.add(message("MS", d));
        return out;
    }

    /** VS: the same figures for each sector of a board (RV's 6). */
    JsonObject sectors(int boardIndex) {
        int[] board = BOARDS[Math.max(0, Math.min(boardIndex, BOARDS.length - 1))];
        List<String> names = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        List<java.util.function.Predicate<Market.Stock>> members = new ArrayList<>();
        for (Map.Entry<String, String> sector : exchange.market.sectors.entrySet()) {
            names.add(sector.getValue());
            codes.add(Integer.parseInt(sector.getKey()));
            members.add(s -> s.sector.equals(sector.getKey()) && s.level >= board[0] && s.level < board[1]);
        }
        return figures(names, codes, members);
    }

    /** One column a figure, one row a group of stocks: volume, value, trades, buy rate, counts by move, capitalisation. */
    JsonObject figures(List<String> names, List<Integer> codes, List<java.util.function.Predicate<Market.Stock>> groups) {
        Map<String, JsonArray> columns = columns("265", "6", "211", "221", "222", "223", "214", "215", "216", "217", "219", "218", "224");
        for (int b = 0; b < names.size(); b++) {
            long volume = 0, value = 0, buy = 0;
            int trades = 0, up = 0, down = 0, unchanged = 0, untraded = 0, suspended = 0, total = 0;
            long cap = 0;
            for (Market.Stock s : exchange.market.stocks) {
                if (!groups.get(b).test(s)) {
                    continue;
                }
                total++;
                volume += s.volume / 100;
                value += s.value;
                trades += s.trades;
                buy += s.buyVolume;
                cap += (long) s.reference() * 1000;
                switch (s.move()) {
                    case 'S':
                        suspended++;
                        break;
                    case 'T':
                        untraded++;
                        break;
                    case 'U':
                        up++;
                        break;
                    case 'D':
                        down++;
                        break;
                    default:
                        unchanged++;
                }
            }
            columns.get("265").add(names.get(b));
            columns.get("6").add(codes.get(b));
            columns.get("211").add(volume);
            columns.get("221").add(value);
            columns.get("222").add(trades);
            columns.get("223").add(volume == 0 ? 0 : (int) (buy * 10000 / volume));
            columns.get("214").add(up);
            columns.get("215").add(down);
            columns.get("216").add(unchanged);
            columns.get("217").add(untraded);
            columns.get("219").add(suspended);
            columns.get("218").add(total);
            columns.get("224").add(cap);
        }
        return into(new JsonObject(), columns);
    }

    /** II: an index's values (23 code, 264 name, 24 previous close, 25-28 open/high/low/last). */
    JsonObject index(Market.Index index) {
        JsonObject d = new JsonObject();
        long volume = 0, value = 0, buy = 0;
        int trades = 0;
        for (Market.Stock s : index.members) {
            volume += s.volume / 100;
            value += s.value;
            trades += s.trades;
            buy += s.buyVolume;
        }
        d.addProperty("23", index.code);
        d.addProperty("264", index.name);
        d.addProperty("24", index.prevClose);
        d.addProperty("25", index.open);
        d.addProperty("26", index.high);
        d.addProperty("27", index.low);
        d.addProperty("28", index.last);
        d.addProperty("211", volume);
        d.addProperty("221", value);
        d.addProperty("222", trades);
        d.addProperty("223", volume == 0 ? 0 : (int) (buy * 10000 / volume));
        return d;
    }

    /** 2F: the stocks whose code or name starts with the query, as parallel lists; 229 their count. */
    JsonObject search(String query) {
        String q = query == null ? "" : query.trim().toUpperCase();
        Map<String, JsonArray> columns = columns("1", "2", "3", "6", "250");
        for (Market.Stock s : exchange.market.stocks) {
            if (!q.isEmpty() && (s.code.startsWith(q) || s.name.startsWith(q))) {
                columns.get("1").add(s.id);
                columns.get("2").add(s.code);
                columns.get("3").add(s.name);
                columns.get("6").add(s.level);
                columns.get("250").add((int) s.status);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("229", columns.get("1").size());
        return into(d, columns);
    }

    /** MD: the whole depth (71 = 1, new lists): 79 bid and 80 ask levels, their prices (209), lots (210) and orders (91). */
    JsonObject depth(Market.Stock s) {
        JsonArray prices = new JsonArray(), lots = new JsonArray(), orders = new JsonArray();
        for (boolean bid : new boolean[] {true, false}) {
            for (int i = 0; i < DEPTH_LEVELS; i++) {
                prices.add(bid ? s.bid(i) : s.ask(i));
                lots.add(s.depthQty(i, bid));
                orders.add(1 + s.depthQty(i, bid) % 7);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("1", s.id);
        d.addProperty("71", 1);
        d.addProperty("79", DEPTH_LEVELS);
        d.addProperty("80", DEPTH_LEVELS);
        d.addProperty("153", s.prevClose);
        d.add("209", prices);
        d.add("210", lots);
        d.add("91", orders);
        return d;
    }

    /** SG: the day's figures, 85/86 52-week high and low, 147 board letter, 150 watch flag, 152/153 reference and previous close, 179 syariah, 250 status. */
    JsonObject general(Market.Stock s) {
        JsonObject d = new JsonObject();
        d.addProperty("1", s.id);
        dayFigures(d, s);
        // The 52-week range only here: the quote's figures reach StockQuoteFragment2.handleResponse, which reads 85/86 as the day's high and low.
        d.addProperty("85", s.high52);
        d.addProperty("86", s.low52);
        d.addProperty("147", (int) (s.level < 400 ? 'M' : s.level < 700 ? 'A' : 'L'));
        d.addProperty("150", (int) '0');
        d.addProperty("152", 0);
        d.addProperty("153", s.prevClose);
        d.addProperty("179", s.sector.equals("1") ? "N" : "Y");
        d.addProperty("250", (int) s.status);
        // The company: 77 long name, 265 sector, 317 subsector, 148 par value, 141 shares issued.
        d.addProperty("77", s.name + " BERHAD");
        d.addProperty("265", exchange.market.sectors.get(s.sector));
        d.addProperty("317", exchange.market.sectors.get(s.sector) + (s.level < 400 ? " (MAIN)" : s.level < 700 ? " (ACE)" : " (LEAP)"));
        d.addProperty("148", 1000);
        d.addProperty("141", s.sharesIssued());
        return d;
    }

    /**
     * GX: 141 shares issued, 153 par value, 180 currency, and two financial years (161/167 year
     * end, 162/168 revenue, 163/169 net profit, 164/170 earnings a share, 166/172 dividend), from
     * the stock's size.
     */
    JsonObject financials(Market.Stock s) {
        JsonObject d = new JsonObject();
        long shares = s.sharesIssued();
        d.addProperty("1", s.id);
        d.addProperty("141", shares);
        d.addProperty("153", 1000);
        d.addProperty("180", "MYR");
        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
        String[][] tags = {{"161", "162", "163", "164", "166"}, {"167", "168", "169", "170", "172"}};
        for (int y = 0; y < 2; y++) {
            long profit = shares / 1000 * s.prevClose / 12 / (y + 1);
            d.addProperty(tags[y][0], (year - 1 - y) + "1231");
            d.addProperty(tags[y][1], profit * 8);
            d.addProperty(tags[y][2], profit);
            d.addProperty(tags[y][3], (int) (profit * 1000 / shares));
            d.addProperty(tags[y][4], s.prevClose / 25);
        }
        return d;
    }

    /** FJ: the quotes of a list's stocks as parallel columns; 66 echoes the list id. */
    JsonObject watchList(JsonObject data) {
        Map<String, JsonArray> columns = columns("1", "2", "3", "6", "87", "89", "133", "136", "152", "153", "223", "248", "250");
        for (Market.Stock s : stocksOf(data)) {
            columns.get("1").add(s.id);
            columns.get("2").add(s.code);
            columns.get("3").add(s.name);
            columns.get("6").add(s.level);
            columns.get("87").add(s.last);
            columns.get("89").add(s.value);
            columns.get("133").add(s.ask(0));
            columns.get("136").add(s.bid(0));
            columns.get("152").add(0);
            columns.get("153").add(s.prevClose);
            columns.get("223").add(s.last == 0 ? 0 : (s.last - s.prevClose) * 10000 / s.prevClose);
            // The sides of the last trades, newest first.
            JsonArray sides = new JsonArray();
            for (int i = s.tradeLog.size() - 1; i >= 0 && sides.size() < 8; i--) {
                sides.add(String.valueOf(s.tradeLog.get(i).side));
            }
            columns.get("248").add(sides);
            columns.get("250").add(String.valueOf(s.status));
        }
        JsonObject d = new JsonObject();
        d.add("66", data.get("66"));
        return into(d, columns);
    }

    /** LT: the top list of a tab (0 active, 1 gainers, 2 gainers %, 3 losers, 4 losers %, 5 value), ranked, as parallel columns. */
    JsonObject topList(int tab, int limit) {
        List<Market.Stock> ranked = new ArrayList<>();
        for (Market.Stock s : exchange.market.stocks) {
            if (s.trades > 0) {
                ranked.add(s);
            }
        }
        java.util.function.ToDoubleFunction<Market.Stock> change = s -> s.last - s.prevClose;
        java.util.function.ToDoubleFunction<Market.Stock> percent = s -> (s.last - s.prevClose) / (double) s.prevClose;
        java.util.Comparator<Market.Stock> order = tab == 0 ? java.util.Comparator.comparingLong((Market.Stock s) -> s.volume).reversed()
                : tab == 1 ? java.util.Comparator.comparingDouble(change).reversed()
                : tab == 2 ? java.util.Comparator.comparingDouble(percent).reversed()
                : tab == 3 ? java.util.Comparator.comparingDouble(change)
                : tab == 4 ? java.util.Comparator.comparingDouble(percent)
                : java.util.Comparator.comparingLong((Market.Stock s) -> s.value).reversed();
        ranked.sort(order);
        Map<String, JsonArray> columns = columns("1", "2", "3", "6", "28", "87", "88", "89", "92", "133", "134", "136", "137",
                "152", "153", "250", "262", "263");
        for (int i = 0; i < ranked.size() && i < limit; i++) {
            Market.Stock s = ranked.get(i);
            int buys = 0;
            for (Market.Trade t : s.tradeLog) {
                buys += t.side == 'B' ? 1 : 0;
            }
            columns.get("1").add(s.id);
            columns.get("2").add(s.code);
            columns.get("3").add(s.name);
            columns.get("6").add(s.level);
            columns.get("28").add(i + 1);
            columns.get("87").add(s.last);
            columns.get("88").add(s.lastQty);
            columns.get("89").add(s.volume / 100);
            columns.get("92").add(s.tradeLog.isEmpty() ? " " : String.valueOf(s.tradeLog.get(s.tradeLog.size() - 1).side));
            // As in the quotes: 133/134 the best ask and its lots, 136/137 the best bid and its lots.
            columns.get("133").add(single(s.ask(0)));
            columns.get("134").add(single(s.depthQty(0, false)));
            columns.get("136").add(single(s.bid(0)));
            columns.get("137").add(single(s.depthQty(0, true)));
            columns.get("152").add("0");
            columns.get("153").add(s.prevClose);
            columns.get("250").add(String.valueOf(s.status));
            columns.get("262").add(buys);
            columns.get("263").add(s.tradeLog.size() - buys);
        }
        JsonObject d = new JsonObject();
        d.addProperty("20", tab);
        return into(d, columns);
    }

    static JsonArray single(int value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    /**
     * TG/ST: up to 20 of the stock's trades numbered up to newest (from 1), newest first: 209 price,
     * 210 lots, 230 the day's volume in lots after the trade (rising, so newer rows are told from
     * older ones), 231-233 time, 234 side.
     */
    JsonObject trades(Market.Stock s, int newest) {
        Map<String, JsonArray> columns = columns("209", "210", "230", "231", "232", "233", "234");
        long volume = 0;
        for (int i = 0; i < newest; i++) {
            volume += s.tradeLog.get(i).qty;
        }
        int oldest = Math.max(1, newest - 19);
        for (int i = newest - 1; i >= oldest - 1; i--) {
            Market.Trade t = s.tradeLog.get(i);
            int clock = t.time % 86400;
            columns.get("209").add(t.price);
            columns.get("210").add(t.qty);
            columns.get("230").add(volume);
            columns.get("231").add(clock / 3600);
            columns.get("232").add(clock / 60 % 60);
            columns.get("233").add(clock % 60);
            columns.get("234").add((int) t.side);
            volume -= t.qty;
        }
        JsonObject d = new JsonObject();
        d.addProperty("1", s.id);
        d.addProperty("153", s.prevClose);
        // 33 the newest trade's number, 34 the oldest one's: the cursors of the page.
        d.addProperty("33", newest);
        d.addProperty("34", oldest);
        return into(d, columns);
    }

    /**
     * TS, the reply to RG: the trade details' groups from the stock's trade log. 20 the price
     * groups and 266 the volume groups by trade size (266 the range: 0 for 1-99 lots, 1 for 100-299,
     * 2 for 300-999, 3 for 1000+), each with 211 lots, 262 bought and 263 sold; 36 (by price) and
     * 267 (by range) each group's trades, oldest first: 209 price, 13 time as HHmmss, 234 side, 210 lots.
     */
    JsonObject tradeSummary(Market.Stock s) {
        Map<Integer, int[]> byPrice = new TreeMap<>();
        int[][] byRange = new int[4][3];
        JsonObject priceTrades = new JsonObject();
        JsonObject rangeTrades = new JsonObject();
        for (int range = 0; range < 4; range++) {
            rangeTrades.add(String.valueOf(range), groupTrades());
        }
        for (int i = 0, n = s.tradeLog.size(); i < n; i++) {
            Market.Trade t = s.tradeLog.get(i);
            int range = t.qty < 100 ? 0 : t.qty < 300 ? 1 : t.qty < 1000 ? 2 : 3;
            for (int[] totals : new int[][] {byPrice.computeIfAbsent(t.price, p -> new int[3]), byRange[range]}) {
                totals[0] += t.qty;
                totals[t.side == 'B' ? 1 : 2] += t.qty;
            }
            String price = String.valueOf(t.price);
            if (!priceTrades.has(price)) {
                priceTrades.add(price, groupTrades());
            }
            int clock = t.time % 86400;
            for (JsonObject group : new JsonObject[] {priceTrades.getAsJsonObject(price),
                    rangeTrades.getAsJsonObject(String.valueOf(range))}) {
                group.getAsJsonArray("209").add(t.price);
                group.getAsJsonArray("13").add(clock / 3600 * 10000 + clock / 60 % 60 * 100 + clock % 60);
                group.getAsJsonArray("234").add(String.valueOf(t.side));
                group.getAsJsonArray("210").add(t.qty);
            }
        }
        Map<String, JsonArray> prices = columns("209", "211", "262", "263");
        for (Map.Entry<Integer, int[]> group : byPrice.entrySet()) {
            prices.get("209").add(group.getKey());
            prices.get("211").add(group.getValue()[0]);
            prices.get("262").add(group.getValue()[1]);
            prices.get("263").add(group.getValue()[2]);
        }
        Map<String, JsonArray> ranges = columns("266", "211", "262", "263");
        for (int range = 0; range < 4; range++) {
            ranges.get("266").add(range);
            ranges.get("211").add(byRange[range][0]);
            ranges.get("262").add(byRange[range][1]);
            ranges.get("263").add(byRange[range][2]);
        }
        JsonObject d = new JsonObject();
        d.addProperty("1", s.id);
        d.addProperty("152", 0);
        d.addProperty("153", s.prevClose);
        d.add("20", into(new JsonObject(), prices));
        d.add("266", into(new JsonObject(), ranges));
        d.add("36", priceTrades);
        d.add("267", rangeTrades);
        return d;
    }

    /** One group's trades in TS: 209 price, 13 time, 234 side, 210 lots. */
    static JsonObject groupTrades() {
        return into(new JsonObject(), columns("209", "13", "234", "210"));
    }

    /** A stock's quote: identity, prices and the day's figures. */
    JsonObject quote(Market.Stock s) {
        JsonObject d = new JsonObject();
        d.addProperty("1", s.id);
        d.addProperty("2", s.code);
        d.addProperty("3", s.name);
        d.addProperty("6", s.level);
        d.addProperty("250", (int) s.status);
        d.addProperty("87", s.last);
        d.addProperty("153", s.prevClose);
        d.addProperty("152", 0);
        d.addProperty("83", s.upperLimit());
        d.addProperty("84", s.lowerLimit());
        d.addProperty("88", s.lastQty);
        d.addProperty("211", s.volume / 100);
        d.addProperty("212", s.trades);
        d.addProperty("136", s.bid(0));
        d.addProperty("133", s.ask(0));
        d.addProperty("180", "MYR");
        dayFigures(d, s);
        return d;
    }

    /** The day's figures of the Quote tab: 89 volume in lots, 90 value, 78 shares a lot (VWAP = 90 / (89 x 78)), 154 open, 192 high, 194 low. */
    static void dayFigures(JsonObject d, Market.Stock s) {
        d.addProperty("89", (int) (s.volume / Trading.LOT));
        d.addProperty("90", (double) s.value);
        d.addProperty("78", Trading.LOT);
        d.addProperty("154", s.open);
        d.addProperty("192", s.high);
        d.addProperty("194", s.low);
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
