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

	  public static final Image loadImage(String paramString)
	  {
	    Image localImage = null;
	    try
	    {
	      localImage = Image.createImage("/bin/" + paramString + ".png");
	    }
	    catch (Exception localException)
	    {
	    	System.out.println(paramString + "  load error");
	    }
	    return localImage;
	  }

	  public static final int randomInRange(int paramInt1, int paramInt2)
	  {
	    // Range is inclusive; for 3..5 the modulus is 3, giving 3, 4 or 5.
	    return Math.abs(random.nextInt() % (paramInt2 - paramInt1 + 1)) + paramInt1;
	  }
	  //检测两个短矩形是否相交，相交返回true，不相交返回false
	  public static final boolean rectsIntersect(short[] paramArrayOfShort1, short[] paramArrayOfShort2)
	  {
	    // Rectangles are {left, top, right, bottom} with inclusive edges; a zero-width rectangle
	    // (left equals right) never intersects.
	    if ((paramArrayOfShort1[0] != paramArrayOfShort1[2]) && 
	      (paramArrayOfShort2[0] != paramArrayOfShort2[2]) && (paramArrayOfShort1[0] <= paramArrayOfShort2[2]) && 
	      (paramArrayOfShort1[2] >= paramArrayOfShort2[0]) && (paramArrayOfShort1[1] <= paramArrayOfShort2[3]) && 
	      (paramArrayOfShort1[3] >= paramArrayOfShort2[1])) {
	      return true;
	    }
	    return false;
	  }
	  //将短矩形从当前位置移到新的位置
	  public static final void moveRect(short[] paramArrayOfShort, int paramInt1, int paramInt2)
	  {
	    paramArrayOfShort[0] = ((short)(paramArrayOfShort[0] + paramInt1));
	    paramArrayOfShort[2] = ((short)(paramArrayOfShort[2] + paramInt1));
	    paramArrayOfShort[1] = ((short)(paramArrayOfShort[1] + paramInt2));
	    paramArrayOfShort[3] = ((short)(paramArrayOfShort[3] + paramInt2));
	  }
	  
	  public static final void fillRectPolygon(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
	  {
	    int[]xPoints=new int[4];
	    int[]yPoints=new int[4];
	    xPoints[0]=paramInt1;
	    xPoints[1]=paramInt1+paramInt3;
	    xPoints[2]=paramInt1+paramInt3;
	    xPoints[3]=paramInt1;
	    yPoints[0]=paramInt2;
	    yPoints[1]=paramInt2;
	    yPoints[2]=paramInt2+paramInt4;
	    yPoints[3]=paramInt2+paramInt4;
	    DirectGraphics localDirectGraphics = DirectUtils.getDirectGraphics(paramGraphics);
	    localDirectGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, paramInt5);
	  }
	  
	  public static final void drawNumberString(Graphics paramGraphics, Image paramImage, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
	  {
	    // The strip holds paramInt4 equal-width glyphs; with a 160-wide image and 16 glyphs each
	    // is 10 wide. Index 10..15 are the symbols below, 0..9 the digits.
	    int i = paramImage.getWidth() / paramInt4;
	    int j = paramImage.getHeight();
	    int k = i * paramString.length();
	    int m = 0;
	    // RIGHT and HCENTER shift the whole string left by its width or half its width.
	    if ((paramInt3 & Graphics.RIGHT) != 0) {
	      m -= k;
	    } else if ((paramInt3 & Graphics.HCENTER) != 0) {
	      m -= k >> 1;
	    }
	    for (int n = 0; n != paramString.length(); n++)
	    {
	      int i1 = 0;
	      switch (paramString.charAt(n))
	      {
	      case ':': 
	        i1 = 10;
	        break;
	      case '-': 
	        i1 = 11;
	        break;
	      case '/': 
	        i1 = 12;
	        break;
	      case '+': 
	        i1 = 13;
	        break;
	      case '*': 
	        i1 = 14;
	        break;
	      case '#': 
	        i1 = 15;
	        break;
	      case ' ': 
	        // Spaces draw nothing but still advance, since x uses the character index n.
	        continue;
	      default: 
	        i1 = paramString.charAt(n) - '0';
	      }
	      // Characters outside digits and the listed symbols give an index outside the strip.
	      paramGraphics.drawRegion(paramImage, i * i1, 0, i, j, 0, paramInt1 + i * n + m, paramInt2, paramInt3);
	    }
	  }
	  
	  public static final void drawSoftkeyBar(Graphics paramGraphics, String paramString1, String paramString2, String paramString3, int paramInt1, int paramInt2)
	  {
	    paramGraphics.setClip(0, 0, 240, 320);
	    // 106 pixels of the colour are filled starting at y 106; the alpha byte in the constant is
	    // passed to fillPolygon as ARGB.
	    fillRectPolygon(paramGraphics, 0, 106, 240, 106, -2146425040);
	    TextRenderer.drawText(paramGraphics, paramString1, 120, 116, 17, paramInt1);
	    if (paramString2 != null) {
	      drawOutlinedText(paramGraphics, paramString2, 5, 212, 36, paramInt1, paramInt2);
	    }
	    if (paramString3 != null) {
	      drawOutlinedText(paramGraphics, paramString3, 235, 212, 40, paramInt1, paramInt2);
	    }
	  }
	  
	  public static final String[] wrapText(String paramString, Font paramFont1, int paramInt)
	  {
	    Vector localVector = new Vector(10, 5);
	    StringBuffer localStringBuffer = new StringBuffer();
	    int j = paramString.length();
	    int i;
	    for (i = 0; i < j; i++)
	    {
	      char c;
	      // Both '|' and '&' force a line break and are not output.
	      if (((c = paramString.charAt(i)) == '|') || (c == '&'))
	      {
	        localVector.addElement(localStringBuffer.toString());
	        localStringBuffer.delete(0, localStringBuffer.length());
	      }
	      else
	      {
	        int i1 = 0;
	        if (FontRenderer.fontLoaded) {
	          // With the bitmap font loaded every character is taken as fontHeight wide, so width
	          // is height times length.
	          i1 = FontRenderer.fontHeight * localStringBuffer.toString().length();
	        } else {
	          i1 = paramFont1.stringWidth(localStringBuffer.toString());
	        }
	        // The break happens before appending, so a character wider than the limit still goes
	        // on a line alone; an empty first line can be emitted if the very first character is
	        // too wide.
	        if (i1 + paramFont1.charWidth(c) > paramInt)
	        {
	          localVector.addElement(localStringBuffer.toString());
	          localStringBuffer.delete(0, localStringBuffer.length());
	        }
	        localStringBuffer.append(c);
	      }
	    }
	    if ((i == j) && (localStringBuffer.length() > 0)) {
	      localVector.addElement(localStringBuffer.toString());
	    }
	    if ((i = localVector.size()) > 0)
	    {
	      String[] arrayOfString = new String[i];
	      for (int m = 0; m < i; m++) {
	        arrayOfString[m] = ((String)localVector.elementAt(m));
	      }
	      return arrayOfString;
	    }
	    // An empty input yields null, not an empty array.
	    return null;
	  }
	  
	  public static final void drawOutlinedText(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
	  {
	    if (paramString == null) {
	      return;
	    }
	    if (paramInt1 == -1) {
	      // An x of -1 centres the string across the 240-pixel screen.
	      paramInt1 = (240 - FontHolder.font.stringWidth(paramString)) / 2;
	    }
	    // A negative outline colour skips the four one-pixel shadow copies.
	    if (paramInt5 >= 0)
	    {
	      TextRenderer.drawText(paramGraphics, paramString, paramInt1 + 1, paramInt2, paramInt3, paramInt5);
	      TextRenderer.drawText(paramGraphics, paramString, paramInt1 - 1, paramInt2, paramInt3, paramInt5);
	      TextRenderer.drawText(paramGraphics, paramString, paramInt1, paramInt2 + 1, paramInt3, paramInt5);
	      TextRenderer.drawText(paramGraphics, paramString, paramInt1, paramInt2 - 1, paramInt3, paramInt5);
	    }
	    TextRenderer.drawText(paramGraphics, paramString, paramInt1, paramInt2, paramInt3, paramInt4);
	  }
	  
	  public static final boolean pointInRect(int paramInt1, int paramInt2, short[] paramArrayOfShort)
	  {
	    if ((paramInt1 >= paramArrayOfShort[0]) && (paramInt1 <= paramArrayOfShort[2]) && (paramInt2 >= paramArrayOfShort[1]) && (paramInt2 <= paramArrayOfShort[3])) {
	      return true;
	    }
	    return false;
	  }
	  //整数平方根（牛顿迭代）
	  public static final int integerSqrt(int paramInt)
	  {
	    if (paramInt <= 0) {
	      return 0;
	    }
	    int i = paramInt;
	    int j;
	    do
	    {
	      j = i;
	    } while (((i = i + paramInt / j >> 1) < j) && (i > 0));
	    return i;
	  }


}
