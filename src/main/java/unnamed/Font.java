package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The text renderer: named text styles, each a colour on one of the device's system fonts (the
 * game ships no font art). Positions are the top of the text; align is 0 left, 1 right, 2 centre.
 * List rows are light blue (0xB1DFF2) with the selected row dark blue (0x006095), so the plain
 * list styles are dark and the selected ones yellow or white.
 */
public final class Font {

    private static final int PLAIN = javax.microedition.lcdui.Font.STYLE_PLAIN;
    private static final int BOLD = javax.microedition.lcdui.Font.STYLE_BOLD;
    private static final int SMALL = javax.microedition.lcdui.Font.SIZE_SMALL;

    // dark text for the light list rows and panels
    public static final Font normal = new Font(0x000000, PLAIN, SMALL);
    public static final Font small = new Font(0x003366, PLAIN, SMALL);
    public static final Font name = new Font(0x003366, BOLD, SMALL);
    public static final Font titleStyle1 = new Font(0xC00000, BOLD, SMALL);
    public static final Font titleStyle2 = new Font(0x007000, BOLD, SMALL);

    // the selected row and highlighted text
    public static final Font selected = new Font(0xFFE040, PLAIN, SMALL);
    public static final Font countFont = new Font(0xFFE040, BOLD, SMALL);

    // light text for dark boxes, the soft-key bar and the battle scene
    public static final Font plainFont = new Font(0xFFFFFF, PLAIN, SMALL);
    /** Page titles and tab labels, on the panel's dark top bar. */
    public static final Font bold = new Font(0xFFFFFF, BOLD, SMALL);
    public static final Font medium = new Font(0xFFFFFF, PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM);
    public static final Font large = new Font(0xFFFFFF, BOLD, javax.microedition.lcdui.Font.SIZE_LARGE);
    public static final Font lightFont = new Font(0xC0F0FF, PLAIN, SMALL);

    // grey, warning and other coloured text
    public static final Font dimFont = new Font(0x808080, PLAIN, SMALL);
    public static final Font warnFont = new Font(0xE05000, PLAIN, SMALL);
    public static final Font alertFont = new Font(0xE00000, PLAIN, SMALL);
    public static final Font warningFont = new Font(0xFF2020, BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM);
    public static final Font infoFont = new Font(0x20A020, PLAIN, SMALL);
    public static final Font specialFont = new Font(0xE040E0, PLAIN, SMALL);
    public static final Font teamOneFont = new Font(0x40A0FF, BOLD, SMALL);
    public static final Font teamTwoFont = new Font(0xFF4040, BOLD, SMALL);

    // borders
    public static final Font outlineFont = new Font(0x000000, BOLD, SMALL);

    public final javax.microedition.lcdui.Font face;
    public final int color;
    public final int height;

    private Font(int color, int style, int size) {
        this.face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style, size);
        this.color = color;
        // Read once from the system font; every line of this style uses the same height.
        this.height = this.face.getHeight();
    }

    private void paint(ScaledGraphics g, String s, int x, int y, int align, int rgb) {
        // Any align other than 1 or 2 draws left-aligned.
        int anchor = Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT);
        // Font and colour are set on every call because the raw Graphics is shared with all other
        // drawing.
        g.graphics.setFont(this.face);
        g.graphics.setColor(rgb);
        // Positions are in game units and scaled here; the system font itself is not. At scale 2,
        // x 10 lands on pixel 20.
        g.graphics.drawString(s, x * ScaledGraphics.scale, y * ScaledGraphics.scale, anchor);
    }

    public final void drawString(ScaledGraphics g, String s, int x, int y, int align) {
        paint(g, s, x, y, align, this.color);
    }

    /** Draws the text over a one-pixel outline in the colour of border; a null border draws it plain. */
    public final void drawBordered(ScaledGraphics g, String s, int x, int y, int align, Font border) {
        if (border != null) {
            // Four copies shifted one pixel left, right, up and down come first; the text drawn
            // last covers their centre.
            paint(g, s, x - 1, y, align, border.color);
            paint(g, s, x + 1, y, align, border.color);
            paint(g, s, x, y - 1, align, border.color);
            paint(g, s, x, y + 1, align, border.color);
        }
        paint(g, s, x, y, align, this.color);
    }

    public final void drawNumber(ScaledGraphics g, int n, int x, int y, int align, Font border) { drawBordered(g, String.valueOf(n), x, y, align, border); }

    /** Text over the loading scene: white with a black outline. */
    public static void drawOverlayText(ScaledGraphics g, String s, int x, int y, int align) {
        plainFont.drawBordered(g, s, x, y, align, outlineFont);
    }

    public final int getWidth(String s) {
        // Width in the device font's pixels; ScaledGraphics.scale is not applied.
        return this.face.stringWidth(s);
    }

    /**
     * Breaks the text at each "\n" and wraps every piece to width pixels, at the last space that
     * fits or, in a word wider than the line, between letters.
     */
    public final String[] splitLines(String text, int width) {
        Vector lines = new Vector();
        String[] pieces = MathUtils.splitString(text, "\n", 0);
        for (int k = 0; k < pieces.length; k++) {
            String p = pieces[k];
            int start = 0;
            // -1 means no space has been seen since the line start.
            int space = -1;
            for (int i = 0; i < p.length(); i++) {
                if (p.charAt(i) == ' ') {
                    space = i;
                } else if (i > start && this.face.substringWidth(p, start, i + 1 - start) > width) {
                    // Breaks at the last space, which is dropped, or before the letter that
                    // overflowed. With a 4-letter width, "ab cdef" overflows at 'd' ("ab cd"),
                    // giving "ab" and a new start at 'c'.
                    int end = space > start ? space : i;
                    lines.addElement(p.substring(start, end));
                    start = space > start ? space + 1 : i;
                    space = -1;
                }
            }
            // The rest is always added, so an empty piece still yields one empty line.
            lines.addElement(p.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
