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

    /**
     * Wraps the text to the rect's width and draws it inside the rect, moved down by offset
     * (negative scrolls up); returns the height of the whole text.
     */
    public static final int drawScrolling(Graphics graphics, String s, int offset, Rect rect, int anchor, int color, int outline)
    {
        String lines[] = GraphicsUtil.wrapText(s, graphics.getFont(), rect.width);
        if (lines == null)
            return 0;
        int lineHeight = graphics.getFont().getHeight();
        int x = (anchor & Graphics.HCENTER) != 0 ? rect.x + rect.width / 2 : rect.x;
        for (int i = 0; i < lines.length; i++)
        {
            graphics.setClip(rect.x, rect.y, rect.width, rect.height);
            GraphicsUtil.drawOutlinedText(graphics, lines[i], x, rect.y + offset + i * lineHeight, anchor, color, outline);
        }
        graphics.setClip(0, 0, 240, 320);
        return lines.length * lineHeight;
    }

    public static final void drawInRect(Graphics graphics, String s, Rect rect, int color, int outline)
    {
        drawScrolling(graphics, s, 0, rect, Graphics.TOP | Graphics.LEFT, color, outline);
    }
}
