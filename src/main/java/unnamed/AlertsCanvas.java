/*
 * Draws the alerts screen for the selected city as a stack of blocks: a colored title bar, the
 * city name, the alert count, each stored alert from AppSettings and a subscription notice. The y
 * position grows after each block so the next one is drawn below it. The More command asks the
 * midlet to open the alerts web page, which ends the MIDlet. Back returns to the screen given at
 * construction.
 */
package unnamed;

import com.aws.me.sprint.tnc.TncMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AlertsCanvas extends Canvas
implements CommandListener {
  public static Command moreCommand = new Command("More", Command.SCREEN, 1);
  public static final Command backCommand = new Command("Back", Command.BACK, 0);
  private TncMidlet midlet;
  private Displayable previous;

  public AlertsCanvas(TncMidlet midlet, Displayable previous) {
    this.midlet = midlet;
    this.previous = previous;
    addCommand(moreCommand);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public void paint(Graphics g) {
    Font font = g.getFont();
    int y = 0;
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0x1d84e8);
    // The title bar is one line of the original font tall, measured before the bold font is set.
    g.fillRect(0, 0, getWidth(), font.getHeight());
    // Bold is used only for the title and the city name; the original font is restored before the
    // count.
    g.setFont(Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize()));
    g.setColor(0xffffff);
    g.drawString("WeatherBug Direct", getWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP);
    y += font.getHeight();
    AppSettings settings = AppSettings.getInstance();
    g.setColor(0);
    String nameText = settings.getCityName();
    if (nameText != null) {
      g.drawString(nameText, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
      y += font.getHeight();
    }
    g.setFont(font);
    AlertData oAlerts = settings.loadAlert();
    // Stays 0 when nothing is stored or the array is null; three stored alerts show "Alerts: 3".
    int alertCount = 0;
    String alertText = "Alerts: ";
    if ((oAlerts != null) && (oAlerts.getAlerts() != null)) {
      alertCount = oAlerts.getAlerts().length;
    }
    alertText = new StringBuffer().append(alertText).append(alertCount).toString();
    g.setColor(0);
    g.drawString(alertText, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
    y += font.getHeight();

    y += drawAlertsSection(g, y, font);

    y += drawSignupText(g, y, font);
  }

  /**
   * Draws each stored alert wrapped to the screen width, indented by 3 pixels, and returns the
   * height used: line height times the count of lines of all alerts.
   */
  private int drawAlertsSection(Graphics g, int y, Font font) {
    int height = 0;
    AlertData oAlerts = AppSettings.getInstance().loadAlert();
    String[] alerts = oAlerts != null ? oAlerts.getAlerts() : null;
    if (alerts != null) {
      TextWrapper wrap = new TextWrapper(font);
      for (int i = 0; i < alerts.length; i++) {
        // The space still free below the alerts already drawn is passed as the height bound for
        // this alert.
        Vector lines = wrap.wrap(alerts[i], getWidth(), getHeight() - y - height);
        wrap.drawLines(g, 3, y + height, lines);
        height += font.getHeight() * lines.size();
      }
    }
    return height;
  }

  public void commandAction(Command c, Displayable d)
  {
    // Page 1 is the severe-weather-alerts path in buildWeatherUrl; openWeatherPage ends the MIDlet
    // after the request.
    if (c == moreCommand)
      this.midlet.openWeatherPage(1);
    else if (c == backCommand)
      TncMidlet.getDisplay().setCurrent(this.previous);
  }

  /**
   * Returns the height used, font height times line count, in the same way as drawAlertsSection.
   */
  private int drawSignupText(Graphics g, int y, Font font) {
    TextWrapper wrap = new TextWrapper(font);
    Vector lines = wrap.wrap("Get WeatherBug severe weather alerts and forecasts sent via SMS directly to your mobile phone! Subscribe at: weatherbug.com/smsalerts for instant activation!", getWidth(), getHeight() - y);
    wrap.drawLines(g, 3, y, lines);
    return font.getHeight() * lines.size();
  }
}
