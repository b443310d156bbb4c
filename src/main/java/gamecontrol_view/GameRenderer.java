package gamecontrol_view;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import util.MenuScreen;

/** Draws a level of the model: score, level, clock, the board with its cursor, the hint and an image over the board. */
public final class GameRenderer {

    static final int CELL = 24;
    static final int BOARD_TOP = 90;
    /**
     * One colour per kind, indexed by the board's value, so KINDS must not exceed the six entries.
     */
    private static final int[] GEM_COLOURS = {0xE03030, 0x30C030, 0x3060E0, 0xE0D030, 0xC040C0, 0x30C0C0};

    /** Drawn centred over the board when set. */
    public Image image;

    public Image secondImage;

    /** Three frames of the menu's selection marker. */
    public Image[] arrows;

    /** Ten digit cells, 0 to 9, left to right. */
    public Image digits;

    private final GameModel model;

    public GameRenderer(GameModel model) {
        this.model = model;
    }

    public void prepareMenu() {
        arrows = new Image[3];
        for (int i = 0; i < arrows.length; i++) {
            arrows[i] = MenuScreen.loadImage("/ar" + i);
        }
    }

    public void init() {
        digits = MenuScreen.loadImage("/dg");
    }

    /** The value in w x h digit cells, centred on x, top at y. */
    public static void drawNumber(Graphics g, Image digits, int x, int y, int value, int w, int h) {
        String text = String.valueOf(value);
        x -= text.length() * w / 2;
        for (int i = 0; i < text.length(); i++) {
            // Each character picks the cell at (char - '0') * w, so value is expected to be 0 or
            // more.
            g.drawRegion(digits, (text.charAt(i) - '0') * w, 0, w, h, 0, x + i * w, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void draw(Graphics g) {
        int centre = MenuScreen.screenWidth / 2;
        // The board is 8 * 24 = 192 pixels wide. On a 240-pixel screen, left is 120 - 96 = 24.
        int left = centre - GameModel.SIZE * CELL / 2;
        GameCanvas.drawText(g, "Achko " + model.score, centre, 20, MenuScreen.tileImage);
        GameCanvas.drawText(g, "Daraja " + model.level, centre, 40, MenuScreen.tileImage);
        if (model.gameMode == 0) {
            GameCanvas.drawText(g, "Vaqt " + model.seconds, centre, 60, MenuScreen.tileImage);
        }
        for (int r = 0; r < GameModel.SIZE; r++) {
            for (int c = 0; c < GameModel.SIZE; c++) {
                g.setColor(GEM_COLOURS[model.board[r][c]]);
                // Each gem is a circle inset 3 pixels: 18 pixels across inside a 24-pixel cell.
                g.fillArc(left + c * CELL + 3, BOARD_TOP + r * CELL + 3, CELL - 6, CELL - 6, 0, 360);
            }
        }
        // The cursor is white, and red while it holds a picked gem.
        g.setColor(model.picked ? 0xFF0000 : 0xFFFFFF);
        // Two rectangles, one inside the other, give the cursor a 2-pixel edge.
        g.drawRect(left + model.cursorX * CELL, BOARD_TOP + model.cursorY * CELL, CELL - 1, CELL - 1);
        g.drawRect(left + model.cursorX * CELL + 1, BOARD_TOP + model.cursorY * CELL + 1, CELL - 3, CELL - 3);
        String[] hint = model.resources.infoLines;
        if (model.hintState == 1 && hint != null) {
            g.setColor(0);
            // The box starts 5 pixels above the first hint line and is 14 pixels taller per line.
            g.fillRect(left, BOARD_TOP + 40, GameModel.SIZE * CELL, hint.length * 14 + 10);
            for (int i = 0; i < hint.length; i++) {
                GameCanvas.drawText(g, hint[i], centre, BOARD_TOP + 45 + i * 14, MenuScreen.tileImage);
            }
        }
        if (image != null) {
            // This is the board's centre, at 90 + 96 = 186.
            g.drawImage(image, centre, BOARD_TOP + GameModel.SIZE * CELL / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /** Drops what is drawn over the board. */
    public void clear() {
        // Only the image is dropped. The hint is hidden through the model's hintState.
        image = null;
    }
}
