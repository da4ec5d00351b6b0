/*
 * Base of the JSON value types: getType gives a numeric type code and writeTo appends the value's
 * JSON text.
 */
package unnamed;

public abstract class JsonValue {
	public abstract int getType();

	public abstract void writeTo(StringBuffer buffer);
}
