/*
 * Parses JSON text into a tree of JsonObject, ElementList, JsonString, JsonNumber, JsonBoolean and
 * JsonNull values, and the top level must be an object. One private instance per call walks the
 * text by recursive descent: parseValue looks at the next character and hands off to the reader
 * for that kind of value, and the object and array readers call parseValue again for each member.
 * All readers share the position field as a cursor; each leaves it just past what it consumed, and
 * skipWhitespace moves it to the next token. A syntax error prints a message and returns null, and
 * each enclosing object or array reader turns that null into its own.
 */
package unnamed;

public class JsonParser {

    private String json;
    /**
     * Index of the next unread character; it may equal the text's length once the input is used
     * up.
     */
    private int position;

    private JsonParser(String data) {
        super();
        this.json = data;
        this.position = 0;
    }

    public static JsonObject parse(String data) {
        // Null, or text shorter than two characters, cannot hold even {}, so it gives null without
        // printing anything.
        if (data == null || data.length() < 2)
            { return null; }

        JsonParser parser = new JsonParser(data);
        // Parsing stops after the top-level object's closing brace and any whitespace after it;
        // any text beyond that is not read.
        return parser.parseObject(0);
    }

    private JsonObject parseObject(int startIndex) {
        JsonObject result = new JsonObject();

        skipWhitespace(startIndex);
        if (!isObjectStart(position)) { return reportObjectError(position); }
        skipWhitespace(this.position + 1);

        if (charAt(this.position) == '}') {
            skipWhitespace(this.position + 1);
            return result;
        } else {
            // Steps back one so that the loop's skipWhitespace(position + 1) lands on the first
            // key again: for {"a":1} position goes from 1 to 0 and back to 1.
            this.position--;
        }

        do {
            // On later passes this skips past the comma of the previous member.
            skipWhitespace(this.position + 1);
            if (!isStringStart(this.position)) { return reportObjectError(this.position); }
            // Keys must be quoted strings and are kept raw, with their escapes as written.
            String key = parseStringLiteral(this.position);
            if (key == null) { return reportObjectError(this.position); }
            skipWhitespace(this.position);
            if (charAt(this.position) != ':') { return reportObjectError(this.position); }
            skipWhitespace(this.position + 1);

            JsonValue value = parseValue(this.position);
            // The failed value has already printed its own message; this adds one for the
            // enclosing object.
            if (value == null) { return reportObjectError(this.position); }
            result.put(key, value);

            // After each member a comma means another member follows; anything else must be the
            // closing brace.
            skipWhitespace(this.position);
        } while (charAt(this.position) == ',');

        if (charAt(this.position) != '}') { return reportObjectError(this.position); }
        // Leaves position after the brace and any whitespace, ready for the caller's comma or
        // closing check.
        skipWhitespace(this.position + 1);

        return result;
    }

    /**
     * Follows the same steps as parseObject, with values in place of key and value pairs.
     */
    private ElementList parseArray(int startIndex) {
        ElementList result = new ElementList();

        skipWhitespace(startIndex);
        if (!isArrayStart(position)) { return reportArrayError(position); }
        skipWhitespace(this.position + 1);

        if (charAt(this.position) == ']') {
            skipWhitespace(this.position + 1);
            return result;
        } else {
            this.position--;
        }

        do {
            skipWhitespace(this.position + 1);

            JsonValue value = parseValue(this.position);
            if (value == null) { return reportArrayError(this.position); }
            result.add(value);

            skipWhitespace(this.position);
        } while (charAt(this.position) == ',');

        if (charAt(this.position) != ']') { return reportArrayError(this.position); }
        skipWhitespace(this.position + 1);

        return result;
    }

    private JsonNumber parseNumber(int startIndex) {
        JsonNumber result = null;
        // scanNumberLength checks the JSON number grammar first, so any text handed to the parse
        // calls below is already well formed; -1 means no number here.
        int length = scanNumberLength(startIndex);
        if (length > 0) {
            String value = this.json.substring(startIndex, startIndex + length);
            try {
                // Tries the narrowest type first: "42" stays an int, "3000000000" overflows int
                // and becomes a long, and "1.5" or "10000000000000000000" fall through to double.
                int integer = Integer.parseInt(value);
                result = new JsonNumber(integer);
            } catch (NumberFormatException nfe) {
                try {
                    long longInteger = Long.parseLong(value);
                    result = new JsonNumber(longInteger);
                } catch (NumberFormatException nfe2) {
                    try {
                        double dbl = Double.parseDouble(value);
                        int integer = (int)dbl;
                        long longInteger = (long)dbl;
                        // A number written with an exponent is narrowed back when it is whole:
                        // "1e3" parses as 1000.0 and becomes int 1000, while "1e20" is beyond long
                        // range and stays a double. Without an exponent a fraction is kept, so
                        // "1.0" stays a double.
                        if (containsChar(value, 'e') || containsChar(value, 'E')) {
                            if (integer == dbl) {
                                result = new JsonNumber(integer);
                            } else if (longInteger == dbl) {
                                result = new JsonNumber(longInteger);
                            } else {
                                result = new JsonNumber(dbl);
                            }
                        } else {
                            result = new JsonNumber(dbl);
                        }
                    } catch (NumberFormatException dfe) {
                        return reportNumberError(startIndex);
                    }
                }
            }
        } else {
            return reportNumberError(startIndex);
        }

        this.position = startIndex + length;
        return result;
    }

    private static boolean containsChar(String str, char c) {
        if (str == null) { return false; }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) { return true; }
        }
        return false;
    }

    /**
     * Keys stay raw, as JsonObject writes them back unescaped; values are decoded, and JsonString
     * escapes them again when written.
     */
    private JsonString parseString(int startIndex) {
        String value = parseStringLiteral(startIndex);
        // decodeEscapes runs only on a literal that was found; a null from either step means no
        // string could be read.
        if (value != null) { value = decodeEscapes(value); }
        if (value == null) {
            return reportStringError(startIndex);
        }
        return new JsonString(value);
    }

    private JsonBoolean parseBoolean(int startIndex) {
        // Called only when isBooleanStart holds, so one of the two words is present; "false" fails
        // this four-character test and takes the second branch.
        if (this.json.substring(startIndex, startIndex + 4).equals("true")) {
            this.position = startIndex + 4;
            return new JsonBoolean(true);
        } else if (this.json.substring(startIndex, startIndex + 5).equals("false"))  {
            this.position = startIndex + 5;
            return new JsonBoolean(false);
        }
        return reportBooleanError(startIndex);
    }

    private JsonValue parseValue(int startIndex) {
        final JsonValue result;

        skipWhitespace(startIndex);
        // The first character picks the reader: { for an object, [ for an array, a '-' or digit
        // that scans as a number, a quote for a string, then the words true, false and null.
        if (isObjectStart(position)) {
            result = parseObject(this.position);
        } else if (isArrayStart(startIndex)) {
            result = parseArray(this.position);
        } else if (scanNumberLength(this.position) != -1) {
            result = parseNumber(this.position);
        } else if (isStringStart(this.position)) {
            result = parseString(this.position);
        } else if (isBooleanStart(this.position)) {
            result = parseBoolean(this.position);
        } else if (isNullStart(this.position)) {
            // Only the four letters are consumed; the next character is left for the enclosing
            // object or array to check.
            this.position += 4;
            result = new JsonNull();
        } else {
            // Nothing matched: the cursor is put back and the failure is reported as an object
            // error, whatever the enclosing type.
            this.position = startIndex;
            return reportObjectError(startIndex);
        }

        return result;
    }

    private boolean isObjectStart(int startIndex) {
        char current = charAt(startIndex);
        return current == '{';
    }

    private boolean isArrayStart(int startIndex) {
        char current = charAt(startIndex);
        return current == '[';
    }

    /**
     * Returns how many characters from startIndex form a JSON number, or -1 when they do not; for
     * "-12.5e+3," it counts the sign, two digits, the point, one digit, e, + and 3, giving 8.
     */
    private int scanNumberLength(int startIndex) {
        int i = startIndex;
        char c;

        // Past the end charAt gives '\0', which matches no test, so every loop here stops at the
        // end of the text.
        c = charAt(i);
        if (c == '-') {
            c = charAt(++i);
        }

        if (isNonZeroDigit(c)) {
            c = charAt(++i);
            while (isDigit(c)) {
                c = charAt(++i);
            }
        } else if (c == '0') {
            c = charAt(++i);
        } else {
            return -1;
        }

        if (c == '.') {
            c = charAt(++i);
            // A point, like an exponent marker below, must be followed by at least one digit, or
            // the whole scan gives -1; "1." and "2e" are not numbers.
            if (isDigit(c)) {
                c = charAt(++i);
            } else {
                return -1;
            }
            while (isDigit(c)) {
                c = charAt(++i);
            }
        }

        if (c == 'e' || c == 'E') {
            c = charAt(++i);
            if (c == '+' || c == '-') {
                c = charAt(++i);
            }
            if (isDigit(c)) {
                c = charAt(++i);
            } else {
                return -1;
            }
            while (isDigit(c)) {
                c = charAt(++i);
            }
        }

        return i - startIndex;
    }

    /**
     * Only the ASCII digits 0 to 9 count, unlike Character.isDigit, which also accepts other
     * Unicode digits.
     */
    private static boolean isDigit(char c) {
        switch(c) {
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':
                return true;

            default:
                return false;
        }
    }

    private static boolean isNonZeroDigit(char c) {
        switch(c) {
            case '1': case '2': case '3': case '4': case '5':
            case '6': case '7': case '8': case '9':
                return true;

            default:
                return false;
        }
    }

    private boolean isStringStart(int startIndex) {
        char c = charAt(startIndex);
        return c == '"';
    }

    private boolean isBooleanStart(int startIndex) {
        // Only the word itself is matched; a letter after it, as in "truex", is left for the
        // caller.
        return this.json.startsWith("true", startIndex)
                || this.json.startsWith("false", startIndex);
    }

    private boolean isNullStart(int startIndex) {
        return this.json.startsWith("null", startIndex);
    }

    /**
     * Reads a quoted string at startIndex, which callers have checked holds a quote, and returns
     * the raw text between the quotes with escapes as written. On success position moves past the
     * closing quote; on failure it returns null and leaves position unchanged.
     */
    private String parseStringLiteral(int startIndex) {
        String value = null;

        // With a quote at startIndex, findClosingQuote returns startIndex itself, so this finds
        // the opening quote.
        int openQuoteIndex = findClosingQuote(startIndex);
        // A quote as the last character has nothing after it that could close it.
        if (openQuoteIndex != -1 && openQuoteIndex < this.json.length() - 1) {
            int closeQuoteIndex = findClosingQuote(openQuoteIndex + 1);
            if (closeQuoteIndex != -1) {
                // Adjacent quotes "" give the empty string.
                if (closeQuoteIndex == openQuoteIndex + 1) {
                    value = "";
                } else {
                    value = this.json.substring(openQuoteIndex + 1, closeQuoteIndex);
                }

                this.position = closeQuoteIndex + 1;
            }
        }

        return value;
    }

    /**
     * Returns the first quote at or after startIndex with an even number of backslashes right
     * before it, or -1 if there is none. From the start of a\"b" it returns the second quote,
     * since the first has one backslash before it; in a\\" the two backslashes escape each other
     * and the quote counts.
     */
    private int findClosingQuote(int startIndex) {
        if (startIndex < 0 || startIndex >= this.json.length()) {
            return -1;
        }

        int quoteIndex = this.json.indexOf('"', startIndex);

        // A quote exactly at startIndex is returned at once, without counting backslashes.
        if (quoteIndex == startIndex) {
            return quoteIndex;
        }

        while (quoteIndex < this.json.length() && quoteIndex > startIndex) {
            int backslashCount = 0;
            // Counting stops at startIndex, so backslashes before the searched range never count.
            for (int i = quoteIndex - 1; i >= 0 && i >= startIndex && this.json.charAt(i) == '\\'; --i) {
                backslashCount++;
            }
            if (backslashCount % 2 == 0) {
                return quoteIndex;
            }
            // indexOf gives -1 when no quote is left, and that ends the loop.
            quoteIndex = this.json.indexOf('"', quoteIndex + 1);
        }

        return -1;
    }

    /**
     * Decodes the escapes of a string value's raw text. A backslash before b, f, n, r or t gives
     * that control character, before u the character of the four hex digits that follow, and
     * before any other character (the quote, the backslash, the slash) that character. Returns
     * null when the four hex digits are missing.
     */
    private static String decodeEscapes(String text) {
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // findClosingQuote ends the text after an even number of backslashes, so a backslash
            // is never its last character.
            if (c == '\\') {
                c = text.charAt(++i);
                switch (c) {
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'u':
                        if (i + 4 >= text.length()) { return null; }
                        try {
                            c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                        } catch (NumberFormatException nfe) {
                            return null;
                        }
                        // Skips the four digits; the loop's i++ then moves past the last of them.
                        i += 4;
                        break;
                    default:
                        // '"', '\\' and '/' stand for themselves.
                        break;
                }
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * The character at index, or '\0' past the end of the text, so that text which ends too soon
     * reads as a syntax error.
     */
    private char charAt(int index) {
        return index < this.json.length() ? this.json.charAt(index) : '\0';
    }

    private void skipWhitespace(int startIndex) {
        int i = startIndex;
        // Besides space, tab, newline and carriage return, backspace and form feed are skipped
        // too.
        while (i < this.json.length() && (this.json.charAt(i) == ' ' || this.json.charAt(i) == '\t' || this.json.charAt(i) == '\n' || this.json.charAt(i) == '\r' || this.json.charAt(i) == '\b' || this.json.charAt(i) == '\f')) {
            i++;
        }
        // Leaves position at the first non-whitespace character, or at the text's length.
        this.position = i;
    }

    /**
     * Each report method prints the kind of value and the index, then returns null typed for its
     * caller, so a reader can return the call directly. A failure inside nested values prints one
     * line for each enclosing object or array as the null travels up.
     */
    private JsonObject reportObjectError(int index) {
        System.out.print("syntax error in object at index " + index + ": ");
        logError(index);
        System.out.println();
        return null;
    }

    private ElementList reportArrayError(int index) {
        System.out.print("syntax error in array at index " + index + ": ");
        logError(index);
        System.out.println();
        return null;
    }

    private JsonNumber reportNumberError(int index) {
        System.out.print("syntax error in number at index " + index + ": ");
        logError(index);
        System.out.println();
        return null;
    }

    private JsonString reportStringError(int index) {
        System.out.print("syntax error in string at index " + index + ": ");
        logError(index);
        System.out.println();
        return null;
    }

    private JsonBoolean reportBooleanError(int index) {
        System.out.print("syntax error in boolean at index " + index + ": ");
        logError(index);
        System.out.println();
        return null;
    }

    private void logError(int index) {
    }

}
