/*
 * Builds Station objects from the "stationList" array of a parsed reply, in array order. The
 * constructor walks the array, skips non-object elements and passes each object to addStation,
 * which copies seven string keys into an anonymous Station whose fields start as empty strings.
 * getStations returns the filled list, and LocationScreen treats an empty one as a failed save.
 */
package unnamed;

import com.aws.me.sprint.tnc.Station;

import java.util.Vector;

/**
 *
 * This class represents a list of stations.
 *
 */
public class StationList extends ElementWrapper {

    /**
     * Vector of Station, filled only by the constructor.
     */
    private Vector stations;

    /**
     * node must not be null; when getArray gives null for "stationList" the list stays empty.
     */
    public StationList(JsonObject node) {
        super(node);
        this.stations = new Vector();

        ElementList stationList = node.getArray("stationList");
        if (stationList != null) {
            int size = stationList.size();
            for (int i = 0; i < size; i++) {
                JsonObject station = stationList.getObject(i);
                if (station != null) {
                    addStation(station);
                }
            }
        }
    }

    private void addStation(JsonObject node) {
        // Each station is an instance of an anonymous class. Code outside this method reaches the
        // elements of getStations() as Station.
        var station = new Station() {
            private String id;
            private String name;
            private String distance;
            private String city;
            private String state;
            private String country;
            // Kept as text here, whereas LocationList reads its isUs key as a boolean.
            private String isUs;
            
            public void setCity(String city) {
                this.city = city;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }

            public void setCountry(String country) {
                this.country = country;
            }

            public void setUs(String isUs) {
                this.isUs = isUs;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getId() {
                return this.id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }
        };

        // Non-null defaults, so any key the node does not supply as a string leaves an empty
        // string.
        station.setCity("");
        station.setDistance("");
        station.setCountry("");
        station.setUs("");
        station.setState("");
        station.setId("");
        station.setName("");

        JsonString cityVal = node.getString("city");
        if (cityVal != null) {
            station.setCity(cityVal.getValue());
        }
			
        JsonString countryVal = node.getString("country");
        if (countryVal != null) {
            station.setCountry(countryVal.getValue());
        }

        JsonString usVal = node.getString("isUs");
        if (usVal != null) {
            station.setUs(usVal.getValue());
        }
			
        JsonString stateVal = node.getString("state");
        if (stateVal != null) {
            station.setState(stateVal.getValue());
        }

        JsonString distanceVal = node.getString("distance");
        if (distanceVal != null) {
            station.setDistance(distanceVal.getValue());
        }

        JsonString idVal = node.getString("id");
        if (idVal != null) {
            station.setId(idVal.getValue());
        }

        JsonString nameVal = node.getString("name");
        if (nameVal != null) {
            station.setName(nameVal.getValue());
        }
        
        this.stations.addElement(station);
    }

    /**
     * Returns the internal Vector itself, not a copy.
     */
    public Vector getStations() {
        return this.stations;
    }

}
