/*
 * Wraps a string array and joins it with a delimiter, and offers a static split that cuts text at
 * every delimiter and trims the pieces.
 */
package unnamed;

public class StringList {

	public String[] values = null;

	/**
	 * Each value is followed by the delimiter, the last one included: {"a","b"} with '|' gives
	 * "a|b|". Returns null when values is null.
	 */
	public String join(char delimiter) {
		if (values == null)
			return null;

		String buffer = "";

		for (int i = 0; i < values.length; i++) {
			buffer += values[i] + delimiter;
		}

		return buffer;
	}

	public StringList(String[] values) {
		this.values = values;
	}

	/**
	 * Splitting "a| b|" on '|' gives {"a", "b", ""}. Text without the delimiter comes back
	 * untrimmed as a one-element array, and null gives null.
	 */
	public static String[] split(String text, char delimiter) {
        if (text == null)
            return null;

        int count = 0;
        char[] characters = text.toCharArray();

        for (int i = 0; i < characters.length; i++) {
            if (characters[i] == delimiter) {
                count++;
            }
        }

        if (count > 0) {
            int start = 0;
            int index = text.indexOf(delimiter);
            int x = 0;
            String[] values = new String[count + 1];
            
            while (index >= 0) {
                String next = text.substring(start, index).trim();
                values[x++] = next;
                start = index + 1;
                index = text.indexOf(delimiter, start);
            }

            String next = text.substring(start, text.length()).trim();
            values[x] = next;

            return values;
        }

        return new String[] { text };
    }
}
