/*
 * Builds every kind of URL, first from the built-in configuration and then from parsed
 * configurations that lack entries. The built-in check needs the saved "command" entry removed, so
 * that loadCommand has nothing stored to use. Each builder appends its query keys to the base URL
 * of its entry and returns null when that entry or its input is missing.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** UrlBuilder over the built-in configuration and over ones that lack entries. */
public class UrlBuilderTest {

    @Test
    public void buildsEachUrlFromTheBuiltInConfiguration() throws Exception {
        Phone.start().clear();
        AppSettings.getInstance().remove("command");
        UrlBuilder urls = AppSettings.getInstance().loadCommand();
        // The query is trimmed and the double inner space becomes a single %20.
        assertTrue(urls.buildCityUrl(" New  York").endsWith("/GetLocation.ashx?ss=New%20York"));
        assertTrue(urls.buildStationUrl(false, "02108").endsWith("/GetStation.ashx?zip=02108"));
        assertTrue(urls.buildStationUrl(true, "UK0LN").endsWith("/GetStation.ashx?city=UK0LN"));
        // The live base already holds units=0, so the metric flag adds a second units=1; the
        // weather stub keeps the last value of a repeated name.
        assertTrue(urls.buildLiveUrl(true, "S1").endsWith("/GetObs.ashx?units=0&wun=0&units=1&sid=S1"));
        assertTrue(urls.buildForecastUrl(false, false, "02108").endsWith("/GetForecast.ashx?units=0&units=0&zip=02108"));
        // With both flags true, units becomes 1 and the key switches from zip to city.
        assertTrue(urls.buildForecastUrl(true, true, "UK0LN").endsWith("/GetForecast.ashx?units=0&units=1&city=UK0LN"));
        assertTrue(urls.buildAlertUrl("02108").endsWith("/WxAlertIsapi.cgi?GetAlert60&ZipCode=02108"));
        // Without a saved id, the built-in command URL ends with id=none.
        assertEquals("http://config.example/default.aspx?app=APP_ID&version=0.0.0.2&format=1&id=none", urls.buildCommandUrl());
    }

    @Test
    public void missingEntriesOrInputsGiveNull() {
        // Only the city and command entries exist here, so the live, forecast, station and alert
        // builders below are expected to return null.
        UrlBuilder urls = new UrlBuilder(JsonParser.parse("{\"id\":\"7\",\"urls\":{\"s\":[{\"city\":\"c?\"},{\"command\":\"k?\"}]}}"));
        assertEquals("c?ss=A", urls.buildCityUrl("A"));
        assertNull(urls.buildCityUrl(null));
        assertNull(urls.buildLiveUrl(false, "S"));
        assertNull(urls.buildForecastUrl(false, false, "Z"));
        assertNull(urls.buildStationUrl(false, "Z"));
        assertNull(urls.buildAlertUrl("Z"));
        // The configuration's top-level id is appended to the command entry.
        assertEquals("k?id=7", urls.buildCommandUrl());
        UrlBuilder none = new UrlBuilder(JsonParser.parse("{}"));
        assertNull(none.findUrl("city"));
        // An empty configuration still gives a command URL, from the built-in base with no id
        // appended after its trailing ampersand.
        assertEquals("http://config.example/default.aspx?app=APP_ID&version=0.0.0.2&format=1&", none.buildCommandUrl());
    }
}
