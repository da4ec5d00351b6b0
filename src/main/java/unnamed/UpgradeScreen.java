/*
 * Shows a confirmation screen that offers the full application. `paint` fills the background,
 * draws a coloured title bar and a heading, then word-wraps a fixed message below them with
 * `TextWrapper`. Back returns to the screen passed to the constructor, and OK hands control to the
 * midlet's `openContentCatalog`.
 */
package unnamed;

import com.aws.me.sprint.tnc.TncMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class UpgradeScreen extends Canvas implements CommandListener {

	public static final Command backCommand  = new Command("Back",Command.BACK,0);
	public static final Command okCommand = new Command("OK", Command.OK,1);
	
	private Displayable previousScreen;
	private TncMidlet midlet;
	
	/**
	 * The previous screen is kept only so that Back can return to it; this screen listens to its
	 * own two commands.
	 */
	public UpgradeScreen(Displayable prevScreen, TncMidlet midlet) {
		this.previousScreen = prevScreen;
		this.midlet = midlet;
		addCommand(backCommand);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public void paint(Graphics g) {
		Font defaultFont = g.getFont();
		
		int nextY;
		g.setColor(0xffffff);
		g.fillRect(0, 0,getWidth(),getHeight());
		
		g.setColor(0x1d84e8);
		nextY = 0;
		// The title bar is exactly one default-font line high, and the bold title is drawn in that
		// same band.
		g.fillRect(0, nextY, getWidth(), defaultFont.getHeight());
		
		g.setFont(Font.getFont(defaultFont.getFace(), Font.STYLE_BOLD, defaultFont.getSize()));
		g.setColor(0xffffff);
		g.drawString("Skycast Mobile", getWidth()/2,nextY,Graphics.TOP|Graphics.HCENTER);			
		nextY += defaultFont.getHeight();
		
		g.setColor(0x0);
		g.drawString("Confirmation", getWidth()/2,nextY,Graphics.TOP|Graphics.HCENTER);
		nextY += defaultFont.getHeight();
		g.setFont(defaultFont);
		g.setColor(0x0);
		
		// `drawBody` starts right under the heading and returns the height it used.
		nextY += drawBody(g, nextY, defaultFont);
	}

	public void commandAction(Command c, Displayable arg1) {
		if (c == backCommand) {
			TncMidlet.getDisplay().setCurrent(previousScreen);
		} else if (c == okCommand) {			
			midlet.openContentCatalog();
		}		
	}
	
	private int drawBody(Graphics g, int startIndex, Font defaultFont) {
		String body = "Get even more weather information sent directly to your device by purchasing the full Skycast\u2122. Press OK to see if it's available for your device.";
		TextWrapper wrapper = new TextWrapper(defaultFont);
		// Lines are wrapped to the screen width minus 5 so that they fit once shifted right by 5
		// pixels.
		Vector helpLines = wrapper.wrap(body, getWidth()-5, getHeight()-startIndex);
		wrapper.drawLines(g, 5, startIndex, helpLines);
		// Lines are drawn one font height apart, so the height used is the line count times the
		// font height; for example, 4 lines of a 16-pixel font use 64 pixels.
		return defaultFont.getHeight() * helpLines.size();		
	}
}
