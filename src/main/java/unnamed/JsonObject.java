/*
 * JSON object backed by a Hashtable from key to JsonValue. Each typed getter looks a key up and
 * returns the value only when its getType code matches: 5 object, 1 number, 2 string, 3 array, 4
 * boolean. A missing key or a different type gives null. writeTo serializes the members by calling
 * each value's own writeTo.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class JsonObject extends JsonValue
{
	private Hashtable members = new Hashtable();

	public int getType()
	{
		return 5;
	}

	public void put(String key, JsonValue value) {
		// A null key or value is dropped, since Hashtable rejects nulls; a repeated key replaces
		// the earlier value.
		if (((key == null) || (value == null)))
			return;
		this.members.put(key, value);
	}

	public JsonObject getObject(String key)
	{
		JsonValue value = (JsonValue)this.members.get(key);
		return value != null ? value.getType() == 5 ? (JsonObject)value : null : null;
	}

	public JsonNumber getNumber(String key)
	{
		JsonValue value = (JsonValue)this.members.get(key);
		return value != null ? value.getType() == 1 ? (JsonNumber)value : null : null;
	}

	public JsonString getString(String key)
	{
		JsonValue value = (JsonValue)this.members.get(key);
		return value != null ? value.getType() == 2 ? (JsonString)value : null : null;
	}

	public ElementList getArray(String key)
	{
		JsonValue value = (JsonValue)this.members.get(key);
		return value != null ? value.getType() == 3 ? (ElementList)value : null : null;
	}

	public JsonBoolean getBoolean(String key)
	{
		JsonValue value = (JsonValue)this.members.get(key);
		return value != null ? value.getType() == 4 ? (JsonBoolean)value : null : null;
	}

	public void writeTo(StringBuffer buffer) {
		if (buffer == null) return;
		String key = null;
		JsonValue val = null;
		Enumeration keys = null;

		buffer.append("{");
		// Members are written in Hashtable enumeration order, not insertion order. Commas go only
		// between members, so an empty object writes {}.
		keys = this.members.keys();
		while (keys.hasMoreElements()) {
			key = (String)keys.nextElement();
			val = (JsonValue)this.members.get(key);
			buffer.append("\"").append(key).append("\"").append(":");
			val.writeTo(buffer);
			if (keys.hasMoreElements())
				buffer.append(",");
		}
		buffer.append("}");
	}
}
