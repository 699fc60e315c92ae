/*
 * Loads help and about text, runs an emulator check gated by a switch byte, and lays out wrapped
 * help text in pages of six lines. init() reads both text lists and the switch. setPageText()
 * wraps a string into pageItems, and drawHelpPage() draws the current page with "<<" and ">>"
 * markers, recording rectangles around them on the first draw. All state is static and shared.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen
{

    public static String helps[];
    public static String strAbout[];
    public static String helpFilePath = "/bin/help_about.bin";
    /**
     * Stays true when switch.bin is missing or unreadable, which keeps the emulator check active.
     */
    public static boolean allowed = true;
    public static int pageCount;
    /**
     * Wrapped into range by drawHelpPage, so callers may step past either end.
     */
    public static int pageIndex = 0;
    public static String pageItems[];
    /**
     * Left, top, right and bottom of each arrow area. They are built on the first draw only and
     * not recomputed when rect changes.
     */
    public static int prevPageBox[] = null;
    public static int nextPageBox[] = null;

    public static final void init()
    {
        loadHelp();
        loadSwitch();
    }

    public static final void loadHelp()
    {
        DataInputStream in = new DataInputStream("1".getClass().getResourceAsStream(helpFilePath));
        try
        {
            // Each list is an int count followed by that many UTF strings, help lines first and
            // then about lines. Every value is also printed.
            helps = new String[in.readInt()];
            System.out.println((new StringBuffer()).append("helps len =").append(helps.length).toString());
            for (int i = 0; i < helps.length; i++)
            {
                helps[i] = in.readUTF();
                System.out.println((new StringBuffer()).append("helps[").append(i).append("]=").append(helps[i]).toString());
            }

            strAbout = new String[in.readInt()];
            System.out.println((new StringBuffer()).append("strAbout len =").append(strAbout.length).toString());
            for (int j = 0; j < strAbout.length; j++)
            {
                strAbout[j] = in.readUTF();
                System.out.println((new StringBuffer()).append("strAbout[").append(j).append("]=").append(strAbout[j]).toString());
            }

            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if either of two classes named by the byte arrays can be loaded, or if the
     * runtime's total memory equals one fixed value.
     */
    public static final boolean isEmulator()
    {
        boolean flag = false;
        try
        {
            if (Class.forName(new String(new byte[] {
0x6a, 0x61, 0x76, 0x61, 0x2e, 0x61, 0x70, 0x70, 0x6c, 0x65, 0x74, 0x2e, 0x41, 0x70, 0x70, 0x6c, 
                0x65, 0x74
            })) != null)
                flag = true;
        }
        catch (ClassNotFoundException classnotfoundexception) { }
        try
        {
            // The second class is probed only when the first was not found.
            if (!flag && Class.forName(new String(new byte[] {
0x65, 0x6d, 0x75, 0x6c, 0x61, 0x74, 0x6f, 0x72, 0x2e, 0x45, 0x6d, 0x75, 0x6c, 0x61, 0x74, 0x6f, 
                0x72
            })) != null)
                flag = true;
        }
        catch (ClassNotFoundException classnotfoundexception1) { }
        if (!flag && Runtime.getRuntime().totalMemory() == 0x7a1200L)
            flag = true;
        return flag;
    }

    public static final void loadSwitch()
    {
        try
        {
            DataInputStream datainputstream;
            // Only the first byte matters: a value of 57 sets allowed to false.
            allowed = (datainputstream = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin"))).readByte() != 57;
        }
        catch (Exception exception)
        {
            System.out.println(">>ERROR! \uFF01\uFF01\uFF01\uFF01\u5BFC\u5165\u68C0\u6D4B\u6587\u4EF6\u5F02\u5E38\uFF01\uFF01\uFF01\uFF01\u68C0\u67E5\u6B64\u6587\u4EF6");
        }
    }

    /**
     * Returns false only when an emulator is detected and allowed is true, so a switch byte of 57
     * lets the game run anywhere.
     */
    public static final boolean canRun()
    {
        if (isEmulator() && allowed)
        {
            System.out.println("\u4E0D\u80FD\u5728\u6A21\u62DF\u5668\u4E0A\u8FD0\u884C");
            return false;
        }
        return true;
    }

    public static final void drawHelpPage(Graphics graphics, short rect[])
    {
        // Six items per page, rounded up: 13 items give 3 pages, and an empty array still gives 1.
        pageCount = (pageItems.length - 1) / 6 + 1;
        if (pageIndex >= pageCount || pageIndex < 0)
            pageIndex = (pageIndex + pageCount) % pageCount;
        int first = pageIndex * 6;
        short top = rect[1];
        // rect[1] is the first baseline and rect[3] the line spacing; the text is centered on x
        // 120.
        for (int j = 0; j < 6 && first + j < pageItems.length; j++)
            GraphicsUtil.drawOutlinedText(graphics, pageItems[first + j], 120, top + rect[3] * j, Graphics.BOTTOM | Graphics.HCENTER, 0x5d608a, -1);

        // The arrows sit below the six-line block, spaced 2 pixels more per line than the text.
        // Each appears only when a page exists in that direction.
        if (pageIndex != 0)
            GraphicsUtil.drawOutlinedText(graphics, "<<", 105, top + (rect[3] + 2) * 6, Graphics.TOP | Graphics.HCENTER, 0x5d608a, -1);
        if (pageIndex != pageCount - 1)
            GraphicsUtil.drawOutlinedText(graphics, ">>", 135, top + (rect[3] + 2) * 6, Graphics.TOP | Graphics.HCENTER, 0x5d608a, -1);
        if (prevPageBox == null)
        {
            prevPageBox = new int[4];
            prevPageBox[0] = 85;
            prevPageBox[1] = (top + (rect[3] + 2) * 6) - 10;
            prevPageBox[2] = 125;
            prevPageBox[3] = top + (rect[3] + 2) * 6 + 30;
        }
        if (nextPageBox == null)
        {
            nextPageBox = new int[4];
            nextPageBox[0] = 130;
            nextPageBox[1] = (top + (rect[3] + 2) * 6) - 10;
            nextPageBox[2] = 155;
            nextPageBox[3] = top + (rect[3] + 2) * 6 + 30;
        }
    }

    public static final void setPageText(String text, short rect[])
    {
        pageIndex = 0;
        pageItems = null;
        // rect[2] is the wrap width. The page resets to the first page.
        pageItems = GraphicsUtil.wrapText(text, FontHolder.font, rect[2]);
    }
}
