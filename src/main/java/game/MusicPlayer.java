package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The score sender: records the score of the level just ended in the top five and, when asked
 * online, sends it with the chosen country to the world score table at the JAD's Score-URL.
 */
final class MusicPlayer extends Canvas implements CommandListener, Runnable {

    private final GameMIDlet midlet;
    final Command sendCommand = new Command("Yuborish", Command.OK, 1);
    final Command backCommand = new Command("Ortga", Command.BACK, 1);
    private boolean online;
    private int score;
    String answer = "";

    MusicPlayer(GameMIDlet midlet) {
        this.midlet = midlet;
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    void setup(boolean online, int score) {
        this.online = online;
        this.score = score;
    }

    /** Puts the score in its place among the five best and saves them; online, sends it too. */
    void send() {
        // The MIDlet's own array is changed in place, so the menu's top five sees the new score
        // without reloading.
        int[] top = midlet.topScores;
        for (int i = 0; i < top.length; i++) {
            // The comparison is strict, so a score equal to an entry goes below it and a score
            // below all five is not kept. From {500, 400, 300, 200, 100}, 250 gives {500, 400,
            // 300, 250, 200}.
            if (score > top[i]) {
                System.arraycopy(top, i, top, i + 1, top.length - i - 1);
                top[i] = score;
                break;
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < top.length; i++) {
                out.writeInt(top[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(GameMIDlet.SCORE_STORE, true);
            // The first save adds record 1, and later saves overwrite it. startApp reads back only
            // record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A failed save is only printed. The table in memory is already updated and a send
            // still goes ahead.
            e.printStackTrace();
        }
        if (online) {
            answer = "Yuborilmoqda...";
            // The network call runs on its own thread so the command handler returns at once.
            // run() replaces this answer.
            new Thread(this).start();
        }
    }

    /** Sends the score off the UI thread and shows the answer. */
    public void run() {
        try {
            // The posted body is the country and the score separated by a space, for example
            // "Zimbabwe 320".
            exchange(midlet.getAppProperty("Score-URL"), midlet.country + " " + score);
            answer = "Yuborildi";
        } catch (Exception e) {
            answer = "Xato: " + e.getMessage();
        }
        // Repaints so that the answer set on this thread gets shown.
        repaint();
    }

    /**
     * Asks the world score table at url, posting body when it is not null, and returns the table:
     * one entry a line, country and score, best first.
     */
    static String exchange(String url, String body) throws IOException {
        HttpConnection http = (HttpConnection) Connector.open(url);
        try {
            if (body != null) {
                http.setRequestMethod(HttpConnection.POST);
                OutputStream out = http.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 fails, for example as "HTTP 404", which run() shows after
            // "Xato: ".
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode());
            }
            InputStream in = http.openInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // Reads byte by byte until end of stream, then decodes everything as UTF-8 at once.
            // That keeps multi-byte characters whole.
            for (int b = in.read(); b > -1; b = in.read()) {
                text.write(b);
            }
            in.close();
            return new String(text.toByteArray(), "UTF-8");
        } finally {
            // The connection is closed on every path, including a thrown status or read error.
            http.close();
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.drawString("Achko: " + score, 10, 20, Graphics.TOP | Graphics.LEFT);
        g.drawString("Mamlakat: " + midlet.country, 10, 45, Graphics.TOP | Graphics.LEFT);
        g.drawString(answer, 10, 70, Graphics.TOP | Graphics.LEFT);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == sendCommand) {
            // Sent once: the score must not enter the top five twice.
            removeCommand(sendCommand);
            send();
            repaint();
        } else {
            // Back always returns to the game screen at menu screen 0, whether or not anything was
            // sent.
            midlet.display.setCurrent(midlet.gameScreen);
            midlet.gameScreen.menuScreen.setScreen(0);
        }
    }
}
