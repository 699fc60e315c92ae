/*
 * Two screen-dimming effects. start and updateFade run a timed fade: each call moves alpha by step
 * and fills the 240x320 screen with black at that alpha, until alpha leaves 0..255 and mode
 * becomes -1, which stops drawing. setFadeType builds a 120x160 quarter mask, either uniform or
 * made of rings spreading from its top-left corner. drawFrame draws the mask once at the screen
 * centre and three more times transformed, covering the screen around its middle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadeEffect
{
  public static byte mode;//模式
  public static short alpha = 255;//不透明度
  public static byte step = 5;//步数
  public static Image fadeImage = null;//遮罩帧图片
  public static byte lastType = -1;//上次的模式
  public static byte lastSubtype = -1;//子模式
  public static int targetId = -1;
  //开启帧模式  1--遮罩逐渐变透明，2--遮罩逐渐变黑
  public static final void start(byte fadeMode, byte fadeStep)
  {
    // Mode 2 begins transparent and darkens; any other mode begins opaque.
    if (fadeMode == 2) {
      alpha = 0;
    } else {
      alpha = 255;
    }
    mode = fadeMode;
    step = fadeStep;
  }
  //按当前模式绘制遮罩，结束后关闭帧模式
  public static final void updateFade(Graphics g)
  {
    switch (mode)
    {
    case 2: 
      // With step 5 starting at 0, alpha reaches 255 on call 51; call 52 gives 260, ends the fade
      // and draws nothing.
      alpha = ((short)(alpha + step));
      if (alpha > 255)
      {
        mode = -1;
        return;
      }
      // Shifting alpha into the top byte gives black with that opacity.
      GraphicsUtil.fillRectPolygon(g, 0, 0, 240, 320, alpha << 24);
      break;
    case 1: 
      alpha = ((short)(alpha - step));
      if (alpha < 0)
      {
        mode = -1;
        return;
      }
      GraphicsUtil.fillRectPolygon(g, 0, 0, 240, 320, alpha << 24);
      break;
    }
  }

  public static final void setFadeType(byte fadeType, byte subtype)
  {
    if ((fadeType == lastType) && (subtype == lastSubtype)) {
      return;
    }
    // A fadeType other than 1 or 2 leaves fadeImage null.
    fadeImage = null;
    switch (fadeType)
    {
    case 1: 
      buildSolidImage(subtype);
      break;
    case 2: 
      buildCircleImage(subtype);
    }
  }
  
  public static final void buildSolidImage(byte opacity)
  {
    
    // 19200 is 120 * 160, one quarter of the screen.
    int[] pixels = new int[19200];
    for (int i = pixels.length - 1; i >= 0; i--) {
      pixels[i] = (opacity << 24);
    }
    fadeImage = Image.createRGBImage(pixels, 120, 160, true);
  }
  //圆圈模式的帧数组生成
  public static final void buildCircleImage(byte ringCount)
  {
     int[] pixels = new int[120 * 160];
     // Ring width in pixels is 160 divided by the count, so ringCount must be nonzero; 120
     // gives width 1 and alpha step 2.
     int ringWidth = 160 / ringCount; //160除以ringCount
     int ringWidthSquared = ringWidth * ringWidth; //半径平方
     int alphaStep = 255 / ringCount; //不透明度的步数
     for (int index = pixels.length - 1; index >= 0; index--)
     {
       int x = index % 120; //取余数
       int y = index / 120; //取商
       int distanceSquared = x * x + y * y; 
       // The first ring whose radius covers the pixel sets its alpha to alphaStep * ring; pixels
       // outside every ring become opaque black. With 120 rings, pixel (3,4) has distance squared
       // 25, matches ring 5 and gets alpha 10, while (119,159) lies beyond radius 120 and turns
       // black.
       for (byte ring = 1; ring <= ringCount + 1; ring = (byte)(ring + 1)) //半径从1开始
       {
         if (ring == ringCount + 1) {
           pixels[index] = -16777216; //不透明黑色
         } else if (distanceSquared <= ringWidthSquared * ring * ring) {
           //alphaStep 255 / ringCount不透明度的步数,半径越大数值越小
           pixels[index] = (alphaStep * ring << 24); 
           break;
         }
       }
     }
     fadeImage = Image.createRGBImage(pixels, 120, 160, true);
   }
  
  //将setFadeType打开，同时指定圆圈模式
  public static final void startFadeTo(int tid)
  {
    targetId = tid;
    // Always uses 120 rings, which gives one-pixel rings.
    setFadeType((byte)2, (byte)120);
  }

  //将setFadeType关闭
  public static final void clear()
  {
    fadeImage = null;
    targetId = -1;
  }
  //用1次drawImage和3次变换绘制拼接成全屏遮罩
  public static final void drawFrame(Graphics g)
  {
    // Anchor 0 means top-left, so the untransformed copy fills the bottom-right quarter, with the
    // ring centre at the screen's middle.
    g.drawImage(fadeImage, 120, 160, 0);
    ImageTransformer.drawRotated(g, fadeImage, 0, 0, 120, 160, 120, 160, Graphics.TOP | Graphics.RIGHT, 2);
    ImageTransformer.drawRotated(g, fadeImage, 0, 0, 120, 160, 120, 160, Graphics.BOTTOM | Graphics.RIGHT, 3);
    ImageTransformer.drawRotated(g, fadeImage, 0, 0, 120, 160, 120, 160, Graphics.BOTTOM | Graphics.LEFT, 1);
  }
}
