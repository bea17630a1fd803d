/*
 * Holds in memory the state the stub servers answer from: three fixed users with their PINs,
 * statuses and accounts, a map from login cookie to user, and a Market with a Trading built on it.
 * Every reply is a string of HTML table rows made by cell, one TD a field named by its id, with &,
 * < and > escaped. A client calls verifyUser first, which returns a new token and a single-colour
 * PNG made from a hash of the user id, then login with the password XOR-encoded under EN_KEY. A
 * good login registers a random cookie in sessions even for status N or E, but only status S gets
 * the SSID that userForSessionId later checks for the feed. The user-changing methods are
 * synchronized; logout removes every cookie of the user and clears the SSID.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The state behind the stub servers: users with their passwords, trading PINs and accounts, the
 * login sessions, and a small market whose prices move on every tick.
 */
public final class Exchange {
    /** The key the app encodes passwords with (R.string.EN_KEY). */
    public static final String EN_KEY = "MyStockKey2026";
    /** The oldest app version the server accepts at login. */
    public String minVersion = System.getProperty("stub.minVersion", "1.0.0");

    public static final class Account {
        public final String number, name, branch, type;

        Account(String number, String name, String branch, String type) {
            this.number = number;
            this.name = name;
            this.branch = branch;
            this.type = type;
        }
    }

    public static final class User {
        public final String id;
        public String password;
        public final String pin;
        /** S normal, N first login (must change the password), E password expired. */
        public String status;
        public final List<Account> accounts = new ArrayList<>();
        public String token;
        public String ssid;

        User(String id, String password, String pin, String status) {
            this.id = id;
            this.password = password;
            this.pin = pin;
            this.status = status;
        }
    }

    public static final class Login {
        public final String cells;
        public final String cookie;

        Login(String cells, String cookie) {
            this.cells = cells;
            this.cookie = cookie;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> sessions = new ConcurrentHashMap<>();
    public final Market market = new Market();
    public final Trading trading;
    private final Random random = new SecureRandom();

    public Exchange() {
        User demo = add(new User("DEMO", "demo123", "123456", "S"));
        demo.accounts.add(new Account("1001234", "DEMO TRADER", "001", "C"));
        demo.accounts.add(new Account("1005678", "DEMO TRADER MARGIN", "002", "M"));
        add(new User("NEWUSER", "welcome1", "111111", "N")).accounts.add(new Account("1002222", "NEW CLIENT", "001", "C"));
        add(new User("OLDUSER", "oldpass1", "222222", "E")).accounts.add(new Account("1003333", "OLD CLIENT", "003", "C"));
        trading = new Trading(this);
    }

    private User add(User user) {
        users.put(user.id, user);
        return user;
    }

    public static String cell(String id, String value) {
        return "<TR><TD id=\"" + id + "\">" + escape(value) + "</TD></TR>";
    }

    static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public synchronized String verifyUser(String userId) {
        User user = userId == null ? null : users.get(userId.trim().toUpperCase());
        if (user == null) {
            return cell("SUCCESS", "N") + cell("ERR", "Invalid user ID.");
        }
        user.token = Long.toHexString(random.nextLong());
        return cell("SUCCESS", "Y") + cell("TOKEN", user.token) + cell("SPI", securityImage(user.id));
    }

    public synchronized Login login(String userId, String encodedPassword, String version) {
        User user = userId == null ? null : users.get(userId.trim().toUpperCase());
        String password = xorDecode(encodedPassword, EN_KEY);
        if (user == null || password == null || !password.equals(user.password)) {
            return new Login(cell("LGFLAG", "F") + cell("LGMSG", "Invalid user ID or password."), null);
        }
        if (compareVersions(version, minVersion) < 0) {
            return new Login(cell("LGFLAG", "F") + cell("LGMSG", "A newer version of the app is available. Please update to version " + minVersion + "."), null);
        }
        String cookie = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(cookie, user);
        if (user.status.equals("N")) {
            return new Login(cell("LGFLAG", "N") + cell("LGMSG", "First time login. Please change your password."), cookie);
        }
        if (user.status.equals("E")) {
            return new Login(cell("LGFLAG", "E") + cell("LGMSG", "Your password has expired. Please change your password."), cookie);
        }
        StringBuilder cells = new StringBuilder(cell("LGFLAG", "S") + cell("LGMSG", "Welcome"));
        for (int i = 0; i < user.accounts.size(); i++) {
            Account account = user.accounts.get(i);
            cells.append(cell("CLNT" + i, account.number + "," + account.name + "," + account.branch + "," + account.type));
        }
        cells.append(cell("NEXTTDAY", day(market.nextTradingDay(new Date()))));
        cells.append(cell("MARKETDEPTHLVL", "5"));
        cells.append(cell("SSID", newSessionId(user)));
        cells.append(cell("ALLOWGTD", "Y"));
        cells.append(cell("SMISWS", "ws://127.0.0.1:" + StubServer.PORT + "/ws"));
        cells.append(cell("USRID", user.id));
        cells.append(cell("NEWSDOMAIN", StubServer.BASE));
        cells.append(cell("CHARTDOMAIN", StubServer.BASE));
        return new Login(cells.toString(), cookie);
    }

    public User userForCookie(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String part : cookieHeader.split(";")) {
            String pair = part.trim();
            if (pair.startsWith("ASP.NET_SessionId=")) {
                return sessions.get(pair.substring("ASP.NET_SessionId=".length()));
            }
        }
        return null;
    }

    public synchronized String newSessionId(User user) {
        user.ssid = Long.toHexString(random.nextLong());
        return user.ssid;
    }

    public synchronized User userForSessionId(String userId, String ssid) {
        User user = userId == null ? null : users.get(userId.trim().toUpperCase());
        return user != null && ssid != null && ssid.equals(user.ssid) ? user : null;
    }

    /** The CPMSG of a password change: empty on success, else what is wrong. */
    public synchronized String changePassword(User user, String userId, String encodedCurrent, String encodedNew) {
        String current = xorDecode(encodedCurrent, EN_KEY);
        String next = xorDecode(encodedNew, EN_KEY);
        if (userId == null || !user.id.equalsIgnoreCase(userId.trim())) {
            return "Invalid user ID.";
        }
        if (current == null || !current.equals(user.password)) {
            return "Current password is incorrect.";
        }
        if (next == null || next.length() < 6) {
            return "The new password must have at least 6 characters.";
        }
        if (next.equals(current)) {
            return "The new password must differ from the current one.";
        }
        user.password = next;
        user.status = "S";
        return "";
    }

    public synchronized void logout(User user) {
        sessions.values().removeIf(u -> u == user);
        user.ssid = null;
    }

    /** getStkEnq: a STKENQ cell a known code, "name,code,last,change,volume,high,low,previous close". */
    public synchronized String stockEnquiry(String codes) {
        StringBuilder cells = new StringBuilder();
        int n = 0;
        for (String code : (codes == null ? "" : codes).split(",")) {
            Market.Stock s = market.stockByCode(code.trim());
            if (s == null || n >= 9) {
                continue;
            }
            n++;
            cells.append(cell("STKENQ" + n, s.name + "," + s.code + "," + Trading.price(s.reference()) + ","
                    + Trading.price(s.reference() - s.prevClose) + "," + s.volume + "," + Trading.price(s.high)
                    + "," + Trading.price(s.low) + "," + Trading.price(s.prevClose)));
        }
        return cells.toString();
    }

    /** Reverses ApiHelper.xorEncode: the hex pairs XORed with the key's decimal ASCII digits. */
    public static String xorDecode(String hex, String key) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.US_ASCII)) {
            digits.append(b);
        }
        byte[] keyBytes = digits.toString().getBytes(StandardCharsets.US_ASCII);
        int length = hex.length() / 2;
        if (length > keyBytes.length) {
            return null;
        }
        byte[] out = new byte[length];
        try {
            for (int i = 0; i < length; i++) {
                out[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ keyBytes[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new String(out, StandardCharsets.US_ASCII);
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A 32 x 32 PNG in the user's own colour, shown at the password step as the security image. */
    static String securityImage(String userId) {
        int color = userId.hashCode() & 0xFFFFFF;
        int size = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(color >> 16);
                raw.write((color >> 8) & 0xFF);
                raw.write(color & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[8192];
        int n = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        byte[] data = new byte[n];
        System.arraycopy(buffer, 0, data, 0, n);
        chunk(png, "IDAT", data);
        chunk(png, "IEND", new byte[0]);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A trading day as the server's messages write it: yyyyMMdd. */
    static String day(Date date) {
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }

    static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
