/*
 * Shows the main weather screen: a title bar, the city name, the current temperature and the
 * forecast days. Forecast days appear either as a list of alternating-colour rows or as a grid of
 * cells, chosen by the view mode in `AppSettings`. `refresh` loads live and forecast data through
 * `AppSettings` into fields that `paint` reads. In grid mode `paint` first calls `computeGrid` to
 * set the column and row counts, which `drawGrid` then uses to place cells prerendered as images.
 * Menu commands switch the view mode or hand off to other screens and to the midlet.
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
import javax.microedition.lcdui.Image;

public class WeatherCanvas extends Canvas implements CommandListener{

	/**
	 * Priorities order the menu; Horizontal and Vertical share priority 5 because only one of them
	 * is added at a time.
	 */
	public static Command closeCommand = new Command("Close", Command.EXIT, 0);
	public static Command conditionsCommand = new Command("Conditions",Command.SCREEN, 1); 
	public static Command forecastCommand = new Command("Forecast",Command.SCREEN, 2); 
	public static Command radarCommand = new Command("Radar Maps",Command.SCREEN, 3); 
	private static Command changeLocCommand = new Command("Change Loc",Command.SCREEN, 4); 
	public static Command horizontalCommand = new Command("Horizontal",Command.SCREEN, 5); 
	public static Command verticalCommand = new Command("Vertical",Command.SCREEN, 5); 
	private static Command settingsCommand = new Command("Settings",Command.SCREEN, 6);
	public static Command upgradeCommand = new Command("Upgrade", Command.SCREEN, 7);
	public static Command smsAlertsCommand = new Command("SMS Alerts", Command.SCREEN, 8);
	public static Command reportCommand = new Command("Report Problems",Command.SCREEN, 9);
	
	private TncMidlet midlet;
	private CurrentConditions conditions;
	private ForecastList forecast;
	private String statusText;
	/**
	 * These are set by `computeGrid` and read only by `drawGrid`; both are 0 until the grid is
	 * computed.
	 */
	private int columnCount = 0;
	private int rowCount = 0;
		
	public WeatherCanvas(TncMidlet midlet) {
		super();
		this.midlet = midlet;
		addCommand(closeCommand);
		addCommand(changeLocCommand);
		addCommand(conditionsCommand);
		addCommand(forecastCommand);
		addCommand(radarCommand);		
		
		AppSettings settings = AppSettings.getInstance();
		// In grid mode the menu offers Vertical, which switches to the list, and in list mode it
		// offers Horizontal; `commandAction` swaps them on each toggle.
		if (settings.isViewMode())
			addCommand(verticalCommand);
		else
			addCommand(horizontalCommand);
		addCommand(settingsCommand);
		addCommand(upgradeCommand);
		addCommand(smsAlertsCommand);
		addCommand(reportCommand);
		setCommandListener(this);
	}
	
	/**
	 * Clearing both data fields makes `paint` show "Loading ..." again, or the status text if one
	 * is set.
	 */
	public void reset() {
		conditions = null;
		forecast = null;
		repaint();
	}
	
	public void refresh() {
		AppSettings settings = AppSettings.getInstance();
		setData(settings.loadLive(), settings.loadForecast());
		AlertData alert = settings.loadAlert();
		// When alerts exist the alerts screen takes over the display, and the splash check below
		// is skipped: the display may still report the splash until the change takes effect.
		if(alert != null && alert.getAlerts() != null && alert.getAlerts().length > 0)
		{			
			TncMidlet.getDisplay().setCurrent(new AlertsCanvas(midlet,this));
		}	
		else if (TncMidlet.getDisplay().getCurrent() instanceof SplashCanvas)
			TncMidlet.getDisplay().setCurrent(this);
		repaint();
	}
	
	/**
	 * Sizes one cell from the first day's icon, the widest short day name and a worst-case
	 * temperature string, then counts how many cells fit. Example: a 176-pixel width leaves 172;
	 * with a 40-pixel box each column costs 45, so 172, 127 and 82 each exceed 45 and give 3
	 * columns, leaving 37. With no forecast items, both counts are 0.
	 */
	private void computeGrid(Font f, int startY) {
		if (forecast == null || forecast.getItems() == null ||forecast.getItems().size() == 0)  {
			columnCount = 0;
			rowCount = 0; 
		} else {
			ForecastDay today = (ForecastDay)forecast.getItems().elementAt(0);
			int iconWidth = today.getIcon().getWidth();
			int iconHeight = today.getIcon().getHeight();
			int dayHeight = f.getHeight();
			int dayWidth = maxDayWidth(f);
			int tempWidth = maxTempWidth(f);
			int tempHeight = f.getHeight();
			// This height formula matches the one in `buildCell`, so the estimated row count
			// agrees with the real cell height for icons of that size.
			int boxHeight = dayHeight + 2 + iconHeight + 2 + tempHeight;
			int boxWidth = iconWidth;
			if (dayWidth > iconWidth) 
				boxWidth= dayWidth;
			if (tempWidth > boxWidth) 
				boxWidth= tempWidth; 
			int runningWidth = getWidth() - 4;
			int runningHeight = getHeight() - startY;
			int colCount = 0;
			while (runningWidth > boxWidth+5) {
				runningWidth -= (boxWidth+5);
				colCount += 1;
			}
			// This local variable hides the field; the field is written only on the next lines.
			int rowCount=0;
			while (runningHeight > boxHeight+2) {
				runningHeight -= (boxHeight+2);
				rowCount += 1;
			}
			this.columnCount = colCount;
			this.rowCount = rowCount;
		}
		
	}
	
	/**
	 * Null or empty inputs keep the previous values, so a failed load does not blank data already
	 * on screen.
	 */
	private void setData(CurrentConditions conditions, ForecastList forecast) {
		if (conditions != null) 
			this.conditions = conditions;
		if (forecast != null && forecast.getItems() != null && forecast.getItems().size() > 0) 
			this.forecast = forecast;
	}
	
	public void paint(Graphics g) {
		int nextY;
		Font defaultFont = g.getFont();
		
		g.setColor(0xffffff);
		g.fillRect(0, 0,getWidth(),getHeight());
		
		g.setColor(0x1d84e8);
		nextY = 0;
		g.fillRect(0, nextY, getWidth(), defaultFont.getHeight());
		
		g.setFont(Font.getFont(defaultFont.getFace(), Font.STYLE_BOLD, defaultFont.getSize()));
		g.setColor(0xffffff);
		g.drawString("Skycast Mobile", getWidth()/2,nextY,Graphics.TOP|Graphics.HCENTER);
		nextY += defaultFont.getHeight();		
		g.setColor(0x000000);
		
		// The status message replaces the whole body only while no current conditions have
		// arrived, and the early return skips the city line and the forecast.
		if(this.statusText!=null && conditions == null)
		{
			g.drawString(statusText, getWidth()/2, nextY, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		
		AppSettings setting = AppSettings.getInstance();
		g.setColor(0x0);
		String cityName = setting.getCityName();
		if (cityName != null) {
			g.drawString(cityName, getWidth()/2,nextY,Graphics.TOP|Graphics.HCENTER);
			nextY += defaultFont.getHeight();					
		}
			
		g.setColor(0x0);
		if (conditions != null) {
			g.drawString("Current Temp: " + conditions.getTemperatureText(), getWidth()/2,nextY,Graphics.TOP|Graphics.HCENTER);
		} else {
			g.drawString("Loading ...", getWidth()/2,nextY,Graphics.TOP|Graphics.HCENTER);
		}
		nextY = nextY + defaultFont.getHeight();

		//Draw the forecast days
		g.setFont(defaultFont);
		if (forecast != null ) { //we have to have forecast data			
			Vector items = forecast.getItems();
			// An empty item list still reserves one blank line.
			if (items == null || items.isEmpty()) { //if we have no forecast items we can't draw a forecast
				nextY += defaultFont.getHeight();				
			} else {				
				nextY += 5;
				if (!AppSettings.getInstance().isViewMode()) {
					nextY = drawList(g, items, nextY, defaultFont);
				} else {
					// The grid depends on the screen size and the current `nextY`, so it is
					// recomputed on every grid paint rather than cached.
					computeGrid(defaultFont, nextY); //must recompute the grid any time we are in grid mode
					nextY = drawGrid(g, items, nextY, defaultFont);
				}
			}				
		}
		
	}
		
	/**
	 * Draws the list view of the forecast
	 */
	private int drawList(Graphics g, Vector forecastItems, int startY, Font defaultFont) {
		// Row colours alternate, and the first drawn row gets 0xcdffff because the colour flips
		// before each fill.
		int nextY = startY;
		int nextColor = 0x99c0e5;
		for (int i = 0; i < forecastItems.size(); i++) {
			ForecastDay forecastDay = (ForecastDay)forecastItems.elementAt(i);
			// Drawing stops once fewer than two font heights remain below the current row.
			if (getHeight() < (nextY + (defaultFont.getHeight() * 2)))
				break;
			// Days with no high, or a high of "--", are skipped and do not flip the row colour.
			if (forecastDay.getHigh() == null || "--".equals(forecastDay.getHigh()))
				continue;
			Image icon = forecastDay.getIcon();
			// A row is 2 pixels plus the taller of the icon and a text line. For example, a
			// 20-pixel icon with a 16-pixel font gives a 22-pixel row.
			int boxHeight = 2;
			if (icon.getHeight() > defaultFont.getHeight())
				boxHeight += icon.getHeight();
			else
				boxHeight += defaultFont.getHeight();
			
			if (nextColor == 0x99c0e5)
				nextColor = 0xcdffff;
			else
				nextColor = 0x99c0e5;
			
			g.setColor(nextColor);
			g.fillRect(0, nextY, getWidth(), boxHeight);
			g.setColor(0);			
			nextY += 1;
			int iconYOffset = 0;
			// Whichever of the icon and the text is shorter is centred vertically against the
			// other. For example, a 20-pixel icon with a 16-pixel font puts the text 2 pixels
			// lower.
			if (icon.getHeight() < defaultFont.getHeight())
				iconYOffset = (defaultFont.getHeight() - icon.getHeight())/2;
			int left = 15;
			g.drawImage(icon, left, nextY + iconYOffset  , Graphics.LEFT | Graphics.TOP);
			left = left + icon.getWidth() + 5; 
			int nameYOffset = 0;
			if (icon.getHeight() > defaultFont.getHeight())
				nameYOffset = (icon.getHeight() - defaultFont.getHeight())/2;
			g.drawString(shortDayName(forecastDay.getTitle()), left, nextY + nameYOffset, Graphics.LEFT | Graphics.TOP);
			g.drawString(forecastDay.getHigh() + "/" + forecastDay.getLow(), 
					getWidth()-15, nextY + nameYOffset, Graphics.RIGHT | Graphics.TOP);
			if (icon.getHeight() > defaultFont.getHeight())
				nextY += icon.getHeight();
			else
				nextY += defaultFont.getHeight();
			// The 1-pixel steps before and after the content add up to the 2 extra pixels counted
			// in `boxHeight`.
			nextY += 1;
		}
		return nextY;
	}
	
	private int drawGrid(Graphics g, Vector forecastItems, int startY, Font defaultFont) {
		// Cells are collected into `currentColumnVector` until a row holds `columnCount` cells;
		// the row is flushed before the next cell is added.
		int currentColumn = 0;
		int currentRow = 0;
		int nextY = startY;
		int nextColor = 0xcdffff;
		Vector currentColumnVector = new Vector();
		for (int i = 0; i < forecastItems.size(); i++) {
			ForecastDay forecastDay = (ForecastDay)forecastItems.elementAt(i);
			if (forecastDay.getHigh() == null || "--".equals(forecastDay.getHigh()))
				continue;
			// After a row is drawn the colour flips, so the next row's cells and band share a new
			// background that differs from the previous row.
			if (currentColumn >= columnCount) {
				nextY = nextY + drawImageRow(g, currentColumnVector, nextY, nextColor);
				currentColumnVector.removeAllElements();
				currentRow++;
				currentColumn= 0;
				if (nextColor == 0x99c0e5)
					nextColor = 0xcdffff;
				else
					nextColor = 0x99c0e5;				
			}
			// Once `rowCount` rows are drawn, the remaining days are dropped because they would
			// not fit on the screen.
			if (currentRow >= rowCount)
				break;
			String dayName = shortDayName(forecastDay.getTitle());
			String temperature = forecastDay.getHigh() + "/" + forecastDay.getLow();
			Image icon = forecastDay.getIcon();
			Image anImage = buildCell(dayName, icon, temperature, defaultFont, nextColor);
			currentColumnVector.addElement(anImage);
			currentColumn += 1;			
		}
		// Draws the last, possibly partial, row that the loop never flushed.
		if (currentColumnVector.size() > 0) {
			nextY = nextY + drawImageRow(g, currentColumnVector, nextY, nextColor);
		}
		return nextY;
	}

	private int maxImageHeight(Vector imageVector) {
		int maxHeight = 0;
		for (int i = 0; i < imageVector.size(); i++) {
			Image anImage = (Image)imageVector.elementAt(i);
			if (anImage.getHeight() > maxHeight)
				maxHeight = anImage.getHeight();
		}
		return maxHeight;		
	}
	
	/**
	 * Fills a band as tall as the tallest cell, then centres the cells with 5-pixel gaps between
	 * them. For example, three 40-pixel cells need 130 pixels; on a 176-pixel screen they start at
	 * x = 23. It returns the band height so that the caller can advance its y position.
	 */
	private int drawImageRow(Graphics g, Vector imageVector, int startY, int nextColor) {
		int maxHeight =  maxImageHeight(imageVector);
		g.setColor(nextColor);
		g.fillRect(0, startY, getWidth(), maxHeight);
		g.setColor(0);
		int runningWidth = 0;
		for (int i = 0; i < imageVector.size(); i++) {
			runningWidth += ((Image)imageVector.elementAt(i)).getWidth();
			if (i < (imageVector.size() -1)) {
				runningWidth += 5;
			}
		}
		int currentX = 0;
		if (runningWidth < getWidth()) 
			currentX = (getWidth() - runningWidth)/2; //beware integer division!

		for (int i = 0; i < imageVector.size(); i++) {
			Image anImage = (Image)imageVector.elementAt(i);
			g.drawImage(anImage, currentX, startY, Graphics.LEFT | Graphics.TOP);
			currentX += anImage.getWidth(); 
			currentX += 5;
		}
		return maxHeight;
	}
	
	/**
	 * Renders one day into a mutable image of the cell's background colour. The width is the
	 * widest of the icon, the day name and the temperature text. The day name goes at the top, the
	 * icon below it centred horizontally, and the temperature under the icon. `computeGrid` sizes
	 * columns from the widest possible day name and a sample temperature instead.
	 */
	private Image buildCell (String day, Image icon, String temp, Font font, int bgColor) {
		int dayWidth = font.stringWidth(day);
		int dayHeight = font.getHeight();
		int iconWidth = icon.getWidth();
		int iconHeight = icon.getHeight();
		int tempWidth = font.stringWidth(temp);
		int tempHeight = font.getHeight();
		int boxHeight = dayHeight + 2 + iconHeight + 2 + tempHeight;
		int boxWidth = iconWidth;
		if (boxWidth < dayWidth)
			boxWidth = dayWidth;
		if (boxWidth < tempWidth)
			boxWidth = tempWidth;
		Image returnImage = Image.createImage(boxWidth,boxHeight);
		Graphics cellGraphics = returnImage.getGraphics();
		cellGraphics.setColor(bgColor);
		cellGraphics.fillRect(0, 0, boxWidth, boxHeight);
		cellGraphics.setColor(0);
		int nextY = 0;
		cellGraphics.drawString(day, boxWidth/2,nextY, Graphics.TOP | Graphics.HCENTER);
		nextY += dayHeight;
		int iconY = nextY;
		int iconX = 0;
		if (iconWidth < boxWidth) 
			iconX = (boxWidth - iconWidth)/2;
		cellGraphics.drawImage(icon, iconX, iconY, Graphics.LEFT | Graphics.TOP);
		nextY += iconHeight;
		cellGraphics.drawString(temp, boxWidth/2, nextY, Graphics.TOP | Graphics.HCENTER);		
		return returnImage;
	}
		
	/**
	 * Sets the status text and repaints; `paint` shows it only while current conditions are null.
	 */
	public void setStatus(String msg) {
		statusText = msg;
		repaint();
	}
				
	public void commandAction(Command c, Displayable arg1) {
		if (c == conditionsCommand)
		{
			midlet.openWeatherPage(2);
			return;
		}
		else if (c == forecastCommand) {
			midlet.openWeatherPage(3);
			return;
		}
		else if (c == radarCommand) {
			midlet.openWeatherPage(4);
			return;
		}
		else if (c == upgradeCommand)
		{
			TncMidlet.getDisplay().setCurrent(new UpgradeScreen(this,midlet));
		}
		else if (c == smsAlertsCommand) {
			midlet.openAlertSignup();
			return;
		}
		else if (c == closeCommand)
		{
			// Any exception from `destroyApp` is ignored, so `notifyDestroyed` still runs and the
			// application exits.
			try
			{
				midlet.destroyApp(true);
			}
			catch (Exception e)
			{
				//Do nothing...
			}
			midlet.notifyDestroyed();
		}
		else if (c == verticalCommand) {
			// Switching to list mode swaps in the Horizontal command, stores the mode and
			// repaints, so `paint` takes the list path.
			this.removeCommand(verticalCommand);
			this.addCommand(horizontalCommand);
			AppSettings.getInstance().setViewMode(false);
			repaint();
		} 
		else if (c == horizontalCommand) {
			// Switching to grid mode stores the mode; the next `paint` recomputes the grid before
			// drawing it.
			this.removeCommand(horizontalCommand);
			this.addCommand(verticalCommand);
			AppSettings.getInstance().setViewMode(true);
			repaint();
		}
		else if (c == settingsCommand) {
			TncMidlet.getDisplay().setCurrent(new SettingsForm(midlet, this));
		}
		else if (c == changeLocCommand) {
			TncMidlet.getDisplay().setCurrent(new LocationScreen(midlet, this));
		}
		else if (c == reportCommand) {
			TncMidlet.getDisplay().setCurrent(new ReportScreen(this));
		}
	}
	
	/**
	 * Measures the seven three-letter names that `shortDayName` can return and keeps the widest.
	 * The "N/A" fallback is not measured.
	 */
	private int maxDayWidth(Font font) {
		int maxWidth = 0;
		String dayName = "";
		for (int i = 0; i < 7; i++) {
			switch (i) {
				case 0:
					dayName="Mon";
					break;
					
				case 1:
					dayName="Tue";
					break;
					
				case 2:
					dayName="Wed";
					break;
					
				case 3:					
					dayName="Thu";
					break;
				
				case 4:
					dayName="Fri";
					break;
					
				case 5:
					dayName="Sat";
					break;
					
				case 6:
					dayName="Sun";
					break;
			}
			if (font.stringWidth(dayName) > maxWidth)
				maxWidth = font.stringWidth(dayName);
		}
		return maxWidth;
	}
	
	/**
	 * Builds a worst-case sample from the widest digit. For example, if 8 is widest, the string
	 * measured is "188/188".
	 */
	private int maxTempWidth(Font font) {
		int maxWidth = 0;
		int biggestDigit = widestDigit(font);
		String oneDigit = Integer.toString(biggestDigit);
		String twoDigits = oneDigit + oneDigit;
		String threeDigits = "1" + twoDigits; 
		String temperature = threeDigits + "/" + threeDigits;
		maxWidth = font.stringWidth(temperature); 
		return maxWidth;
	} 
	
	/**
	 * Returns the digit whose rendered width is largest; ties keep the lower digit, and a font
	 * that gives every digit zero width yields 0.
	 */
	private int widestDigit(Font font) {
		int largestDigit = 0;
		int pixels = 0;
		for (int digit = 0; digit < 10; digit += 1) {
			if (font.stringWidth(Integer.toString(digit)) > pixels) {
				largestDigit = digit;
				pixels = font.stringWidth(Integer.toString(digit));
			}
		}
		return largestDigit;
	}
	
	/**
	 * Matches full English day names case-insensitively; null or any other title gives "N/A".
	 */
	private String shortDayName (String fullName) {
		String returnName = "N/A";
		if (fullName == null)
			return returnName;
		if (fullName.toLowerCase().equals("monday"))
			returnName = "Mon";
		else if (fullName.toLowerCase().equals("tuesday"))
			returnName = "Tue";
		else if (fullName.toLowerCase().equals("wednesday"))
			returnName = "Wed";
		else if (fullName.toLowerCase().equals("thursday"))
			returnName = "Thu";
		else if (fullName.toLowerCase().equals("friday"))
			returnName = "Fri";
		else if (fullName.toLowerCase().equals("saturday"))
			returnName = "Sat";
		else if (fullName.toLowerCase().equals("sunday"))
			returnName = "Sun";
		return returnName;
	}
			
}
