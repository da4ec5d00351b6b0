/*
 * A full-screen canvas with a fixed help page: a blue title bar, a bold heading and a wrapped
 * request to report problems by email. The Back command puts the screen given to the constructor
 * back on the display.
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

public class ReportScreen 
		extends Canvas 
		implements CommandListener 
{
    public static final Command BACK_COMMAND = new Command("Back", Command.BACK, 0);

    private Displayable previousScreen;

    public ReportScreen(Displayable previousScreen) {
        this.previousScreen = previousScreen;

        addCommand(BACK_COMMAND);

        setCommandListener(this);
    }

    public void paint(Graphics g) {
        Font f = g.getFont();
        int y = 0;

        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x1d84e8);
        // The bar is one font line high, matching the title drawn into it.
        g.fillRect(0, 0, getWidth(), f.getHeight());
        // Bold stays set for the heading below as well, until setFont(f) restores the original
        // font.
        g.setFont(Font.getFont(f.getFace(), Font.STYLE_BOLD, f.getSize()));
        g.setColor(0xffffff);
        g.drawString("Skyline Forecast", getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += f.getHeight();

        g.setColor(0x000000);
        g.drawString("Report Problems", getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += f.getHeight();

        g.setFont(f);
        g.setColor(0x000000);
        y += drawDescription(g, y, f);

    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == BACK_COMMAND) {
            TncMidlet.getDisplay().setCurrent(this.previousScreen);
        }
    }

    private int drawDescription(Graphics g, int y, Font f) {
        String text = "Please send a description of any problems you encounter to support@skyline.example.";
        TextWrapper wrapper = new TextWrapper(f);
        // Text starts 5 pixels in; TextWrapper gets the width left after that margin and the
        // height below y.
        Vector lines = wrapper.wrap(text, this.getWidth() - 5, this.getHeight() - y);
        wrapper.drawLines(g, 5, y, lines);
        // Height used: a 16-pixel font and three lines give 48.
        return f.getHeight() * lines.size();
    }

}
