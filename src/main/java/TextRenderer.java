import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{

    public static final void drawText(Graphics graphics, String text, int x, int y, int anchor, int color)
    {
        // Uses the bitmap font when it has loaded, and otherwise falls back to the system font
        // in the given color.
        if (FontRenderer.fontLoaded)
        {
            drawTextEffect(graphics, text, x, y, anchor, color);
        } else
        {
            graphics.setColor(color);
            graphics.drawString(text, x, y, anchor);
        }
    }

    public static final void drawTextEffect(Graphics graphics, String text, int x, int y, int anchor, int color)
    {
        // Draws with no outline color (-1) and style 0.
        FontRenderer.drawAligned(graphics, text, x, y, anchor, color, -1, (byte)0);
    }

    /**
     * Wraps the text to the rect's width and draws it inside the rect, moved down by offset
     * (negative scrolls up); returns the height of the whole text.
     */
    public static final int drawScrolling(Graphics graphics, String text, int offset, Rect rect, int anchor, int color, int outline)
    {
        String lines[] = GraphicsUtil.wrapText(text, graphics.getFont(), rect.width);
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

    public static final void drawInRect(Graphics graphics, String text, Rect rect, int color, int outline)
    {
        drawScrolling(graphics, text, 0, rect, Graphics.TOP | Graphics.LEFT, color, outline);
    }
}
