/*
 * Drives the game through a Phone test double: keys go in with press, frames advance with paint or
 * paintUntil, and the clock advances with direct model.tick calls. Each test starts at the main
 * menu and reaches a game with FIVE presses. It then writes a fixed board into the model through
 * setBoard and checks score, cursor, screen or state numbers, or a pixel colour read from the
 * view's image. Presses before a setBoard bring the game in; presses after it act on that board.
 */
package gamecontrol_view;

import static game.Phone.DOWN;
import static game.Phone.FIVE;
import static game.Phone.HASH;
import static game.Phone.RIGHT;
import static game.Phone.STAR;
import static game.Phone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.Phone;
import org.junit.Test;
import org.microemu.MIDletBridge;
import util.MenuScreen;

/** The timed and the untimed game, pause and the in-game menu, and the rules of the board. */
public class PlayJobsTest {

    /** No line, and no swap makes one. */
    private static final String[] NO_MOVE = {
        "01234501", "34501234", "01234501", "34501234", "01234501", "34501234", "01234501", "34501234"};

    /** Swapping the gems at columns 2 and 3 of the top row makes a line of 4s. */
    private static final String[] ONE_SWAP = {
        "44544501", "34501234", "01234501", "34501234", "01234501", "34501234", "01234501", "34501234"};

    /** A line of 4s at the bottom; once it falls, the 5s above make the next. */
    private static final String[] CASCADE = {
        "01234501", "34501234", "01234501", "34501234", "01234501", "34501234", "05534501", "44451234"};

    /**
     * Colours that Phone.colour reads from the rendered image, each marking one game-over or level
     * screen.
     */
    private static final int TIME_OVER = 0xC82828;
    private static final int NO_MOVE_LEFT = 0xDC821E;
    private static final int LEVEL_LABEL = 0x28AAAA;

    /**
     * Each digit character becomes its int value by subtracting '0', so rows must hold at least
     * SIZE rows of at least SIZE digits, or charAt or the array index throws.
     */
    private static void setBoard(GameModel model, String[] rows) {
        for (int r = 0; r < GameModel.SIZE; r++) {
            for (int c = 0; c < GameModel.SIZE; c++) {
                model.board[r][c] = rows[r].charAt(c) - '0';
            }
        }
    }

    /**
     * Copies each row, so a later in-place change to the model's board cannot also change the
     * snapshot that assertArrayEquals compares against.
     */
    private static int[][] copy(int[][] board) {
        int[][] copy = new int[board.length][];
        for (int r = 0; r < board.length; r++) {
            copy[r] = board[r].clone();
        }
        return copy;
    }

    @Test
    public void timedGameScoresLinesUntilTheClockRunsOut() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.press(FIVE, FIVE);
        assertEquals(3, phone.state());
        assertEquals(0, phone.model.gameMode);
        setBoard(phone.model, ONE_SWAP);
        // Two RIGHTs take the cursor to column 2, FIVE picks that gem and RIGHT swaps it with
        // column 3, giving "44454501"; the next frame scores that line as 30.
        phone.press(RIGHT, RIGHT, FIVE, RIGHT);
        phone.paint(1);
        assertEquals(30, phone.model.score);
        // Running the clock for the whole level with no more lines ends the game, which status 0
        // records.
        for (int i = 0; i < GameModel.LEVEL_SECONDS; i++) {
            phone.model.tick(true);
        }
        assertEquals(0, phone.model.status);
        phone.paint(5);
        assertEquals(TIME_OVER, Phone.colour(phone.view.image));
        phone.paintUntil(11);
        assertEquals(LEVEL_LABEL, Phone.colour(phone.view.image));
        phone.press(FIVE);
        assertEquals(7, phone.screen());
    }

    @Test
    public void untimedGameShowsTheHintAndEndsWhenNoMoveIsLeft() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        // DOWN chooses the second entry, the untimed mode, which opens with the hint.
        phone.press(FIVE, DOWN, FIVE);
        assertEquals(1, phone.model.gameMode);
        assertEquals(1, phone.model.hintState);
        assertEquals(" 5 ni bosing...", phone.resources.infoLines[6]);
        phone.paint(1);
        phone.press(FIVE);
        assertEquals(-1, phone.model.hintState);
        setBoard(phone.model, NO_MOVE);
        phone.paint(6);
        assertEquals(NO_MOVE_LEFT, Phone.colour(phone.view.image));
        phone.paintUntil(11);
        phone.press(FIVE);
        assertEquals(7, phone.screen());
    }

    @Test
    public void pauseAndTheInGameMenu() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.press(FIVE, DOWN, FIVE, STAR);
        assertEquals(-1, phone.model.hintState);
        // HASH pauses, so the CASCADE line does not score until HASH is pressed again.
        phone.press(HASH);
        setBoard(phone.model, CASCADE);
        phone.paint(1);
        assertEquals(0, phone.model.score);
        phone.press(HASH);
        phone.paint(1);
        assertEquals(30, phone.model.score);

        // STAR opens the in-game menu on screen 99, and its first entry goes back to the game.
        phone.press(STAR);
        assertEquals(99, phone.screen());
        phone.paint(1);
        phone.press(FIVE);
        assertEquals(3, phone.state());
        // The menu keeps a paused game paused.
        phone.press(HASH, STAR);
        assertTrue(phone.paused());
        phone.press(FIVE);
        assertFalse(phone.paused());
        // The second menu entry restarts the game with the score at 0, in the same mode, without
        // the hint.
        phone.press(STAR, DOWN, FIVE);
        assertEquals(3, phone.state());
        assertEquals(0, phone.model.score);
        phone.paint(1);
        assertEquals(1, phone.model.gameMode);
        assertEquals(-1, phone.model.hintState);
        assertNull(phone.resources.infoLines);

        // The third entry leaves for the main menu; below it, a new game's menu reached with UP
        // closes the MIDlet, so the bridge no longer reports it as current.
        phone.press(STAR, DOWN, DOWN, FIVE);
        assertEquals(1, phone.state());
        assertEquals(0, phone.screen());
        phone.press(FIVE, FIVE, STAR, UP, FIVE);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void aSwapThatMakesNoLineGoesBackAndTheCursorStaysOnTheBoard() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.press(FIVE, FIVE);
        setBoard(phone.model, ONE_SWAP);
        int[][] before = copy(phone.model.board);
        // UP on row 0 keeps the cursor on the board, and the second FIVE drops the pick.
        phone.press(UP, FIVE, UP);
        assertEquals(0, phone.model.cursorY);
        phone.press(FIVE);
        assertFalse(phone.model.picked);
        for (int i = 0; i < 6; i++) {
            phone.press(RIGHT);
        }
        // Swapping columns 6 and 7 gives "44544510", which has no line, so the board reverts, the
        // cursor stays at 6 and nothing scores.
        phone.press(FIVE, RIGHT);
        assertFalse(phone.model.picked);
        assertEquals(6, phone.model.cursorX);
        assertArrayEquals(before, phone.model.board);
        phone.paint(1);
        assertEquals(0, phone.model.score);
    }

    @Test
    public void aCascadeScoresEachRound() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.press(FIVE, FIVE);
        setBoard(phone.model, CASCADE);
        // Seeding the shared random makes the refill of cleared cells repeatable.
        MenuScreen.random.setSeed(1);
        // The first frame clears the bottom 4s for 30. The 0, 5 and 5 above them fall, giving
        // "05551234", and the next frame scores those 5s for 30 more.
        phone.paint(1);
        assertEquals(30, phone.model.score);
        phone.paint(1);
        assertEquals(60, phone.model.score);
    }

    @Test
    public void theHintBlocksMoves() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.press(FIVE, DOWN, FIVE);
        phone.press(RIGHT, DOWN);
        // While the hint shows, neither key moves the cursor from (0, 0).
        assertEquals(0, phone.model.cursorX + phone.model.cursorY);
        phone.press(STAR, RIGHT);
        assertEquals(1, phone.model.cursorX);
    }

    @Test
    public void reachingTheTargetRaisesTheLevelAndFillsTheClock() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.press(FIVE, FIVE);
        // Ten points short of the target: the 30 from the swap below takes the score past it. The
        // two ticks take the clock one second down, so the refill to LEVEL_SECONDS can be seen.
        phone.model.score = GameModel.LEVEL_POINTS - 10;
        phone.model.tick(true);
        phone.model.tick(false);
        assertEquals(GameModel.LEVEL_SECONDS - 1, phone.model.seconds);
        setBoard(phone.model, ONE_SWAP);
        phone.press(RIGHT, RIGHT, FIVE, RIGHT);
        phone.paint(1);
        assertEquals(2, phone.model.level);
        assertEquals(GameModel.LEVEL_SECONDS, phone.model.seconds);
    }
}
