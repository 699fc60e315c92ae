/*
 * Lays out UI screens from a resource of groups of cells, each cell a fixed record of 18 shorts,
 * and draws animations and text at those cells, shifted by the scroll offsets. The constructor
 * loads the table and the shared animation resources. Later calls name a cell by group and index,
 * read its rectangle and ids, and place a PositionedSprite at the rectangle's centre before
 * advancing and painting it. Text is drawn with an optional one-pixel outline, handed to
 * TextRenderer when it overflows, or scrolled vertically using static scroll state shared by every
 * call.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameUi {
    /**
     * Filled by ResourceLoader.loadAnimation from /bin/uires.bin; initResources treats a null
     * first slot as not yet loaded.
     */
    public static ResourceLoader[] resources = new ResourceLoader[50];
    /**
     * Passed to ResourceLoader.setActiveGroups before each sprite is updated or painted.
     */
    public static Sprite[] resourceRefs = new Sprite[50];
    /**
     * Player used by playAnim and drawMainPlayer; drawSpriteAt moves cursorPlayer instead.
     */
    private static PositionedSprite mainPlayer;
    /**
     * Animation id most recently read from a cell, shared by every drawing method.
     */
    public static short currentId;
    public static PositionedSprite cursorPlayer;
    private static int lastIndex;
    /**
     * Per-name short lists from the first table of uiform.bin, parallel to names.
     */
    public static short[][] groupData;
    /**
     * cells[group][cell] is an 18-short record: index 2 gates drawCell, 3 is the normal animation
     * id, 9 to 12 are the rectangle x, y, width and height, 14 is the text type, and 16 is the
     * selected animation id.
     */
    public static short[][][] cells;
    public static String[] names;
    /**
     * Subtracted from cell coordinates to get screen coordinates.
     */
    public static int scrollX;
    public static int scrollY;
    /**
     * Vertical text offset for type-1 cells, lowered by one pixel per call once scrolling starts.
     */
    public static int scrollPos;
    /**
     * styleId whose scroll state scrollPos and startTime currently hold.
     */
    public static int lastGroup;
    /**
     * Milliseconds a type-1 text waits at its start position before scrolling.
     */
    public static int scrollDelay;
    public static long startTime;
    /**
     * styleId of the selected element; type-0 cells pass overflowing text to drawInRect only for
     * that id.
     */
    public static int currentStyle;

    /**
     * Loads the table before the resources. The negative offsets move every cell 32 pixels right
     * and 56 pixels down on screen, so a cell at 0, 0 draws at 32, 56.
     */
    public GameUi() {
        loadData("/bin/uiform.bin");
        initResources();
        scrollX = -32;
        scrollY = -23 - 33;
    }

    /**
     * The name table must be read before the cell table, since both come from one sequential
     * stream. Errors are printed and leave the tables as far as they were filled.
     */
    public static final void loadData(String path) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream("".getClass().getResourceAsStream(path));
            readNameTable(dis);
            readCellTable(dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry is a short count, that many shorts, then a modified-UTF-8 string read by readUTF.
     */
    private static void readNameTable(DataInputStream dis) throws IOException {
        short count = dis.readShort();
        names = new String[count];
        groupData = new short[count][];

        for (int i = 0; i < count; ++i) {
            short len = dis.readShort();
            groupData[i] = new short[len];

            for (int j = 0; j < len; ++j) {
                groupData[i][j] = dis.readShort();
            }

            names[i] = dis.readUTF();
        }
    }

    /**
     * Every cell is read as exactly 18 shorts, so the record size in the file must match.
     */
    private static void readCellTable(DataInputStream dis) throws IOException {
        short groups = dis.readShort();
        cells = new short[groups][][];

        for (int i = 0; i < groups; ++i) {
            short cellCount = dis.readShort();
            cells[i] = new short[cellCount][];

            for (int j = 0; j < cellCount; ++j) {
                cells[i][j] = new short[18];

                for (int k = 0; k < 18; ++k) {
                    cells[i][j][k] = dis.readShort();
                }
            }
        }
    }

    /**
     * Loads only once: later calls see resources[0] already set and keep the existing players.
     */
    public static final void initResources() {
        if (resources[0] == null) {
            ResourceLoader.loadAnimation("/bin/uires.bin", new int[]{0}, resources, resourceRefs);
            mainPlayer = new PositionedSprite(resources[0], 0, 0, 0);
            cursorPlayer = new PositionedSprite(resources[0], 0, 0, 0);
        }
    }

    public static final short getCellWidth(int group, int cell) {
        return cells[group][cell][2];
    }

    public static final short getCellHeight(int group, int cell) {
        return cells[group][cell][3];
    }

    /**
     * Returns a new four-element copy of fields 9 to 12, so callers may change it without touching
     * the table.
     */
    public static final short[] getCellRect(int group, int cell) {
        short[] rect = new short[4];
        System.arraycopy(cells[group][cell], 9, rect, 0, 4);
        return rect;
    }

    public static final int getCellType(int group, int cell) {
        return cells[group][cell][14];
    }

    public static final short getCellAnim(int group, int cell) {
        return cells[group][cell][16];
    }

    public static final void drawCell(Graphics g, int group, int cell) {
        // A cell index of -1 marks a deleted element, and only a message is printed; a negative
        // field 2 also skips drawing.
        if (cell == -1) {
            System.out.println("ui数据已经被逻辑删除");
        } else if (getCellWidth(group, cell) >= 0) {
            playAnim(group, cell);
            drawMainPlayer(g);
        }
    }

    /**
     * Draws the selected animation, field 16, on cursorPlayer centred on the cell; a negative id
     * draws nothing. Example: rect 10, 20, 40, 30 with scrollX -32 and scrollY -56 centres at 62,
     * 91.
     */
    public static final void drawSpriteAt(Graphics g, int group, int cell, short[] bounds) {
        currentId = getCellAnim(group, cell);
        if (currentId >= 0) {
            short[] rect = getCellRect(group, cell);
            int centerX = rect[0] + rect[2] / 2 - scrollX;
            int centerY = rect[1] + rect[3] / 2 - scrollY;
            cursorPlayer.posX = centerX;
            cursorPlayer.posY = centerY;
            // startAction runs only when the id changes, so an animation already playing keeps its
            // frame position.
            if (cursorPlayer.actionId != currentId) {
                cursorPlayer.startAction(currentId);
            }

            ResourceLoader.setActiveGroups(resourceRefs);
            cursorPlayer.advance();
            cursorPlayer.paint(g);
        }
    }

    /**
     * Only positions mainPlayer and starts the action from field 3; drawMainPlayer must follow to
     * advance and paint it, which is the order drawCell uses.
     */
    public static final void playAnim(int group, int cell) {
        lastIndex = cell;
        currentId = getCellHeight(group, cell);
        if (currentId < 0) {
            System.out.println("动画ID不存在");
        } else {
            short[] rect = getCellRect(group, lastIndex);
            int centerX = rect[0] + rect[2] / 2 - scrollX;
            int centerY = rect[1] + rect[3] / 2 - scrollY;
            ResourceLoader.setActiveGroups(resourceRefs);
            mainPlayer.posX = centerX;
            mainPlayer.posY = centerY;
            if (mainPlayer.actionId != currentId) {
                mainPlayer.startAction(currentId);
            }

        }
    }

    public static final void drawMainPlayer(Graphics g) {
        mainPlayer.advance();
        mainPlayer.paint(g);
    }

    /**
     * selected picks field 16, otherwise field 3, and the given player is positioned, advanced and
     * painted in one call.
     */
    public static final void playAnimOn(Graphics g, int group, int cell, PositionedSprite player, boolean selected) {
        if (!selected) {
            currentId = getCellHeight(group, cell);
        } else {
            currentId = getCellAnim(group, cell);
        }

        if (currentId < 0) {
            System.out.println("动画ID不存在");
        } else {
            short[] rect = getCellRect(group, cell);
            int centerX = rect[0] + rect[2] / 2 - scrollX;
            int centerY = rect[1] + rect[3] / 2 - scrollY;
            player.posX = centerX;
            player.posY = centerY;
            if (player.actionId != currentId) {
                player.startAction(currentId);
            }

            ResourceLoader.setActiveGroups(resourceRefs);
            player.advance();
            player.paint(g);
        }
    }

    /**
     * rect is a copy, so the 3-pixel shift stays local. The clip set here is not restored and
     * stays on g for later drawing.
     */
    public static final void drawText(Graphics g, String text, int group, int cell, int anchor, int color, int borderColor) {
        short[] rect = getCellRect(group, cell);
        rect[1] += 3;
        int drawX = 0;
        int drawY = 0;
        // Centred text is placed at the top of the cell; any other anchor draws from the left edge
        // inset by 2.
        if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
            drawX = rect[0] + rect[2] / 2 - scrollX;
            drawY = rect[1] - scrollY;
            g.setClip(rect[0] - scrollX, rect[1] - scrollY, rect[2] - 5, rect[3]);
        } else {
            drawX = rect[0] + 2 - scrollX;
            drawY = rect[1] + 2 - scrollY;
            g.setClip(drawX, drawY, rect[2] - 5, rect[3]);
        }

        // A non-negative borderColor draws the text four times, one pixel left, right, up and
        // down, before the main pass, giving an outline; a negative value skips this.
        if (borderColor >= 0) {
            TextRenderer.drawText(g, text, drawX + 1, drawY, anchor, borderColor);
            TextRenderer.drawText(g, text, drawX - 1, drawY, anchor, borderColor);
            TextRenderer.drawText(g, text, drawX, drawY + 1, anchor, borderColor);
            TextRenderer.drawText(g, text, drawX, drawY - 1, anchor, borderColor);
        }

        TextRenderer.drawText(g, text, drawX, drawY, anchor, color);
    }

    public static final void drawStyledText(Graphics g, String text, int group, int cell, int anchor, int color, int borderColor, int styleId) {
        if (text != null && !text.trim().equals("")) {
            short[] rect = getCellRect(group, cell);
            rect[1] += 5;
            rect[3] -= 5;
            // Field 14 selects the behaviour: 0 hands text wider than the cell to
            // TextRenderer.drawInRect for the current style, 1 scrolls vertically, and anything
            // else draws the text once.
            switch (getCellType(group, cell)) {
                case 0:
                    boolean shouldScroll = styleId == currentStyle;
                    int textWidth = g.getFont().stringWidth(text);
                    if (textWidth > rect[2] && shouldScroll) {
                        Rect bounds = new Rect(rect[0] - scrollX, rect[1] - scrollY, rect[2], rect[3]);
                        TextRenderer.drawInRect(g, text, bounds, color, borderColor);
                        return;
                    }

                    drawText(g, text, group, cell, anchor, color, borderColor);
                    return;
                case 1:
                    // Switching to another styleId restarts the scroll at the top and resets the
                    // delay clock.
                    if (lastGroup != styleId) {
                        scrollPos = 0;
                        lastGroup = styleId;
                        startTime = System.currentTimeMillis();
                    }

                    int textHeight = TextRenderer.drawScrolling(g, text, scrollPos, new Rect(rect[0] - scrollX, rect[1] - scrollY, rect[2], rect[3]), anchor, color, borderColor);
                    // Scrolls one pixel per call only after scrollDelay has passed and only when
                    // the text is taller than the cell.
                    if (System.currentTimeMillis() - startTime >= scrollDelay && textHeight > rect[3]) {
                        --scrollPos;
                    }

                    // Once the text has fully left the top, it restarts from the cell's bottom
                    // edge; startTime is not reset, so it keeps scrolling with no new pause.
                    // Example: with a cell height of 40 and text 100 tall, scrollPos falls from 0
                    // to -101, then jumps to 40.
                    if (-scrollPos > textHeight) {
                        scrollPos = rect[3];
                    }

                    return;
                default:
                    drawText(g, text, group, cell, anchor, color, borderColor);
            }
        }
    }

    public static final void setStyle(int styleId) {
        if (currentStyle != styleId) {
            currentStyle = styleId;
        }

    }

    static {
        scrollPos = 0;
        lastGroup = 0;
        scrollDelay = 1500;
    }
}
