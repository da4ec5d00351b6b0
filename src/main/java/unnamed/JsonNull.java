/*
 * The JSON null value: type 0, written as the word null.
 */
package unnamed;

public class JsonNull extends JsonValue {

    public int getType() {
        return 0;
    }

    public void writeTo(StringBuffer output) {
        if (output == null) {
            return;
        }

        output.append("null");
    }
	
}
