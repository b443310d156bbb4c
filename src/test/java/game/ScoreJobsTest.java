/*
 * Plays timed levels to their end and follows the score from there: into the top five, through the
 * country picker and the sender to the score server, and back out as the world table. Tests that
 * need the server start the local process from Phone and destroy it in finally. The others run
 * with nothing listening, so they see the failure text.
 */
package game;

import static game.Phone.DOWN;
import static game.Phone.FIVE;
import static game.Phone.HASH;
import static game.Phone.LEFT;
import static game.Phone.STAR;
import static game.Phone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The score after a level, the country picker, the sender and the world scores. */
public class ScoreJobsTest {

    /**
     * Port 8765 matches the one Phone.startScoreServer passes to the server.
     */
    private static final String URL = "http://127.0.0.1:8765/scores";

    @Test
    public void declineRecordsTheScoreInTheTopFive() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.endTimedLevel(250);
        assertEquals(7, phone.screen());
        // HASH declines sending. The score still enters the top five, which a "memory" store
        // starts as zeros.
        phone.press(HASH);
        assertEquals(0, phone.screen());
        assertArrayEquals(new int[] {250, 0, 0, 0, 0}, phone.midlet.topScores);
        phone.press(DOWN, DOWN, DOWN, FIVE);
        assertEquals(3, phone.screen());
        phone.paint(1);
    }

    @Test
    public void topFiveKeepsTheBestInOrder() throws Exception {
        Phone phone = new Phone("memory", false);
        phone.midlet.topScores = new int[] {500, 400, 300, 200, 100};
        MusicPlayer sender = new MusicPlayer(phone.midlet);
        sender.setup(false, 250);
        // send puts 250 at the first place it beats, index 3. It shifts 200 to index 4, and 100
        // drops off the end.
        sender.send();
        assertArrayEquals(new int[] {500, 400, 300, 250, 200}, phone.midlet.topScores);
        // 150 beats none of the five, so the table stays unchanged.
        sender.setup(false, 150);
        sender.send();
        assertArrayEquals(new int[] {500, 400, 300, 250, 200}, phone.midlet.topScores);
    }

    @Test
    public void submitSendsThePickedCountryAndScore() throws Exception {
        Process server = Phone.startScoreServer();
        try {
            Phone phone = Phone.atMainMenu("memory");
            phone.endTimedLevel(320);
            // STAR accepts sending and opens the country picker, state 10.
            phone.press(STAR);
            assertEquals(10, phone.state());
            phone.press(LEFT);
            assertEquals(25, phone.game.countryPicker.groupIndex);
            phone.paint(1);
            phone.press(UP, UP, FIVE);
            assertEquals("Zimbabwe", phone.midlet.country);
            MusicPlayer sender = phone.game.scoreScreen;
            assertSame(sender, phone.shown(sender));
            // The command records the score at once; only the network send runs on its own thread.
            sender.commandAction(sender.sendCommand, sender);
            assertEquals(320, phone.midlet.topScores[0]);
            // Polls the answer for up to 100 times 50 ms.
            for (int i = 0; i < 100 && !sender.answer.equals("Yuborildi"); i++) {
                Thread.sleep(50);
            }
            assertEquals("Yuborildi", sender.answer);
            // A null body makes exchange read the table without posting; one line holds the
            // country and the score just sent.
            assertEquals("Zimbabwe 320\n", MusicPlayer.exchange(URL, null));
            sender.commandAction(sender.backCommand, sender);
            assertSame(phone.game, phone.shown(phone.game));
            assertEquals(0, phone.screen());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void sendWithTheServerStoppedShowsTheFailure() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.endTimedLevel(10);
        // With no server process started, the connection fails and run sets an answer starting
        // with "Xato".
        phone.press(STAR, FIVE);
        MusicPlayer sender = phone.game.scoreScreen;
        sender.commandAction(sender.sendCommand, sender);
        // Waits while the answer is still the sending text.
        for (int i = 0; i < 100 && sender.answer.startsWith("Yuborilmoqda"); i++) {
            Thread.sleep(50);
        }
        assertTrue(sender.answer, sender.answer.startsWith("Xato"));
        sender.commandAction(sender.backCommand, sender);
        assertEquals(0, phone.screen());
    }

    @Test
    public void worldScoresShowTheTableBestFirstAndScroll() throws Exception {
        Process server = Phone.startScoreServer();
        try {
            for (int i = 1; i <= 14; i++) {
                // Fourteen entries with scores 10 to 140, so the best, 140, heads the table.
                MusicPlayer.exchange(URL, "Country " + i + " " + i * 10);
            }
            Phone phone = Phone.atMainMenu("memory");
            // Four DOWNs and FIVE open menu item 4; STAR then starts the load, state 12, and state
            // -4 follows once the rows are ready.
            phone.press(DOWN, DOWN, DOWN, DOWN, FIVE);
            assertEquals(4, phone.screen());
            phone.press(STAR);
            assertEquals(12, phone.state());
            phone.paintUntil(-4);
            assertEquals(14, phone.game.infoBox.rows.length);
            // LoadingScreen.start adds the "1. " place number to each row.
            assertEquals("1. Country 14 140", phone.game.infoBox.rows[0]);
            // The third DOWN is refused, because first + visible has reached the 14 rows, so
            // twelve rows fit.
            phone.press(DOWN, DOWN, DOWN);
            assertEquals(2, phone.game.infoBox.first);
            phone.press(UP);
            assertEquals(1, phone.game.infoBox.first);
            phone.paint(1);
            phone.press(FIVE);
            assertEquals(0, phone.screen());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void worldScoresWithTheServerStoppedShowTheMessage() throws Exception {
        Phone phone = Phone.atMainMenu("memory");
        phone.press(DOWN, DOWN, DOWN, DOWN, FIVE, STAR);
        phone.paintUntil(-4);
        // Any failure in start leaves this single message row.
        assertArrayEquals(new String[] {"Serverga ulanib bo'lmadi"}, phone.game.infoBox.rows);
        phone.press(FIVE);
        assertEquals(0, phone.screen());
    }
}
