package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import util.MenuScreen;

/** The class the phone starts: builds the game screen once and keeps the top five. */
public final class GameMIDlet extends MIDlet {

    /** The record store that holds the top five as five ints, best first. */
    static final String SCORE_STORE = "achkolar";

    public Display display;

    public String country;

    public int[] topScores = new int[5];

    GameScreen gameScreen;

    protected void startApp() {
        // startApp runs again after a pause, and returning here keeps the existing screen and the
        // scores in memory.
        if (gameScreen != null) {
            return;
        }
        display = Display.getDisplay(this);
        try {
            RecordStore store = RecordStore.openRecordStore(SCORE_STORE, false);
            // Record 1 holds five ints. A shorter record throws partway through, and the scores
            // read before that stay.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for (int i = 0; i < topScores.length; i++) {
                topScores[i] = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // No record store yet: the table stays at zeros.
        }
        // The resources are built before the screen, which receives them in its constructor.
        MenuScreen resources = new MenuScreen();
        resources.setDevice("N240_320");
        gameScreen = new GameScreen(this, resources);
        display.setCurrent(gameScreen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
