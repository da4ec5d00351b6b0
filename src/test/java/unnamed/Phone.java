/*
 * Acts as the MicroEmulator host for the tests. It boots the default device with no window and an
 * in-memory record store, then runs a loopback HttpServer that records every request URI and
 * answers each path with the reply a test set. start creates the single instance and starts the
 * midlet once; tests then call clear to empty the store and point the command setting back at the
 * server. Static helpers fire screen and item commands through the lcdui listeners by reflection,
 * and paint a canvas to collect the strings it draws.
 */
package unnamed;

import com.aws.me.sprint.tnc.TncMidlet;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * What the handset gives the program, set up once for all tests as MicroEmulator's Headless does:
 * the default device without a window, an in-memory record store, and the URLs handed to the
 * device. Beside it, a small HTTP server on 127.0.0.1 whose replies each test sets; the stored
 * command setting points the program at it. The program is started once, as the host starts it.
 */
public class Phone implements MicroEmulator, EmulatorContext {

    /**
     * The one shared instance, created by start under the class lock, so boot runs at most once
     * per JVM.
     */
    private static Phone phone;

    public final MemoryRecordStoreManager store = new MemoryRecordStoreManager();
    /**
     * Synchronized, because the server thread appends to it while the test thread reads and clears
     * it.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The URLs passed to platformRequest, in the order they were handed over.
     */
    public final List<String> handed = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The number of notifyDestroyed calls; clear never resets it, so tests compare it with the
     * value taken before.
     */
    public int destroyed;
    public String base;
    public TncMidlet midlet;
    /**
     * Maps a path to its reply: element 0 is the body, and the optional element 1 is the piece
     * size as text. The server thread reads it, so all access locks on the map.
     */
    private final Map<String, String[]> replies = new HashMap<String, String[]>();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();
    private final InputMethod inputMethod = new J2SEInputMethod();

    public static synchronized Phone start() throws Exception {
        if (phone == null) {
            // Headless mode lets the AWT classes used by the J2SE device and graphics run without
            // a display.
            System.setProperty("java.awt.headless", "true");
            phone = new Phone();
            phone.boot();
        }
        return phone;
    }

    private void boot() throws Exception {
        J2SEDevice device = new J2SEDevice();
        device.init(this, "org/microemu/device/default/device.xml");
        DeviceFactory.setDevice(device);
        store.init(this);
        // Registers this object as the emulator that MIDlet calls for record stores, platform
        // requests and exits go through.
        MIDletBridge.setMicroEmulator(this);

        // Port 0 lets the system choose a free port; base then records the one chosen.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            String[] reply;
            synchronized (replies) {
                // Replies are chosen by path alone, so the query string never changes the answer,
                // while requests keeps the full URI with its query.
                reply = replies.get(exchange.getRequestURI().getPath());
            }
            // ISO-8859-1 writes each character below 256 as one byte. A path with no reply gets an
            // empty body and a 404.
            byte[] body = reply == null ? new byte[0] : reply[0].getBytes("ISO-8859-1");
            int piece = reply == null || reply.length < 2 ? 0 : Integer.parseInt(reply[1]);
            // In this length argument, 0 means chunked with no Content-Length, -1 means no body,
            // and any other value is the exact length. For example, "A| B|" with piece 2 is sent
            // chunked as "A|", " B" and "|".
            exchange.sendResponseHeaders(reply == null ? 404 : 200, piece > 0 ? 0 : body.length == 0 ? -1 : body.length);
            // Without pieces, the whole body goes out in one write; max with 1 keeps the step
            // positive.
            int step = piece > 0 ? piece : Math.max(body.length, 1);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < body.length; i += step) {
                    out.write(body, i, Math.min(step, body.length - i));
                    out.flush();
                    // The 50 ms pause between pieces makes the reader see them arrive separately.
                    Thread.sleep(piece > 0 ? 50 : 0);
                }
            } catch (InterruptedException e) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // Runs before the midlet exists, so startApp finds a command setting that points at this
        // server.
        clear();
        midlet = new TncMidlet();
        midlet.startApp();
        // Startup fetches the command setting with id test; waiting for that request means the
        // fetch has reached the server before any test runs.
        waitFor(() -> requests.contains("/command?id=test"));
    }

    /** A new, empty record store whose command setting points the program at the test server. */
    public void clear() throws Exception {
        // The stores are deleted first and the singleton dropped, so the next getInstance reads an
        // empty store.
        store.deleteStores();
        restart();
        // /command gets a reply of a first line followed by the setting, so a later configuration
        // fetch finds the same URLs.
        reply("/command", "settings\n" + command(base + "/"));
        AppSettings.getInstance().saveCommand(new UrlBuilder(JsonParser.parse(command(base + "/"))));
        requests.clear();
        handed.clear();
    }

    /** A new AppSettings over the same record store, as after a restart. */
    public static void restart() throws Exception {
        // The private static instance is set to null by reflection, so the next getInstance builds
        // a new one.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The command setting: every URL under root, with id "test". */
    public static String command(String root) {
        // Every URL sits under root. Live and forecast carry a leading units=0&, which is why
        // their requests show units twice.
        return "{\"id\":\"test\",\"urls\":{\"s\":[{\"city\":\"" + root + "city?\"},{\"station\":\"" + root
                + "station?\"},{\"alert\":\"" + root + "alert?\"},{\"live\":\"" + root + "live?units=0&\"},{\"forecast\":\""
                + root + "forecast?units=0&\"},{\"command\":\"" + root + "command?\"}]}}";
    }

    /** The server answers path with body (null: 404), in pieces of that size without a Content-Length when piece > 0. */
    public void reply(String path, String body, int... piece) {
        synchronized (replies) {
            // A null body removes the path, so the server answers it with 404.
            if (body == null)
                replies.remove(path);
            else
                replies.put(path, piece.length == 0 ? new String[] { body } : new String[] { body, String.valueOf(piece[0]) });
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 10 seconds, then fails with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    public static Displayable current() {
        return TncMidlet.getDisplay().getCurrent();
    }

    /** Waits until the display shows a screen of that class, and returns it. */
    public static <T> T waitForScreen(Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(current()));
        return type.cast(current());
    }

    /** The labels of the commands a screen offers. */
    public static List<String> commands(Displayable d) throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object c : commandObjects(d))
            labels.add(((Command) c).getLabel());
        return labels;
    }

    /** Fires a command as its soft key does. */
    public static void press(Displayable d, String label) throws Exception {
        // The listener and command list are reached by reflection. The listener is called directly
        // on the test thread, not through the display's event queue.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        for (Object c : commandObjects(d))
            if (((Command) c).getLabel().equals(label)) {
                ((javax.microedition.lcdui.CommandListener) listener.invoke(d)).commandAction((Command) c, d);
                return;
            }
        // An unknown label fails the test instead of being ignored.
        throw new AssertionError("no command " + label);
    }

    private static Vector commandObjects(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** Fires the default command of a form item, as a handset's select key does. */
    public static void pressItem(Form form, int index) throws Exception {
        Item item = form.get(index);
        // The item's own listener gets its default command, as when the user selects the item on a
        // handset.
        Field command = Item.class.getDeclaredField("defaultCommand");
        Field listener = Item.class.getDeclaredField("commandListener");
        command.setAccessible(true);
        listener.setAccessible(true);
        ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
    }

    /** Paints a canvas and returns the strings drawn, in order. */
    public static List<String> paint(Displayable canvas) throws Exception {
        final List<String> drawn = new ArrayList<String>();
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, new J2SEDisplayGraphics(image.createGraphics(), null) {
            // Each string is recorded before it is drawn, so the list keeps the order in which
            // paint drew them.
            public void drawString(String text, int x, int y, int anchor) {
                drawn.add(text);
                super.drawString(text, x, y, anchor);
            }
        });
        return drawn;
    }

    public RecordStoreManager getRecordStoreManager() {
        return store;
    }

    public Launcher getLauncher() {
        return null;
    }

    public String getAppProperty(String key) {
        return null;
    }

    public InputStream getResourceAsStream(String name) {
        // Resource names gain a leading slash, so they resolve from the classpath root.
        return Phone.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
    }

    public void notifyDestroyed(MIDletContext context) {
        // Counts the exit instead of ending anything, so tests can go on using the same midlet.
        destroyed++;
    }

    public void destroyMIDletContext(MIDletContext context) {
    }

    public int checkPermission(String permission) {
        // Under MIDP, 1 means the permission is allowed.
        return 1;
    }

    public boolean platformRequest(String url) {
        handed.add(url);
        // Records the URL; false tells the MIDlet that it need not exit before the request is
        // handled.
        return false;
    }

    public DisplayComponent getDisplayComponent() {
        return new NoUiDisplayComponent();
    }

    public InputMethod getDeviceInputMethod() {
        return inputMethod;
    }

    public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
    }

    public FontManager getDeviceFontManager() {
        return fontManager;
    }
}
