/*
 * Runs the whole game on one full-screen canvas as a state machine. The state field picks what
 * paint draws and how keyPressed reacts, from the splash and title through the menus, a running
 * level, the end-of-level result, the loading and info screens and the country picker. A Timer
 * task repaints every 60 ms and feeds the model a timer step, so paint also advances animations
 * and counters. Menu owns the menu screens and most transitions, IntroScreen drives a running
 * level, and frame and levelScore are shared counters reused by several states. gameView.image is
 * a single full-screen image slot that is reloaded at each stage.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import gamecontrol_view.GameModel;
import gamecontrol_view.GameRenderer;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import util.MenuScreen;

public final class GameScreen extends FullCanvas {

    /**
     * Holds the display, the top scores, the chosen country and exit, all of which are reached
     * through this reference.
     */
    public GameMIDlet midlet;

    /**
     * Created on leaving the title screen, or on the first pause if none exists yet, and reused
     * after that.
     */
    Menu menuScreen;

    /**
     * Backdrop loaded when the menu first opens. drawFrame and IntroScreen.draw paint it
     * full-screen.
     */
    Image background;

    /**
     * Shared animation counter used by the splash progress, the black screen at -3, the loading
     * dots, the menu markers and the end-of-level countdown. Each of them resets or wraps it.
     */
    int frame;

    /**
     * Selects the branch in paint and keyPressed: -1 splash, 0 title, 1 menu, 3 level, 10 country
     * picker, 11 result, 12 loading, -4 info box and -3 black screen.
     */
    int state;

    /**
     * Built on demand by menu screen 7 and dropped by the main menu and by releaseResources.
     * showDisplay needs it to be non-null.
     */
    MusicPlayer scoreScreen;
    LoadingScreen infoBox;
    /**
     * Serves as the menu choice on screens 1, 2 and 30 (0, 1 or 2), and as the copy of the model
     * score handed to scoreScreen.
     */
    int levelScore;

    GameModel gameModel;
    GameRenderer gameView;

    /**
     * Stops the level from being drawn and stepped and shows the pause box instead. The timer task
     * reads it too.
     */
    boolean paused;
    TimerTask animationTask;
    /**
     * Exists only from menu screen 7 until the next return to the main menu.
     */
    CountryPicker countryPicker;

    MenuScreen resources;
    IntroScreen introScreen;

    public GameScreen(GameMIDlet midlet,
            MenuScreen resources) {
        this.midlet = midlet;
        this.resources = resources;

        // Model and renderer reference each other, so setRenderer can only be called once the
        // renderer has been built around the model.
        gameModel = new GameModel();
        gameModel.resources = resources;
        gameView = new GameRenderer(gameModel);
        gameModel.setRenderer(gameView);

        // Starts on the splash. Its image goes into the renderer's shared image slot, which later
        // stages replace.
        state = -1;
        gameView.image = MenuScreen.loadImage("/l_s60");

        animationTask = new TimerTask() {
            int t = 0;

            public final void run() {
                // The repaint happens on every tick, paused or not, so screens keep animating;
                // pausing only affects the counter below.
                repaint();
                // every 18th tick the model gets its timer step
                if (t >= 17) {
                    // With the 60 ms period, an unpaused run calls tick about every 1080 ms. While
                    // paused the counter stops, so at most one more tick arrives, and it passes
                    // false.
                    gameModel.tick(!paused);
                    t = 0;
                } else {
                    if (paused) {
                        return;
                    }
                    t++;
                }
            }
        };

        Timer timer = new Timer();
        // The first run comes after 1 ms and then every 60 ms, on the timer's own background
        // thread.
        timer.schedule(animationTask, 1L, 60L);
    }

    /**
     * Starts or restarts a level run by entering state 3 with the counter and choice cleared. The
     * first call creates IntroScreen, whose constructor resets the model and initialises the
     * renderer; later calls only reset the model.
     */
    final void reset() {
        frame = 0;
        state = 3;
        paused = false;
        levelScore = 0;
        if (introScreen == null) {
            introScreen = new IntroScreen();
            return;
        }
        introScreen.restart();
    }

    /**
     * Drops the end-of-level objects and requests a collection. The pause menu calls it when
     * quitting to the main menu.
     */
    final void releaseResources() {
        scoreScreen = null;
        countryPicker = null;
        System.gc();
    }

    public final void paint(Graphics g) {
        // Each case draws one state, and several also advance frame, so the paint rate sets their
        // timing.
        switch (state) {
            case -4:
                // Shows the info box over the framed panel once the loading thread has reported it
                // ready.
                drawFrame(g);
                infoBox.draw(g);
                return;
            case -3:
                // Black screen on which frame climbs to 20 and stays there, since reaching 21
                // steps it back.
                g.setColor(0);
                g.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
                frame++;
                switch (frame) {
                    case 21:
                        frame--;
                        break;
                    default:
                        break;
                }
                return;
            case -1:
                drawSplash(g);
                return;
            case 0:
                // Title screen showing the image loaded when the splash ended.
                g.drawImage(gameView.image, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            case 1:
                menuScreen.drawScreen(g);
                return;
            case 3:
                // While paused, the level is neither drawn nor updated; only a box with the pause
                // text covers the centre.
                if (!paused) {
                    introScreen.draw(g);
                    introScreen.update();
                    return;
                }
                g.setColor(0);
                g.fillRect((MenuScreen.screenWidth - 100) / 2, MenuScreen.screenHeight / 2 - 20, 100, 20);
                GameCanvas.drawText(g, "- PAUZA -", MenuScreen.screenWidth / 2, MenuScreen.screenHeight / 2 - 15,
                        resources.buttonImage);
                return;
            case 8:
                // State 8 draws only the framed panel.
                drawFrame(g);
                return;
            case 10:
                drawFrame(g);
                countryPicker.draw(g);
                return;
            case 11:
                // Result screen: cleared to black first, then the framed panel with level and
                // score.
                g.setColor(0);
                g.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
                drawFrame(g);
                drawLevelAndScore(g);
                return;
            case 12:
                drawFrame(g);
                // drawLoading advances the dots and moves to state -4 once the info box is ready.
                drawLoading(g);
                break;
            default:
                break;
        }
    }

    /** Menu screens and their key handling. */
    final class Menu {

        private final GameScreen gameScreen;
        /**
         * Id of the current menu screen, which drawScreen, drawMessage and handleKey all switch
         * on.
         */
        int screen;
        /**
         * Highlighted row on list screens. setScreen resets it to 0.
         */
        int selected;

        Menu(int firstScreen) {
            this.gameScreen = GameScreen.this;
            setScreen(firstScreen);
        }

        void setScreen(int id) {
            // State is set first because showMessage below only loads text while state is 1. List
            // screens rebuild resources.menuItems with buildMenu, and message screens load their
            // text through showMessage.
            gameScreen.state = 1;
            screen = id;
            switch (screen) {
                case 0:
                    // The main menu discards the end-of-level objects so that they are rebuilt on
                    // next use.
                    if (gameScreen.scoreScreen != null) {
                        gameScreen.scoreScreen = null;
                    }
                    if (gameScreen.countryPicker != null) {
                        gameScreen.countryPicker = null;
                    }
                    gameScreen.resources.buildMenu(screen);
                    gameScreen.resources.setTextLayout(94, 25, 25);
                    break;
                case 1:
                    // Passing choice 0 also sets levelScore to 0, so the screen opens on its first
                    // choice.
                    gameScreen.showMessage(screen, 0, 25);
                    gameScreen.resources.setTextLayout(100, 50, 12);
                    break;
                case 2:
                    gameScreen.showMessage(screen, 0, 25);
                    gameScreen.resources.setTextLayout(99, 50, 12);
                    break;
                case 4:
                    gameScreen.showMessage(screen, 0, 20);
                    gameScreen.resources.setTextLayout(94, 50, 15);
                    // The soft-key labels of screens 4 and 7 stand this far above the bottom edge.
                    gameScreen.resources.softKeyLabelBottom = 58;
                    break;
                case 5:
                    gameScreen.showMessage(screen, 0, 22);
                    gameScreen.resources.setTextLayout(95, 50, 15);
                    break;
                case 7:
                    gameScreen.showMessage(screen, 0, 20);
                    gameScreen.resources.setTextLayout(94, 50, 12);
                    gameScreen.resources.softKeyLabelBottom = 58;
                    break;
                case 10:
                    gameScreen.resources.buildMenu(screen);
                    gameScreen.resources.setTextLayout(94, 25, 25);
                    System.out.println("10000");
                    break;
                case 21:
                    gameScreen.resources.buildMenu(screen);
                    gameScreen.resources.setTextLayout(94, 25, 25);
                    break;
                case 30:
                    // Screen 30 only sets its starting choice to 1 and loads no text or layout.
                    gameScreen.levelScore = 1;
                    break;
                case 99:
                    gameScreen.resources.buildMenu(screen);
                    gameScreen.resources.setTextLayout(94, 25, 25);
                    break;
                case 211:
                    gameScreen.resources.setTextLayout(114, 25, 13);
                    gameScreen.showMessage(screen, 0, 25);
                    break;
                case 212:
                    gameScreen.resources.setTextLayout(114, 25, 13);
                    gameScreen.showMessage(screen, 0, 25);
                    break;
                default:
                    break;
            }
            selected = 0;
        }

        /**
         * Clears to black and draws the framed panel on every call, then the screen's own content.
         * Ids that are not listed draw only the panel.
         */
        void drawScreen(Graphics g) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
            gameScreen.drawFrame(g);
            switch (screen) {
                case 0:
                case 10:
                case 21:
                case 99:
                    // Here textTop is the first item's y and lineStep the row spacing, as drawList
                    // takes them.
                    drawList(g, gameScreen.resources.menuItems, gameScreen.resources.textTop, gameScreen.resources.lineStep);
                    return;
                case 1:
                case 2:
                case 6:
                case 7:
                case 30:
                case 211:
                case 212:
                    drawMessage(g);
                    break;
                case 3:
                    GameCanvas.drawText(g, "Achkolar", MenuScreen.screenWidth / 2, 100, MenuScreen.tileImage);
                    GameCanvas.drawText(g, "Top 5", 75, 120, MenuScreen.tileImage);
                    GameCanvas.drawText(g, "Achko", 157, 120, MenuScreen.tileImage);
                    g.setColor(0xFFFFFF);
                    // Five rows 17 px apart: row 0 has its rule at y 135 and its text at 139, and
                    // row 4 at 203 and 207. Scores come from midlet.topScores, which must hold at
                    // least five entries.
                    for (int i = 0; i < 5; i++) {
                        g.fillRect(45, 95 + (i * 17) + 10 + 30, 150, 1);
                    }
                    for (int i = 0; i < 5; i++) {
                        GameCanvas.drawText(g, (i + 1) + "", 80, 39 + (i * 17) + 60 + 10 + 30, MenuScreen.tileImage);
                    }
                    for (int i = 0; i < 5; i++) {
                        GameCanvas.drawText(g, gameScreen.midlet.topScores[i] + "", 157, 39 + (i * 17) + 60 + 10 + 30,
                                MenuScreen.tileImage);
                    }
                    break;
                case 4:
                case 5:
                    // Screens 4 and 5 draw the text loaded by showMessage, using the layout values
                    // that setScreen stored.
                    MenuScreen.canvas.drawWrapped(g, gameScreen.resources.textTop, gameScreen.resources.lineStep, MenuScreen.tileImage);
                    if (screen == 4) {
                        GameCanvas.drawText(g, "Orqa(#)", MenuScreen.screenWidth - gameScreen.resources.softKeyLabelInset,
                                MenuScreen.screenHeight - gameScreen.resources.softKeyLabelBottom, MenuScreen.tileImage);
                        GameCanvas.drawText(g, "Davom(*)", gameScreen.resources.softKeyLabelInset + 10,
                                MenuScreen.screenHeight - gameScreen.resources.softKeyLabelBottom, MenuScreen.tileImage);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Row i is drawn at top + i*step. Example: top 94, step 25 puts item 2 at 144.
         */
        private void drawList(Graphics g, String[] items, int top, int step) {
            for (int i = 0; i < items.length; i++) {
                if (i == selected) {
                    GameCanvas.drawText(g,
                            items[i],
                            MenuScreen.screenWidth / 2,
                            top + (i * step),
                            gameScreen.resources.buttonImage);
                } else {
                    GameCanvas.drawText(g,
                            items[i],
                            MenuScreen.screenWidth / 2,
                            top + (i * step),
                            MenuScreen.tileImage);
                }
            }

            // n picks the marker image, markerOffset sets its distance from the centre, and
            // markerY its row.
            int n = 0;
            int markerOffset = 0, markerY = 0;

            // frame cycles through 0..12 on each draw, since it is cleared only after passing 11.
            if (gameScreen.frame > 11) {
                gameScreen.frame = 0;
            } else {
                gameScreen.frame++;
            }

            // animation frame of the selection markers
            switch (gameScreen.frame / 3) {
                // frame/3 gives 0, 1, 2 and 3 for frames 0–11 and 4 for frame 12, which leaves n
                // at 0, so the images run 0,1,2,1,0. For example, frame 7 gives image 2.
                case 0:
                    n = 0;
                    break;
                case 1:
                    n = 1;
                    break;
                case 2:
                    n = 2;
                    break;
                case 3:
                    n = 1;
                    break;
                default:
                    break;
            }

            // Marker spacing from centre depends on the row, to fit wider or narrower item labels;
            // rows past 6 leave markerOffset and markerY at 0, placing markers at the top centre.
            switch (selected) {
                case 0:
                case 1:
                case 2:
                case 3:
                    markerOffset = 40;
                    // With top 94, step 25 and selected 3, the marker row is y 169, and the
                    // markers are drawn 8 px above it.
                    markerY = top + (selected * step);
                    break;
                case 4:
                case 5:
                    markerOffset = 60;
                    markerY = top + (selected * step);
                    break;
                case 6:
                    markerOffset = 30;
                    markerY = top + (selected * step);
                    break;
                default:
                    break;
            }

            // Markers sit markerOffset to either side of the centre. arrows must hold at least
            // three images.
            g.drawImage(
                    gameScreen.gameView.arrows[n],
                    MenuScreen.screenWidth / 2 - markerOffset,
                    markerY - 8,
                    Graphics.TOP | Graphics.HCENTER);

            g.drawImage(
                    gameScreen.gameView.arrows[n],
                    MenuScreen.screenWidth / 2 + markerOffset,
                    markerY - 8,
                    Graphics.TOP | Graphics.HCENTER);

            // Gold rules run from x 18 to the left marker and from the right marker to 18 px short
            // of the edge. For example, width 240 and offset 40 give 18..80 and 160..222.
            g.setColor(0xDDC12E);
            g.fillRect(18,
                    markerY + 2,
                    MenuScreen.screenWidth / 2 - markerOffset - 18, 1);

            g.fillRect(MenuScreen.screenWidth / 2 + markerOffset,
                    markerY + 2,
                    MenuScreen.screenWidth / 2 - markerOffset - 18, 1);
        }

        /**
         * Draws the text set by showMessage plus per-screen extras. Screens without their own case
         * show only the wrapped text, with a title above it for 211 and 212.
         */
        private void drawMessage(Graphics g) {
            switch (screen) {
                case 1:
                case 2:
                    MenuScreen.canvas.drawWrapped(g, gameScreen.resources.textTop, gameScreen.resources.lineStep, MenuScreen.tileImage);
                    // Screens 1 and 2 add a glyph for the current levelScore choice at y 190.
                    drawChoice(g,
                            gameScreen.levelScore,
                            MenuScreen.screenWidth / 2,
                            190,
                            MenuScreen.tileImage);
                    return;
                case 5:
                    MenuScreen.canvas.drawWrapped(g, 70, 12, MenuScreen.tileImage);
                    break;
                case 7:
                    MenuScreen.canvas.drawWrapped(g, gameScreen.resources.textTop, gameScreen.resources.lineStep, MenuScreen.tileImage);
                    GameCanvas.drawText(g, "Yo'q(#)", MenuScreen.screenWidth - gameScreen.resources.softKeyLabelInset,
                            MenuScreen.screenHeight - gameScreen.resources.softKeyLabelBottom, MenuScreen.tileImage);
                    GameCanvas.drawText(g, "Ha(*)", gameScreen.resources.softKeyLabelInset,
                            MenuScreen.screenHeight - gameScreen.resources.softKeyLabelBottom, MenuScreen.tileImage);
                    return;
                default:
                    if (screen == 211) {
                        // Titles sit 20 px above the text's first line.
                        GameCanvas.drawText(g, "Vaqtli", MenuScreen.screenWidth / 2, gameScreen.resources.textTop - 20, MenuScreen.tileImage);
                    } else if (screen == 212) {
                        GameCanvas.drawText(g, "Vaqtsiz", MenuScreen.screenWidth / 2, gameScreen.resources.textTop - 20, MenuScreen.tileImage);
                    }
                    MenuScreen.canvas.drawWrapped(g, gameScreen.resources.textTop, gameScreen.resources.lineStep, MenuScreen.tileImage);
                    break;
            }
        }

        /**
         * Draws one of two glyphs for choice 0 or 1. Any other value draws nothing.
         */
        private void drawChoice(Graphics g, int n, int x, int y, Image image) {
            switch (n) {
                case 0:
                    GameCanvas.drawText(g, "}", x, y, image);
                    break;
                case 1:
                    GameCanvas.drawText(g, "{", x, y, image);
                    break;
                default:
                    return;
            }
        }

        /**
         * Screens with their own key rules are handled here; all others go to handleSelect.
         */
        void handleKey(int key) {
            switch (screen) {
                case -200:
                    // Screen -200 waits for one confirm key, then moves to -20.
                    if (key == gameScreen.resources.keyNum5 || key == gameScreen.resources.keySelect) {
                        setScreen(-20);
                    }
                    break;
                case 1:
                    if (key == gameScreen.resources.keyNum5 || key == gameScreen.resources.keySelect) {
                        setScreen(10);
                        return;
                    }
                    if (key == gameScreen.resources.keyNum8 || key == gameScreen.resources.keyDown) {
                        // Down moves the choice from 0 to 1 by reloading the text through
                        // showMessage, which also sets levelScore. Up moves it back to 0.
                        if (gameScreen.levelScore == 0) {
                            gameScreen.showMessage(screen, 1, 26);
                        }
                        return;
                    }
                    if ((key == gameScreen.resources.keyNum2 || key == gameScreen.resources.keyUp)
                            && gameScreen.levelScore == 1) {
                        gameScreen.showMessage(screen, 0, 25);
                    }
                    break;
                case 2:
                    if (key == gameScreen.resources.keyNum5 || key == gameScreen.resources.keySelect) {
                        // Screen 2 confirms back to the main menu, where screen 1 goes on to level
                        // choice.
                        setScreen(0);
                        return;
                    }
                    if (key == gameScreen.resources.keyNum8 || key == gameScreen.resources.keyDown) {
                        if (gameScreen.levelScore == 0) {
                            gameScreen.showMessage(screen, 1, 25);
                        }
                        return;
                    }
                    if ((key == gameScreen.resources.keyNum2 || key == gameScreen.resources.keyUp)
                            && gameScreen.levelScore == 1) {
                        gameScreen.showMessage(screen, 0, 25);
                    }
                    break;
                case 3:
                case 5:
                    if (key == gameScreen.resources.keyNum5 || key == gameScreen.resources.keySelect) {
                        setScreen(0);
                    }
                    break;
                case 4:
                    if (key == gameScreen.resources.keyPound || key == gameScreen.resources.keySoftRight) {
                        setScreen(0);
                    } else if (key == gameScreen.resources.keyStar || key == gameScreen.resources.keySoftLeft) {
                        // State 12 is set before the thread starts so that paint shows the loading
                        // dots at once. drawLoading treats a still-null infoBox as not ready and
                        // keeps waiting.
                        gameScreen.state = 12;
                        new Thread() {

                            public final void run() {
                                // The info box is built and started on its own thread, so the
                                // timer's repaints keep animating the dots meanwhile.
                                gameScreen.infoBox = new LoadingScreen(gameScreen.midlet, gameScreen.resources, 110);
                                gameScreen.infoBox.start();
                                System.out.println("run ... ");
                            }
                        }.start();
                    }
                    break;
                case 6:
                    // setScreen sets state 1, so state 6 has to be assigned after it.
                    setScreen(66);
                    gameScreen.state = 6;
                    break;
                case 7:
                    if (key == gameScreen.resources.keyStar || key == gameScreen.resources.keySoftLeft) {
                        // Star path: both objects are created if absent, the model score is
                        // copied, and the country picker takes over in state 10. Its confirm key
                        // later calls showDisplay.
                        if (gameScreen.countryPicker == null) {
                            gameScreen.countryPicker = new CountryPicker(gameScreen);
                        }
                        if (gameScreen.scoreScreen == null) {
                            gameScreen.scoreScreen = new MusicPlayer(gameScreen.midlet);
                        }
                        gameScreen.levelScore = gameScreen.gameModel.score;
                        gameScreen.scoreScreen.setup(true, gameScreen.levelScore);
                        gameScreen.state = 10;
                    } else if (key == gameScreen.resources.keyPound || key == gameScreen.resources.keySoftRight) {
                        if (gameScreen.scoreScreen == null) {
                            gameScreen.scoreScreen = new MusicPlayer(gameScreen.midlet);
                        }
                        gameScreen.levelScore = gameScreen.gameModel.score;
                        gameScreen.scoreScreen.setup(false, gameScreen.levelScore);
                        // send must run before setScreen(0), which drops the scoreScreen
                        // reference.
                        gameScreen.scoreScreen.send();
                        setScreen(0);
                        gameScreen.state = 1;
                    }
                    break;
                default:
                    handleSelect(key);
                    break;
            }
        }

        /**
         * Confirm acts on the current screen and row. Down and up move the highlight on list
         * screens, wrapping at both ends, or set the choice to 2 and 1 on screen 30.
         */
        private void handleSelect(int key) {
            if (key == gameScreen.resources.keyNum5 || key == gameScreen.resources.keySelect) {
                switch (screen) {
                    case -30:
                        return;
                    case -20:
                        switch (selected) {
                            case 0:
                                setScreen(0);
                                return;
                            default:
                                // Screen is set directly, not through setScreen, so state and
                                // text layout stay unchanged and handleKey case -200 takes the next
                                // key.
                                gameScreen.frame = 0;
                                gameScreen.levelScore = 1;
                                screen = -200;
                                return;
                        }
                    case 0:
                        switch (selected) {
                            case 0:
                                // Row 0 opens level choice. levelScore is cleared after setScreen
                                // and the music stops.
                                setScreen(10);
                                gameScreen.levelScore = 0;
                                gameScreen.resources.stopMusic();
                                break;
                            case 1:
                                setScreen(21);
                                break;
                            case 2:
                                // Sound toggles without leaving the menu.
                                gameScreen.resources.toggleSound();
                                break;
                            case 3:
                                setScreen(3);
                                break;
                            case 4:
                                setScreen(4);
                                break;
                            case 5:
                                setScreen(5);
                                break;
                            case 6:
                                gameScreen.resources.stopMusic();
                                gameScreen.midlet.exit();
                                return;
                            default:
                                return;
                        }
                        break;
                    case 10:
                        // The highlighted row index is passed to startLevel, then reset enters
                        // state 3. menuItems is cleared here, and each list screen's setScreen
                        // case calls buildMenu before that screen is drawn again.
                        gameScreen.gameModel.startLevel(selected);
                        gameScreen.reset();
                        gameScreen.resources.menuItems = null;
                        return;
                    case 21:
                        switch (selected) {
                            case 0:
                                setScreen(0);
                                break;
                            case 1:
                                setScreen(211);
                                break;
                            case 2:
                                setScreen(212);
                                break;
                            default:
                                return;
                        }
                        return;
                    case 30:
                        // Returns to the running level with the choice cleared.
                        gameScreen.state = 3;
                        gameScreen.levelScore = 0;
                        return;
                    case 99:
                        switch (selected) {
                            case 0:
                                // Resume: back to state 3 and unpaused.
                                gameScreen.state = 3;
                                gameScreen.paused = false;
                                return;
                            case 1:
                                // Restart: reset clears the pause and resets the model before
                                // startMode is set.
                                gameScreen.reset();
                                gameScreen.gameModel.startMode = 1;
                                gameScreen.resources.infoLines = null;
                                return;
                            case 2:
                                // Quit to the main menu: the renderer and info lines are cleared
                                // and the end-of-level objects released before the menu is shown.
                                gameScreen.gameView.clear();
                                gameScreen.resources.infoLines = null;
                                gameScreen.releaseResources();
                                gameScreen.menuScreen.setScreen(0);
                                gameScreen.state = 1;
                                return;
                            case 3:
                                gameScreen.midlet.exit();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 211:
                    case 212:
                        setScreen(21);
                        return;
                    default:
                        break;
                }
                return;
            }
            if (key == gameScreen.resources.keyNum8 || key == gameScreen.resources.keyDown) {
                switch (screen) {
                    case 0:
                    case 10:
                    case 21:
                    case 99:
                        // Wraps forward: with 7 items, row 6 goes to 0.
                        selected = (selected + 1) % (gameScreen.resources.menuItems.length);
                        return;
                    case 30:
                        gameScreen.levelScore = 2;
                        break;
                    default:
                        break;
                }
                return;
            }
            if (key == gameScreen.resources.keyNum2 || key == gameScreen.resources.keyUp) {
                switch (screen) {
                    case 0:
                    case 10:
                    case 21:
                    case 99:
                        // Up from row 0 gives -1, and adding the item count turns that into the
                        // last row.
                        if (--selected < 0) {
                            selected += gameScreen.resources.menuItems.length;
                            return;
                        }
                        break;
                    case 30:
                        gameScreen.levelScore = 1;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** Drives a running level: drawing, stepping and the end-of-level sequence. */
    final class IntroScreen {

        /**
         * Resets the model and initialises the renderer once; later runs reuse the instance
         * through restart.
         */
        IntroScreen() {
            restart();
            gameView.init();
        }

        final void restart() {
            gameModel.reset();
        }

        /**
         * Level view: the backdrop, then everything the renderer draws.
         */
        final void draw(Graphics g) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            gameView.draw(g);
        }

        /**
         * Called once per unpaused paint in state 3. While status is positive the model steps;
         * otherwise frame counts out the end of the level from the 0 that reset left. At frame 5
         * the end image for the game mode loads and status becomes -2, which is still not
         * positive, so counting goes on until frame 50 switches to the result screen, state 11,
         * with its two images.
         */
        final void update() {
            if (gameModel.status > 0) {
                gameModel.step();
                return;
            }
            frame++;
            if (frame < 50) {
                if (frame == 5) {
                    // Dropping the old reference first lets the previous image be reclaimed before
                    // the next one loads.
                    gameView.image = null;
                    switch (gameModel.gameMode) {
                        case 0:
                            gameView.image = MenuScreen.loadImage("/tgo");
                            break;
                        case 1:
                            gameView.image = MenuScreen.loadImage("/mgo");
                            break;
                        default:
                            break;
                    }
                    gameModel.status = -2;
                    return;
                }
            } else {
                state = 11;
                gameView.image = null;
                gameView.image = MenuScreen.loadImage("/t_l");
                gameView.secondImage = null;
                gameView.secondImage = MenuScreen.loadImage("/t_s");
            }
        }

        final void handleKey(int key) {
            gameModel.handleKey(key);
        }

        /**
         * Clears the model's held key when a key is released in state 3.
         */
        final void releaseKeys() {
            gameModel.pressedKey = 0;
        }
    }

    /**
     * frame wraps after 20, so frame/4 draws 0 to 5 dots, 5 px apart, starting 10 px left of
     * centre; for example, frame 13 draws 3 dots. Once the info box reports ready, state -4 shows
     * it.
     */
    private void drawLoading(Graphics g) {
        GameCanvas.drawText(g, "Kutib turing", MenuScreen.screenWidth / 2, MenuScreen.screenHeight / 2, MenuScreen.tileImage);
        frame++;
        if (frame > 20) {
            frame = 0;
        }
        for (int i = 0; i < frame / 4; i++) {
            GameCanvas.drawText(g, ".", MenuScreen.screenWidth / 2 - 10 + (i * 5), MenuScreen.screenHeight / 2 + 10, MenuScreen.tileImage);
        }
        if (infoBox != null && infoBox.ready) {
            this.state = -4;
            frame = 0;
        }
    }

    /**
     * Labels at y 110 and 170, each with its number 15 px below: level first, then score.
     */
    private void drawLevelAndScore(Graphics g) {
        g.drawImage(gameView.image, MenuScreen.screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER);
        GameRenderer.drawNumber(g, gameView.digits, MenuScreen.screenWidth / 2, 125, gameModel.level, 9, 24);
        g.drawImage(gameView.secondImage, MenuScreen.screenWidth / 2, 170, Graphics.TOP | Graphics.HCENTER);
        GameRenderer.drawNumber(g, gameView.digits, MenuScreen.screenWidth / 2, 185, gameModel.score, 9, 24);
    }

    /**
     * Each paint advances frame and grows a red bar of width frame - 5 over a black track 100 px
     * wide, which is full at frame 105.
     */
    private void drawSplash(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
        g.drawImage(gameView.image, MenuScreen.screenWidth / 2, MenuScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        frame++;
        if (frame < 105) {
            g.setColor(0, 0, 0);
            g.fillRect((MenuScreen.screenWidth - 100) / 2, MenuScreen.screenHeight - 20, 100, 6);
        }
        if (frame <= 105 && frame >= 5) {
            // Within 11..90 the extra increment makes the bar advance two units per paint, except
            // through about 16..60, where the decrement cancels it. Past 90 only the single step
            // remains, so frame lands exactly on 106.
            if (frame > 10 && frame <= 90) {
                frame++;
            }
            if (frame > 15 && frame <= 60) {
                frame--;
            }
            g.setColor(0xff0000);
            g.fillRect((MenuScreen.screenWidth - 100) / 2, MenuScreen.screenHeight - 20, frame - 5, 6);
        }
        switch (frame) {
            // Splash done: title state 0 with its image loaded, and sound switched on with
            // soundState 1, with music stopped and then played and resumed.
            case 106:
                state = 0;
                frame = 0;
                gameView.image = null;
                gameView.image = MenuScreen.loadImage("/it");
                resources.loadMusic();
                resources.soundState = 1;
                resources.stopMusic();
                resources.playMusic();
                resources.resumeMusic();
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on state; states without a case ignore the key.
     */
    public final void keyPressed(int key) {
        switch (state) {
            case -10:
                if (key != resources.keyNum5 && key != resources.keySelect) {
                    break;
                }
                state = 1;
                gameView.image = null;
                return;
            case -4:
                // State -4: keys other than confirm go to the info box, and confirm returns to the
                // main menu and drops the box.
                if (key != resources.keyNum5 && key != resources.keySelect) {
                    infoBox.handleKey(key);
                    return;
                }
                state = 1;
                menuScreen.setScreen(0);
                infoBox = null;
                return;
            case -3:
                if (key != resources.keyNum5 && key != resources.keySelect) {
                    break;
                }
                // State -3: confirm goes to the main menu if the menu is on screen -99, and
                // otherwise restarts the level through reset.
                if (menuScreen.screen == -99) {
                    menuScreen.setScreen(0);
                    return;
                }
                reset();
                return;
            case 0:
                if (key != resources.keyNum5 && key != resources.keySelect) {
                    break;
                }
                // Title: confirm prepares the menu graphics, builds the Menu (whose constructor
                // already sets state 1) and loads the backdrop.
                gameView.image = null;
                gameView.prepareMenu();
                menuScreen = new Menu(0);
                background = MenuScreen.loadImage("/mbg");
                state = 1;
                return;
            case 1:
                menuScreen.handleKey(key);
                return;
            case 3:
                // keyPound/keySoftRight toggle pause; keyStar/keySoftLeft open the in-game
                // menu, except in mode 1 while a hint is shown, where they dismiss the hint.
                if (key != resources.keyStar && key != resources.keySoftLeft) {
                    if (key != resources.keyPound && key != resources.keySoftRight) {
                        introScreen.handleKey(key);
                        return;
                    }
                    paused = !paused;
                    return;
                }
                if (gameModel.gameMode == 1 && gameModel.hintState == 1) {
                    gameModel.hintState = -1;
                    gameView.clear();
                    return;
                }
                // Pausing from the star key also opens the pause menu, screen 99, creating Menu if
                // none exists yet.
                paused = true;
                if (menuScreen == null) {
                    menuScreen = new Menu(99);
                } else {
                    menuScreen.setScreen(99);
                }
                state = 1;
                return;
            case 8:
                return;
            case 10:
                countryPicker.handleKey(key);
                return;
            case 11:
                if (key != resources.keyNum5 && key != resources.keySelect) {
                    break;
                }
                // Result: confirm copies the model score and opens screen 7, whose setScreen sets
                // state 1. Both result images are then released.
                levelScore = gameModel.score;
                System.out.println("GameCanvas levelScore = " + levelScore);
                menuScreen.setScreen(7);
                gameView.image = null;
                gameView.secondImage = null;
                break;
            default:
                break;
        }
    }

    /**
     * Only a running level reacts to key releases.
     */
    public final void keyReleased(int key) {
        switch (state) {
            case 3:
                introScreen.releaseKeys();
                break;
            default:
                break;
        }
    }

    /**
     * Two nested gold rectangles form a 2 px border around a black panel 205 px wide starting at y
     * 80. For example, screen width 240 puts the left edge at x 17 by integer division.
     */
    public final void drawFrame(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xDDC12E);
        g.drawRect((MenuScreen.screenWidth - 205) / 2, 80, 205, 202);
        g.drawRect((MenuScreen.screenWidth - 205) / 2 + 1, 81, 203, 200);

        g.setColor(0x000000);
        g.fillRect((MenuScreen.screenWidth - 205) / 2 + 2, 82, 201, 198);
    }

    /**
     * Text is only set while state is 1; levelScore is always overwritten with choice, so this also
     * resets the menu choice.
     */
    final void showMessage(int screen, int choice, int wrap) {
        switch (state) {
            case 1:
                // Each case fills MenuScreen.canvas, which drawScreen and drawMessage later draw
                // through drawWrapped.
                switch (screen) {
                    case 1:
                        if (choice == 0) {
                            MenuScreen.canvas.setText("Tabriklaymiz siz barcha yo'ldan o'tdingiz.", wrap);
                        } else if (choice == 1) {
                            MenuScreen.canvas.setText("Tabriklaymiz siz barcha yo'ldan o'tdingiz.", wrap);
                        }
                        break;
                    case 4:
                        MenuScreen.canvas.setText("Bu yerda siz dunyo achkosini onlayn holatda bilib olishingiz mumkin.", wrap);
                        break;
                    case 5:
                        MenuScreen.canvas.setText("Bu o'yin games.example sayti tomonidan tarjimalandi.Tarjimon team.example", wrap);
                        break;
                    case 7:
                        // This screen always uses wrap value 20, ignoring the wrap argument.
                        MenuScreen.canvas.setText("Siz hozirgi natijani dunyo achkosiga onlayn holatda qo'shasizmi", 20);
                        break;
                    case 211:
                        MenuScreen.canvas.setText("Bu o'yin turida siz tezroq o'ynashga harakat qiling.Chunki,vaqt tugab qolishi mumkin.\n2 tepaga,4 chapga,6 o'ngga,8 pastga va 5 tugmasi ok vazifasini bajaradi.", wrap);
                        break;
                    case 212:
                        MenuScreen.canvas.setText("Bu o'yin turida siz bemalol shoshmasdan o'ynashingiz mumkin.Lekin har ehtimolga qarshi tezroq o'ynang.\n2 tepaga,4 chapga,6 o'ngga,8 pastga va 5 tugmasi ok vazifasini bajaradi.", wrap);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        levelScore = choice;
    }

    /**
     * Hands the display to scoreScreen, so it must be non-null and a Displayable. The country
     * picker's confirm calls this after menu screen 7 has created the object.
     */
    public final void showDisplay() {
        midlet.display.setCurrent(scoreScreen);
    }
}
