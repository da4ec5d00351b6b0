/*
 * JSON number held as a double, with type code 1, that remembers whether it was built from an int,
 * long or double so writeTo prints it in that form.
 */
package unnamed;

public class JsonNumber extends JsonValue
{
	private double value;
	private short kind;

	public JsonNumber(int value)
	{
		this.value = value;
		this.kind = 0;
	}
	public JsonNumber(long value) {
		this.value = value;
		this.kind = 1;
	}
	public JsonNumber(double value) {
		this.value = value;
		this.kind = 3;
	}

	public int getType() {
		return 1;
	}

	public double getValue() {
		return this.value;
	}

	public void writeTo(StringBuffer buffer) {
		if (buffer == null)
			return;
		// Casting back drops the fraction: a value built from int 5 prints "5", while one built
		// from double 5 prints "5.0".
		switch (this.kind) {
		case 0:
			buffer.append((int)this.value);
			break;
		case 1:
			buffer.append((long)this.value);
			break;
		case 2:
			buffer.append((float)this.value);
			break;
		case 3:
		default:
			buffer.append(this.value);
			break;
		}
	}
}
