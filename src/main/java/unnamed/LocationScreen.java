/*
 * A form for picking a new location: the user types a city or zip, presses Search, chooses a found
 * city and saves it. Search and save each run their network work on a new thread. The search
 * thread fetches city JSON, stores a LocationList in the cityList field and fills the choice
 * group; Save reads that field and the selected index, fetches stations for the chosen city and,
 * when at least one comes back, stores stations and city and returns to the previous screen.
 * Saving does nothing until a search has built a list.
 */
package unnamed;

import com.aws.me.sprint.tnc.TncMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class LocationScreen 
		extends BackForm 
		implements CommandListener, 
					ItemCommandListener 
{
	/**
	 * Static commands shared by every instance and matched by identity in commandAction.
	 */
	public static final Command SAVE_COMMAND = new Command("Save", Command.ITEM, 0);
    public static final Command CANCEL_COMMAND = new Command("Cancel", Command.BACK, 0);

    /**
     * Default command of the Search button, delivered to commandAction(Command, Item) rather than
     * to the form's listener.
     */
    private Command searchCommand;
	
    private TextField cityField;
    /**
     * Exclusive, so at most one city is selected, and its index is the city's index in cityList's
     * cities.
     */
    private ChoiceGroup cityChoice;

    /**
     * Written by the search thread and read by saveSelectedCity; null before any search, while one
     * starts, and after a reply that did not parse.
     */
    private LocationList cityList;

    public LocationScreen(TncMidlet midlet, Displayable previousScreen) {
        super("Change Location", midlet, previousScreen);
        setCommandListener(this);

        addCommand(SAVE_COMMAND);
        addCommand(CANCEL_COMMAND);

        // Holds at most 32 characters of any kind.
        this.cityField = new TextField("Enter city or zip:", "", 32, TextField.ANY);
        this.append(this.cityField);

        StringItem search = new StringItem("", "Search", Item.BUTTON);
        this.searchCommand = new Command("Search", Command.ITEM, 10);
        search.setDefaultCommand(this.searchCommand);
        search.setItemCommandListener(this);
        this.append(search);

        this.cityChoice = new ChoiceGroup("Cities:", ChoiceGroup.EXCLUSIVE);
        this.append(this.cityChoice);
    }
	
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == SAVE_COMMAND) {
            saveSelectedCity();
        } else if (cmd == CANCEL_COMMAND) {
            goBack();
        }
    }

    public void commandAction(Command cmd, Item item) {
        System.out.println("commandAction");
        if (cmd == this.searchCommand) {
            // The label shows that a search is running. The worker resets it in its finally block,
            // when the search ends or fails.
            this.cityChoice.setLabel("Searching ...");
			
            searchCities();
        }
    }

    private void searchCities() {
        // Cleared first so that Save does nothing until this search has built a new list.
        this.cityList = null;

        AppSettings settings = AppSettings.getInstance();
        if (settings == null) { return; }

        UrlBuilder command = settings.loadCommand();
        // Final so that the worker's Runnable can capture it.
        final String url = command.buildCityUrl(this.cityField.getString());
        (new Thread(new Runnable() {
            public void run() {
                try {
                    String data = HttpFetcher.fetchText(url);
                    System.out.println(url);
                    JsonObject root = JsonParser.parse(data);
                    if (root != null) {
                        cityList = new LocationList(root);
                        Vector cities = cityList.getCities();
                        cityChoice.deleteAll();
                        for (int i = 0; i < cities.size(); i++) {
                            LocationList.City city = (LocationList.City) cities.elementAt(i);
                            if (city != null) {
                                String cityState = "";
                                // US cities show their state and all others their country, the
                                // same rule as City.getRegion.
                                if (city.getCountry().equals("USA")) {
                                    cityState = city.getCity() + ", " + city.getState();
                                } else {
                                    cityState = city.getCity() + ", " + city.getCountry();
                                }
                                // Every label holds at least ", ", so this test always passes and
                                // each city gets one entry, which keeps choice indices equal to
                                // indices in cities.
                                if (cityState.length() > 0) {
                                    cityChoice.append(cityState, null);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                finally {
                    cityChoice.setLabel("Cities:");
                }
            }
        })).start();
    }

    private void saveSelectedCity() {
        // nothing to save until a search has filled the list
        if (this.cityList == null) { return; }
        Vector cities = this.cityList.getCities();
        // A search that found no cities leaves nothing selected (-1), and nothing to save.
        final int index = this.cityChoice.getSelectedIndex();
        final LocationList savedList = this.cityList;
        if (cities != null && index >= 0) {
            LocationList.City city = (LocationList.City) cities.elementAt(index);
            if (city != null) {
                AppSettings settings = AppSettings.getInstance();
                if (settings != null) {
                    UrlBuilder command = settings.loadCommand();
                    if (command != null) {
                        // Foreign cities are looked up by city code and US ones by zip code,
                        // through getLocationCode.
                        final String url = command.buildStationUrl(city.isForeign(), city.getLocationCode());
                        (new Thread(new Runnable() {
                            public void run() {
                                System.out.println(url);
                                Alert saveAlert = new Alert("Save", "Saving ... ", null, AlertType.INFO);
                                // 300000 ms is five minutes, so the alert stays up for the whole
                                // request.
                                saveAlert.setTimeout(300000);
                                TncMidlet.getDisplay().setCurrent(saveAlert);
                                boolean saved = false;
                                try {
                                    String data = HttpFetcher.fetchText(url);
                                    JsonObject root = JsonParser.parse(data);
                                    if (root != null) {
                                        StationList stations = new StationList(root);
                                        // A reply with no stations counts as a failure and saves
                                        // nothing.
                                        if (stations.getStations().size() > 0) {
                                            settings.saveStation(stations);
                                            // The list and selection are those of the press,
                                            // whatever a later search has done since.
                                            settings.saveCity(savedList, index);
                                            midlet.refreshInBackground();
                                            goBack();
                                            // Set only after every step has run; any other path,
                                            // an exception included, shows the error alert in
                                            // finally.
                                            saved = true;
                                        }
                                    }
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                finally {
                                    if (!saved) {
                                        Alert errorAlert = new Alert("Error", "Saved Failed.  Please try again later.", null, AlertType.ERROR);
                                        // Stays until the user dismisses it.
                                        errorAlert.setTimeout(Alert.FOREVER);
                                        TncMidlet.getDisplay().setCurrent(errorAlert);
                                    }
                                }
                            }
                        })).start();
                    }
                }
            }
        }
    }

}
