package unnamed;

public class ElementWrapper {

	public JsonObject jsonobject;

	public ElementWrapper(JsonObject jsonobject) {
		this.jsonobject = jsonobject;
	}

	/**
	 * Serializes the wrapped JSON; a null object gives the text "null".
	 */
	public String toString() {

		if (jsonobject == null)
			return "null";

		StringBuffer strBuffer = new StringBuffer("");
		jsonobject.writeTo(strBuffer);
		return strBuffer.toString();
	}
}
