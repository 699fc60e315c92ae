// Stands in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: the flips,
// rotations, translucent polygons and ARGB 4444 pixels the game calls, drawn with MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{

    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics g;

    DirectGraphics(Graphics g)
    {
        this.g = g;
    }

    /** Nokia rotations turn counter-clockwise and a flip applies after the turn. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation)
    {
        int transform;
        switch (manipulation)
        {
        case ROTATE_90: transform = Sprite.TRANS_ROT270; break;
        case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
        case ROTATE_270: transform = Sprite.TRANS_ROT90; break;
        case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
        case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
        case FLIP_HORIZONTAL | ROTATE_90: transform = Sprite.TRANS_MIRROR_ROT90; break;
        case FLIP_HORIZONTAL | ROTATE_270: transform = Sprite.TRANS_MIRROR_ROT270; break;
        // Other combinations, such as both flips together, draw unturned in this stub; the Nokia
        // API applies any mix of flip and rotation.
        default: transform = Sprite.TRANS_NONE;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /** Fills the polygon with the colour and the alpha of argb, row by row (even-odd rule). */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb)
    {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++)
        {
            minX = Math.min(minX, xPoints[xOffset + i]);
            maxX = Math.max(maxX, xPoints[xOffset + i]);
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        int w = maxX - minX, h = maxY - minY;
        if (w <= 0 || h <= 0)
            return;
        int[] rgb = new int[w * h];
        for (int row = 0; row < h; row++)
        {
            int cy = minY + row;
            for (int i = 0, j = nPoints - 1; i < nPoints; j = i++)
            {
                int x1 = xPoints[xOffset + i], y1 = yPoints[yOffset + i];
                int x2 = xPoints[xOffset + j], y2 = yPoints[yOffset + j];
                if ((y1 <= cy) == (y2 <= cy))
                    continue;
                // Every pixel right of this edge's crossing flips in or out of the polygon.
                int cross = x1 + (cy - y1) * (x2 - x1) / (y2 - y1);
                for (int col = Math.max(0, cross - minX); col < w; col++)
                    rgb[row * w + col] ^= 1;
            }
        }
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = rgb[i] != 0 ? argb : 0;
        draw(rgb, minX, minY, w, h);
    }

    /** Draws ARGB 4444 pixels; without transparency every pixel is opaque. */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
    {
        // manipulation and format are ignored in this stub, unlike the Nokia API, which applies
        // the flip or rotation.
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++)
            {
                int p = pixels[offset + row * scanlength + col] & 0xffff;
                int argb = (p >> 12 & 0xf) * 0x11000000 | (p >> 8 & 0xf) * 0x110000 | (p >> 4 & 0xf) * 0x1100 | (p & 0xf) * 0x11;
                rgb[row * width + col] = transparency ? argb : argb | 0xff000000;
            }
        draw(rgb, x, y, width, height);
    }

    /** Blends ARGB pixels over what is drawn; the emulator's drawRGB would paint them opaque. */
    private void draw(int[] rgb, int x, int y, int w, int h)
    {
        g.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
