/*
 * Shows the main weather screen from data cached in AppSettings. refresh copies the coordinates,
 * city text and hourly rows into fields, and paint draws only from those fields. When stored
 * alerts exist, refresh switches the display to the alerts screen. A message set through setStatus
 * replaces the normal content until it is cleared with null.
 */
package unnamed;

import com.aws.me.sprint.tnc.TncMidlet;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main screen: current time, city, and a short hourly forecast list, with the More and Settings
 * commands.
 */
public class WeatherCanvas2 extends Canvas implements CommandListener {

	private static Command moreCommand = new Command("More", Command.SCREEN, 1);

	private static Command settingsCommand = new Command("Settings",
			Command.SCREEN, 2);

	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private boolean armed;

	private TncMidlet midlet;

	/**
	 * One Calendar is reused and reset to the current time on each paint.
	 */
	private Calendar calendar = Calendar.getInstance();

	private String latitude;

	private String longitude;

	private String cityName;

	private Vector hourlyItems;

	private String statusMessage;

	public WeatherCanvas2(TncMidlet midlet) {
		this.midlet = midlet;
		addCommand(moreCommand);
		addCommand(settingsCommand);
		setCommandListener(this);
	}

	public void setStatus(String status) {
		statusMessage = status;
		repaint();
	}

	/**
	 * Must be called before any data is shown; until then latitude and longitude are null and
	 * paint shows "Loading ...".
	 */
	public void refresh() {
		AppSettings settings = AppSettings.getInstance();

		latitude = settings.getLatitude();
		longitude = settings.getLongitude();

		updateData(settings.loadLive(), settings.loadHourly());

		AlertData alertData = settings.loadAlert();

		if (alertData != null && alertData.getAlerts() != null
				&& alertData.getAlerts().length > 0) {
			TncMidlet.getDisplay().setCurrent(
					new AlertsCanvas(midlet, this));
		}

		repaint();
	}

	/**
	 * Null or empty new data leaves the previous city text and rows in place, so the screen keeps
	 * its last non-empty content. The city line comes from the current conditions' summary.
	 */
	private void updateData(CurrentConditions currentConditions,
			ConditionList hourlyForecast) {
		if (currentConditions != null) {
			cityName = currentConditions.getSummary();
		}

		if (hourlyForecast != null) {
			Vector records = hourlyForecast.getRecords();
			if (records != null && records.size() > 0) {
				hourlyItems = hourlyForecast.getRecords();
			}
		}
	}

	public void sizeChanged(int w, int h) {
		repaint();
	}

	public void keyPressed(int keyCode) {
		int code = 0;
		if (armed && code != 0) {
			midlet.quit();
		} else if (code != 0) {
			armed = true;
		} else {
			armed = false;
		}
		repaint();
	}

	public void paint(Graphics g) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 20, getWidth(), getHeight());
		g.setColor(0x000000);

		// Draw the current time
		calendar.setTime(new Date(System.currentTimeMillis()));
		// Minutes are zero-padded, the 0-based month is shifted by one, and HOUR is the 12-hour
		// field running from 0 to 11: 14:07 on March 4 shows "3/4 2:07", and 12:30 shows as
		// "0:30".
		String minutes = calendar.get(Calendar.MINUTE) + "";

		if (minutes.length() == 1)
			minutes = "0" + minutes;

		g.drawString(((calendar.get(Calendar.MONTH) + 1) + "/" + calendar
				.get(Calendar.DAY_OF_MONTH)) + " " + calendar.get(Calendar.HOUR) + ":"
				+ minutes, getWidth() / 2, getHeight(), Graphics.BOTTOM
				| Graphics.HCENTER);

		// Precedence runs from the status message, to the loading text when either coordinate is
		// missing, to the weather content.
		if (statusMessage != null) {
			g.drawString(statusMessage, getWidth() / 2, font.getHeight() * 2,
					Graphics.HCENTER | Graphics.TOP);

		} else if (latitude == null || longitude == null) {
			g.drawString("Loading ...", getWidth() / 2, font.getHeight() * 2,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			// When the device's form-factor system state reads "OPEN", a title is drawn at the top
			// and up to 9 hourly rows are shown instead of 2.
			if ("OPEN".equals(com.sprintpcs.util.System
					.getSystemState("sprint.device.formfactor"))) {
				g.drawString("WeatherBug", getWidth() / 2, 0,
						Graphics.HCENTER | Graphics.TOP);
			}

			if (cityName != null) {
				g.drawString(cityName, getWidth() / 2, 20, Graphics.HCENTER
						| Graphics.TOP);
			}

			if (hourlyItems != null) {
				int next = 2;

				if ("OPEN".equals(com.sprintpcs.util.System
						.getSystemState("sprint.device.formfactor"))) {
					next = 9;
				}
				// Rows start one font height below the city line drawn at y=20.
				int startY = 20 + font.getHeight();

				for (int i = 0; i < hourlyItems.size() && i < next; i++) {
					ConditionList.Item hourlyItem = (ConditionList.Item) hourlyItems
							.elementAt(i);
					Image img = hourlyItem.getIcon();

					if (img != null) {
						g.drawImage(img, getWidth() / 2, startY,
								(Graphics.HCENTER | Graphics.TOP));
					}

					String value = hourlyItem.getExtraText();

					if (value != null) {
						g.drawString(value, getWidth() - 2, startY,
								Graphics.RIGHT | Graphics.TOP);
					}

					value = hourlyItem.getInfoText();
					if (value != null) {
						g.drawString(value, 0, startY, Graphics.LEFT
								| Graphics.TOP);
					}

					// Each row is as tall as the taller of its text and icon: with a 14 px font, a
					// 30 px icon advances 32 and a 10 px icon advances 14.
					if (img != null) {
						if (font.getHeight() > img.getHeight()) {
							startY += font.getHeight();
						} else {
							startY += img.getHeight() + 2;
						}
					} else {
						startY += font.getHeight();
					}
				}
			}
		}
	}

	/**
	 * Settings builds a new settings form on each selection, and More is handed to the midlet.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == settingsCommand) {
			TncMidlet.getDisplay().setCurrent(
					new SettingsForm(midlet, this));
		} else if (command == moreCommand) {
			midlet.openCurrentWeather();
		}
	}
}
