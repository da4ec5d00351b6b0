package unnamed;

import java.util.Vector;

/**
 * The fields of an alert response, one alert each. Empty fields, such as the last one that join
 * leaves or an empty response, are not alerts.
 */
public class AlertData extends StringList {

	public AlertData(String[] values) {
		super(values);
	}

	/**
	 * Returns the non-empty fields; null when there are no fields at all.
	 */
	public String[] getAlerts() {
		// No fields at all gives null, but fields that are all empty give an empty array.
		if (values == null)
			return null;

		Vector alerts = new Vector();
		for (int i = 0; i < values.length; i++) {
			// Skips null and empty fields, so the fields of "Flood Watch|" give one alert.
			if (values[i] != null && values[i].length() > 0)
				alerts.addElement(values[i]);
		}

		String[] result = new String[alerts.size()];
		alerts.copyInto(result);
		return result;
	}
}
