package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import util.MenuScreen;

/** The world score table, read from the JAD's Score-URL and drawn inside GameScreen's frame. */
final class LoadingScreen {

    private static final int ROW_STEP = 14;
    /** The frame around the table ends at this y. */
    private static final int FRAME_BOTTOM = 280;

    boolean ready;
    private final GameMIDlet midlet;
    private final MenuScreen resources;
    private final int top;
    private final int visible;
    String[] rows;
    int first;

    LoadingScreen(GameMIDlet midlet, MenuScreen resources, int top) {
        this.midlet = midlet;
        this.resources = resources;
        this.top = top;
        // This is how many rows fit between top and the frame's bottom edge. A top of 112 gives
        // (280 - 112) / 14 = 12 rows.
        visible = (FRAME_BOTTOM - top) / ROW_STEP;
    }

    /** Reads the table, one row a line (place, country, score); on failure one message row. */
    void start() {
        try {
            String table = MusicPlayer.exchange(midlet.getAppProperty("Score-URL"), null);
            Vector found = new Vector();
            // Only text ending in '\n' becomes a row, so a last line without a newline is dropped.
            // Places count from 1.
            for (int start = 0, end; (end = table.indexOf('\n', start)) >= 0; start = end + 1) {
                found.addElement((found.size() + 1) + ". " + table.substring(start, end));
            }
            rows = new String[found.size()];
            found.copyInto(rows);
        } catch (Exception e) {
            rows = new String[] {"Serverga ulanib bo'lmadi"};
        }
        // ready is set on both paths, and rows is never null after it.
        ready = true;
    }

    void draw(Graphics g) {
        GameCanvas.drawText(g, "Dunyo achkosi", MenuScreen.screenWidth / 2, top - 20, resources.buttonImage);
        // Draws only the window of visible rows that starts at first.
        for (int i = first; i < rows.length && i < first + visible; i++) {
            GameCanvas.drawText(g, rows[i], MenuScreen.screenWidth / 2, top + (i - first) * ROW_STEP, MenuScreen.tileImage);
        }
    }

    /** Up and down scroll the rows when there are more than fit. */
    void handleKey(int key) {
        if ((key == resources.keyNum2 || key == resources.keyUp) && first > 0) {
            first--;
        } else if ((key == resources.keyNum8 || key == resources.keyDown) && first + visible < rows.length) {
            first++;
        }
    }
}
