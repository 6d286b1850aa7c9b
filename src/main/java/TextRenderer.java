/*
 * Wraps system proportional fonts, each with a fixed colour, under five font ids that the static
 * methods index. The static initializer builds them through reset, and reset rebuilds them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {

    static TextRenderer bold;
    static TextRenderer normal;
    static TextRenderer font;
    private static TextRenderer[] fonts;
    private Font systemFont;
    private int colour;

    static {
        reset();
    }

    // Each font draws in a colour of its own, as the game's bitmap fonts did
    private TextRenderer(int style, int size, int colour) {
        systemFont = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.colour = colour;
    }

    // Font ids: 0 small, 1 small bold, 2 medium bold yellow, 3 medium, 4 large bold yellow; bold: the selected item
    static void reset() {
        fonts = new TextRenderer[] {
                new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xffffff),
                new TextRenderer(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xffffff),
                new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xffe060),
                new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0xffffff),
                new TextRenderer(Font.STYLE_BOLD, Font.SIZE_LARGE, 0xffe060)};
        normal = fonts[0];
        // bold is a separate small bold yellow font with no id, so getFont and the id-based
        // methods never reach it; normal is id 0 and font is id 1.
        bold = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xffe060);
        font = fonts[1];
    }

    static TextRenderer getFont(int id) {
        // An id outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return fonts[id];
    }

    static int width(String s, int id) {
        return fonts[id].systemFont.stringWidth(s);
    }

    static int lineHeight(int id) {
        return fonts[id].systemFont.getHeight();
    }

    static void drawText(Graphics g, int x, int y, String s, int id) {
        fonts[id].drawText(g, x, y, s);
    }

    int measure(char[] c, int off, int len) {
        return systemFont.charsWidth(c, off, len);
    }

    void drawText(Graphics g, int x, int y, String s) {
        // Leaves this font and colour set on the Graphics for later drawing; the given point is
        // the text's top left corner.
        g.setFont(systemFont);
        g.setColor(colour);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
