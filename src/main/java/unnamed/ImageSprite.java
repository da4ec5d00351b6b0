/*
 * A Sprite made from one Image, with a helper that loads an image resource by path and returns
 * null instead of throwing.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageSprite extends Sprite
{
	public ImageSprite(Image image)
	{
		super(image);
	}

	public static Image loadImage(String path)
	{
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {}
		return image;
	}
}
