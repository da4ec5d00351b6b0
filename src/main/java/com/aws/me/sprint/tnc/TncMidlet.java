/*
 * Runs the weather MIDlet. startApp shows a splash for three seconds. It then opens the location
 * screen when no station is stored, and starts one background loop that reloads weather data every
 * five minutes. Each pass reads the stored UrlBuilder, station list and city list from the
 * AppSettings singleton. It fetches live conditions, the forecast and, for non-foreign cities,
 * alerts, saves them back to AppSettings and asks the canvases to refresh. The first pass also
 * refetches the server command config, which replaces the stored UrlBuilder for later passes. The
 * open* methods hand a page address to the platform and then end the MIDlet.
 */
package com.aws.me.sprint.tnc;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AlertData;
import unnamed.AppSettings;
import unnamed.CurrentConditions;
import unnamed.ForecastList;
import unnamed.HttpFetcher;
import unnamed.JsonObject;
import unnamed.JsonParser;
import unnamed.LocationList;
import unnamed.LocationList.City;
import unnamed.LocationScreen;
import unnamed.SplashCanvas;
import unnamed.StationList;
import unnamed.UrlBuilder;
import unnamed.WeatherCanvas;
import unnamed.WeatherCanvas2;

public class TncMidlet extends MIDlet {
	private boolean busy;
	/**
	 * Static so that screens can reach it through getDisplay; it stays null until startApp has
	 * run.
	 */
	private static Display display;
	/**
	 * Created lazily by showStartScreen and read by both background threads, which check it for
	 * null first.
	 */
	private WeatherCanvas notifier;
	private WeatherCanvas2 updater;
	/**
	 * Kept so startUpdateThread can tell whether a loop is already alive, which avoids starting a
	 * second one.
	 */
	private Thread updateThread;
	private static boolean running = false;

	public void startApp() throws MIDletStateChangeException {
		display = Display.getDisplay( this );
		SplashCanvas splash = new SplashCanvas();
		display.setCurrent(splash);

		// Holds the splash on screen for 3000 ms before the start screen is chosen.
		try { Thread.sleep(3000); } catch(InterruptedException e) { 
			e.printStackTrace();
		}

		AppSettings settings = AppSettings.getInstance();
		settings.isFirstRun();
		settings.markFirstRun();

		// The start screen is set up first so that notifier exists before the update loop's first
		// pass tries to refresh it.
		showStartScreen();
		startUpdateThread();
	}

	public void quit() {
		try {
			// Any failure in destroyApp is dropped so that notifyDestroyed still runs.
			destroyApp( true );
		} catch( Exception e ) {
		}
		this.notifyDestroyed();
	}

	/**
	 * Changes the display only when no station is stored; otherwise the current screen is left as
	 * it is.
	 */
	private void showStartScreen() {
		busy = false;
		if (notifier == null ) {
			notifier = new WeatherCanvas(this);
		}

		AppSettings settings = AppSettings.getInstance();
		if(settings != null) {
			StationList stations = settings.loadStation();
			if(stations == null || stations.getStations() == null || stations.getStations().size() == 0) {
				try { Thread.sleep(1000); } catch(Exception e) {}
				getDisplay().setCurrent(new LocationScreen(this, notifier));
			}
		}
	}

	/**
	 * Runs one load on a new thread so the caller's UI thread is not blocked. The canvas is reset
	 * first and refreshed only on success. Unlike the update loop, it sets no error status when an
	 * exception occurs.
	 */
	public void refreshInBackground() {
		new Thread(new Runnable() {
			private final TncMidlet midlet;

			{
				this.midlet = TncMidlet.this;
			}

			public void run() {
				try {
					if (TncMidlet.getNotifier(this.midlet) != null) {
						TncMidlet.getNotifier(this.midlet).reset();
					}
					boolean success = TncMidlet.loadDataFor(this.midlet);
					if ((success) && (TncMidlet.getNotifier(this.midlet) != null))
						TncMidlet.getNotifier(this.midlet).refresh();
				}
				catch (Exception e)
				{
				}
			}
		}).start();
	}

	/**
	 * Returns true only when settings, command, both lists, a station and a city are all present
	 * and the fetches finished without throwing. Network and parse exceptions propagate to the
	 * calling thread. The metric flag goes both into the URLs and into the parsers.
	 */
	private boolean loadData() throws Exception {
		boolean success = false;
		AppSettings settings = AppSettings.getInstance();
		if (settings != null) {
			UrlBuilder cmdUrl = settings.loadCommand();
			if (cmdUrl != null) {
				LocationList cities = settings.loadCity();
				StationList stations = settings.loadStation();

				if ((cities != null) && (stations != null)) {
					Station oStation = null;
					Vector oStationList = stations.getStations();
					if (oStationList != null && oStationList.size() > 0) {
						oStation = (Station)oStationList.firstElement();
					}

					City oCity = null;
					Vector oCityList = cities.getCities();
					if (oCityList != null && oCityList.size() > 0) {
						// getCityIndex must lie within the city list, or elementAt throws
						// ArrayIndexOutOfBoundsException.
						oCity = (City)cities.getCities().elementAt(settings.getCityIndex());
					}

					if ((oStation != null) && (oCity != null)) {
						boolean metric = settings.isMetric();

						String liveUrl = cmdUrl.buildLiveUrl(metric, oStation.getId());
						// A foreign city is identified by its city code, a domestic one by its
						// location code.
						String fcastUrl = cmdUrl.buildForecastUrl(metric, oCity.isForeign(), oCity.isForeign() ? oCity.getCityCode() : oCity.getLocationCode());
						System.out.println(liveUrl);
						System.out.println(fcastUrl);
						CurrentConditions live = null;
						String liveData = HttpFetcher.fetchText(liveUrl);
						if (liveData != null) {
							live = new CurrentConditions(JsonParser.parse(liveData), metric);
						}
						ForecastList fcast = null;
						String fcastData = HttpFetcher.fetchText(fcastUrl);
						if (fcastData != null) {
							fcast = new ForecastList(JsonParser.parse(fcastData), metric);
						}
						if (!oCity.isForeign()) {
							String alertUrl = cmdUrl.buildAlertUrl(oCity.getLocationCode());
							System.out.println(alertUrl);
							// Alerts are fetched only for domestic cities.
							AlertData oAlerts = new AlertData(HttpFetcher.fetchFields(alertUrl));
							settings.saveAlert(oAlerts);
						} else
							// A foreign city has no alerts: none stored for an earlier city stay.
							settings.saveAlert(new AlertData(new String[0]));
						// live and fcast are saved even when null, which happens when fetchText
						// returned null.
						settings.saveLive(live);
						settings.saveForecast(fcast);
						success = true;
					} else
						return success;
				} else
					return success;
			} else
				return success;
		}

		return success;
	}

	/**
	 * Replaces the stored UrlBuilder with one built from the fetched command JSON, so later
	 * loadData passes use the new URLs. For example, "xx{...}" is cut to "{...}". Text with no '{'
	 * is kept whole.
	 */
	private void loadConfig() throws Exception {
		AppSettings settings = AppSettings.getInstance();
		if (settings != null) {
			UrlBuilder cmdUrl = settings.loadCommand();
			if (cmdUrl != null) {
				String url = cmdUrl.buildCommandUrl();
				String json = HttpFetcher.fetchText(url);
				// skip anything the server sends before the JSON object
				for (int i = 0; i < json.length(); i++) {
					if (json.charAt(i) == '{') {
						json = json.substring(i);
						break;
					}
				}
				json = json.trim();

				JsonObject jso = JsonParser.parse(json);
				if (jso != null)
					settings.saveCommand(new UrlBuilder(jso));
			}
		}
	}

	private void startUpdateThread() {
		if ((this.updateThread == null) || (!this.updateThread.isAlive())) {
			this.updateThread = new Thread(new Runnable() {
				private final TncMidlet midlet;

				{
					this.midlet = TncMidlet.this;
				}

				public void run()
				{
					// The config is fetched after the data load, so the first load uses the
					// command already stored. If that pass throws before the config line, firstRun
					// stays true and the fetch is retried on the next pass.
					boolean firstRun = true;
					while (true) {
						try {
							if (TncMidlet.getUpdater(this.midlet) != null)
								TncMidlet.getUpdater(this.midlet).setStatus(null);
							if (TncMidlet.getNotifier(this.midlet) != null)
								TncMidlet.getNotifier(this.midlet).setStatus(null);
							boolean success = TncMidlet.loadDataFor(this.midlet);
							if (TncMidlet.getUpdater(this.midlet) != null)
								TncMidlet.getUpdater(this.midlet).refresh();
							if ((success) && (TncMidlet.getNotifier(this.midlet) != null))
								TncMidlet.getNotifier(this.midlet).refresh();
							if (firstRun)
								TncMidlet.loadConfigFor(this.midlet);
							firstRun = false;
							try
							{
								// 300000 ms, five minutes between successful passes.
								Thread.sleep(300000L);
							}
							catch (Exception e)
							{
							}
						}
						catch (Exception e) {
							// The exception message is shown as "Error: <message>" on both
							// canvases.
							if (TncMidlet.getUpdater(this.midlet) != null)
								TncMidlet.getUpdater(this.midlet).setStatus(new StringBuffer().append("Error: ").append(e.getMessage()).toString());
							if (TncMidlet.getNotifier(this.midlet) != null) {
								TncMidlet.getNotifier(this.midlet).setStatus(new StringBuffer().append("Error: ").append(e.getMessage()).toString());
							}
							try
							{
								// After a failure the loop retries in 10000 ms, ten seconds,
								// instead of five minutes.
								Thread.sleep(10000L);
							}
							catch (Exception e1)
							{
							}
						}
					}
				}
			});
			this.updateThread.start();
		}
	}

	/**
	 * Hands the sign-up page to the platform, then ends the MIDlet whether or not the request
	 * threw.
	 */
	public void openAlertSignup() {
		try {
			platformRequest("http://weather-mobile.weatherbug.com/mobile/mobilealerts.html?cid=18&bookmark=alert");
			destroyApp( true );
		} catch( Exception e ) {
		}
		this.notifyDestroyed();
	}

	public void openContentCatalog() {
		try {
			platformRequest("http://manage.sprintpcs.com/Manage/myportal/Wireless/ContentCatalog?psiProductId=PCS21667");
			destroyApp( true );
		} catch( Exception e ) {
		}
		this.notifyDestroyed();
	}

	public void openCurrentWeather() {
		openWeatherPage(0);
	}

	/**
	 * page picks the path suffix in buildWeatherUrl. If settings, lists, station or city are
	 * missing it returns early and the MIDlet keeps running. Any exception instead falls through
	 * to notifyDestroyed.
	 */
	public void openWeatherPage(int page) {
		try {
			AppSettings settings = AppSettings.getInstance();
			LocationList cities = settings.loadCity();
			StationList stations = settings.loadStation();
			if ((cities == null) || (stations == null))
				return;
			Station oStation = null;
			Vector oStationList = stations.getStations();
			if (oStationList != null && oStationList.size() > 0) {
				oStation = (Station)oStationList.firstElement();
			}

			City oCity = null;
			Vector oCityList = cities.getCities();
			if (oCityList != null && oCityList.size() > 0) {
				oCity = (City)cities.getCities().elementAt(settings.getCityIndex());
			}

			if ((oStation == null) || (oCity == null))
				return;
			boolean metric = settings.isMetric();

			String url = buildWeatherUrl(oCity.getRegion(), oCity.getName(), page);
			// Page 0 carries extra identifying query fields. Every page gets the units as "1" for
			// metric or "0" for standard, plus stid, the first station's id.
			if (page == 0)
				platformRequest(new StringBuffer().append(url).append("zCode=YOUR_ZCODE&PartnerId=YOUR_PARTNER_ID&SID=1&CID=18&un=").append(metric ? "1" : "0").append("&stid=").append(oStation.getId()).toString());
			else
				platformRequest(new StringBuffer().append(url).append("CID=18&un=").append(metric ? "1" : "0").append("&stid=").append(oStation.getId()).toString());
			destroyApp( true );
		} catch( Exception e ) {
		}
		this.notifyDestroyed();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		running = false;
	}

	public static Display getDisplay()
	{
		return display;
	}

	/**
	 * Joins partner and site under the base address, then adds a page suffix. Each suffix ends in
	 * '?', so callers append query fields directly. For example, page 3 gives
	 * ".../partner/site-weather/local-forecast/7-day-forecast.html?". Pages outside 0 to 4 get no
	 * suffix and no '?'.
	 */
	public static final String buildWeatherUrl(String partner, String site, int page)
	{
		String url = new StringBuffer().append("http://weather-mobile.weatherbug.com/").append(partner).append("/").append(site).toString();
		switch (page) {
		case 0:
			url = new StringBuffer().append(url).append("-weather.html?").toString();
			break;
		case 1:
			url = new StringBuffer().append(url).append("-weather/severe-weather-alerts.aspx?").toString();
			break;
		case 2:
			url = new StringBuffer().append(url).append("-weather/local-observations.aspx?").toString();
			break;
		case 3:
			url = new StringBuffer().append(url).append("-weather/local-forecast/7-day-forecast.html?").toString();
			break;
		case 4:
			url = new StringBuffer().append(url).append("-weather/local-radar/doppler-radar.aspx?").toString();
		}
		return url;
	}

	/**
	 * These static accessors are how the anonymous Runnables in this class reach the midlet's
	 * canvases and loaders.
	 */
	public static WeatherCanvas getNotifier(TncMidlet midlet)
	{
		return midlet.notifier;
	}

	public static boolean loadDataFor(TncMidlet midlet) throws Exception {
		return midlet.loadData();
	}

	public static WeatherCanvas2 getUpdater(TncMidlet midlet)
	{
		return midlet.updater;
	}

	public static void loadConfigFor(TncMidlet midlet) throws Exception {
		midlet.loadConfig();
	}
}
