/*
 * Turns the "cityList" array of a parsed reply into City entries, in the array's order. The
 * constructor walks the array, skips elements that are not objects, and lets addCity copy the
 * known string and boolean keys into a City whose fields start empty. Callers read the result from
 * getCities, and each City gives the name, region and location code of one result.
 */
package unnamed;

import com.aws.me.sprint.tnc.LocationEntry;

import java.util.Vector;

/**
 *
 * This class represents a list of cities with locations.
 *
 */
public class LocationList extends ElementWrapper {

    /**
     * Vector of City, filled only by the constructor.
     */
    private Vector cities;

    /**
     * node must not be null, since its array is read at once; when getArray gives null for
     * "cityList" the list stays empty.
     */
    public LocationList(JsonObject node) {
        super(node);

        this.cities = new Vector();

        ElementList cityList = node.getArray("cityList");
        if (cityList != null) {
            int size = cityList.size();
            for (int i = 0; i < size; i++) {
                // getObject gives null for elements that are not objects, and those are skipped.
                JsonObject city = cityList.getObject(i);
                if (city != null) {
                    addCity(city);
                }
            }
        }
    }

    public class City implements LocationEntry {
        private String cityCode;
        private String zipCode;
        private String city;
        private String country;
        private String state;
        private boolean isUs;

        /**
         * Foreign cities are identified by city code, US cities by zip code.
         */
        public String getLocationCode() {
            return isForeign() ? getCityCode() : getZipCode();
        }

        public boolean isForeign() {
            // Follows the isUs flag alone, while getRegion tests the country text, so the two come
            // from separate keys.
            return !this.isUs;
        }

        public String getName() {
            return this.city;
        }

        /**
         * The state for a city whose country is "USA", the country for all others.
         */
        public String getRegion() {
            return "USA".equals(this.country) ? this.state : this.country;
        }

        public String getCity() {
            return this.city;
        }

        public String getCityCode() {
            return this.cityCode;
        }

        public String getCountry() {
            return this.country;
        }

        public String getState() {
            return this.state;
        }

        public String getZipCode() {
            return this.zipCode;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setUs(boolean isUs) {
            this.isUs = isUs;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }
    }

    private void addCity(JsonObject node) {
        City city = new City();

        // Every field gets a non-null default first, so a key the node does not supply leaves an
        // empty string, or false for isUs.
        city.setCity("");
        city.setCityCode("");
        city.setCountry("");
        city.setUs(false);
        city.setState("");
        city.setZipCode("");

        JsonString cityValue = node.getString("city");
        if (cityValue != null) {
            city.setCity(cityValue.getValue());
        }

        JsonString cityCodeValue = node.getString("cityCode");
        if (cityCodeValue != null) {
            city.setCityCode(cityCodeValue.getValue());
        }

        JsonString countryValue = node.getString("country");
        if (countryValue != null) {
            city.setCountry(countryValue.getValue());
        }

        JsonBoolean isUsValue = node.getBoolean("isUs");
        if (isUsValue != null) {
            city.setUs(isUsValue.getValue());
        }

        JsonString stateValue = node.getString("state");
        if (stateValue != null) {
            city.setState(stateValue.getValue());
        }

        JsonString zipCodeValue = node.getString("zipCode");
        if (zipCodeValue != null) {
            city.setZipCode(zipCodeValue.getValue());
        }

        this.cities.addElement(city);
    }

    /**
     * Returns the internal Vector itself, so a caller's changes show in this list.
     */
    public Vector getCities() {
        return this.cities;
    }

}
