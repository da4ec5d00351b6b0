/*
 * Checks that PersistentMap writes a record only when a value changes, and that it reloads and
 * removes values across new instances over the same store. It also checks how AppSettings falls
 * back when the city index is missing or out of range, and how it turns the chosen time name into
 * a userTime value. A fresh store before each test means every test starts with no records.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

/** PersistentMap over the record store, and the AppSettings rules read from it. */
public class StorageTest {

    @Before
    public void emptyStore() throws Exception {
        Phone.start().clear();
    }

    @Test
    public void writesOnlyChangesAndReloads() throws Exception {
        PersistentMap map = new PersistentMap("t");
        map.put("k", "a|b");
        // A null value is stored and read back as the empty string, not as null.
        map.put("n", null);
        assertEquals("", map.get("n"));
        // The store version is used as a write counter: if it is unchanged after putting the same
        // value again, no record was written.
        int version = RecordStore.openRecordStore("t", false).getVersion();
        map.put("k", "a|b");
        assertEquals("an unchanged value is not written", version, RecordStore.openRecordStore("t", false).getVersion());
        map.put("n", "c");
        // Two keys give two records, so the new value for "n" replaced its record instead of
        // adding a third.
        assertEquals("a changed value is written over its record", 2, RecordStore.openRecordStore("t", false).getNumRecords());
        PersistentMap reloaded = new PersistentMap("t");
        assertEquals("a|b", reloaded.get("k"));
        assertEquals("c", reloaded.get("n"));
    }

    @Test
    public void removesAcrossReload() throws Exception {
        PersistentMap map = new PersistentMap("t");
        map.put("a", "1|x");
        map.put("b", "2");
        map.remove("a");
        // Removing a key that was never stored is expected to pass without an error.
        map.remove("missing");
        assertNull(map.get("a"));
        PersistentMap reloaded = new PersistentMap("t");
        assertNull(reloaded.get("a"));
        assertEquals("2", reloaded.get("b"));
        reloaded.remove("b");
        assertNull(new PersistentMap("t").get("b"));
    }

    @Test
    public void settingsFallBackWhenMissingOrOutOfRange() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        assertEquals(-1, settings.getCityIndex());
        assertEquals("No City", settings.getCityName());
        // Index 2 is expected to be outside the CITIES list, so the name stays "No City"; index 1
        // then picks London.
        settings.saveCity(new LocationList(JsonParser.parse(JobsTest.CITIES)), 2);
        assertEquals("No City", settings.getCityName());
        settings.saveCity(new LocationList(JsonParser.parse(JobsTest.CITIES)), 1);
        assertEquals("London, United Kingdom", settings.getCityName());

        settings.put("serverTimeStrings", "a|b");
        // The two lists line up by position. "b" is at index 1, so it picks 60000. "a" picks "x",
        // which does not parse, and "c" is in neither list, so both give 900000; null removes
        // userTime.
        settings.put("serverTimes", "x|60000");
        settings.setUserTime("b");
        assertEquals("60000", settings.get("userTime"));
        settings.setUserTime("a");
        assertEquals("an entry that does not parse is 15 minutes", "900000", settings.get("userTime"));
        settings.setUserTime("c");
        assertEquals("900000", settings.get("userTime"));
        settings.setUserTime(null);
        assertNull(settings.get("userTime"));
    }
}
