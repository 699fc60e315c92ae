import javax.microedition.lcdui.Font;

/**
 * The system font every screen draws its text with.
 */
public final class FontHolder
{

    /**
     * Taken once when the class loads, so reassigning font later leaves this at the old height.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int lineHeight = font.getHeight();
}
