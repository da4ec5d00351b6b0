package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** JsonParser and the Json* writers. */
public class JsonTest {

    static String write(JsonValue value) {
        StringBuffer buffer = new StringBuffer();
        value.writeTo(buffer);
        return buffer.toString();
    }

    @Test
    public void roundTripsEveryKindOfValue() {
        JsonObject parsed = JsonParser.parse(" {\"o\" : {\"a\":[1, -2, 3000000000, 1.0, 1e3, 2.5E-1, true, false, null, \"s\", [], {}]},\n\"e\":{} } ");
        ElementList array = parsed.getObject("o").getArray("a");
        assertEquals("[1,-2,3000000000,1.0,1000,0.25,true,false,null,\"s\",[],{}]", write(array));
        JsonObject again = JsonParser.parse(write(parsed));
        assertEquals(write(array), write(again.getObject("o").getArray("a")));
        assertEquals("{}", write(again.getObject("e")));

        assertNull("a getter of another type gives null", parsed.getString("o"));
        assertNull(parsed.getArray("missing"));
        assertNull("only objects come out of a list", array.getObject(0));
        assertNull(array.getObject(12));
        assertNotNull(array.getObject(11));
    }

    @Test
    public void keepsEscapesRawAndEscapesQuotesWhenWriting() {
        JsonObject parsed = JsonParser.parse("{\"s\":\"a\\\"b\\\\\",\"t\":\"\"}");
        assertEquals("a\\\"b\\\\", parsed.getString("s").getValue());
        assertEquals("", parsed.getString("t").getValue());
        assertEquals("\"q\\\"b\\\\\"", write(new JsonString("q\"b\\")));
        assertEquals("\"\"", write(new JsonString(null)));
    }

    @Test
    public void syntaxErrorsGiveNull() {
        assertNull(JsonParser.parse(null));
        assertNull(JsonParser.parse("{"));
        assertNull(JsonParser.parse("[1,2]"));
        assertNull(JsonParser.parse("{\"a\" 1}"));
        assertNull(JsonParser.parse("{\"a\":1,}"));
        assertNull(JsonParser.parse("{\"a\":[1,2}"));
        assertNull(JsonParser.parse("{\"a\":xxxxxx}"));
        assertNull(JsonParser.parse("{\"a\":01}"));
    }
}
