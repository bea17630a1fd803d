/*
 * Feeds each reply parser a string in the server's wire format and checks the fields it fills. The
 * cases include JSON feed frames, favourite-group XML, order replies (DA, DB and tag#value
 * details) and order-status records. They also include news XML, plus the fallbacks for missing
 * tags, short records and non-XML replies.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.api.parser.data.OrderStatusModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.network.ApiHelper;
import model.OrderDetail;
import news.NewsParser;
import quote.QuoteData;
import response.ApiResponse;
import trade.OrderInfo;

/** The reply parsers, each fed a reply in the server's format. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void feedFramesBecomeQuoteDataWithTheirJsonTypes() {
        // The top-level JSON array comes back under "JSONARRAY", and each object becomes a
        // QuoteData.
        QuoteData frame = ApiHelper.parseJson("[{\"mt\":\"II\",\"data\":{\"23\":200,\"264\":\"FBM KLCI\",\"211\":3000000000,\"2\":[\"1155\",\"5347\"]}}]");
        QuoteData item = (QuoteData) ((List) frame.get("JSONARRAY")).get(0);
        QuoteData data = (QuoteData) item.get("data");
        assertEquals("II", item.getString("mt"));
        // 200 fits in an int, so it stays an Integer; 3000000000 exceeds the int range and becomes
        // a Long.
        assertEquals(200, data.get("23"));
        assertEquals(3000000000L, data.get("211"));
        assertEquals("5347", ((List) data.get("2")).get(1));
        // Tag "999" is absent, so the two-argument get returns the default "-".
        assertEquals("-", data.get("-", "999"));
        // Text that is not JSON gives null, not an empty record.
        assertNull(ApiHelper.parseJson("not json"));
    }

    @Test
    public void favouriteGroupsAndErrors() {
        news.ResponseParser parser = new news.ResponseParser();
        // Group 2 has an empty Stocks element, which yields no entry in stocks instead of an empty
        // list.
        parser.parseGroups("<Groups><Group><ID>1</ID><Name>Banks</Name><Stocks>1155,1295</Stocks></Group>"
                + "<Group><ID>2</ID><Name>Empty</Name><Stocks></Stocks></Group></Groups>");
        List<Map<String, String>> groups = (List<Map<String, String>>) parser.payload;
        assertEquals(2, groups.size());
        assertEquals("Banks", groups.get(0).get("Name"));
        Map<String, List<String>> stocks = (Map<String, List<String>>) parser.stocks;
        assertEquals("[1155, 1295]", stocks.get("1").toString());
        assertNull(stocks.get("2"));

        // For a single-reply parser, parseResponse puts the ErrMsg text into stocks.
        news.ResponseParser delete = new news.ResponseParser("<DeleteFavouriteGroup><ErrMsg>No such group.</ErrMsg></DeleteFavouriteGroup>");
        delete.parseResponse();
        assertEquals("No such group.", delete.stocks);
        ApiResponse add = new ApiResponse("<AddFavouriteGroup><ErrMsg></ErrMsg></AddFavouriteGroup>");
        add.parse();
        // An empty ErrMsg gives "", which is how success is told apart from a null ErrMsg.
        assertEquals("", add.getErrorMessage());
    }

    @Test
    public void orderRepliesFillTheirFields() {
        OrderInfo order = new OrderInfo();
        // Type 1: the third field is the token and the fifth the confirmation text, while the
        // fourth ("x") is skipped.
        new news.ResponseParser(order, "DA,0*1*T123*x*Short of 2 lots").parseResponse();
        assertEquals("T123", order.tokenNo);
        assertEquals("Short of 2 lots", order.confirmMessage);
        OrderInfo failed = new OrderInfo();
        // Any type other than 1 or 2, here 9, puts the third field into errorMessage.
        new news.ResponseParser(failed, "DA,0*9*Invalid trading pin").parseResponse();
        assertEquals("Invalid trading pin", failed.errorMessage);

        // "DB," is followed by value, code and message, split on "*".
        ResponseParser confirm = new ResponseParser(0, "DB,R77*2*Partly queued");
        confirm.parse();
        ApiResponse reply = (ApiResponse) confirm.parsed;
        assertEquals("R77", reply.value);
        assertEquals("2", reply.code);
        assertEquals("Partly queued", reply.message);

        // Mode 1 parses tag#value pairs; "x9#7" has an unknown tag and is ignored without failing
        // the parse.
        ResponseParser detail = new ResponseParser(1, "2#1155*3#MAYBANK*38#1000*24#400*x9#7");
        detail.parse();
        OrderDetail d = (OrderDetail) detail.parsed;
        assertEquals("MAYBANK", d.stockName);
        assertEquals("1000", d.orderQty);
        assertEquals("400", d.matchedQty);
    }

    @Test
    public void orderStatusRecordsAreTwentyFieldsAndAShortOneIsDropped() {
        // The "DC,2*2*" header is followed by 20-field records; here one full record is followed
        // by a three-field fragment.
        StringBuilder reply = new StringBuilder("DC,2*2*");
        String[] record = {"O1", "1155", "15/12/2026", "MAYBANK", "B", "09:30:05", "L", "9.850", "1000", "400",
                "Partially Matched", "101", " ", "09:31:00", "", "", "", "", "", ""};
        reply.append(String.join("*", record)).append("*O2*5347*15/12/2026");
        OrderStatusParser parser = new OrderStatusParser(reply.toString());
        parser.parse();
        // The short trailing record is dropped, yet count still takes 2 from the header.
        assertEquals(1, parser.orders.size());
        OrderStatusModel model = (OrderStatusModel) parser.orders.get(0);
        assertEquals("O1", model.statusCode);
        assertEquals("Partially Matched", model.status);
        assertEquals("400", model.matchedQty);
        // dateTime joins the date with 09:30:05, so its hour is 9.
        assertEquals(9, model.dateTime.getHours());
        assertEquals(2, parser.count);
    }

    @Test
    public void newsItemsCarryTheirProviderAndABadReplyGivesNone() {
        // An activity is built because NewsParser takes a Context.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        NewsParser parser = new NewsParser(activity, "<List><MasaNews><ID>7</ID><Title>Results</Title><Date>15/12/2026</Date>"
                + "<StockName>MAYBANK</StockName><SectorCode>101</SectorCode><Status>U</Status></MasaNews></List>", "MasaNews");
        parser.parse();
        QuoteData item = (QuoteData) parser.items.get(0);
        assertEquals("7", item.get("ID"));
        assertEquals("MAYBANK", item.get("StockName"));
        // A MasaNews item gets the provider label added; it is not in the XML.
        assertEquals("Bursa Malaysia", item.get("Provider"));
        // Dow Jones items have no stock fields; a reply that is not XML gives an empty list (no-data label).
        parser = new NewsParser(activity, "<List><DJNews><ID>I1</ID><Title>KLCI up</Title><Date>15/12/2026</Date></DJNews></List>", "DJNews");
        parser.parse();
        item = (QuoteData) parser.items.get(0);
        assertEquals("KLCI up", item.get("Title"));
        assertEquals(null, item.get("StockName"));
        parser = new NewsParser(activity, "Service unavailable", "MasaNews");
        parser.parse();
        // A non-XML reply gives an empty item list rather than null or an exception.
        assertEquals(0, parser.items.size());
    }
}
