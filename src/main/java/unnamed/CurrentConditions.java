package unnamed;

/**
 *
 * The Current Conditions class represents the current conditions.
 *
 */
public class CurrentConditions extends ElementWrapper {

    private boolean metric;

    public CurrentConditions(JsonObject node, boolean metric) {
        super(node);
        this.metric = metric;
    }

    public CurrentConditions() {
        super(null);
        this.metric = false;
    }

    /**
     * Returns "N/A" when there is no node or no "temperature" number. Otherwise it returns the
     * value with a degree sign, so 72 gives "72°" and 72.5 gives "72.5°".
     */
    public String getTemperatureText() {
        if (this.node == null) {
            return "N/A";
        }

        JsonNumber value = this.node.getNumber("temperature");
		
        return value == null
                ? "N/A"
                : (value.getValue() == (long) value.getValue()
                        ? String.valueOf((long) value.getValue())
                        : String.valueOf(value.getValue())) + "\u00b0";
    }

    /**
     * The live record's "summary" text; null when there is no node or no "summary" string.
     */
    public String getSummary() {
        if (this.node == null) {
            return null;
        }

        JsonString value = this.node.getString("summary");
        return value == null ? null : value.getValue();
    }
}
