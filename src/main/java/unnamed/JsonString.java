/*
 * A JSON string value that is never null and writes itself back as quoted JSON text, type 2.
 */
package unnamed;

public class JsonString extends JsonValue {

    private String value;

    public JsonString(String value) {
        // Null becomes the empty string.
        if (value == null) {
            this.value = "";
        } else {
            this.value = value;
        }
    }

    public int getType() {
        return 2;
    }

    public String getValue() { return this.value; }

    public void writeTo(StringBuffer output) {
        if (output == null) {
            return;
        }

        output.append("\"");
        for (int i = 0; i < this.value.length(); i++) {
            // Only quotes and backslashes get a backslash before them, so a"b is written as
            // "a\"b".
            if (this.value.charAt(i) == '\"' || this.value.charAt(i) == '\\') {
                output.append('\\');
            }
            output.append(this.value.charAt(i));
        }
        output.append("\"");
    }
    
}
