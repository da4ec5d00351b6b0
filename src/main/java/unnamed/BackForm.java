/*
 * A Form that remembers the screen it was opened from, so subclasses can return to it with goBack
 * on the Display held by TncMidlet.
 */
package unnamed;

import com.aws.me.sprint.tnc.TncMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class BackForm extends Form
{
	public TncMidlet midlet;
	public Display display;
	private Displayable previous = null;

	public BackForm(String title, TncMidlet midlet, Displayable previous)
	{
		super(title);

		this.midlet = midlet;
		// Read once here, so a BackForm built before startApp stores the Display keeps null.
		this.display = TncMidlet.getDisplay();
		this.previous = previous;
	}

	/**
	 * Does nothing when no previous screen was given.
	 */
	public void goBack() {
		if (this.previous != null)
			this.display.setCurrent(this.previous);
	}
}
