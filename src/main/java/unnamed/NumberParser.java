/*
 * Parses decimal int or long text, giving the caller's default instead of an exception when the
 * text is null, empty, out of range or not a number.
 */
package unnamed;

/**
 * Helper class to make number parsing easier.
 */
public class NumberParser {

    public static int parseIntOrDefault(String numberText, int defaultNumber) {
        try {
            return Integer.parseInt(numberText);
        } catch (NumberFormatException nfe) {
            return defaultNumber;
        }
    }

    public static long parseLongOrDefault(String numberText, long defaultNumber) {
        try {
            return Long.parseLong(numberText);
        } catch (NumberFormatException nfe) {
            return defaultNumber;
        }
    }
	
}
