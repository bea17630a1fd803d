package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the broker's servers, which can't be had here (stubs/): the trading server's .aspx
 * endpoints, the news server, the chart pages and the streaming WebSocket feed, all on
 * 127.0.0.1:18088 (the port of R.string.server_url). Built on okhttp's MockWebServer; every reply
 * is computed from the request and the state in {@link Exchange}.
 */
public final class StubServer {
    public static final int PORT = 18088;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    public final Exchange exchange = new Exchange();
    public final MockWebServer server = new MockWebServer();
    public final Feed feed = new Feed(exchange);

    /** Each request the app made: its path and parameters. */
    public final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return stub.handle(request);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        stub.server.start(InetAddress.getByName("127.0.0.1"), PORT);
        stub.feed.startTicking();
        return stub;
    }

    public void shutdown() throws IOException {
        feed.stop();
        server.shutdown();
    }

    MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().substring(1);
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        if ("POST".equals(request.getMethod())) {
            params.putAll(form(request.getBody().readUtf8()));
        }
        calls.add(path + params);
        if (path.equals("ws")) {
            return new MockResponse().withWebSocketUpgrade(feed.newListener());
        }
        if (path.endsWith("NewsList.aspx") || path.endsWith("ResearchList.aspx")) {
            return xml(newsList(path, params.get("stock")));
        }
        if (path.endsWith("NewsDetail.aspx") || path.endsWith("ResearchDetail.aspx")) {
            return html(newsDetail(params.get("id")));
        }
        if (path.startsWith("mchart/history_")) {
            return html(chartPage(params));
        }
        if (path.equals("aboutus.html")) {
            return html("<html><body><h1>About us</h1><p>Trading server on " + url.host() + ":" + url.port()
                    + ", " + exchange.market.stocks.size() + " stocks listed.</p></body></html>");
        }
        if (path.equals("verifyuser.aspx")) {
            return html(exchange.verifyUser(params.get("u")));
        }
        if (path.equals("dopwd.aspx")) {
            Exchange.Login login = exchange.login(params.get("u"), params.get("p"), params.get("v"));
            MockResponse response = html(login.cells);
            if (login.cookie != null) {
                response.addHeader("Set-Cookie", "ASP.NET_SessionId=" + login.cookie + "; path=/; HttpOnly");
            }
            return response;
        }
        Exchange.User user = exchange.userForCookie(request.getHeader("Cookie"));
        if (user == null) {
            return html(Exchange.cell("SESSEXPD", "Your session has expired. Please log in again."));
        }
        switch (path) {
            case "getSSID.aspx":
                return html(Exchange.cell("SSID", exchange.newSessionId(user)));
            case "chgpwd.aspx":
                return html(Exchange.cell("CPMSG", exchange.changePassword(user, params.get("u"), params.get("p"), params.get("o"))));
            case "logout.aspx":
                exchange.logout(user);
                return html("");
            case "getUsrFavGroup.aspx":
                return xml(exchange.trading.groupList(user));
            case "updUsrFavGroup.aspx":
                return xml(exchange.trading.manageGroup(user, params.get("action"), params.get("id"), params.get("name")));
            case "updUsrFavStock.aspx":
                return xml(exchange.trading.updateStocks(user, params.get("action"), params.get("stock"), params.get("groupID")));
            case "movUsrFavStock.aspx":
                return xml(exchange.trading.moveStock(user, params.get("groupID1"), params.get("groupID2"), params.get("stock")));
            case "getAvailLimit.aspx":
                return html(Exchange.cell("AVAILLIMIT", String.format("%,.2f",
                        exchange.trading.limit(exchange.trading.account(user, params.get("cid"))) / 1000.0)));
            case "getPortfolio.aspx": {
                StringBuilder cells = new StringBuilder();
                for (String row : exchange.trading.portfolio(user, params.get("cid"))) {
                    cells.append(Exchange.cell("PF" + cells.length(), row));
                }
                return html(cells.toString());
            }
            case "getStkEnq.aspx":
                return html(exchange.stockEnquiry(params.get("stkscode")));
            case "mtjvg.aspx":
                return orders(user, params);
            case "GetAcctSummary.aspx":
            case "GetSellableList.aspx":
            case "GetUnclearedTrades.aspx":
            case "outstandingtrades.aspx":
                return html(accountPage(user, path, params.get("brchcode")));
            default:
                return new MockResponse().setResponseCode(404).setBody("Not found: " + path);
        }
    }

    /** The account pages that the app shows in a WebView, for the user's account of that branch. */
    String accountPage(Exchange.User user, String path, String branch) {
        Exchange.Account account = null;
        for (Exchange.Account a : user.accounts) {
            if (a.branch.equals(branch)) {
                account = a;
            }
        }
        if (account == null) {
            return "<html><body><p>No account for branch " + branch + ".</p></body></html>";
        }
        Trading trading = exchange.trading;
        StringBuilder rows = new StringBuilder();
        String title;
        String[] header;
        synchronized (trading) {
            switch (path) {
                case "GetAcctSummary.aspx":
                    title = "Account summary";
                    header = new String[] {"Item", "Value"};
                    rows.append(row("Account", account.number + " " + account.name));
                    rows.append(row("Trading limit", String.format("%,.2f", trading.limit(account) / 1000.0)));
                    rows.append(row("Holdings", String.valueOf(trading.portfolio(user, account.number).size())));
                    break;
                case "GetSellableList.aspx":
                    title = "Sellable list";
                    header = new String[] {"Code", "Name", "Shares", "Average", "Last", "Gain/loss", "%"};
                    for (String holding : trading.portfolio(user, account.number)) {
                        rows.append(row(holding.split(",")));
                    }
                    break;
                default:
                    boolean matched = path.equals("GetUnclearedTrades.aspx");
                    title = matched ? "Uncleared trades" : "Outstanding trades";
                    header = new String[] {"Ref", "Code", "Side", "Quantity", "Price", "Status"};
                    for (Trading.Order o : trading.orders) {
                        if (o.account == account && o.confirmed && (matched ? o.matchedLots > 0 : o.open())) {
                            rows.append(row(o.ref, o.stock.code, String.valueOf(o.side),
                                    String.valueOf((matched ? o.matchedLots : o.lots - o.matchedLots) * Trading.LOT),
                                    Trading.price(o.price), o.status));
                        }
                    }
            }
        }
        return "<html><body><h3>" + title + " - " + account.number + "</h3><table border='1'>" + row(header)
                + rows + "</table></body></html>";
    }

    static String row(String... cells) {
        StringBuilder out = new StringBuilder("<tr>");
        for (String cell : cells) {
            out.append("<td>").append(cell).append("</td>");
        }
        return out.append("</tr>").toString();
    }

    MockResponse orders(Exchange.User user, Map<String, String> p) {
        Trading trading = exchange.trading;
        switch (p.getOrDefault("", "")) {
            case "neworder":
                return text(trading.newOrder(user, p));
            case "confirmneworder":
                return text(trading.confirm(user, p.get("token"), p.get("paytype")));
            case "orderstatussummary":
                return text(trading.orderList(user, p.get("clnt"), Integer.parseInt(p.getOrDefault("ordIndex", "0")),
                        Integer.parseInt(p.getOrDefault("NOrder", "100"))));
            case "orderstatusdetail":
                return text(trading.orderDetail(user, p.get("status")));
            case "reducecancelorder":
                return text(trading.changeOrder(user, p, false));
            case "modifyorder":
                return text(trading.changeOrder(user, p, true));
            default:
                return new MockResponse().setResponseCode(400).setBody("Unknown request");
        }
    }

    static MockResponse text(String body) {
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "text/xml; charset=utf-8").setBody(body);
    }

    /**
     * The news server's lists, made from the market: Bursa announcements (MasaNews) one a stock,
     * optionally of one stock; Dow Jones headlines (DJNews) one an index; research (Researches)
     * one a sector. Each item has its ID, Title and Date (and StockName, SectorCode, Status).
     */
    String newsList(String path, String stockCode) {
        String date = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\"?><List>");
        Market market = exchange.market;
        synchronized (market) {
            if (path.startsWith("masanews")) {
                for (Market.Stock st : market.stocks) {
                    if (stockCode == null || stockCode.isEmpty() || st.code.equals(stockCode)) {
                        out.append("<MasaNews><ID>").append(st.id).append("</ID><Title>").append(newsTitle(String.valueOf(st.id)))
                                .append("</Title><Date>").append(date).append("</Date><StockName>").append(st.name)
                                .append("</StockName><SectorCode>").append(st.sector).append("</SectorCode><Status>")
                                .append(String.valueOf(st.status).trim()).append("</Status></MasaNews>");
                    }
                }
            } else {
                boolean research = path.startsWith("Research");
                List<String> ids = new java.util.ArrayList<>();
                if (research) {
                    for (String sector : market.sectors.keySet()) {
                        ids.add("S" + sector);
                    }
                } else {
                    for (Market.Index index : market.indices) {
                        ids.add("I" + index.code);
                    }
                }
                String tag = research ? "Researches" : "DJNews";
                for (String id : ids) {
                    out.append('<').append(tag).append("><ID>").append(id).append("</ID><Title>").append(newsTitle(id))
                            .append("</Title><Date>").append(date).append("</Date></").append(tag).append('>');
                }
            }
        }
        return out.append("</List>").toString();
    }

    /** A news item's title from its id: a stock id, I and an index code, or S and a sector. */
    String newsTitle(String id) {
        Market market = exchange.market;
        if (id.startsWith("I")) {
            for (Market.Index index : market.indices) {
                if (id.equals("I" + index.code)) {
                    return index.name + " at " + String.format("%.2f", index.last / 100.0);
                }
            }
        } else if (id.startsWith("S")) {
            String sector = market.sectors.get(id.substring(1));
            return sector == null ? null : sector + " sector outlook";
        } else {
            Market.Stock st = market.stock(Integer.parseInt(id));
            if (st != null) {
                return "Trading update: " + (st.trades > 0 ? st.trades + " trades, last done " + Trading.price(st.last)
                        : "no trade yet, reference " + Trading.price(st.prevClose));
            }
        }
        return null;
    }

    String newsDetail(String id) {
        String title;
        synchronized (exchange.market) {
            title = id == null ? null : newsTitle(id);
        }
        return title == null ? "<html><body><p>News not found.</p></body></html>"
                : "<html><body><h3>" + title + "</h3><p>" + title + ".</p></body></html>";
    }

    /** The landscape chart page: the stock's trades (or the index's members' last prices) as a line. */
    String chartPage(Map<String, String> params) {
        StringBuilder points = new StringBuilder();
        String title;
        synchronized (exchange.market) {
            Market.Stock stock = exchange.market.stockByCode(String.valueOf(params.get("stock_code")));
            if (stock != null) {
                title = stock.name + " (" + stock.code + ")";
                for (Market.Trade t : stock.tradeLog) {
                    points.append(t.time % 86400 - 9 * 3600).append(',').append(stock.upperLimit() - t.price).append(' ');
                }
            } else {
                title = params.get("index_name") + " (" + params.get("index_code") + ")";
            }
        }
        return "<html><head><script>function liveUpdatePrice(p,c,pc){document.getElementById('price').textContent=p+' '+c+' ('+pc+'%)';}</script></head>"
                + "<body><h3>" + title + "</h3><p id='price'>" + params.get("price") + " " + params.get("change") + " (" + params.get("change_per") + "%)</p>"
                + "<svg viewBox='0 0 28800 2000' preserveAspectRatio='none' width='100%' height='70%'><polyline fill='none' stroke='blue' stroke-width='20' points='"
                + points + "'/></svg></body></html>";
    }

    static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Runs the stub servers until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub servers listening on " + BASE);
        Thread.currentThread().join();
    }
}
