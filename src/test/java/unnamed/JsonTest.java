/*
 * Checks JsonParser against the writers. Every kind of value survives parse, write and parse
 * again; string escapes are decoded, and quotes and backslashes are escaped again on writing.
 * Malformed text, including text cut off after any token, makes parse return null rather than
 * throw.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** JsonParser and the Json* writers. */
public class JsonTest {

    /**
     * Serializes any value through writeTo into a fresh buffer.
     */
    static String write(JsonValue value) {
        StringBuffer buffer = new StringBuffer();
        value.writeTo(buffer);
        return buffer.toString();
    }

    @Test
    public void roundTripsEveryKindOfValue() {
        // 3000000000 lies beyond int range, yet it is written back unchanged. 1e3 is written as
        // 1000 and 2.5E-1 as 0.25, while 1.0 keeps its decimal point.
        JsonObject parsed = JsonParser.parse(" {\"o\" : {\"a\":[1, -2, 3000000000, 1.0, 1e3, 2.5E-1, true, false, null, \"s\", [], {}]},\n\"e\":{} } ");
        ElementList array = parsed.getObject("o").getArray("a");
        assertEquals("[1,-2,3000000000,1.0,1000,0.25,true,false,null,\"s\",[],{}]", write(array));
        JsonObject again = JsonParser.parse(write(parsed));
        assertEquals(write(array), write(again.getObject("o").getArray("a")));
        assertEquals("{}", write(again.getObject("e")));

        assertNull("a getter of another type gives null", parsed.getString("o"));
        assertNull(parsed.getArray("missing"));
        // The array has 12 elements: index 0 is a number, index 11 the empty object, and index 12
        // lies past the end, so that read gives null rather than an exception.
        assertNull("only objects come out of a list", array.getObject(0));
        assertNull(array.getObject(12));
        assertNotNull(array.getObject(11));
    }

    @Test
    public void decodesEscapesAndEscapesQuotesWhenWriting() {
        JsonObject parsed = JsonParser.parse("{\"s\":\"a\\\"b\\\\\\n\\u00b0\\/\",\"t\":\"\"}");
        assertEquals("a\"b\\\n\u00b0/", parsed.getString("s").getValue());
        assertEquals("stored and read again, the value stays", "a\"b\\\n\u00b0/",
                JsonParser.parse(write(parsed)).getString("s").getValue());
        // g is not a hex digit, so the whole parse fails.
        assertNull("a \\u escape needs four hex digits", JsonParser.parse("{\"s\":\"\\u00g0\"}"));
        assertEquals("", parsed.getString("t").getValue());
        assertEquals("\"q\\\"b\\\\\"", write(new JsonString("q\"b\\")));
        // A null string is written as an empty quoted string.
        assertEquals("\"\"", write(new JsonString(null)));
    }

    @Test
    public void syntaxErrorsGiveNull() {
        assertNull(JsonParser.parse(null));
        assertNull(JsonParser.parse("{"));
        // Only an object is accepted at the top level.
        assertNull(JsonParser.parse("[1,2]"));
        assertNull(JsonParser.parse("{\"a\" 1}"));
        assertNull(JsonParser.parse("{\"a\":1,}"));
        assertNull(JsonParser.parse("{\"a\":[1,2}"));
        assertNull(JsonParser.parse("{\"a\":xxxxxx}"));
        // A number with a leading zero is rejected.
        assertNull(JsonParser.parse("{\"a\":01}"));
        assertNull("a word near the end", JsonParser.parse("{\"a\":nul}"));
        // Text that ends after a key, a colon, a comma, a number or a value.
        assertNull(JsonParser.parse("{\"a\""));
        assertNull(JsonParser.parse("{\"a\":"));
        assertNull(JsonParser.parse("{\"a\":[1,"));
        assertNull(JsonParser.parse("{\"a\":1"));
        assertNull(JsonParser.parse("{\"a\":\"b\""));
    }
}
