/*
 * Keeps the app's settings and cached weather data as strings in a persistent key-value store,
 * reached through one lazily created shared instance. Saved objects are stored as their toString
 * text (JSON) or as '|'-joined fields, and the load methods parse that text back, returning null
 * when the key was never written. Loads of temperature-bearing data pass the current isMetric flag
 * into the objects they build, so setMetric affects only later loads. Writes go through
 * putQuietly, so storage failures are silently dropped.
 */
package unnamed;

import com.aws.me.sprint.tnc.LocationEntry;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public class AppSettings extends PersistentMap {

	private static final Object instanceLock = new Object();
	private static AppSettings instance;

	private AppSettings() throws RecordStoreException {
		super("TncStorage");
	}

	/**
	 * If the store can't be opened, the exception is swallowed and null is returned; the next call
	 * tries again because instance is still null.
	 */
	public static AppSettings getInstance() {
		synchronized (instanceLock) {
			try {
				if (instance == null) {
					instance = new AppSettings();
				}
			} catch (Exception ignore) {
			}
			return instance;
		}
	}

	/**
	 * Returns -1 when no index is stored or the stored text isn't a valid integer.
	 */
	public int getCityIndex() {
		String cityIndex = get("city_index");
		int index = -1;
		try {
			index = Integer.parseInt(cityIndex);
		} catch (Exception e) {
		}
		return index;
	}

	/**
	 * The city list and its selected index are written together, and neither is written when the
	 * list's text is null.
	 */
	public void saveCity(LocationList locationList, int index) {
		if (locationList == null)
			return;
		String json = locationList.toString();
		if (json != null) {
			putQuietly("city", json);
			putQuietly("city_index", String.valueOf(index));
		}
	}

	public LocationList loadCity() {
		String json = get("city");
		return json != null ? new LocationList(JsonParser.parse(json)) : null;
	}

	public void saveStation(StationList stationList) {
		if (stationList == null)
			return;
		String json = stationList.toString();
		if (json != null) {
			putQuietly("station_2", json);
		}
	}

	public StationList loadStation() {
		String json = get("station_2");
		return json != null ? new StationList(JsonParser.parse(json)) : null;
	}

	public void saveCommand(UrlBuilder commandList) {
		if (commandList == null)
			return;
		String json = commandList.toString();
		if (json != null) {
			putQuietly("command", json);
		}
	}

	/**
	 * With nothing stored, a built-in JSON default holding named URL entries under "urls" is
	 * parsed instead, so a UrlBuilder is built even on first run.
	 */
	public UrlBuilder loadCommand() {
		String json = get("command");
		if (json == null)
			json = "{\"id\":\"none\",\"urls\":{\"s\":[{\"city\":\"http://direct.weatherbug.com/DataService/GetLocation.ashx?\"},"
					+ "{\"station\":\"http://direct.weatherbug.com/DataService/GetStation.ashx?\"},"
					+ "{\"alert\":\"http://isapi60.weatherbug.com/WxAlertISAPI/WxAlertIsapi.cgi?GetAlert60&\"},"
					+ "{\"live\":\"http://direct.weatherbug.com/DataService/GetObs.ashx?units=0&wun=0&\"},"
					+ "{\"location\":\"http://qc.customdata.mobile.weatherbug.com/GetData.aspx?magic=1019&dataType=FINDME&\"},"
					+ "{\"forecast\":\"http://direct.weatherbug.com/DataService/GetForecast.ashx?units=0&\"},"
					+ "{\"hourly\":\"http://customdata.mobile.weatherbug.com/GetData.aspx?magic=1019&datatype=HOURLY_FORECAST&units=0&\"}]}}";
		return new UrlBuilder(JsonParser.parse(json));
	}

	public void setViewMode(boolean value) {
		if (value) {
			putQuietly("view", "1");
		} else {
			putQuietly("view", "0");
		}
	}

	/**
	 * False both for "0" and for a key that was never written.
	 */
	public boolean isViewMode() {
		return "1".equals(get("view"));
	}

	public void markFirstRun() {
		putQuietly("first", "1");
	}

	/**
	 * True until markFirstRun stores a value under "first"; the stored value itself is never
	 * checked.
	 */
	public boolean isFirstRun() {
		return get("first") == null;
	}

	/**
	 * Finds the label's position in the label list and saves the interval at the same position of
	 * the parallel time list; with the defaults, "30 minutes" is at position 1 and saves 1800000
	 * ms. An unknown label saves nothing, and null removes the stored choice, ignoring any
	 * failure.
	 */
	public void setUserTime(String label) {

		if (label != null) {
			String[] labels = getServerTimeStrings();
			long[] serverTimes = getServerTimes();

			for (int i = 0; i < labels.length; i++) {
				if (label.equals(labels[i])) {
					saveUserTime(serverTimes[i]);
					break;
				}
			}
		} else {
			try {
				remove("userTime");
			} catch (Exception e) {
			}
		}
	}

	public String[] getServerTimeStrings() {
		String serverTime = get("serverTimeStrings");
		return serverTime == null ? new String[] { "15 minutes", "30 minutes",
				"1 hour" } : StringList.split(serverTime, '|');
	}

	/**
	 * Stored intervals are '|'-separated millisecond values, each parsed with 15*60*1000 = 900000
	 * as the fallback argument. With nothing stored, the defaults are 900000, 1800000 and 3600000
	 * ms, in the same order as the default labels.
	 */
	private long[] getServerTimes() {
		String serverTime = get("serverTimes");
		if (serverTime == null) {
			return new long[] { 15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000 };
		}
		String[] times = StringList.split(serverTime, '|');
		long[] intervals = new long[times.length];
		for (int i = 0; i < times.length; i++) {
			intervals[i] = NumberParser.parseLongOrDefault(times[i], 15 * 60 * 1000);
		}
		return intervals;
	}

	private void saveUserTime(long time) {
		putQuietly("userTime", String.valueOf(time));
	}

	public void setEnabled(boolean value) {
		if (value) {
			putQuietly("on", "1");
		} else {
			putQuietly("on", "0");
		}
	}

	public String getLatitude() {
		return get("lat");
	}

	public String getLongitude() {
		return get("lon");
	}

	public void saveLive(CurrentConditions live) {
		String json = live != null ? live.toString() : null;
		if (json != null) {
			putQuietly("live", json);
		}
	}

	public void saveForecast(ForecastList forecastList) {
		String json = forecastList != null ? forecastList.toString() : null;
		if (json != null) {
			putQuietly("json_forecast", json);
		}
	}

	/**
	 * Alert fields are stored '|'-joined and loadAlert reads them back by splitting on '|'.
	 */
	public void saveAlert(AlertData alert) {
		String json = alert != null ? alert.join('|') : null;

		if (json != null) {
			putQuietly("alert", json);
		}
	}

	/**
	 * The list is rebuilt from stored JSON using the unit flag as it is at load time, not as it
	 * was at save time.
	 */
	public ForecastList loadForecast() {
		String json = get("json_forecast");
		if (json == null) {
			return null;
		}
		return new ForecastList(JsonParser.parse(json), isMetric());
	}

	public ConditionList loadHourly() {
		String data = get("hourlyforecast");

		if (data == null) {
			return null;
		}

		return new ConditionList(StringList.split(data, '|'), isMetric());
	}

	public CurrentConditions loadLive() {
		String json = get("live");
		if (json == null) {
			return null;
		}
		return new CurrentConditions(JsonParser.parse(json), isMetric());
	}

	public AlertData loadAlert() {
		String json = get("alert");
		if (json == null) {
			return null;
		}
		return new AlertData(StringList.split(json, '|'));
	}

	/**
	 * An unset key reads as false, so metric stays off until setMetric(true) is called.
	 */
	public boolean isMetric() {
		return "1".equals(get("metric"));
	}

	public void setMetric(boolean value) {
		if (value) {
			putQuietly("metric", "1");
		} else {
			putQuietly("metric", "0");
		}
	}

	/**
	 * Shows "name, region" of the stored city at the stored index. It gives "No City" when there
	 * is no list, the index is -1 or past the end, or that element isn't a LocationEntry; for
	 * example, index 2 in a list of two cities gives "No City".
	 */
	public String getCityName() {
		String name = null;
		LocationEntry locEntry = null;
		int index = getCityIndex();
		LocationList currentCity = loadCity();

		if (currentCity != null) {
			Vector locations = currentCity.getCities();
			if (locations != null && locations.size() > index && index >= 0) {
				if (locations.elementAt(index) instanceof LocationEntry) {
					locEntry = (LocationEntry) locations.elementAt(index);
				}
			}
		}

		if (locEntry != null) {
			name = locEntry.getName() + ", " + locEntry.getRegion();
		} else {
			name = "No City";
		}

		return name;
	}

}
