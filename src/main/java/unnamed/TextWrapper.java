package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextWrapper {
	private Font font;
	private int maxWidth = 0;
	private int indentLimit = 0;
	private int indent = 0;
	private int indentedLineCount = 0;
	private int centered = 0;

	public TextWrapper(Font font) {
		this.font = font;
	}
	
	public Vector wrap(String source, int maxWidth, int maxHeight) 
	{
		Vector returnVector = new Vector();
		if (source==null)
			return returnVector;
		this.maxWidth = maxWidth;
		int lastBreak = 0;
		int wordStart = 0;
		char[] sourceChars = source.toCharArray();
		for (int i = 0; i < sourceChars.length; i++) {
			String line = new String(sourceChars, wordStart, i - wordStart);
			int lineWidth;
			if (indentedLineCount >= returnVector.size())
				lineWidth = maxWidth - indent;
			else
				lineWidth = maxWidth;
			int stringWidth = font.stringWidth(line);
			if (isBreakChar(sourceChars[i]) || stringWidth > lineWidth) {
				if (sourceChars[i] == '>') {
					returnVector.addElement(line.trim());
					wordStart = i + 1;
				} else if (stringWidth > lineWidth) {
					String myLine = new String(sourceChars, wordStart, lastBreak-wordStart).trim();
					if (myLine == null || "".equals(myLine))
						break;
					returnVector.addElement(myLine);
					wordStart = lastBreak;
					i = wordStart;
				} else {
					lastBreak = i+1;
				}
			}
		}
		//the remaining text is the last line
		returnVector.addElement(new String(sourceChars, wordStart, sourceChars.length - wordStart).trim());
		
		return returnVector;		
	}
	
	private boolean isBreakChar(char c) {
		return c==' ' || c == ',' || c == ':' || c=='.' || c == '-' || c == '/' 
		|| c == '\\'|| c == '>' || c == '*' || c=='@' || c=='\u0000';
	}
	
	/**
	 * Draws the given lines, one font height apart.
	 * @param g Graphics to draw to
	 * @param startX x to draw at
	 * @param startY y to draw at
	 * @param lines Vector containing lines to draw
	 */
	public void drawLines(Graphics g, int startX, int startY, Vector lines) {
		if (lines == null)
			return;
		int nextY = startY;
		int originalY = startY;
		int anchor = Graphics.TOP | Graphics.LEFT;
		if (centered == 1) {
			anchor = Graphics.BASELINE | Graphics.HCENTER;
			startX = startX + (maxWidth/2);
			nextY += font.getHeight();
		}
		g.setFont(font);
		for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
			String line = (String)e.nextElement();
			if (!"".equals(line)) {
				g.drawString(line, startX + (nextY < (originalY + indentLimit) ? indent: 0), nextY, anchor);
			}
			nextY += font.getHeight();
		}
	}	
}
