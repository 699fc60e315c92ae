/*
 * Renders text from a bitmap font resource into a 16-bit ARGB pixel buffer and draws it through
 * the Nokia DirectGraphics extension. loadFont fills the shared glyph tables from a resource
 * stream. Each draw method then measures the string, allocates pixelBuffer for the whole string,
 * finds each character's glyph by binary search and sets one short per lit bit, then hands the
 * buffer to drawPixels. drawAligned converts the anchor to a top-left corner and picks one of
 * three styles: flat colour, colour with a one-pixel outline, or a per-row colour table. All state
 * is static, so glyphCodes and glyphBits must be filled before any draw call.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class FontRenderer {
    /**
     * Glyph height in pixels, read as the first byte of the font resource; half of it is the
     * advance of characters below 127, and all of it is the advance of any other character.
     */
    public static byte fontHeight;
    /**
     * loadFont reads the resource only when this flag is already true; nothing in this class sets
     * it.
     */
    public static boolean fontLoaded = false;
    /**
     * Character codes in file order; findGlyph binary-searches them, so the resource must list
     * them in ascending order as signed shorts.
     */
    private static short[] glyphCodes;
    /**
     * All glyph bitmaps back to back, each fontHeight rows of whole bytes, with the most
     * significant bit as the leftmost pixel.
     */
    private static byte[] glyphBits;
    private static String fontPath = "/bin/font.bin";
    /**
     * Scratch buffer for the string being drawn, replaced on every draw call and sized width times
     * fontHeight; entries left at zero have alpha 0 and stay transparent.
     */
    private static short[] pixelBuffer;
    /**
     * Twelve per-row colours used by drawGradient, indexed by glyph row, so the table covers fonts
     * up to 12 rows high.
     */
    public static final int[] colorTable = new int[]{12320512, 11206417, 10092322, 8978227, 7864132, 6750037, 5635942, 4521847, 3407752, 2293657, 1179562, 65467};

    /*
       字库数据结构

       fontHeight:[
          charCount:0,0
          glyphCode:[0,0...],
          glyphBits:[0,0...]
       ]
    */
    public static final void loadFont() {
        // Resource layout, read in order: one byte height, a short count, count shorts of
        // character codes, then count glyph bitmaps of height times bytes-per-row bytes each. Any
        // read failure is caught and only logged, leaving whatever arrays were already assigned.
        if (!fontLoaded) return;
        DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(fontPath));

        try {
            fontHeight = dis.readByte();
            short charCount = dis.readShort();
            glyphCodes = new short[charCount];

            int i;
            for (i = 0; i < charCount; ++i) {
                glyphCodes[i] = dis.readShort();
            }

            // Bytes per glyph row, rounding the bit width up to whole bytes: height 12 gives
            // (11>>3)+1 = 2, and height 8 gives 1.
            i = (fontHeight - 1 >> 3) + 1;
            glyphBits = new byte[charCount * (fontHeight * i)];

            for (int j = 0; j < charCount; ++j) {
                // Each glyph's bytes go to its own place in the buffer.
                dis.readFully(glyphBits, j * (fontHeight * i), fontHeight * i);
            }

            dis.close();
        } catch (Exception ex) {
            System.out.println("字库初始化失败！");
        }

    }

    /**
     * Advance width comes from code values alone, not glyph shapes: with fontHeight 12, "A中"
     * measures 6 + 12 = 18 pixels. An empty string gives 0.
     */
    public static final int measureWidth(String text) {
        int width = 0;
        int i = text.length() - 1;

        while (i >= 0) {
            if (text.charAt(i) < 127) {
                width += fontHeight >> 1;
            } else {
                width += fontHeight;
            }

            --i;
        }

        return width;
    }


    /**
     * Moves x and y from the anchor point to the top-left corner, then dispatches on mode: 0 draws
     * plain with colorA, 1 draws colorA fill with a colorB border, 2 draws the gradient and
     * ignores both colours; other modes draw nothing.
     */
    public static final void drawAligned(Graphics g, String text, int x, int y, int align, int colorA, int colorB, byte mode) {

        x -= alignX(align, measureWidth(text));
        y -= alignY(align, fontHeight);
        switch (mode) {
            case 0:
                drawPlain(g, text, x, y, colorA);
                break;
            case 1:
                drawBordered(g, text, x, y, colorA, colorB);
                break;
            case 2:
                drawGradient(g, text, x, y);
            default:
        }

    }


    /**
     * Width and buffer are recomputed on every call, so an empty string allocates an empty buffer.
     */
    public static final void drawPlain(Graphics g, String text, int x, int y, int color) {
        int padding = 0;
        int currentChar = -1;
        int len = text.length();
        int width = measureWidth(text);
        pixelBuffer = null;
        pixelBuffer = new short[width * fontHeight];
        int smallFontWidth = fontHeight >> 1;
        int largeFontWidth = fontHeight;
        int rgb = toRgb444(color);

        for (int i = 0; i < len; ++i) {
            if (i != 0) {
                currentChar = text.charAt(i - 1);
            }

            char ch = text.charAt(i);
            // padding is the x offset of the current glyph, built up from the previous character's
            // advance by the same rule as measureWidth, so glyphs land inside the width it
            // reported.
            if (currentChar == -1) {
                padding = 0;
            } else if (currentChar < 127) {
                padding += smallFontWidth;
            } else {
                padding += largeFontWidth;
            }

            // A character missing from the table still maps to the index of the last probe, so it
            // draws whichever glyph the search ended on.
            int glyphIndex = findGlyph((short) ch);
            int rowIndex = (fontHeight - 1 >> 3) + 1;

            for (int row = 0; row < fontHeight; ++row) {
                int base = row * width;

                for (int col = 0; col < rowIndex; ++col) {
                    int offset = row * rowIndex + col;

                    for (int b = 0; b < 8; ++b) {
                        // Glyphs are stepped by fontHeight*2 bytes: with fontHeight 12 and two
                        // bytes per row that is 24 bytes, so glyph 3 starts at byte 72, and row 5
                        // column 1 adds offset 11.
                        int byteIndex = glyphIndex * (fontHeight << 1) + offset;
                        if ((glyphBits[byteIndex] & 128 >> b) != 0) {
                            int pixelIndex = col * 8 + b;
                            int drawPos = pixelIndex + base + padding;
                            pixelBuffer[drawPos] = (short) rgb;
                        }
                    }
                }
            }
        }

        // The buffer's row stride equals the string width, so width is passed as both scanlength
        // and width.
        drawPixels(g, pixelBuffer, 0, width, x, y, width, fontHeight);
    }

    /**
     * Same layout pass as drawPlain, but each lit pixel also paints its four neighbours in the
     * flat buffer with the border colour where they are still zero. The outline therefore never
     * covers fill drawn earlier, while later fill pixels overwrite border pixels.
     */
    public static final void drawBordered(Graphics g, String text, int x, int y, int colorFill, int colorBorder) {
        int padding = 0;
        int currentChar = -1;
        int len = text.length();
        int width = measureWidth(text);
        pixelBuffer = null;
        pixelBuffer = new short[width * fontHeight];
        int smallFontWidth = fontHeight >> 1;
        int largeFontWidth = fontHeight;
        int rgbFill = toRgb444(colorFill);
        int rgbBorder = toRgb444(colorBorder);

        for (int i = 0; i < len; ++i) {
            if (i != 0) {
                currentChar = text.charAt(i - 1);
            }

            char ch = text.charAt(i);
            if (currentChar == -1) {
                padding = 0;
            } else if (currentChar < 127) {
                padding += smallFontWidth;
            } else {
                padding += largeFontWidth;
            }

            int glyphIndex = findGlyph((short) ch);
            int rowIndex = (fontHeight - 1 >> 3) + 1;

            for (int row = 0; row < fontHeight; ++row) {
                int base = row * width;

                for (int col = 0; col < rowIndex; ++col) {
                    int offset = row * rowIndex + col;

                    for (int b = 0; b < 8; ++b) {
                        int byteIndex = glyphIndex * (fontHeight << 1) + offset;
                        if ((glyphBits[byteIndex] & 128 >> b) != 0) {
                            int pixelIndex = col * 8 + b;
                            int drawPos = pixelIndex + base + padding;
                            pixelBuffer[drawPos] = (short) rgbFill;
                            // Neighbours are taken in the flat buffer, so the left and right ones
                            // at a row's edge fall on the adjacent row; these checks keep each
                            // index inside the array.
                            if (row > 0) {
                                if (pixelBuffer[drawPos - 1] == 0) {
                                    pixelBuffer[drawPos - 1] = (short) rgbBorder;
                                }
                            }

                            if (drawPos + 1 < pixelBuffer.length) {
                                if (pixelBuffer[drawPos + 1] == 0) {
                                    pixelBuffer[drawPos + 1] = (short) rgbBorder;
                                }
                            }

                            if (drawPos - width > 0) {
                                if (pixelBuffer[drawPos - width] == 0) {
                                    pixelBuffer[drawPos - width] = (short) rgbBorder;
                                }
                            }

                            if (drawPos + width < pixelBuffer.length) {
                                if (pixelBuffer[drawPos + width] == 0) {
                                    pixelBuffer[drawPos + width] = (short) rgbBorder;
                                }
                            }
                        }
                    }
                }
            }
        }

        drawPixels(g, pixelBuffer, 0, width, x, y, width, fontHeight);
    }

    /**
     * Same pass as drawPlain with no colour arguments; each lit pixel takes colorTable[row], so
     * every glyph shares the same top-to-bottom band of colours.
     */
    public static final void drawGradient(Graphics g, String text, int x, int y) {
        int padding = 0;
        int currentChar = -1;
        int len = text.length();

        int width = measureWidth(text);
        pixelBuffer = null;
        pixelBuffer = new short[width * fontHeight];
        int smallFontWidth = fontHeight >> 1;
        int largeFontWidth = fontHeight;

        for (int i = 0; i < len; ++i) {
            if (i != 0) {
                currentChar = text.charAt(i - 1);
            }

            char ch = text.charAt(i);
            if (currentChar == -1) {
                padding = 0;
            } else if (currentChar < 127) {
                padding += smallFontWidth;
            } else {
                padding += largeFontWidth;
            }

            int glyphIndex = findGlyph((short) ch);
            int rowIndex = (fontHeight - 1 >> 3) + 1;

            for (int row = 0; row < fontHeight; ++row) {
                int base = row * width;

                for (int col = 0; col < rowIndex; ++col) {
                    int offset = row * rowIndex + col;

                    for (int b = 0; b < 8; ++b) {
                        int byteIndex = glyphIndex * (fontHeight << 1) + offset;
                        if ((glyphBits[byteIndex] & 128 >> b) != 0) {
                            int pixelIndex = col * 8 + b;
                            int drawPos = pixelIndex + base + padding;
                            // each row takes its color from the gradient table
                            pixelBuffer[drawPos] = (short) colorTable[row];
                        }
                    }
                }
            }
        }

        drawPixels(g, pixelBuffer, 0, width, x, y, width, fontHeight);
    }


    // binary search over the sorted glyph codes
    private static int findGlyph(short ch) {
        // Returns the matching index, the last midpoint probed when the code is absent, or -1 when
        // the table is empty. Comparison is on signed shorts, so codes at or above 0x8000 sort as
        // negative.
        int start = 0;
        int end = glyphCodes.length - 1;
        int mid = -1;

        while (start <= end) {
            // start + end is summed before the shift, since + binds tighter than >>.
            mid = start + end >> 1;
            if (glyphCodes[mid] == ch) {
                break;
            } else if (glyphCodes[mid] > ch) {
                end = mid - 1;
            } else if (glyphCodes[mid] < ch) {
                start = mid + 1;
            }
        }

        return mid;
    }

    /**
     * HCENTER centres horizontally and RIGHT aligns right; otherwise the text is left-aligned.
     */
    private static final int alignX(int align, int width) {
        // For a 40-pixel string, HCENTER gives 20 to subtract from x and RIGHT gives 40.
        if ((align & Graphics.HCENTER) != 0) {
            return width >> 1;
        } else {
            return (align & Graphics.RIGHT) != 0 ? width : 0;
        }
    }

    /**
     * VCENTER centres vertically and BOTTOM aligns to the bottom; BASELINE also shifts up by half
     * the height.
     */
    private static final int alignY(int align, int height) {
        // Flags are tested in the order VCENTER, BOTTOM, BASELINE, and the first one present wins;
        // with fontHeight 12, BOTTOM subtracts 12, and VCENTER or BASELINE subtracts 6.
        if ((align & Graphics.VCENTER) != 0) {
            return height >> 1;
        } else if ((align & Graphics.BOTTOM) != 0) {
            return height;
        } else {
            return (align & Graphics.BASELINE) != 0 ? height >> 1 : 0;
        }
    }

    /**
     * The true argument tells drawPixels to honour the alpha nibble, which lets unset zero shorts
     * show the background.
     */
    public static final void drawPixels(Graphics g, short[] pixels, int offset, int scanlength, int x, int y, int width, int height) {
        DirectGraphics gc = DirectUtils.getDirectGraphics(g);
        // Each short holds 4 bits each of alpha, red, green and blue.
        gc.drawPixels(pixels, true, offset, scanlength, x, y, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    // converts 0xAARRGGBB (alpha 0 taken as opaque) to ARGB 4444
    public static final int toRgb444(int rgb) {

        // Example: 0x00FF8000 has alpha 0, so it becomes 0xFFFF8000, and keeping the top nibble of
        // each channel gives 0xFF80. The short cast sign-extends, so any opaque result is negative
        // as an int; callers cast it back to short.
        if ((rgb >> 24 & 255) == 0) {
            rgb |= 0xff000000;
        }

        return (short) ((((rgb & 0xFF000000) >>> 24) >> 4) << 12
                | (((rgb & 0x00FF0000) >>> 16) >> 4) << 8
                | (((rgb & 0x0000FF00) >>> 8) >> 4) << 4
                | (rgb & 0x000000FF) >> 4);
    }
}
