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
  public static final void start(byte paramByte1, byte paramByte2)
  {
    // Mode 2 fades to black from 0, any other mode fades out from 255.
    if (paramByte1 == 2) {
      alpha = 0;
    } else {
      alpha = 255;
    }
    mode = paramByte1;
    step = paramByte2;
  }
  //按当前模式绘制遮罩，结束后关闭帧模式
  public static final void updateFade(Graphics paramGraphics)
  {
    switch (mode)
    {
    case 2: 
      // alpha is a short so it can pass 255 without wrapping; the step that exceeds 255 ends the
      // fade without drawing.
      alpha = ((short)(alpha + step));
      if (alpha > 255)
      {
        mode = -1;
        return;
      }
      GraphicsUtil.fillRectPolygon(paramGraphics, 0, 0, 240, 320, 0 | alpha << 24);
      break;
    case 1: 
      alpha = ((short)(alpha - step));
      // Likewise the step that drops below 0 stops the fade and sets mode to -1, so updateFade
      // then draws nothing.
      if (alpha < 0)
      {
        mode = -1;
        return;
      }
      GraphicsUtil.fillRectPolygon(paramGraphics, 0, 0, 240, 320, 0 | alpha << 24);
      break;
    }
  }

  public static final void setFadeType(byte fadeType, byte circleRadius)
  {
    // Same type and subtype keep the cached image; lastType and lastSubtype are never written
    // here, so this only holds if set elsewhere.
    if ((fadeType == lastType) && (circleRadius == lastSubtype)) {
      return;
    }
    fadeImage = null;
    switch (fadeType)
    {
    case 1: 
      buildSolidImage(circleRadius);
      break;
    case 2: 
      buildCircleImage(circleRadius);
    }
  }
  
  public static final void buildSolidImage(byte circleRadius)
  {
    
    // 19200 is 120 by 160, one quarter of the 240 by 320 screen; drawFrame mirrors it into the
    // other three quarters.
    int[] arrayOfInt = new int[19200];
    for (int i = arrayOfInt.length - 1; i >= 0; i--) {
      arrayOfInt[i] = (0 | circleRadius << 24);
    }
    fadeImage = Image.createRGBImage(arrayOfInt, 120, 160, true);
  }
  //圆圈模式的帧数组生成
  public static final void buildCircleImage(byte circleRadius)
  {
     int[] arrayOfInt = new int[120 * 160];
     // Ring width in pixels is 160 divided by the count, so circleRadius must be nonzero; 120
     // gives width 1 and alpha step 2.
     int alpha = 160 / circleRadius; //160除以circleRadius
     int k = alpha * alpha; //半径平方
     int alphaStep = 255 / circleRadius; //不透明度的步数
     for (int m = arrayOfInt.length - 1; m >= 0; m--)
     {
       int n = m % 120; //取余数
       int i1 = m / 120; //取商
       // Distance is measured from the top-left pixel, which becomes the screen centre once drawn
       // at 120,160 and mirrored.
       int i2 = n * n + i1 * i1; 
       for (byte i3 = 1; i3 <= circleRadius + 1; i3 = (byte)(i3 + 1)) //半径从1开始
       {
         // Pixels outside every ring are left opaque black.
         if (i3 == circleRadius + 1) {
           arrayOfInt[m] = -16777216; //不透明黑色
         } else if (i2 <= k * i3 * i3) {
           //alphaStep 255 / circleRadius不透明度的步数,半径越大数值越小
           arrayOfInt[m] = (0 | alphaStep * i3 << 24); 
           break;
         }
       }
     }
     fadeImage = Image.createRGBImage(arrayOfInt, 120, 160, true);
   }
  
  //将setFadeType打开，同时指定圆圈模式
  public static final void startFadeTo(int tid)
  {
    targetId = tid;
    // A byte holds 120 without overflow, so the loop bound of 121 in buildCircleImage is
    // reachable.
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
    g.drawImage(fadeImage, 120, 160, 0);
    ImageTransformer.drawRotated(g, fadeImage, 0, 0, 120, 160, 120, 160, 24, 2);
    ImageTransformer.drawRotated(g, fadeImage, 0, 0, 120, 160, 120, 160, 40, 3);
    ImageTransformer.drawRotated(g, fadeImage, 0, 0, 120, 160, 120, 160, 36, 1);
  }
}
