/*
 * Checks that the subscription builders emit JSON with message type "RJ". The data object is
 * checked to hold tag 66 as a number, tag 67, and tag 2 as an array of codes. The results are
 * parsed back with JSONObject, so any invalid JSON fails the tests.
 */
package app.format;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WebSocket requests that the watch lists and the dashboard widgets subscribe with. */
@RunWith(RobolectricTestRunner.class)
public class MessageBuilderTest {

    @Test
    public void addRequestSplitsTheCodesIntoTheListOfTag2() throws Exception {
        // The "12" string comes back as integer 12 under tag 66, and the comma-separated codes
        // become separate array entries.
        JSONObject root = new JSONObject(MessageBuilder.buildAddRequest("12", 1, "1155,5347"));
        assertEquals("RJ", root.getString("mt"));
        JSONObject data = root.getJSONObject("data");
        assertEquals(12, data.getInt("66"));
        assertEquals(1, data.getInt("67"));
        assertEquals("[\"1155\",\"5347\"]", data.getJSONArray("2").toString());
        // One code alone is still a list.
        assertEquals(1, new JSONObject(MessageBuilder.buildAddRequest("12", 0, "1155"))
                .getJSONObject("data").getJSONArray("2").length());
    }

    @Test
    public void listAddRequestQuotesEachCodeAndIsValidJson() throws Exception {
        ArrayList<String> codes = new ArrayList<>(Arrays.asList("1155", "5347"));
        // A large id such as 9999999 must survive as an int under tag 66.
        JSONObject data = new JSONObject(MessageBuilder.buildListAddRequest(codes, 9999999, 2))
                .getJSONObject("data");
        assertEquals(9999999, data.getInt("66"));
        assertEquals(2, data.getInt("67"));
        assertEquals("5347", data.getJSONArray("2").getString(1));
        // A null code list gives an empty array rather than an exception or missing tag.
        assertEquals(0, new JSONObject(MessageBuilder.buildListAddRequest(null, 9999998, 0))
                .getJSONObject("data").getJSONArray("2").length());
    }
}
