/*
 * Paints a splash screen: a blue full-screen fill, /splash.png centered, and white "Loading..."
 * text whose top sits half an image height below the image's bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
	public void paint(Graphics g) {
		g.setColor(0x214ACE);
		g.fillRect(0, 0, getWidth(), getHeight());

		Image img = ImageSprite.loadImage("/splash.png");

		g.drawImage(img, getWidth() / 2, (getHeight() / 2) - (img.getHeight() / 2), (Graphics.HCENTER | Graphics.TOP));
		g.setColor(0xFFFFFF);
		g.drawString("Loading...", getWidth() / 2, (getHeight() / 2) + img.getHeight(),
				(Graphics.HCENTER | Graphics.TOP));
	}
}
