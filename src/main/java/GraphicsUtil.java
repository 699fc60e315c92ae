/*
 * Static drawing and geometry helpers for a 240x320 screen. They cover loading images from /bin,
 * bounded random numbers, and tests and moves on short[4] rectangles laid out as left, top, right,
 * bottom. They also fill ARGB rectangles through the Nokia DirectGraphics polygon call, draw
 * numbers from glyph strips, show a softkey bar, wrap text, draw outlined text and take integer
 * square roots. drawSoftkeyBar and drawOutlinedText both draw through TextRenderer.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil
{
	  public static Random random = new Random();

	  public static final Image loadImage(String name)
	  {
	    Image image = null;
	    try
	    {
	      // The name gets a "/bin/" prefix and a ".png" suffix; on any failure the name is printed
	      // and null is returned.
	      image = Image.createImage("/bin/" + name + ".png");
	    }
	    catch (Exception e)
	    {
	    	System.out.println(name + "  load error");
	    }
	    return image;
	  }

	  public static final int randomInRange(int min, int max)
	  {
	    // Range is inclusive; for 3..5 the modulus is 3, giving 3, 4 or 5.
	    return Math.abs(random.nextInt() % (max - min + 1)) + min;
	  }
	  //检测两个短矩形是否相交，相交返回true，不相交返回false
	  public static final boolean rectsIntersect(short[] a, short[] b)
	  {
	    // Bounds are inclusive, so touching edges count: {0,0,10,10} and {10,5,20,15} intersect. A
	    // rectangle with zero width (left equals right) never intersects.
	    if ((a[0] != a[2]) && 
	      (b[0] != b[2]) && (a[0] <= b[2]) && 
	      (a[2] >= b[0]) && (a[1] <= b[3]) && 
	      (a[3] >= b[1])) {
	      return true;
	    }
	    return false;
	  }
	  //将短矩形从当前位置移到新的位置
	  public static final void moveRect(short[] rect, int dx, int dy)
	  {
	    // Each edge is cast back to short, so values past 32767 wrap.
	    rect[0] = ((short)(rect[0] + dx));
	    rect[2] = ((short)(rect[2] + dx));
	    rect[1] = ((short)(rect[1] + dy));
	    rect[3] = ((short)(rect[3] + dy));
	  }
	  
	  public static final void fillRectPolygon(Graphics g, int x, int y, int width, int height, int argb)
	  {
	    // The corners run clockwise from the top-left: top-left, top-right, bottom-right,
	    // bottom-left.
	    int[]xPoints=new int[4];
	    int[]yPoints=new int[4];
	    xPoints[0]=x;
	    xPoints[1]=x+width;
	    xPoints[2]=x+width;
	    xPoints[3]=x;
	    yPoints[0]=y;
	    yPoints[1]=y;
	    yPoints[2]=y+height;
	    yPoints[3]=y+height;
	    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
	    // argb carries the alpha in its top byte, which fillPolygon applies.
	    dg.fillPolygon(xPoints, 0, yPoints, 0, 4, argb);
	  }
	  
	  public static final void drawNumberString(Graphics g, Image strip, String text, int x, int y, int anchor, int glyphCount)
	  {
	    // The strip holds glyphCount equal-width glyphs; with a 160-wide image and 16 glyphs each
	    // is 10 wide. Index 10..15 are the symbols below, 0..9 the digits.
	    int glyphWidth = strip.getWidth() / glyphCount;
	    int glyphHeight = strip.getHeight();
	    int textWidth = glyphWidth * text.length();
	    int shift = 0;
	    // RIGHT and HCENTER shift the whole string left by its width or half its width.
	    if ((anchor & Graphics.RIGHT) != 0) {
	      shift -= textWidth;
	    } else if ((anchor & Graphics.HCENTER) != 0) {
	      shift -= textWidth >> 1;
	    }
	    // Any character not listed maps to its offset from '0'.
	    for (int index = 0; index != text.length(); index++)
	    {
	      int glyph = 0;
	      switch (text.charAt(index))
	      {
	      case ':': 
	        glyph = 10;
	        break;
	      case '-': 
	        glyph = 11;
	        break;
	      case '/': 
	        glyph = 12;
	        break;
	      case '+': 
	        glyph = 13;
	        break;
	      case '*': 
	        glyph = 14;
	        break;
	      case '#': 
	        glyph = 15;
	        break;
	      case ' ': 
	        // Spaces draw nothing but still advance, since x uses the character's index.
	        continue;
	      default: 
	        glyph = text.charAt(index) - '0';
	      }
	      // Each glyph is cut from the strip at glyphWidth * glyph and placed by its index. For
	      // "12" with 10-wide glyphs and RIGHT, shift is -20, so the glyphs land at x-20 and x-10.
	      g.drawRegion(strip, glyphWidth * glyph, 0, glyphWidth, glyphHeight, 0, x + glyphWidth * index + shift, y, anchor);
	    }
	  }
	  
	  public static final void drawSoftkeyBar(Graphics g, String title, String left, String right, int color, int outline)
	  {
	    // The clip is reset to the full screen so an earlier clip can't cut the bar.
	    g.setClip(0, 0, 240, 320);
	    // A translucent band from y 106 to 212, with the title above and the softkeys drawn
	    // bottom-anchored on its lower edge.
	    fillRectPolygon(g, 0, 106, 240, 106, -2146425040);
	    TextRenderer.drawText(g, title, 120, 116, Graphics.TOP | Graphics.HCENTER, color);
	    if (left != null) {
	      drawOutlinedText(g, left, 5, 212, Graphics.BOTTOM | Graphics.LEFT, color, outline);
	    }
	    if (right != null) {
	      drawOutlinedText(g, right, 235, 212, Graphics.BOTTOM | Graphics.RIGHT, color, outline);
	    }
	  }
	  
	  /**
	   * '|' and '&' force a break and are dropped, and two in a row give an empty line. Otherwise
	   * a character that would push the line past maxWidth starts a new line. The line so far is
	   * measured as fontHeight per character when FontRenderer's font is loaded, else with
	   * font.stringWidth; the next character is always measured with font.charWidth.
	   */
	  public static final String[] wrapText(String text, Font font, int maxWidth)
	  {
	    Vector lines = new Vector(10, 5);
	    StringBuffer line = new StringBuffer();
	    int length = text.length();
	    int i;
	    for (i = 0; i < length; i++)
	    {
	      char c;
	      if (((c = text.charAt(i)) == '|') || (c == '&'))
	      {
	        lines.addElement(line.toString());
	        line.delete(0, line.length());
	      }
	      else
	      {
	        int width = 0;
	        if (FontRenderer.fontLoaded) {
	          width = FontRenderer.fontHeight * line.toString().length();
	        } else {
	          width = font.stringWidth(line.toString());
	        }
	        if (width + font.charWidth(c) > maxWidth)
	        {
	          lines.addElement(line.toString());
	          line.delete(0, line.length());
	        }
	        line.append(c);
	      }
	    }
	    // Any text after the last break becomes the final line; text ending in a break character
	    // adds no extra empty line.
	    if ((i == length) && (line.length() > 0)) {
	      lines.addElement(line.toString());
	    }
	    if ((i = lines.size()) > 0)
	    {
	      String[] result = new String[i];
	      for (int m = 0; m < i; m++) {
	        result[m] = ((String)lines.elementAt(m));
	      }
	      return result;
	    }
	    // null is returned when no line was produced, for example for empty text.
	    return null;
	  }
	  
	  public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outline)
	  {
	    if (text == null) {
	      return;
	    }
	    // x of -1 centres the text across 240 pixels using FontHolder's font width; the anchor
	    // still applies afterwards.
	    if (x == -1) {
	      x = (240 - FontHolder.font.stringWidth(text)) / 2;
	    }
	    // A negative outline skips the four one-pixel-offset copies in the outline colour.
	    if (outline >= 0)
	    {
	      TextRenderer.drawText(g, text, x + 1, y, anchor, outline);
	      TextRenderer.drawText(g, text, x - 1, y, anchor, outline);
	      TextRenderer.drawText(g, text, x, y + 1, anchor, outline);
	      TextRenderer.drawText(g, text, x, y - 1, anchor, outline);
	    }
	    TextRenderer.drawText(g, text, x, y, anchor, color);
	  }
	  
	  public static final boolean pointInRect(int x, int y, short[] rect)
	  {
	    // Inclusive on all four edges, matching rectsIntersect.
	    if ((x >= rect[0]) && (x <= rect[2]) && (y >= rect[1]) && (y <= rect[3])) {
	      return true;
	    }
	    return false;
	  }
	  //整数平方根（牛顿迭代）
	  public static final int integerSqrt(int n)
	  {
	    if (n <= 0) {
	      return 0;
	    }
	    int root = n;
	    int previous;
	    do
	    {
	      previous = root;
	    } while (((root = root + n / previous >> 1) < previous) && (root > 0));
	    return root;
	  }


}
