/*
 * Holds a parsed JSON object and turns it back into text through writeTo, giving "null" when there
 * is no object.
 */
package unnamed;

public class ElementWrapper {

	public JsonObject node;

	public ElementWrapper(JsonObject jsonobject) {
		this.node = jsonobject;
	}

	public String toString() {

		if (node == null)
			return "null";

		StringBuffer strBuffer = new StringBuffer("");
		node.writeTo(strBuffer);
		return strBuffer.toString();
	}
}
