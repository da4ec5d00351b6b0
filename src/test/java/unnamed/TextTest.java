/*
 * Covers the text helpers that stored settings and alert replies depend on. StringList splits on a
 * one-character delimiter and joins parts back, NumberParser falls back to a default on bad input,
 * and AlertData keeps only the non-empty parts of a split reply.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** StringList, NumberParser and AlertData, which stored text and alert replies rest on. */
public class TextTest {

    @Test
    public void splitsTrimmedPartsAndJoinsWithTrailingDelimiter() {
        // Each part is trimmed, and a trailing delimiter yields an empty last part.
        assertArrayEquals(new String[] { "a", "b", "" }, StringList.split("a| b|", '|'));
        // With no delimiter present, the whole string comes back untrimmed.
        assertArrayEquals(new String[] { " a " }, StringList.split(" a ", '|'));
        assertNull(StringList.split(null, '|'));
        // join puts the delimiter after every part, the last one included.
        assertEquals("a|b|", new StringList(new String[] { "a", "b" }).join('|'));
        assertNull(new StringList(null).join('|'));
    }

    @Test
    public void numbersFallBackToTheDefault() {
        assertEquals(42, NumberParser.parseIntOrDefault("42", 0));
        assertEquals(7, NumberParser.parseIntOrDefault("12a", 7));
        assertEquals(7, NumberParser.parseIntOrDefault(null, 7));
        assertEquals(900000L, NumberParser.parseLongOrDefault("900000", 5L));
        // This is 2^63, one past Long.MAX_VALUE, so it overflows and the default is returned.
        assertEquals(5L, NumberParser.parseLongOrDefault("9223372036854775808", 5L));
    }

    @Test
    public void alertsAreTheNonEmptyFields() {
        // The join gives "Flood|Heat|"; splitting it again leaves an empty third part, which
        // getAlerts drops.
        String stored = new AlertData(StringList.split("Flood| Heat", '|')).join('|');
        assertArrayEquals(new String[] { "Flood", "Heat" }, new AlertData(StringList.split(stored, '|')).getAlerts());
        assertEquals(0, new AlertData(StringList.split("", '|')).getAlerts().length);
        assertNull(new AlertData(null).getAlerts());
    }
}
