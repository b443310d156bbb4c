package game;

import static org.junit.Assert.assertEquals;

import gamecontrol_view.GameModel;
import gamecontrol_view.GameRenderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import util.MenuScreen;

/** Starts the game in MicroEmulator as the phone does, then presses its keys and paints its frames. */
public final class Phone {

    /**
     * Key codes are the character codes of the phone keys.
     */
    public static final int FIVE = '5', UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', STAR = '*', HASH = '#';

    public final GameMIDlet midlet;
    public final GameScreen game;
    public final MenuScreen resources;
    public final GameModel model;
    public final GameRenderer view;
    private final Graphics g;

    /** A new start of the MIDlet; the test paints it, so the screen's own timer is stopped unless running. */
    public Phone(String rms, boolean running) throws InterruptedException {
        // MicroEmulator runs headless, with the given record store backend and the JAD properties,
        // Score-URL among them.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "--propertiesjad", "game.jad", "game.GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameScreen;
        resources = game.resources;
        model = game.gameModel;
        view = game.gameView;
        // With the screen's timer stopped, only the test's paints advance it. The sleep lets a
        // tick already running finish.
        if (!running) {
            game.animationTask.cancel();
            Thread.sleep(100);
        }
        // An off-screen image the size of the screen receives every frame the test paints.
        g = Image.createImage(MenuScreen.screenWidth, MenuScreen.screenHeight).getGraphics();
    }

    /** A new start, through the splash and the intro to the main menu. */
    public static Phone atMainMenu(String rms) throws InterruptedException {
        Phone phone = new Phone(rms, false);
        // State 0 is the intro. FIVE from there opens the main menu.
        phone.paintUntil(0);
        phone.press(FIVE);
        return phone;
    }

    /** From the main menu: a timed level played to its end with this score, then screen 7. */
    void endTimedLevel(int score) {
        // The score is set directly. Sixty ticks then use up the 60-second clock and end the
        // level.
        press(FIVE, FIVE);
        model.score = score;
        for (int i = 0; i < 60; i++) {
            model.tick(true);
        }
        // State 11 follows the level's end, and FIVE from there leads to screen 7.
        paintUntil(11);
        press(FIVE);
    }

    public void press(int... keys) {
        for (int key : keys) {
            // Every key is both pressed and released, as on the phone.
            game.keyPressed(key);
            game.keyReleased(key);
        }
    }

    public void paint(int frames) {
        for (int i = 0; i < frames; i++) {
            game.paint(g);
        }
    }

    /** Paints until the screen reaches the state, for five seconds at the most. */
    public void paintUntil(int state) {
        long end = System.currentTimeMillis() + 5000;
        // Polls for at most 5 seconds. If the state is not reached, the assert below fails.
        while (game.state != state && System.currentTimeMillis() < end) {
            game.paint(g);
            Thread.yield();
        }
        assertEquals(state, game.state);
    }

    /** What the display shows once it has shown the expected screen, or after two seconds. */
    Displayable shown(Displayable expected) throws InterruptedException {
        // The display may switch screens later, so this polls up to 40 times, 50 milliseconds
        // apart.
        for (int i = 0; i < 40 && midlet.display.getCurrent() != expected; i++) {
            Thread.sleep(50);
        }
        return midlet.display.getCurrent();
    }

    public int state() {
        return game.state;
    }

    public boolean paused() {
        return game.paused;
    }

    public int screen() {
        return game.menuScreen.screen;
    }

    /** The colour of the image's top left pixel: each placeholder has its own. */
    public static int colour(Image image) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // Masking drops the alpha byte and leaves 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    /** Starts the world score stand-in on the port of the project's JAD. */
    static Process startScoreServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Port 8765 must match the Score-URL in game.jad and the tests' URL.
        Process server = new ProcessBuilder(java, "stubs/ScoreServer.java", "8765").redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line. A line starting with "Score
        // table" means it is listening.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("Score table")) {
            server.destroy();
            throw new IllegalStateException("the score stand-in did not start (is port 8765 taken?): " + line);
        }
        return server;
    }
}
