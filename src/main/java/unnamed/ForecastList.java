/*
 * Turns the "forecastList" array of a parsed JSON object into a Vector of ForecastDay items, one
 * per array element, in order. A missing text field in an element defaults to "--". Each element's
 * icon code is remapped to a drawable code, which getIcon turns into an image resource path.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ForecastList extends ElementWrapper {

	private Vector items = null;

	private boolean metric;

	/**
	 * A null node or a missing "forecastList" array leaves items empty rather than null.
	 */
	public ForecastList(JsonObject node, boolean metric) {
		super(node);
		items = new Vector();
		this.metric = metric;

		if (node == null)
			return;

		ElementList forecastArray = node.getArray("forecastList");

		if (forecastArray == null)
			return;

		int len = forecastArray.size();
		for (int i = 0; i < len; i++) {
			addItem(forecastArray.getObject(i));
		}
	}

	public Vector getItems() {
		return items;
	}

	private void addItem(JsonObject forecastItem) {
		String titleStr = "--";
		String descStr = "--";
		String predictionStr = "--";
		String maxStr = "--";
		String minStr = "--";

		int iconNumber = 9;

		if (forecastItem.getString("dayTitle") != null) {
			titleStr = forecastItem.getString("dayTitle").getValue();
		}

		if (forecastItem.getString("dayDesc") != null) {
			descStr = forecastItem.getString("dayDesc").getValue();
		}

		if (forecastItem.getString("dayPred") != null) {
			predictionStr = forecastItem.getString("dayPred").getValue();
		}

		if (forecastItem.getString("high") != null) {
			maxStr = forecastItem.getString("high").getValue();
		}

		if (forecastItem.getString("low") != null) {
			minStr = forecastItem.getString("low").getValue();
		}

		// The first four characters of the icon text are skipped and the rest is parsed as an int;
		// a value shorter than five characters, or a non-numeric rest, throws and aborts the whole
		// constructor.
		if (forecastItem.getString("dayIcon") != null) {
			iconNumber = Integer.parseInt(forecastItem.getString("dayIcon")
					.getValue().substring(4));
		}

		// These final copies are needed because the anonymous class below can only capture final
		// locals.
		final String titleValue = titleStr;
		final String descValue = descStr;
		final String predValue = predictionStr;
		final String highValue = maxStr;
		final String lowValue = minStr;
		final int iconValue = iconNumber;

		ForecastDay item = new ForecastDay() {

			private String title;
			private String desc;
			private String pred;
			private String high;
			private String low;
			private int iconNumber = 9;

			{
				this.title = titleValue;
				this.desc = descValue;
				this.pred = predValue;
				this.high = highValue;
				this.low = lowValue;
				this.iconNumber = mapIcon(iconValue);
			}
			
			// Listed codes are replaced by another code, for example 11 becomes 8, and 47, 48 and
			// 49 all become 46; every other code is returned unchanged.
			private int mapIcon(int icon) {
				int mapped = icon;

				switch (icon) {
				case 11:
					mapped = 8;
					break;
				case 15:
					mapped = 14;
					break;
				case 19:
					mapped = 9;
					break;
				case 20:
					mapped = 14;
					break;
				case 21:
					mapped = 25;
					break;
				case 22:
					mapped = 18;
					break;
				case 27:
					mapped = 32;
					break;
				case 28:
					mapped = 25;
					break;
				case 29:
					mapped = 8;
					break;
				case 30:
					mapped = 18;
					break;
				case 38:
					mapped = 41;
					break;
				case 39:
					mapped = 40;
					break;
				case 42:
					mapped = 45;
					break;
				case 43:
					mapped = 44;
					break;
				case 47:
					mapped = 46;
					break;
				case 48:
					mapped = 46;
					break;
				case 49:
					mapped = 46;
					break;
				case 55:
					mapped = 54;
					break;
				case 59:
					mapped = 58;
					break;
				case 61:
					mapped = 60;
					break;
				default:
					break;
				}

				return mapped;
			}

			public String getHigh() {
				return high;
			}

			public String getLow() {
				return low;
			}

			public String getTitle() {
				return title;
			}

			/**
			 * Load and return the image
			 * 
			 * @return image icon
			 */
			public Image getIcon() {
				// The code is padded to at least two digits after "/cond0": 8 gives "/cond008.png"
				// and 32 gives "/cond032.png".
				String imageName = "/cond0";
				if (iconNumber < 10) {
					imageName += "0" + iconNumber;
				} else {
					imageName += iconNumber;
				}
				imageName += ".png";
				return ImageSprite.loadImage(imageName);
			}
		};

		// Callers reach the item's getters through ForecastDay.
		items.addElement(item);
	}
}
