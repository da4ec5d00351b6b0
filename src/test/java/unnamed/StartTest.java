/*
 * Starts the midlet twice and checks which screen comes up. With nothing saved it shows the
 * location screen; after JobsTest.saveBoston it shows a weather canvas, which is the midlet's
 * notifier and paints the saved temperature. Each start is also expected to request the command
 * URL with the test id.
 */
package unnamed;

import static org.junit.Assert.*;

import com.aws.me.sprint.tnc.TncMidlet;
import org.junit.Test;

/** Job 1: the start screen with and without a saved station. */
public class StartTest {

    @Test
    public void opensChangeLocationWithoutStationAndWeatherScreenWithOne() throws Exception {
        Phone phone = Phone.start();
        phone.clear();
        new TncMidlet().startApp();
        Phone.waitForScreen(LocationScreen.class);
        Phone.waitFor(() -> phone.requests.contains("/command?id=test"));

        phone.clear();
        JobsTest.saveBoston(phone);
        TncMidlet midlet = new TncMidlet();
        midlet.startApp();
        assertSame(TncMidlet.getNotifier(midlet), Phone.waitForScreen(WeatherCanvas.class));
        assertTrue(Phone.paint(Phone.current()).contains("Current Temp: 72\u00b0"));
        Phone.waitFor(() -> phone.requests.contains("/command?id=test"));
    }
}
