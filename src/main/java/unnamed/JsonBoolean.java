/*
 * JSON boolean with type code 4; writeTo appends the literal true or false and ignores a null
 * buffer.
 */
package unnamed;

public class JsonBoolean extends JsonValue
{
	private boolean value;

	public JsonBoolean(boolean value)
	{
		this.value = value;
	}

	public int getType() {
		return 4;
	}

	public boolean getValue() {
		return this.value;
	}

	public void writeTo(StringBuffer buffer) {
		if (buffer == null) return;

		if (this.value)
			buffer.append("true");
		else
			buffer.append("false");
	}
}
