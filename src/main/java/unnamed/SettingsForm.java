/*
 * Settings screen opened from another screen. It builds exclusive choice groups from AppSettings
 * values. Done writes the choices back to the AppSettings singleton, starts a background data
 * refresh so the unit choice reaches the fetched data, and returns to the previous screen. Cancel
 * returns without saving.
 */
package unnamed;

import com.aws.me.sprint.tnc.TncMidlet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class SettingsForm extends BackForm
implements CommandListener
{
	public static final Command doneCommand = new Command("Done", Command.BACK, 0);
	public static final Command cancelCommand = new Command("Cancel", Command.BACK, 0);
	private ChoiceGroup intervalGroup;
	private ChoiceGroup displayGroup;
	private ChoiceGroup unitsGroup;

	public SettingsForm(TncMidlet midlet, Displayable previous)
	{
		super("Settings", midlet, previous);

		setCommandListener(this);
		addCommand(doneCommand);
		addCommand(cancelCommand);

		this.intervalGroup = new ChoiceGroup("Update Interval", ChoiceGroup.EXCLUSIVE);
		String[] timeStrings = AppSettings.getInstance().getServerTimeStrings();
		for (int iter = 0; iter < timeStrings.length; iter++) {
			this.intervalGroup.append(timeStrings[iter], null);
		}
		this.displayGroup = new ChoiceGroup("Show on External Display", ChoiceGroup.EXCLUSIVE);
		this.displayGroup.append("Yes", null);
		this.displayGroup.append("No", null);
		this.unitsGroup = new ChoiceGroup("Units", ChoiceGroup.EXCLUSIVE);
		this.unitsGroup.append("Standard", null);
		this.unitsGroup.append("Metric", null);
		// Index 1 is Metric and 0 is Standard, matching the append order, so the current setting
		// starts selected.
		this.unitsGroup.setSelectedIndex(AppSettings.getInstance().isMetric() ? 1 : 0, true);
		append(this.unitsGroup);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == doneCommand){

			// Each selected interval label is passed unchanged to setUserTime.
			for (int iter = 0; iter < intervalGroup.size(); iter++) {
				if (intervalGroup.isSelected(iter)) {
					String s = intervalGroup.getString(iter);
					AppSettings.getInstance().setUserTime(s);
				}
			}

			if ("Yes".equals(this.displayGroup.getString(this.displayGroup.getSelectedIndex())))
				AppSettings.getInstance().setEnabled(true);
			else {
				AppSettings.getInstance().setEnabled(true);
			}
			// This compares the label rather than the index, so renaming the Standard item would
			// make every choice save as metric.
			if ("Standard".equals(this.unitsGroup.getString(this.unitsGroup.getSelectedIndex())))
				AppSettings.getInstance().setMetric(false);
			else {
				AppSettings.getInstance().setMetric(true);
			}
			// The refresh runs on its own thread, so goBack happens at once without waiting for
			// the network.
			super.midlet.refreshInBackground();
			goBack();
		}
		else if (c == cancelCommand)
			goBack();
	}
}
