/*
 * Builds a fixed simulated market in its constructor: stocks with previous closes, a board level
 * and a sector, plus indices whose member lists are drawn from those stocks by board level and
 * price. Each call to tick moves the clock a minute and, for roughly a third of the unsuspended
 * stocks, trades one tick up, down or flat, clamped to the stock's limit band. That trade goes
 * through trade, which updates the stock's daily figures, 52-week range, volume, value and trade
 * log. Each index's last value is then recomputed from the average basis-point move of its members
 * against their previous closes. The random generator has a fixed seed, so runs repeat the same
 * sequence. tick and trade both lock the market object.
 */
package stubs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A small Bursa-like market. Prices are whole thousandths of a ringgit (8.850 is 8850) and index
 * values hundredths of a point; every tick moves some prices by valid tick sizes and records the
 * trades, which the indices and the market summary are computed from.
 */
public final class Market {

    public static final class Trade {
        public final int time, price, qty;
        public final char side;

        Trade(int time, int price, int qty, char side) {
            this.time = time;
            this.price = price;
            this.qty = qty;
            this.side = side;
        }
    }

    public static final class Stock {
        public final int id;
        public final String code, name, sector;
        /** Board level: 100-199 main, 400-499 ACE, 700+ LEAP. */
        public final int level;
        public char status = ' ';
        public int prevClose, open, high, low, last, lastQty;
        public long volume, value;
        public int trades, buyVolume;
        /** The 52-week range: the year before today around the previous close, widened by today's trades. */
        public int high52, low52;
        public final List<Trade> tradeLog = new ArrayList<>();

        Stock(int id, String code, String name, int level, String sector, int prevClose) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.level = level;
            this.sector = sector;
            this.prevClose = prevClose;
            this.high52 = Market.roundToTick(prevClose * 6 / 5);
            this.low52 = Market.roundToTick(prevClose * 4 / 5);
        }

        public int upperLimit() {
            return Market.roundToTick(prevClose * 130 / 100);
        }

        public int lowerLimit() {
            return Math.max(Market.tickSize(prevClose), Market.roundToTick(prevClose * 70 / 100));
        }

        /** The day's move: S suspended, T untraded, U up, D down, C unchanged. */
        public char move() {
            return status == 'S' ? 'S' : trades == 0 ? 'T' : last > prevClose ? 'U' : last < prevClose ? 'D' : 'C';
        }

        /** Shares issued, from the stock's id. */
        public long sharesIssued() {
            return 1_000_000L * (100 + id % 900);
        }

        /** The price shown now: the last done, or the previous close before any trade. */
        public int reference() {
            return last > 0 ? last : prevClose;
        }

        /** Best bid (buy) price of level i, 0-based. */
        public int bid(int i) {
            int p = reference();
            for (int k = 0; k <= i; k++) {
                p -= tickSize(p - 1);
            }
            return Math.max(p, 0);
        }

        public int ask(int i) {
            int p = reference();
            for (int k = 0; k <= i; k++) {
                p += tickSize(p);
            }
            return p;
        }

        /** Queued lots at bid/ask level i, varied by the stock and the trade count. */
        public int depthQty(int i, boolean bid) {
            return 10 + ((id * 37 + i * 13 + trades * (bid ? 7 : 11)) % 90) * (i + 1);
        }
    }

    public static final class Index {
        public final int code;
        public final String name;
        public final List<Stock> members = new ArrayList<>();
        public int prevClose, open, high, low, last;

        Index(int code, String name, int prevClose) {
            this.code = code;
            this.name = name;
            this.prevClose = prevClose;
            this.open = this.high = this.low = this.last = prevClose;
        }
    }

    public final List<Stock> stocks = new ArrayList<>();
    public final List<Index> indices = new ArrayList<>();
    public final Map<String, String> sectors = new LinkedHashMap<>();
    private final Random random = new Random(20261215L);
    public int clock = 9 * 3600;

    Market() {
        sectors.put("1", "FINANCE");
        sectors.put("2", "ENERGY");
        sectors.put("3", "TECHNOLOGY");
        sectors.put("4", "CONSUMER");
        add(1155, "1155", "MAYBANK", 101, "1", 9850);
        add(1295, "1295", "PBBANK", 101, "1", 4420);
        add(1023, "1023", "CIMB", 101, "1", 7300);
        add(5347, "5347", "TENAGA", 101, "2", 13600);
        add(6033, "6033", "PETGAS", 101, "2", 17800);
        add(5183, "5183", "PCHEM", 101, "2", 6250);
        add(7100, "7100", "UCHITEC", 101, "3", 3680);
        add(5292, "5292", "UWC", 101, "3", 2950);
        add(4707, "4707", "NESTLE", 101, "4", 118000);
        add(7084, "7084", "QL", 101, "4", 5420);
        add(3026, "3026", "DLADY", 101, "4", 25500);
        add(3034, "3034", "HAPSENG", 101, "4", 4310);
        add(3000, "0138", "MYEG", 401, "3", 955);
        add(3001, "0166", "INARI", 401, "3", 2980);
        add(3002, "0097", "VITROX", 401, "3", 7450);
        add(3003, "0208", "GREATEC", 401, "3", 1520);
        add(3004, "0185", "HSSEB", 401, "4", 735);
        add(7001, "03011", "OCNCASH", 701, "4", 350);
        add(7002, "03024", "SANICHI", 701, "4", 115);
        stocks.get(stocks.size() - 1).status = 'S';
        Index klci = index(200, "FBM KLCI", 159824);
        Index emas = index(840, "FBM EMAS", 1187532);
        Index fbm70 = index(861, "FBM 70", 1702145);
        Index ace = index(863, "FBM ACE", 512078);
        Index top100 = index(864, "FBM TOP 100", 1162411);
        Index small = index(865, "FBM SMALL CAP", 1689210);
        Index fledgling = index(866, "FBM FLEDGLING", 2003356);
        for (Stock s : stocks) {
            emas.members.add(s);
            if (s.level < 200) {
                klci.members.add(s);
                top100.members.add(s);
                (s.prevClose < 5000 ? fbm70 : top100).members.add(s);
            } else if (s.level < 500) {
                ace.members.add(s);
                small.members.add(s);
            } else {
                fledgling.members.add(s);
            }
        }
    }

    private void add(int id, String code, String name, int level, String sector, int prevClose) {
        stocks.add(new Stock(id, code, name, level, sector, prevClose));
    }

    private Index index(int code, String name, int prevClose) {
        Index index = new Index(code, name, prevClose);
        indices.add(index);
        return index;
    }

    /** Bursa tick sizes, in thousandths: 0.005 below 1.00, 0.01 below 10, 0.02 below 100, 0.1 above. */
    public static int tickSize(int price) {
        if (price < 1000) {
            return 5;
        }
        if (price < 10000) {
            return 10;
        }
        if (price < 100000) {
            return 20;
        }
        return 100;
    }

    public static int roundToTick(int price) {
        int tick = tickSize(price);
        return price / tick * tick;
    }

    public Stock stock(int id) {
        for (Stock s : stocks) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    public Stock stockByCode(String code) {
        for (Stock s : stocks) {
            if (s.code.equalsIgnoreCase(code)) {
                return s;
            }
        }
        return null;
    }

    /** Trades a few stocks one tick up or down (or not at all) and moves the clock by a minute. */
    public synchronized void tick() {
        clock += 60;
        for (Stock s : stocks) {
            if (s.status == 'S' || random.nextInt(3) != 0) {
                continue;
            }
            int move = random.nextInt(3) - 1;
            int price = s.reference() + move * tickSize(s.reference() + (move < 0 ? -1 : 0));
            price = Math.max(s.lowerLimit(), Math.min(s.upperLimit(), price));
            trade(s, price, 1 + random.nextInt(50) * 10, move >= 0 ? 'B' : 'S');
        }
        for (Index index : indices) {
            long change = 0;
            for (Stock s : index.members) {
                change += (long) (s.reference() - s.prevClose) * 10000 / s.prevClose;
            }
            index.last = (int) (index.prevClose + index.prevClose * change / Math.max(1, index.members.size()) / 10000);
            index.high = Math.max(index.high, index.last);
            index.low = Math.min(index.low, index.last);
        }
    }

    /** Records a trade of qty lots (100 shares each) at price. */
    public synchronized void trade(Stock s, int price, int qty, char side) {
        if (s.open == 0) {
            s.open = s.high = s.low = price;
        }
        s.last = price;
        s.lastQty = qty;
        s.high = Math.max(s.high, price);
        s.low = Math.min(s.low, price);
        s.high52 = Math.max(s.high52, price);
        s.low52 = Math.min(s.low52, price);
        s.volume += qty * 100L;
        s.value += (long) qty * 100 * price / 1000;
        s.trades++;
        if (side == 'B') {
            s.buyVolume += qty;
        }
        s.tradeLog.add(new Trade(clock, price, qty, side));
    }

    /** Days (yyyyMMdd) without trading; the stub market trades every other day, weekends too, so runs on any day agree. */
    public final Set<String> holidays = new HashSet<>();

    public boolean isTradingDay(Date date) {
        return !holidays.contains(Exchange.day(date));
    }

    public Date nextTradingDay(Date from) {
        Calendar c = Exchange.calendar(from);
        do {
            c.add(Calendar.DAY_OF_MONTH, 1);
        } while (!isTradingDay(c.getTime()));
        return c.getTime();
    }
}
