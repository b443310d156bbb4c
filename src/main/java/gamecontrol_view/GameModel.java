package gamecontrol_view;

import util.MenuScreen;

/**
 * One level of the gem grid: an 8 x 8 board of six kinds, a cursor, the score, the level and, in
 * the timed mode (0), the clock. A swap stays only when it makes a line of three or more; each
 * step clears such lines, lets the gems above fall and fills from the top.
 */
public final class GameModel {

    static final int SIZE = 8;
    static final int KINDS = 6;
    static final int LEVEL_SECONDS = 60;
    static final int POINTS_PER_GEM = 10;
    /** Level n ends at n times this many points. */
    static final int LEVEL_POINTS = 300;

    public MenuScreen resources;

    public int gameMode;

    public int startMode;

    public int score;

    public int level;

    /** Positive while the level runs, 0 when it has ended. */
    public int status;

    /** 1 while the hint of the untimed mode shows, -1 once it is closed. */
    public int hintState;

    public int pressedKey;

    /** board[row][column] holds the kind of the gem, 0..5. */
    final int[][] board = new int[SIZE][SIZE];

    int cursorX;

    int cursorY;

    boolean picked;

    int seconds;

    private GameRenderer renderer;

    public void setRenderer(GameRenderer renderer) {
        this.renderer = renderer;
    }

    public void startLevel(int mode) {
        gameMode = mode;
        startMode = 0;
    }

    /** A new game of the current mode, on a board with no line of three. */
    public void reset() {
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                // Clearing to -1 first means the fill below never matches gems left over from the
                // previous game.
                board[r][c] = -1;
            }
        }
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                // Cells are filled in row-major order, so only gems to the left and above are set.
                // The kind is drawn again until no line forms.
                do {
                    board[r][c] = MenuScreen.random.nextInt(KINDS);
                } while (makesLine(r, c));
            }
        }
        score = 0;
        level = 1;
        status = 1;
        seconds = LEVEL_SECONDS;
        cursorX = 0;
        cursorY = 0;
        picked = false;
        hintState = 0;
        if (gameMode == 1) {
            resources.buildInfoText(-3, score);
            hintState = 1;
        }
    }

    /** One round: clears every line, scores it and refills; in mode 1 ends when no move is left. */
    public void step() {
        // Under start mode 1, the first step closes the hint.
        if (startMode == 1) {
            hintState = -1;
            startMode = 0;
        }
        // All lines are marked before anything moves. A gem shared by a row and a column then
        // counts once, and overlapping lines stay intact.
        boolean[][] cleared = new boolean[SIZE][SIZE];
        int count = 0;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                if (makesLine(r, c)) {
                    cleared[r][c] = true;
                    count++;
                }
            }
        }
        if (count == 0) {
            // Only mode 1 ends for lack of moves, and only after a step has found nothing to
            // clear.
            if (gameMode == 1 && !hasMove()) {
                status = 0;
            }
            return;
        }
        // Each cleared gem scores 10 points: a line of three gives 30 and a cross of five gives
        // 50.
        score += count * POINTS_PER_GEM;
        resources.playSfx();
        for (int c = 0; c < SIZE; c++) {
            // to is the lowest free row. Kept gems are packed down from the bottom, and the rows
            // above are refilled at random. Any new lines are cleared on a later step.
            int to = SIZE - 1;
            for (int r = SIZE - 1; r >= 0; r--) {
                if (!cleared[r][c]) {
                    board[to--][c] = board[r][c];
                }
            }
            while (to >= 0) {
                board[to--][c] = MenuScreen.random.nextInt(KINDS);
            }
        }
        // Level n ends at n times 300 points, so level 2 ends at 600. A step moves up at most one
        // level and resets the clock.
        if (score >= level * LEVEL_POINTS) {
            level++;
            seconds = LEVEL_SECONDS;
        }
    }

    /** About once a second: the clock of mode 0 runs while the level does and no hint shows. */
    public void tick(boolean running) {
        // Because of short-circuit order, seconds only counts down while every other condition
        // holds. Sixty ticks from 60 end the level.
        if (gameMode == 0 && running && status > 0 && hintState != 1 && --seconds <= 0) {
            status = 0;
        }
    }

    public void handleKey(int key) {
        pressedKey = key;
        boolean select = key == resources.keyNum5 || key == resources.keySelect;
        // pressedKey is recorded even after the level has ended. Nothing else responds then.
        if (status <= 0) {
            return;
        }
        if (hintState == 1) {
            if (select) {
                hintState = -1;
                renderer.clear();
            }
            return;
        }
        if (select) {
            // The select key toggles the pick. The next direction key then makes the swap.
            picked = !picked;
            return;
        }
        int x = cursorX;
        int y = cursorY;
        if (key == resources.keyNum2 || key == resources.keyUp) {
            y--;
        } else if (key == resources.keyNum8 || key == resources.keyDown) {
            y++;
        } else if (key == resources.keyNum4 || key == resources.keyLeft) {
            x--;
        } else if (key == resources.keyNum6 || key == resources.keyRight) {
            x++;
        }
        // A move off the board is ignored, and any pick stays.
        if (x < 0 || x >= SIZE || y < 0 || y >= SIZE) {
            return;
        }
        if (picked) {
            picked = false;
            swap(cursorY, cursorX, y, x);
            // A swap that makes no line on either end is undone. The pick is dropped and the
            // cursor stays where it was.
            if (!makesLine(cursorY, cursorX) && !makesLine(y, x)) {
                swap(cursorY, cursorX, y, x);
                return;
            }
        }
        // After a kept swap the cursor follows the moved gem.
        cursorX = x;
        cursorY = y;
    }

    private boolean hasMove() {
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                // d = 0 tests the right neighbour and d = 1 the one below. Between them every
                // adjacent pair is tried once.
                for (int d = 0; d < 2; d++) {
                    int r2 = r + d;
                    int c2 = c + 1 - d;
                    if (r2 < SIZE && c2 < SIZE) {
                        swap(r, c, r2, c2);
                        boolean line = makesLine(r, c) || makesLine(r2, c2);
                        swap(r, c, r2, c2);
                        if (line) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void swap(int r1, int c1, int r2, int c2) {
        int kind = board[r1][c1];
        board[r1][c1] = board[r2][c2];
        board[r2][c2] = kind;
    }

    /** True when the gem at (r, c) stands in a row or a column of three or more of its kind. */
    private boolean makesLine(int r, int c) {
        // run() leaves out the gem itself, so two matching neighbours on one axis make a line of
        // three.
        return run(r, c, 0, -1) + run(r, c, 0, 1) >= 2 || run(r, c, -1, 0) + run(r, c, 1, 0) >= 2;
    }

    /** How many gems of the kind at (r, c) follow it in the direction (dr, dc). */
    private int run(int r, int c, int dr, int dc) {
        int n = 0;
        // A run stops at the board's edge or at the first gem of another kind. A cell holding -1
        // matches no kind 0..5.
        for (int i = r + dr, j = c + dc; i >= 0 && i < SIZE && j >= 0 && j < SIZE && board[i][j] == board[r][c]; i += dr, j += dc) {
            n++;
        }
        return n;
    }
}
