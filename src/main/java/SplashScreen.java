/*
 * Plays the startup splash. update loads the images and sets the column positions. draw then
 * dispatches on state: state 0 draws the title and a logo on black for 20 calls, then switches to
 * 2; state 2 draws the background and one row of the frames table per call. The first six entries
 * of a row hold an (image kind, value) pair for each of the left, middle and right columns. After
 * the last row the images are released, frameIndex goes back to 0 and the canvas changes to screen
 * 1.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
  /**
   * Index of the next frames row; release resets it to 0.
   */
  public static int frameIndex = 0;//帧的索引
  /**
   * 0 draws the title intro, 1 draws nothing, 2 plays the logo sequence.
   */
  public static int state;
  private static Image backgroundImage;
  private static Image[] logoImages;
  private static Image titleImage;
  private static Image logo51Image;
  private static Image logo52Image;
  private static int logoYOffset;
  private static int logoSmallYOffset;
  private static int defaultDuration = 40;
  /**
   * Replaced by 49, 120 and 190 in loadImages.
   */
  public static int[] xPositions = { 35, 88, 140 };
  public static int[] offsets;
  public static int[] typeIds;
  public static int[][] frames;
  public static int elapsedTicks;
  
  
  static
  {
	   // For image kinds other than 5, these are vertical offsets added to the logo's y position.
	   offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
	   // For kind 5 these pick the image: entry 0 draws logo51, entry 1 logoImages[5], entry 2
	   // logo52, and entry 3 (0) matches no branch, so nothing is drawn.
	   typeIds = new int[] { 18, 15, -2, 0 };
	   // A kind of -1 leaves the column empty.
	   frames = new int[][] { 
			   
			    { 2, offsets[6], 0, offsets[6], 1, offsets[6], 500  },
			   
			    { 2, offsets[2], 0, offsets[2], 1, offsets[2], defaultDuration },
			    { 2, offsets[1], 0, offsets[1], 1, offsets[1], defaultDuration },
			    { 2, offsets[0], 0, offsets[0], 1, offsets[0], defaultDuration, 2 },

			    { -1, typeIds[0], -1, typeIds[0], -1, typeIds[0], defaultDuration },
			    { -1, typeIds[0], 5, typeIds[0], -1, typeIds[0], defaultDuration },
			    { -1, typeIds[0], 5, typeIds[1], -1, typeIds[0], defaultDuration },
			    { -1, typeIds[0], 5, typeIds[2], -1, typeIds[0], defaultDuration },
			    
			    { -1, typeIds[0], 5, typeIds[3], -1, typeIds[0], defaultDuration },

			    { -1, typeIds[0], 5, typeIds[0], -1, typeIds[0 ], defaultDuration },
			    { -1, typeIds[0], 5, typeIds[1], 5, typeIds[0 ], defaultDuration, 1 },

			    { -1, typeIds[0], 5, typeIds[2], 5, typeIds[1 ], defaultDuration },
			    { 5, typeIds[0], 5, typeIds[3], 5, typeIds[2], defaultDuration },
			    { 5, typeIds[1], 5, typeIds[0], 5, typeIds[3], defaultDuration },
			    { 5, typeIds[2], 5, typeIds[1], 5, typeIds[0], defaultDuration },
			    
			    { 5, typeIds[3], 5, typeIds[2], 5, typeIds[1], defaultDuration },
			    { 5, typeIds[0], 5, typeIds[3], 5, typeIds[2], defaultDuration },
			    { 5, typeIds[1], 5, typeIds[0], 5, typeIds[3], defaultDuration },
			    
			   
			    
			    { 5, typeIds[2], 2, offsets[0], 5, typeIds[0], defaultDuration },
			    { 5, typeIds[3], 2, offsets[1], 5, typeIds[1], defaultDuration },
			    { 5, typeIds[0], 2, offsets[2], 5, typeIds[2], defaultDuration },
			    { 5, typeIds[1], 2, offsets[3], 5, typeIds[3], defaultDuration },
			    { 5, typeIds[2], 2, offsets[4], 5, typeIds[0], defaultDuration },
			    { 5, typeIds[3], 2, offsets[5], 5, typeIds[1], defaultDuration },

			    

			    { 3, offsets[0], 2, offsets[6], 5, typeIds[2], defaultDuration },
			    { 3, offsets[1], 2, offsets[6], 5, typeIds[3], defaultDuration },
			    { 3, offsets[2], 2, offsets[6], 5, typeIds[0], defaultDuration },
			    { 3, offsets[3], 2, offsets[6], 5, typeIds[1], defaultDuration },
			    { 3, offsets[4], 2, offsets[6], 5, typeIds[2], defaultDuration },
			    { 3, offsets[5], 2, offsets[6], 5, typeIds[3], defaultDuration },

			    { 4, offsets[0], 2, offsets[6], 3, offsets[6], defaultDuration },
			    { 4, offsets[1], 2, offsets[6], 3, offsets[6], defaultDuration },
			    { 4, offsets[2], 2, offsets[6], 3, offsets[6], defaultDuration },

			    
			    { 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000}
	   };
	   elapsedTicks = 0;
  }
  
//    初始化闪屏
  public static final void update()
  {
      loadImages();
  }
  
  public static final void draw(Graphics g)
  {
    switch (state) {
    case 0: //显示标题，计时结束后进入状态2
      drawIntro(g);
      return;
    case 1:
      return;
    case 2: //播放logo动画序列
      drawBackgroundAndSequence(g);
      break;
    }
  }
  
  public static final void resetAnimation(int key)
  {
    // The key argument is ignored; only the canvas key code is cleared.
    PetGameCanvas.keyCode = 0;
  }
  //闪屏开始时加载图像
  public static final void loadImages()
  {
    try {
      logoImages = new Image[6];
      // The full paths go to this class's loadImage, which returns null for a file that fails to
      // load.
      titleImage = loadImage("/bin/sp/gamelogo.png");
      for (int i = 0; i < logoImages.length; i++) {
        logoImages[i] = loadImage("/bin/sp/logo" + i + ".png");
      }
      //此循环得到0 1 2 3 4 5
      backgroundImage = loadImage("/bin/sp/bg.png");
      logo51Image = loadImage("/bin/sp/logo51.png");
      logo52Image = loadImage("/bin/sp/logo52.png");
      

      // These replace the initial column centres, after the images have loaded.
      xPositions[0] = 49;
      xPositions[1] = 120;
      xPositions[2] = 190;
      


      logoYOffset = 58;
      logoSmallYOffset = 38;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
 //画闪屏的中间部分
  private static void drawSequence(Graphics g)
  {
    g.drawImage(backgroundImage, 240 >> 1, 320 >> 1, Graphics.VCENTER | Graphics.HCENTER);
    for (int i = 0; i < 3; i++) //左中右三个位置
    {
      try {
        
        // The second row has kinds 0 and 1 at offset 5, so drawing it sleeps 500 ms twice on the
        // painting thread. No other row meets this test.
        if (((frames[frameIndex][(i * 2)] == 0) || (frames[frameIndex][(i * 2)] == 1)) && 
          (frames[frameIndex][(i * 2 + 1)] == offsets[2]))
          Thread.sleep(500L);
      }
      catch (Exception e) {}
      
      if (frames[frameIndex][(i * 2)] == -1) //图案编号-1表示不绘制
        continue;
      int x = xPositions[i];
      // Kinds 3 and 4 are pinned to the left and right columns whatever column holds them, and
      // still draw logoImages[3] or [4].
      if (frames[frameIndex][(i * 2)] == 3)
      {
        x = xPositions[0]; //使用左侧位置
      }
      else if (frames[frameIndex][(i * 2)] == 4)
      {
        x = xPositions[2]; //使用右侧位置
      }
      if (frames[frameIndex][(i * 2)] == 5)
      {
        // Shifts the small logos one pixel left in the middle and right columns.
        int[] nudges = { 0, -1, -1 };
        if (frames[frameIndex][(i * 2 + 1)] == typeIds[0])
        {
          g.drawImage(logo51Image, x + nudges[i], 73 + logoSmallYOffset, Graphics.TOP | Graphics.HCENTER);
        }
        else if (frames[frameIndex][(i * 2 + 1)] == typeIds[1])
        {
          g.drawImage(logoImages[frames[frameIndex][(i * 2)]], x, 100 + logoYOffset, Graphics.VCENTER | Graphics.HCENTER);
        }
        else if (frames[frameIndex][(i * 2 + 1)] == typeIds[2])
        {
          g.drawImage(logo52Image, x + nudges[i], 72 + logoSmallYOffset, Graphics.TOP | Graphics.HCENTER);
        }
      }
      else
      {
          // The centre y is 100 + offset + 58; offsets[0] of 16 gives 174.
          g.drawImage(logoImages[frames[frameIndex][(i * 2)]], x, 100 + (frames[frameIndex][(i * 2 + 1)]) + logoYOffset, Graphics.VCENTER | Graphics.HCENTER);
          
      }
      
      

    }
    // One row is consumed per draw call.
    frameIndex += 1;
    if (frameIndex >= frames.length) {
      // Releasing resets frameIndex before the screen changes; the 1000 ms sleep then blocks the
      // painting thread.
      release();
      PetGameCanvas.changeScreen(1);
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {}
    }
  }
  
  public static final void release()
  {
    titleImage = null;
    backgroundImage = null;
    for (int i = 0; i < logoImages.length; i++) {
      logoImages[i] = null;
    }
    logoImages = null;
    logo51Image = null;
    logo52Image = null;
    frameIndex = 0;
  }
  //闪屏开始时显示标题图
  public static final void drawIntro(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    // + and - bind tighter than >>, so x is (240 - width) / 2 and the title is centred in the top
    // 160 pixels.
    g.drawImage(titleImage, 240 - titleImage.getWidth() >> 1, 160 - titleImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
    
    

    
    // The logo sits 64 pixels below the title's bottom edge, horizontally centred.
    g.drawImage(logoImages[2], 120, titleImage.getHeight() + (160 - titleImage.getHeight() >> 1) + 64, Graphics.TOP | Graphics.HCENTER);
    elapsedTicks += 1;
    // elapsedTicks is set to 0 only in the static initialiser, so the intro lasts 20 draw calls
    // once.
    if (elapsedTicks >= 20) {
      state = 2;
    }
  }
  
  //过渡加载图像背景
  public static final void drawBackgroundAndSequence(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    drawSequence(g);
  }
  
  public static final Image loadImage(String path)
  {
    Image image = null;
    try
    {
      image = Image.createImage(path);
    }
    catch (IOException e) {}
    return image;
  }


}
