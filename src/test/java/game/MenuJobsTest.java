/*
 * Drives the game from its first frame through the main menu items: sound, help, the top five,
 * about and exit, plus the text wrapping the message screens use. Each test starts a fresh MIDlet
 * through Phone; most begin at the main menu with its timer stopped, so presses and paints happen
 * only when the test makes them.
 */
package game;

import static game.Phone.DOWN;
import static game.Phone.FIVE;
import static game.Phone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;
import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.MIDletBridge;
import util.MenuScreen;

/** The start, the main menu, help, the top five, about and exit. */
public class MenuJobsTest {

    @Test
    public void startShowsSplashThenIntroAndFiveOpensTheMenuWithMusic() throws Exception {
        // The screen's timer keeps running here, so the splash can advance without the test
        // painting.
        Phone phone = new Phone("memory", true);
        assertEquals(-1, phone.state());
        assertEquals(0x2850C8, Phone.colour(phone.view.image));
        // The timer paints the splash; the end of the splash loads the intro image and the music.
        for (int i = 0; i < 200 && (phone.state() != 0 || phone.resources.soundState != 1); i++) {
            Thread.sleep(100);
        }
        // Stops the timer so it no longer paints while the keys below are pressed.
        phone.game.animationTask.cancel();
        assertEquals(0, phone.state());
        assertEquals(0x145A28, Phone.colour(phone.view.image));
        assertEquals(1, phone.resources.soundState);
        phone.press(FIVE);
        assertEquals(1, phone.state());
        assertEquals(0, phone.screen());
        assertEquals(7, phone.resources.menuItems.length);
    }

    @Test
    public void mainMenuWrapsAroundAndTogglesTheSound() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        // UP on the first of the seven items wraps around to the last, index 6.
        phone.press(UP);
        assertEquals(6, phone.game.menuScreen.selected);
        Field bgm = MenuScreen.class.getDeclaredField("bgmPlayer");
        bgm.setAccessible(true);
        // The player is read before the toggle, so the closed one can still be checked after it.
        Player playing = (Player) bgm.get(phone.resources);
        // From index 6, three DOWNs wrap through 0 and 1 to item 2, the sound toggle.
        phone.press(DOWN, DOWN, DOWN, FIVE);
        assertEquals(Player.CLOSED, playing.getState());
        assertEquals(2, phone.resources.soundState);
        assertEquals("Ovoz bor", phone.resources.menuItems[2]);
        phone.press(FIVE);
        assertEquals(1, phone.resources.soundState);
        assertEquals("Ovoz yo'q", phone.resources.menuItems[2]);
        phone.paint(1);
    }

    @Test
    public void helpShowsTheTimedAndTheUntimedTexts() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.press(DOWN, FIVE);
        assertEquals(21, phone.screen());
        phone.press(DOWN, FIVE);
        assertEquals(211, phone.screen());
        assertEquals("tezroq o'ynashga harakat", MenuScreen.canvas.lines[1]);
        phone.paint(1);
        phone.press(FIVE, DOWN, DOWN, FIVE);
        assertEquals(212, phone.screen());
        assertEquals("bemalol shoshmasdan", MenuScreen.canvas.lines[1]);
        phone.press(FIVE);
        assertEquals(21, phone.screen());
        phone.press(FIVE);
        assertEquals(0, phone.screen());
    }

    @Test
    public void topFiveShowsWhatWasRecordedBeforeARestart() throws Exception {
        Phone first = new Phone("file", false);
        int best = first.midlet.topScores[0] + 10;
        MusicPlayer sender = new MusicPlayer(first.midlet);
        sender.setup(false, best);
        sender.send();

        // The "file" store lasts across starts; this second start reads the saved table in
        // startApp. Adding 10 to the stored best makes the new score first, whatever earlier runs
        // left.
        Phone phone = Phone.atMainMenu("file");
        assertEquals(best, phone.midlet.topScores[0]);
        phone.press(DOWN, DOWN, DOWN, FIVE);
        assertEquals(3, phone.screen());
        phone.paint(1);
        phone.press(FIVE);
        assertEquals(0, phone.screen());
    }

    @Test
    public void aboutShowsItsText() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        // Two UPs from item 0 wrap to 6, then 5.
        phone.press(UP, UP, FIVE);
        assertEquals(5, phone.screen());
        assertEquals("Bu o'yin games.example", MenuScreen.canvas.lines[0]);
        phone.paint(1);
        phone.press(FIVE);
        assertEquals(0, phone.screen());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.press(UP, FIVE);
        // exit calls notifyDestroyed, so the emulator no longer holds this MIDlet as current.
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void textBreaksAtSpacesAndNewLinesWithinTheWidth() {
        GameCanvas canvas = new GameCanvas(240, 320);
        // With wrap 7: "aaa bbb" fits exactly (3 + 1 + 3); "ccc" starts a line and the newline
        // ends it; "eeeeeeeeee" is longer than 7 but stays whole on its own line.
        canvas.setText("aaa bbb ccc\ndd eeeeeeeeee f", 7);
        assertArrayEquals(new String[] {"aaa bbb", "ccc", "dd", "eeeeeeeeee", "f"}, canvas.lines);
    }
}
