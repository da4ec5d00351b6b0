/*
 * Holds one key-value pair together with the RMS record id it is stored under, which is -1 until
 * written, and converts the pair to and from "key|value" bytes.
 */
package unnamed;

public class StoreEntry {

	private String key;
	private String value;
	private int recordId = -1;

	public StoreEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * The key ends at the first '|', so values may contain '|' but keys may not: "a|b|c" gives key
	 * "a" and value "b|c". Data without any '|' throws.
	 */
	public StoreEntry(int recordId, byte[] data) {
		this.recordId = recordId;
		String text = new String(data);
		int index = text.indexOf('|');
		this.key = text.substring(0, index);
		this.value = text.substring(index + 1);
	}

	public byte[] toBytes() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(key).append("|").append(value);
		return buffer.toString().getBytes();
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public StoreEntry withValue(String value) {
		this.value = value;
		return this;
	}

	public StoreEntry withRecordId(int recordId) {
		this.recordId = recordId;
		return this;
	}

	public int getRecordId() {
		return recordId;
	}
}
