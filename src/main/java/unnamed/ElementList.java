/*
 * A JSON array that keeps non-null JsonValue items in insertion order, reports type 3 and writes
 * itself back as bracketed, comma-separated JSON.
 */
package unnamed;

import java.util.Vector;

public class ElementList extends JsonValue {

    private Vector items;

    public ElementList() {
        this.items = new Vector();
    }

    public int getType() {
        return 3;
    }

    public void add(JsonValue item) {
        // Null items are dropped, so every stored element is non-null and writeTo can call it
        // without a check.
        if (item != null) {
            this.items.addElement(item);
        }
    }

    public JsonObject getObject(int index) {
        if (index >= 0 && index < this.items.size()) {
            JsonValue value = (JsonValue)this.items.elementAt(index);
            // Only values whose getType() is 5 are cast to JsonObject; any other type, or an index
            // outside 0 to size()-1, gives null.
            if (value.getType() == 5) {
                return (JsonObject)value;
            }
        }

        return null;
    }

    public int size() {
        return this.items.size();
    }

    public void writeTo(StringBuffer output) {
        if (output == null) {
            return;
        }

        output.append("[");

        for (int i = 0; i < this.items.size(); i++) {
            JsonValue value = (JsonValue)this.items.elementAt(i);
            value.writeTo(output);
            // Commas go between items only, so two items write as [a,b].
            if (i != this.items.size() - 1) {
                output.append(",");
            }
        }

        output.append("]");
    }
    
}
