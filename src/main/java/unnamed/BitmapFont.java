/*
 * Measures and draws text either with a small MIDP system font or with one-bit bitmap glyphs read
 * from two resources. One bitmap table covers characters above 0x7F and the other a contiguous
 * range of single-byte codes. getInstance builds the single instance once, and since useSystemFont
 * starts true the bitmap tables load only if setUseSystemFont ran before that first call. Width
 * and height queries branch on whether the instance holds a Font. The static drawString always
 * paints from the static bitmap tables, so it needs the bitmap branch of getInstance to have run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  // The argument is ignored; the bitmap font is always selected.
  public static void setUseSystemFont(boolean useSystemFont)
  {
    BitmapFont.useSystemFont = false;
  }

  /**
   * Returns the cached instance and creates it only on the first call, so later changes to
   * useSystemFont have no effect.
   */
  public static BitmapFont getInstance()
  {
    if (instance == null) {
      if (useSystemFont) {
        instance = new BitmapFont(systemFont);
      } else {
        try {
          // The wide table holds a count, one byte each for glyph width and height, count
          // characters, then hanziHeight 16-bit row masks per glyph in character order.
          DataInputStream dis = GameUtils.openStream("/cn.bin");
          hanziCount = dis.readUnsignedShort();
          hanziWidth = dis.readByte();
          hanziHeight = dis.readByte();
          hanziChars = new char[hanziCount];
          for (int i = 0; i < hanziCount; ++i) {
            hanziChars[i] = dis.readChar();
          }
          // Glyph i occupies hanziHeight entries starting at hanziRows[i * hanziHeight], the
          // layout drawString indexes by.
          hanziRows = new short[hanziCount * hanziHeight];
          for (int i = 0, limit = hanziRows.length; i < limit; ++i) {
            hanziRows[i] = dis.readShort();
          }
          dis.close();
          // Scratch pixels for one whole wide glyph, overwritten by every glyph drawn.
          pixelBuffer = new int[hanziWidth * hanziHeight];
          dis = GameUtils.openStream("/asc.bin");
          asciiFirst = dis.readByte();
          asciiLast = dis.readByte();
          asciiWidth = dis.readByte();
          asciiHeight = dis.readByte();
          // One byte per row for each code in the range, e.g. codes 32 to 126 at height 8 need 95
          // * 8 = 760 bytes.
          asciiGlyphs = new byte[(asciiLast - asciiFirst + 1) * asciiHeight];
          dis.readFully(asciiGlyphs);
          dis.close();
          asciiPixels = new int[asciiWidth * asciiHeight];
        } catch (IOException e) {
          GameUtils.showError("XFont.loadBitFont() throw IOException.", e);
        }
        instance = new BitmapFont(null);
      }
    }
    return instance;
  }

  /**
   * A null font selects bitmap mode, and only a real Font is measured.
   */
  private BitmapFont(Font font)
  {
    this.font = font;
    if (font != null) {
      measureFont(font);
    }
  }

  protected final Font getFont()
  {
    return font;
  }

  /**
   * True only for an instance built with a Font, which happens when useSystemFont was still true
   * at the first getInstance call.
   */
  public final boolean isSystemFont()
  {
    if (font != null) {
      return true;
    }
    return false;
  }

  // Renders sample text off-screen to find the rows the font actually paints.
  private void measureFont(Font font)
  {
    try {
      int firstRow = -1;
      int lastRow = -1;
      // Holds the 100x100 snapshot row by row, so the pixel at column c and row r is buffer[r *
      // 100 + c].
      int[] buffer = new int[10000];
      Image image = Image.createImage(100, 100);
      Graphics graphics = image.getGraphics();
      graphics.setFont(font);
      graphics.setColor(0xFF0000);
      graphics.drawString("我是谁", 0, 0, 20);
      image.getRGB(buffer, 0, 100, 0, 0, 100, 100);
      // The bottom-right pixel is taken as the background, which assumes the sample text never
      // reaches it.
      int bgColor = buffer[buffer.length - 1];
      // Any non-background pixel makes its row the last painted one, while firstRow keeps the
      // first such row found.
      for (int ir = 0; ir < 100; ir++) {
        for (int ic = 0; ic < 100; ic++) {
          if (buffer[ir * 100 + ic] != bgColor) {
            if (firstRow == -1) {
              firstRow = ir;
            }
            lastRow = ir;
          }
        }
      }
      this.firstRow = firstRow;
      this.lastRow = lastRow;
      // The row count is inclusive, e.g. rows 2 to 13 give 12. If nothing was painted, both stay
      // -1 and the height is 1.
      height = (lastRow - firstRow + 1);
    } catch (Throwable e) {
      e.printStackTrace();
      // On any Throwable the span falls back to rows 0 to 11, a height of 12.
      firstRow = 0;
      lastRow = 11;
      height = (lastRow - firstRow + 1);
    }
  }

  /**
   * System mode returns the painted span found by measureFont rather than the Font's own height,
   * and bitmap mode returns the wide glyph height.
   */
  public final int getHeight()
  {
    if (isSystemFont()) {
      return height;
    }
    return hanziHeight;
  }

  /**
   * Bitmap glyphs are painted from their top row, so no offset applies.
   */
  protected final int getFirstRow()
  {
    if (isSystemFont()) {
      return firstRow;
    }
    return 0;
  }

  public final int stringWidth(String text)
  {
    if (isSystemFont()) {
      return font.stringWidth(text);
    }
    int result = 0;
    for (int i = 0; i < text.length(); ++i) {
      result += charWidth(text.charAt(i));
    }
    return result;
  }

  /**
   * Bitmap widths add one pixel of spacing, the same step drawString advances, e.g. with
   * asciiWidth 6 the string "ab" measures 14.
   */
  public final int charWidth(char ch)
  {
    if (isSystemFont()) {
      return font.charWidth(ch);
    }
    int result = 0;
    if (isWideChar(ch)) {
      result += hanziWidth;
    } else {
      result += asciiWidth;
    }

    result += 1;
    return result;
  }

  static void drawString(PaintContext p, String s, int x, int y)
  {
    for (int i = 0; i < s.length(); ++i) {
      char ch = s.charAt(i);
      if (isWideChar(ch)) {
        // A wide character missing from the table (index -1) is drawn as '?' but still advances by
        // the wide width.
        int index = GameUtils.indexOfSorted(hanziChars, ch);
        if (index != -1) {
          int count = 0;
          int offset = index * hanziHeight;
          int argb = 0xFF000000 | p.getColor();
          for (int j = 0; j < hanziHeight; ++j) {
            for (int k = 0; k < hanziWidth; ++k) {
              // Bit k of a row mask is column k, so the lowest bit is the leftmost pixel. Unset
              // bits become zero pixels.
              if ((hanziRows[offset + j] & bitMasks[k]) != 0) {
                pixelBuffer[count++] = argb;
              } else {
                pixelBuffer[count++] = 0;
              }
            }
          }
          p.drawRGBPixels(pixelBuffer, 0, hanziWidth, x, y, hanziWidth,
                  hanziHeight, true);
        } else {
          drawAscii(p, '?', x, y);
        }
        x += hanziWidth;
      } else {
        drawAscii(p, ch, x, y);
        x += asciiWidth;
      }
      x += 1;
    }
  }

  /**
   * Characters outside asciiFirst..asciiLast draw nothing, though drawString still advances past
   * them.
   */
  private static void drawAscii(PaintContext p, char ch, int x, int y)
  {
    if (ch >= asciiFirst && ch <= asciiLast) {
      // E.g. with asciiFirst 32 and height 8, 'A' (65) starts at byte 264.
      int offset = (ch - asciiFirst) * asciiHeight;
      int argb = 0xFF000000 | p.getColor();
      for (int j = 0, count = 0; j < asciiHeight; ++j, ++offset) {
        for (int k = 0; k < asciiWidth; ++k, ++count) {
          if ((asciiGlyphs[offset] & bitMasks[k]) != 0) {
            asciiPixels[count] = argb;
          } else {
            asciiPixels[count] = 0;
          }
        }
      }
      p.drawRGBPixels(asciiPixels, 0, asciiWidth, x, y, asciiWidth,
              asciiHeight, true);
    }
  }

  private static boolean isWideChar(char c)
  {
    if (c > 0x7F) {
      return true;
    }
    return false;
  }

  private Font font;
  private int firstRow;
  private int lastRow;
  private int height;
  private static Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static BitmapFont instance;
  private static boolean useSystemFont = true;
  /**
   * bitMasks[k] selects column k of a glyph row.
   */
  private static final int[] bitMasks = { 1, 2, 4, 8, 16, 32, 64, 128, 256,
          512, 1024, 2048, 4096, 8192, 16384, 32768, 65536 };
  private static byte[] asciiGlyphs;
  private static int[] asciiPixels;
  private static byte asciiFirst;
  private static byte asciiLast;
  private static byte asciiWidth;
  private static byte asciiHeight;
  private static short[] hanziRows;
  private static char[] hanziChars;
  private static int[] pixelBuffer;
  private static int hanziCount;
  private static byte hanziWidth;
  private static byte hanziHeight;
}
