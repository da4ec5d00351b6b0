package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Builds one display item per entry in "forecastList"; a missing object or array gives an empty
 * list.
 */
public class ForecastList extends ElementWrapper {

	private Vector items = null;

	private boolean metric;

	public ForecastList(JsonObject jsonobject, boolean metric) {
		super(jsonobject);
		items = new Vector();
		this.metric = metric;

		if (jsonobject == null)
			return;

		ElementList jsonarray = jsonobject.getArray("forecastList");

		if (jsonarray == null)
			return;

		int len = jsonarray.size();
		for (int i = 0; i < len; i++) {
			JsonObject jsonobject2 = jsonarray.getObject(i);
			addItem(jsonobject2);
		}
	}

	public Vector getItems() {
		return items;
	}

	/**
	 * A missing field shows "--"; a missing icon defaults to 9.
	 */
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

		if (forecastItem.getString("dayIcon") != null) {
			// Skips the first four characters of the icon name and parses the rest, e.g. "cond011"
			// gives 11. A non-numeric remainder throws NumberFormatException.
			iconNumber = Integer.parseInt(forecastItem.getString("dayIcon")
					.getValue().substring(4));
		}

		final String titleValue = titleStr;
		final String descValue = descStr;
		final String predValue = predictionStr;
		final String highValue = maxStr;
		final String lowValue = minStr;
		final int iconN = iconNumber;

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
				this.iconNumber = mapIcon(iconN);
			}
			
			// Maps some icon numbers onto others that share an image; unlisted numbers are kept as
			// they are.
			private int mapIcon(int a) {
				int b = a;

				switch (a) {
				case 11:
					b = 8;
					break;
				case 15:
					b = 14;
					break;
				case 19:
					b = 9;
					break;
				case 20:
					b = 14;
					break;
				case 21:
					b = 25;
					break;
				case 22:
					b = 18;
					break;
				case 27:
					b = 32;
					break;
				case 28:
					b = 25;
					break;
				case 29:
					b = 8;
					break;
				case 30:
					b = 18;
					break;
				case 38:
					b = 41;
					break;
				case 39:
					b = 40;
					break;
				case 42:
					b = 45;
					break;
				case 43:
					b = 44;
					break;
				case 47:
					b = 46;
					break;
				case 48:
					b = 46;
					break;
				case 49:
					b = 46;
					break;
				case 55:
					b = 54;
					break;
				case 59:
					b = 58;
					break;
				case 61:
					b = 60;
					break;
				default:
					break;
				}

				return b;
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
				// Pads to three digits after "cond", e.g. 8 gives "/cond008.png" and 46 gives
				// "/cond046.png".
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
