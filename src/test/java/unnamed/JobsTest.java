/*
 * Drives the program through the emulated handset. Each test sets JSON or text replies on Phone's
 * server, presses commands or items on the real screens, and checks the requests made, the
 * settings stored and the strings painted. The @Before step empties the record store and makes the
 * midlet's weather canvas current, so every test starts with no saved city. Work that runs in the
 * background after Save or Done is awaited by polling the painted canvas or the current screen.
 */
package unnamed;

import static org.junit.Assert.*;

import com.aws.me.sprint.tnc.TncMidlet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;
import org.junit.Before;
import org.junit.Test;

/** One test a job of shared/JOBS.md, through the screens and the update loop's own calls. */
public class JobsTest {

    /**
     * One US city with a state and zip, and one foreign city whose state and zip are empty, so the
     * list labels come out as "city, state" and "city, country".
     */
    static final String CITIES = "{\"cityList\":[{\"city\":\"Boston\",\"cityCode\":\"US0MA\",\"country\":\"USA\",\"isUs\":true,"
            + "\"state\":\"MA\",\"zipCode\":\"02108\"},{\"city\":\"London\",\"cityCode\":\"UK0LN\",\"country\":\"United Kingdom\","
            + "\"isUs\":false,\"state\":\"\",\"zipCode\":\"\"}]}";
    /**
     * The station id BOSCM reappears in the live URL and in every web page URL.
     */
    static final String STATIONS = "{\"stationList\":[{\"id\":\"BOSCM\",\"name\":\"Boston Common\"}]}";

    Phone phone;
    TncMidlet midlet;
    WeatherCanvas weather;

    /** Boston saved, with a live reading of 72, two forecast days and no alerts to serve. */
    static void saveBoston(Phone phone) {
        // Index 0 picks Boston out of the parsed list.
        AppSettings settings = AppSettings.getInstance();
        settings.saveCity(new LocationList(JsonParser.parse(CITIES)), 0);
        settings.saveStation(new StationList(JsonParser.parse(STATIONS)));
        serveWeather(phone);
    }

    static void serveWeather(Phone phone) {
        phone.reply("/live", "{\"temperature\":72}");
        phone.reply("/forecast", "{\"forecastList\":[{\"dayTitle\":\"Saturday\",\"high\":\"78\",\"low\":\"61\",\"dayIcon\":\"cond002\"},"
                + "{\"dayTitle\":\"Sunday\",\"high\":\"75\",\"low\":\"60\",\"dayIcon\":\"cond011\"}]}");
        // An empty alert body gives no alerts, so a load leaves the weather canvas current, as
        // loadsAndShowsWeather checks.
        phone.reply("/alert", "");
    }

    @Before
    public void showWeather() throws Exception {
        phone = Phone.start();
        // Phone is shared by every test and the midlet is started only once, so clear gives this
        // test an empty record store and a fresh AppSettings.
        phone.clear();
        midlet = phone.midlet;
        // This is the midlet's own canvas, so screens that return to the weather view can be
        // checked against it with assertSame.
        weather = TncMidlet.getNotifier(midlet);
        weather.reset();
        TncMidlet.getDisplay().setCurrent(weather);
        Phone.waitForScreen(WeatherCanvas.class);
    }

    /** Loads as the update loop does, then refreshes the weather screen. */
    void load() throws Exception {
        // A successful load returns true, while a failed fetch throws IOException instead. The
        // test stands in for the update loop, so it calls refresh itself afterwards.
        assertTrue(TncMidlet.loadDataFor(midlet));
        weather.refresh();
    }

    /** Waits until the background reload that Save and Done start has stored and shown its data. */
    void awaitReload() throws Exception {
        // 72 is the temperature that serveWeather serves, so seeing it painted means the reload
        // fetched the live data and repainted.
        Phone.waitFor(() -> Phone.paint(weather).contains("Current Temp: 72\u00b0"));
    }

    LocationScreen search(String text) throws Exception {
        // Every search gets the same two cities, whatever text was typed.
        phone.reply("/city", CITIES);
        Phone.press(weather, "Change Loc");
        LocationScreen screen = Phone.waitForScreen(LocationScreen.class);
        ((TextField) screen.get(0)).setString(text);
        // Item 0 is the search text, item 1 the search item, and item 2 the city choice group,
        // which holds both cities once the reply has been read.
        Phone.pressItem(screen, 1);
        Phone.waitFor(() -> ((ChoiceGroup) screen.get(2)).size() == 2);
        return screen;
    }

    @Test
    public void findsCities() throws Exception {
        ChoiceGroup cities = (ChoiceGroup) search("New York").get(2);
        // The space in the search text is sent encoded as %20.
        assertTrue(phone.requests.contains("/city?ss=New%20York"));
        assertEquals("Boston, MA", cities.getString(0));
        assertEquals("London, United Kingdom", cities.getString(1));
    }

    @Test
    public void savesCityByCityCodeAndReturns() throws Exception {
        LocationScreen screen = search("Lon");
        ((ChoiceGroup) screen.get(2)).setSelectedIndex(1, true);
        phone.reply("/station", STATIONS);
        serveWeather(phone);
        // An alert stored before Save must be replaced by the reload's empty result, even though
        // no /alert request is made for this foreign city.
        AppSettings.getInstance().saveAlert(new AlertData(new String[] { "Old alert" }));
        Phone.press(screen, "Save");
        assertSame(weather, Phone.waitForScreen(WeatherCanvas.class));
        assertTrue(phone.requests.contains("/station?city=UK0LN"));
        assertEquals("London, United Kingdom", AppSettings.getInstance().getCityName());
        assertEquals(1, AppSettings.getInstance().loadStation().getStations().size());
        awaitReload();
        // The first units=0 comes from the command URL's prefix and the second from the metric
        // setting, which becomes units=1 in settingsStoreUnitsAndReload.
        assertTrue(phone.requests.contains("/forecast?units=0&units=0&city=UK0LN"));
        assertEquals(0, AppSettings.getInstance().loadAlert().getAlerts().length);
        assertFalse(phone.requests.toString().contains("/alert"));
    }

    @Test
    public void saveFailsWithoutStationAndDoesNothingBeforeSearch() throws Exception {
        LocationScreen screen = search("Bos");
        // An empty station list makes Save fail: an Alert whose text starts "Saved Failed." is
        // shown and no station is stored.
        phone.reply("/station", "{\"stationList\":[]}");
        Phone.press(screen, "Save");
        Phone.waitFor(() -> Phone.current() instanceof Alert && ((Alert) Phone.current()).getString().startsWith("Saved Failed."));
        assertNull(AppSettings.getInstance().loadStation());

        // A new screen with no search done yet. Pressing Save on it must send no request; the 300
        // ms sleep gives any background thread time to make one.
        LocationScreen fresh = new LocationScreen(midlet, weather);
        TncMidlet.getDisplay().setCurrent(fresh);
        Phone.waitForScreen(LocationScreen.class);
        phone.requests.clear();
        Phone.press(fresh, "Save");
        Thread.sleep(300);
        assertTrue(phone.requests.isEmpty());

        // A search that finds no city leaves nothing to save.
        phone.reply("/city", "{\"cityList\":[]}");
        Phone.pressItem(fresh, 1);
        // Item 2 relabelled "Cities:" is the sign that the empty search has finished.
        Phone.waitFor(() -> "Cities:".equals(fresh.get(2).getLabel()));
        Phone.press(fresh, "Save");
        Thread.sleep(300);
        assertFalse(phone.requests.toString().contains("/station"));
        Phone.press(fresh, "Cancel");
        assertSame(weather, Phone.waitForScreen(WeatherCanvas.class));
    }

    @Test
    public void loadsAndShowsWeather() throws Exception {
        saveBoston(phone);
        load();
        // For a US city, the live URL uses the station id, while the forecast and alert URLs use
        // the zip.
        assertTrue(phone.requests.contains("/live?units=0&units=0&sid=BOSCM"));
        assertTrue(phone.requests.contains("/forecast?units=0&units=0&zip=02108"));
        assertTrue(phone.requests.contains("/alert?ZipCode=02108"));
        // The strings are painted in this order: the title, the city label, the temperature with a
        // degree sign, then each day shortened to three letters followed by high/low.
        assertEquals("[Skycast Mobile, Boston, MA, Current Temp: 72\u00b0, Sat, 78/61, Sun, 75/60]", Phone.paint(weather).toString());
        assertSame(weather, Phone.current());
    }

    @Test
    public void showsErrorOnlyWhileNoConditionsAreHeld() throws Exception {
        saveBoston(phone);
        // With no reply set, the server answers 404 for /live, which makes loadDataFor throw.
        phone.reply("/live", null);
        try {
            TncMidlet.loadDataFor(midlet);
            fail("a failed fetch must reach the update loop");
        } catch (java.io.IOException expected) {
        }
        // The status is set as the update loop would after an error. Since nothing has loaded,
        // only the title and the status are painted; a later successful load shows the temperature
        // again.
        weather.setStatus("Error: down");
        assertEquals("[Skycast Mobile, Error: down]", Phone.paint(weather).toString());
        phone.reply("/live", "{\"temperature\":72}");
        load();
        assertTrue(Phone.paint(weather).contains("Current Temp: 72\u00b0"));
    }

    @Test
    public void togglesForecastView() throws Exception {
        saveBoston(phone);
        load();
        // A view mode of true is the horizontal grid, and the command offered switches to the
        // other label.
        Phone.press(weather, "Horizontal");
        assertTrue(AppSettings.getInstance().isViewMode());
        assertTrue(Phone.commands(weather).contains("Vertical"));
        assertFalse(Phone.commands(weather).contains("Horizontal"));
        assertFalse("the grid draws its days into cells", Phone.paint(weather).contains("Sat"));
        Phone.press(weather, "Vertical");
        assertFalse(AppSettings.getInstance().isViewMode());
        assertTrue(Phone.commands(weather).contains("Horizontal"));
        assertTrue(Phone.paint(weather).contains("Sat"));
    }

    @Test
    public void settingsStoreUnitsAndReload() throws Exception {
        saveBoston(phone);
        Phone.press(weather, "Settings");
        SettingsForm form = Phone.waitForScreen(SettingsForm.class);
        Phone.press(form, "Cancel");
        Phone.waitForScreen(WeatherCanvas.class);
        assertFalse(AppSettings.getInstance().isMetric());

        Phone.press(weather, "Settings");
        form = Phone.waitForScreen(SettingsForm.class);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        Phone.press(form, "Done");
        assertSame(weather, Phone.waitForScreen(WeatherCanvas.class));
        assertTrue(AppSettings.getInstance().isMetric());
        // Done also stores userTime as the string "900000".
        assertEquals("900000", AppSettings.getInstance().get("userTime"));
        awaitReload();
        // The second units value now follows the metric setting.
        assertTrue(phone.requests.contains("/live?units=0&units=1&sid=BOSCM"));
        assertTrue(phone.requests.contains("/forecast?units=0&units=1&zip=02108"));
    }

    @Test
    public void alertsTakeOverTheScreen() throws Exception {
        saveBoston(phone);
        // The two alerts are the fields on either side of the bar.
        phone.reply("/alert", "Flood Watch|Heat Advisory");
        load();
        AlertsCanvas alerts = Phone.waitForScreen(AlertsCanvas.class);
        List<String> drawn = Phone.paint(alerts);
        // The alerts canvas paints the city at index 1, the count at 2, each alert in turn, then a
        // line starting "Get ".
        assertEquals("Boston, MA", drawn.get(1));
        assertEquals("Alerts: 2", drawn.get(2));
        assertEquals("Flood Watch", drawn.get(3));
        assertEquals("Heat Advisory", drawn.get(4));
        assertTrue(drawn.get(5).startsWith("Get "));
        Phone.press(alerts, "Back");
        assertSame(weather, Phone.waitForScreen(WeatherCanvas.class));
        // More still works on the alerts canvas after Back. It hands the platform the state/city
        // alert page, carrying the station id.
        Phone.press(alerts, "More");
        assertTrue(phone.handed.get(0).endsWith("/MA/Boston-weather/severe-weather-alerts.aspx?CID=18&un=0&stid=BOSCM"));

        // A start with alerts stored: the refresh comes while the splash is current.
        TncMidlet.getDisplay().setCurrent(new SplashCanvas());
        Phone.waitForScreen(SplashCanvas.class);
        weather.refresh();
        CountDownLatch settled = new CountDownLatch(1);
        // The latch opens only once the display's serial queue reaches this call, so anything
        // refresh queued before it has run.
        TncMidlet.getDisplay().callSerially(settled::countDown);
        assertTrue(settled.await(10, TimeUnit.SECONDS));
        Phone.press(Phone.waitForScreen(AlertsCanvas.class), "Back");
        assertSame(weather, Phone.waitForScreen(WeatherCanvas.class));
    }

    @Test
    public void opensWebPagesAndExits() throws Exception {
        saveBoston(phone);
        // Each web page command hands one URL to the platform and counts one exit through
        // notifyDestroyed; the count is never reset, so it is compared with its value before.
        int exits = phone.destroyed;
        Phone.press(weather, "Conditions");
        Phone.press(weather, "Forecast");
        Phone.press(weather, "Radar Maps");
        Phone.press(weather, "SMS Alerts");
        assertTrue(phone.handed.get(0).endsWith("/MA/Boston-weather/local-observations.aspx?CID=18&un=0&stid=BOSCM"));
        assertTrue(phone.handed.get(1).endsWith("/MA/Boston-weather/local-forecast/7-day-forecast.html?CID=18&un=0&stid=BOSCM"));
        assertTrue(phone.handed.get(2).endsWith("/MA/Boston-weather/local-radar/doppler-radar.aspx?CID=18&un=0&stid=BOSCM"));
        assertTrue(phone.handed.get(3).contains("/mobile/mobilealerts.html?"));
        assertEquals(exits + 4, phone.destroyed);

        Phone.press(weather, "Upgrade");
        UpgradeScreen upgrade = Phone.waitForScreen(UpgradeScreen.class);
        Phone.press(upgrade, "Back");
        assertSame(weather, Phone.waitForScreen(WeatherCanvas.class));
        // OK is pressed after Back has already returned to the weather canvas; it still hands the
        // catalog URL over and exits.
        Phone.press(upgrade, "OK");
        assertTrue(phone.handed.get(4).contains("ContentCatalog"));
        assertEquals(exits + 5, phone.destroyed);
    }

    @Test
    public void reportsProblemsAndCloses() throws Exception {
        Phone.press(weather, "Report Problems");
        ReportScreen report = Phone.waitForScreen(ReportScreen.class);
        assertTrue(Phone.paint(report).contains("Report Problems"));
        Phone.press(report, "Back");
        assertSame(weather, Phone.waitForScreen(WeatherCanvas.class));

        int exits = phone.destroyed;
        Phone.press(weather, "Close");
        assertEquals(exits + 1, phone.destroyed);
    }

    @Test
    public void refreshesConfiguration() throws Exception {
        // The body is a first line followed by a new command setting rooted at /v2/. loadConfigFor
        // fetches it with the current id and stores it, so later city URLs use the new root.
        phone.reply("/command", "Settings follow\n" + Phone.command(phone.base + "/v2/") + "\n");
        TncMidlet.loadConfigFor(midlet);
        assertTrue(phone.requests.contains("/command?id=test"));
        assertEquals(phone.base + "/v2/city?ss=Bos", AppSettings.getInstance().loadCommand().buildCityUrl("Bos"));
    }

    @Test
    public void storesEverythingAcrossRestart() throws Exception {
        saveBoston(phone);
        phone.reply("/alert", "Flood Watch|");
        // Metric and view mode are set before the load, so the stored data and settings reflect
        // both.
        AppSettings.getInstance().setMetric(true);
        AppSettings.getInstance().setViewMode(true);
        TncMidlet.loadDataFor(midlet);

        // Only the AppSettings singleton is dropped; the record store stays, so every value below
        // must be read back from the stored records.
        Phone.restart();
        AppSettings settings = AppSettings.getInstance();
        assertEquals("Boston, MA", settings.getCityName());
        assertEquals(0, settings.getCityIndex());
        assertEquals(1, settings.loadStation().getStations().size());
        assertTrue(settings.isMetric());
        assertEquals("72\u00b0", settings.loadLive().getTemperatureText());
        assertEquals(2, settings.loadForecast().getItems().size());
        // "Flood Watch|" stores one alert, because the empty field after the bar is dropped.
        assertArrayEquals(new String[] { "Flood Watch" }, settings.loadAlert().getAlerts());
        assertEquals(phone.base + "/live?units=0&units=1&sid=X", settings.loadCommand().buildLiveUrl(true, "X"));
        // A canvas built after the restart reads the horizontal view mode, so it offers Vertical.
        assertTrue(Phone.commands(new WeatherCanvas(midlet)).contains("Vertical"));
    }
}
