package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text in a bitmap font and keeps one wrapped text for the message screens. A font image
 * holds one cell for each character 32..127, left to right.
 */
public final class GameCanvas {

    private final int width;
    String[] lines;

    public GameCanvas(int width, int height) {
        this.width = width;
    }

    /** x is the centre of the text, y its top. */
    public static void drawText(Graphics g, String text, int x, int y, Image font) {
        // Ninety-six cells share the strip, one per character 32..127, so a 576-pixel-wide font
        // gives 6-pixel cells.
        int w = font.getWidth() / 96;
        int h = font.getHeight();
        // Moves x back by half the text width: ten characters of 6 pixels start 30 pixels left of
        // the centre.
        x -= text.length() * w / 2;
        for (int i = 0; i < text.length(); i++) {
            // Characters outside 32..127 are not drawn, but they still take up a cell, because the
            // position comes from i.
            int c = text.charAt(i) - 32;
            if (c >= 0 && c < 96) {
                g.drawRegion(font, c * w, 0, w, h, 0, x + i * w, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /** Breaks the text at spaces and '\n' into lines of at most wrap characters. */
    void setText(String text, int wrap) {
        Vector found = new Vector();
        String line = "";
        int start = 0;
        // The loop runs one index past the end and treats the end as '\n', so the last word and
        // line are flushed.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c != ' ' && c != '\n') {
                continue;
            }
            String word = text.substring(start, i);
            start = i + 1;
            // A word longer than wrap is never split. It gets a line of its own, as "eeeeeeeeee"
            // does at width 7.
            if (line.length() > 0 && line.length() + 1 + word.length() > wrap) {
                found.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            if (c == '\n') {
                found.addElement(line);
                line = "";
            }
        }
        // This replaces lines completely. drawWrapped needs setText to have run once, since lines
        // starts out null.
        lines = new String[found.size()];
        found.copyInto(lines);
    }

    /** The lines centred on the screen, the first at y, each next one step lower. */
    void drawWrapped(Graphics g, int y, int step, Image font) {
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], width / 2, y + i * step, font);
        }
    }
}
