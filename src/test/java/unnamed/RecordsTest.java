/*
 * Feeds hand-written JSON and field arrays to the city, station, forecast and hourly readers. The
 * checks are that entries which are not objects are skipped, that missing or mistyped fields fall
 * back to defaults, and how many fields an hourly record needs. Phone.start boots the emulated
 * device once, before any reader builds an Image.
 */
package unnamed;

import static org.junit.Assert.*;

import com.aws.me.sprint.tnc.Station;
import org.junit.BeforeClass;
import org.junit.Test;

/** How the city, station, forecast and hourly replies are read, fields missing or of the wrong type. */
public class RecordsTest {

    @BeforeClass
    public static void host() throws Exception {
        Phone.start();
    }

    @Test
    public void citiesKeepObjectsAndDefaultMissingOrMistypedFields() {
        // The 7 between the objects is dropped; Paris gives isUs as a string and zipCode as a
        // number.
        LocationList list = new LocationList(JsonParser.parse("{\"cityList\":[{\"city\":\"Boston\",\"state\":\"MA\",\"country\":\"USA\","
                + "\"isUs\":true,\"zipCode\":\"02108\",\"cityCode\":\"US0MA\"},7,{\"city\":\"Paris\",\"country\":\"France\","
                + "\"isUs\":\"true\",\"cityCode\":\"FR0PA\",\"zipCode\":75001}]}"));
        assertEquals(2, list.getCities().size());
        LocationList.City boston = (LocationList.City) list.getCities().elementAt(0);
        assertFalse(boston.isForeign());
        // A US city's location code is its zip, and a foreign city's is its city code.
        assertEquals("02108", boston.getLocationCode());
        assertEquals("Boston", boston.getName());
        assertEquals("MA", boston.getRegion());
        LocationList.City paris = (LocationList.City) list.getCities().elementAt(1);
        // The string "true" is not a JSON boolean, so Paris counts as foreign and its region is
        // the country.
        assertTrue("isUs must be a JSON boolean", paris.isForeign());
        assertEquals("FR0PA", paris.getLocationCode());
        assertEquals("France", paris.getRegion());
        // A numeric zipCode reads as an empty string.
        assertEquals("", paris.getZipCode());
        assertEquals("", paris.getState());
        assertEquals(0, new LocationList(JsonParser.parse("{}")).getCities().size());
    }

    @Test
    public void stationsKeepObjectsAndDefaultTheirId() {
        // "x" is skipped, and the numeric id 5 defaults to "".
        StationList list = new StationList(JsonParser.parse("{\"stationList\":[{\"id\":\"S1\"},\"x\",{\"id\":5}]}"));
        assertEquals(2, list.getStations().size());
        assertEquals("S1", ((Station) list.getStations().elementAt(0)).getId());
        assertEquals("", ((Station) list.getStations().elementAt(1)).getId());
    }

    @Test
    public void forecastDefaultsFieldsAndMapsEveryIconToArt() {
        // The numeric high 78 reads as "--", while the string low is kept.
        ForecastList forecast = new ForecastList(JsonParser.parse("{\"forecastList\":[{\"dayTitle\":\"Monday\",\"high\":78,\"low\":\"61\"}]}"), false);
        ForecastDay day = (ForecastDay) forecast.getItems().elementAt(0);
        assertEquals("Monday", day.getTitle());
        assertEquals("--", day.getHigh());
        assertEquals("61", day.getLow());
        assertNotNull("a missing icon is 9", day.getIcon());
        // Each icon id from 0 to 61 must give an image.
        for (int id = 0; id <= 61; id++) {
            ForecastList one = new ForecastList(JsonParser.parse("{\"forecastList\":[{\"dayIcon\":\"cond" + id + "\"}]}"), false);
            assertNotNull("icon " + id, ((ForecastDay) one.getItems().elementAt(0)).getIcon());
        }
        // Both a null object and an object with no forecastList give no days.
        assertEquals(0, new ForecastList(null, false).getItems().size());
        assertEquals(0, new ForecastList(JsonParser.parse("{}"), false).getItems().size());
    }

    @Test
    public void hourlyRecordsAreNineFieldsAfterTheFourthWithOneMoreFollowing() {
        // Index 4 holds the time text, 5 the icon code and 6 the temperature with &deg;F; all
        // other fields are empty.
        String[] fields = new String[14];
        java.util.Arrays.fill(fields, "");
        fields[4] = "Fri 3:00:00 PM";
        fields[5] = "21";
        fields[6] = "72&deg;F";
        // 13 fields give no record and 14 give one: nine fields from index 4, plus one more after
        // them, need 4 + 9 + 1 = 14.
        assertEquals(0, new ConditionList(java.util.Arrays.copyOf(fields, 13), false).getRecords().size());
        ConditionList list = new ConditionList(fields, false);
        assertEquals(1, list.getRecords().size());
        ConditionList.Item hour = (ConditionList.Item) list.getRecords().elementAt(0);
        // "Fri 3:00:00 PM" is cut to "3 PM", and "72&deg;F" becomes "72 F".
        assertEquals("3 PM", hour.getInfoText());
        assertEquals("72 F", hour.getExtraText());
        assertNotNull("21 shares the art of 25", hour.getIcon());
        assertEquals(0, new ConditionList(null, false).getRecords().size());
    }
}
