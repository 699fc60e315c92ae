/*
 * Draws a rectangular region of a larger image at a screen point, rotated or mirrored as asked,
 * through the DirectGraphics extension. Each case first clips to the destination rectangle. It
 * then draws the whole transformed image, shifted so that the chosen region falls exactly inside
 * the clip. The clip is reset afterwards.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTransformer
{

    public static final ImageTransformer getInstance()
    {
        if(instance == null)
            instance = new ImageTransformer();
        return instance;
    }

    private ImageTransformer()
    {
    }

    /**
     * trans picks one of eight orientations, 0 to 7; any other value draws nothing but still
     * resets the clip.
     */
    public static final void drawRotated(Graphics g, Image img, int sx, int sy, int sw, int sh, int x, int y, int anchor, int trans)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch(trans)
        {
        case 0:
            // With a top-left anchor, take a region at sx=10, sy=20, 16 by 16, drawn at (100,50):
            // the image lands at (90,30), so the clip shows source columns 10 to 25 and rows 20 to
            // 35.
            g.setClip(x, y, sw, sh);
            g.drawImage(img, x - sx, y - sy, anchor);
            break;

        case 5:
            g.setClip(x, y, sw, sh);
            dg.drawImage(img, x - sx, y - (img.getHeight() - sy - sh), anchor, DirectGraphics.FLIP_VERTICAL);
            break;

        case 6:
            // Quarter-turn cases swap width and height in the clip, because the region turns
            // sideways on screen.
            g.setClip(x, y, sh, sw);
            dg.drawImage(img, x - (img.getHeight() - sy - sh), y - (img.getWidth() - sx - sw), anchor, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
            break;

        case 7:
            g.setClip(x, y, sh, sw);
            dg.drawImage(img, x - sy, y - sx, anchor, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
            break;

        case 1:
            g.setClip(x, y, sh, sw);
            dg.drawImage(img, x - sy, y - (img.getWidth() - sx - sw), anchor, DirectGraphics.ROTATE_90);
            break;

        case 2:
            g.setClip(x, y, sw, sh);
            dg.drawImage(img, x - (img.getWidth() - sx - sw), y - (img.getHeight() - sy - sh), anchor, DirectGraphics.ROTATE_180);
            break;

        case 3:
            g.setClip(x, y, sh, sw);
            dg.drawImage(img, x - (img.getHeight() - sy - sh), y - sx, anchor, DirectGraphics.ROTATE_270);
            break;

        case 4:
            g.setClip(x, y, sw, sh);
            dg.drawImage(img, x - (img.getWidth() - sx - sw), y - sy, anchor, DirectGraphics.FLIP_HORIZONTAL);
            break;

        default:
            break;
        }
        // Replaces any clip the caller had set with a fixed 240 by 320 area from the origin.
        g.setClip(0, 0, 240, 320);
    }

    public static ImageTransformer instance = null;

}
