package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One forecast day as ForecastList builds it: the "dayTitle" day name, high and low as text, and
 * the condition icon.
 */
public interface ForecastDay {

	public String getTitle();

	/**
	 * Text, not a number: "--" when the reply's high is missing or not a string.
	 */
	public String getHigh();

	public String getLow();

	public Image getIcon();
}
