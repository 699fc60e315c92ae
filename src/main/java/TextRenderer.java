import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{

    public static final void drawText(Graphics graphics, String s, int i, int j, int k, int l)
    {
        // Uses the bitmap font when it has loaded, and otherwise falls back to the system font in
        // color l.
        if (FontRenderer.fontLoaded)
        {
            drawTextEffect(graphics, s, i, j, k, l);
        } else
        {
            graphics.setColor(l);
            graphics.drawString(s, i, j, k);
        }
    }

    public static final void drawTextEffect(Graphics graphics, String s, int i, int j, int k, int l)
    {
        // Draws with no outline color (-1) and style 0.
        FontRenderer.drawAligned(graphics, s, i, j, k, l, -1, (byte)0);
    }
}
