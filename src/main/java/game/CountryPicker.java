/*
 * Lets the player pick a country in two steps: a row of 26 letter groups, then the names listed
 * under the chosen group. GameScreen creates it, forwards keys to handleKey while its state is 10,
 * and calls draw from paint. handleKey moves groupIndex and itemIndex, and draw reads them.
 * Confirming writes the chosen name into the midlet's country field and hands the display to the
 * owner's scoreScreen through showDisplay.
 */
package game;

import javax.microedition.lcdui.Graphics;
import util.MenuScreen;

final class CountryPicker {

    /**
     * Index of the current letter group, kept in 0..25 so that it addresses both letters and
     * countries, which share the same indexing.
     */
    int groupIndex;
    /**
     * Index into countries[groupIndex]. It is reset to 0 on every group change because groups
     * differ in length: group 3 has 2 entries while group 18 has 12.
     */
    int itemIndex;
    /**
     * One row per letter. Every row ends with "other", and two rows hold nothing else, so no row
     * is empty and itemIndex 0 is always valid.
     */
    String[][] countries;
    String[] letters;
    private final GameScreen owner;

    CountryPicker(GameScreen outer) {
        this.owner = outer;
        groupIndex = 0;
        itemIndex = 0;
        letters =
                new String[]{
                    "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
                    "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        countries =
                new String[][]{
                    {"Algeria", "Argentina", "O'zbekiston", "Australia", "Austria", "Azerbaijan","other"},
                    {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
                    {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
                    {"Denmark","other"},
                    {"Ecuador", "Egypt", "Estonia", "Ethiopia","other"},
                    {"Finland","France","other"},
                    {"Germany","Ghana","Greece","other"},
                    {"Hong Kong","Hungary","other"},
                    {"India","Indonesia","Iran","Ireland","Israel","Italy","other"},
                    {"Jamaica","Japan","Jordan","other"},
                    {"Kazakhstan","Kenya","Kuwait","other"},
                    {"Latvia","Lebanon","Libya","Lithuania","other"},
                    {"Macao","Macedonia","Malaysia","Mauritius","Mexico","Morocco","other"},
                    {"Namibia","Nepal","Netherlands","New Zealand","Nigeria","Norway","other"},
                    {"Oman","other"},
                    {"Pakistan","Paraguay","Peru","Philippines","Poland","Portugal","other"},
                    {"Qatar","other"},
                    {"Romania","Russia","other"},
                    {"Saudi Arabia","Serbia","Singapore","Slovakia","Slovenia","South Africa","Spain","Sri Lanka",
                     "Sweden","Switzerland","Syria","other"},
                    {"Taiwan","Tanzania","Thailand","Turkey","other"},
                    {"Uganda","Ukraine","United Arab Emirates","United Kingdom","United States","Uruguay","other"},
                    {"Venezuela","Vietnam","other"},
                    {"other"},
                    {"other"},
                    {"Yemen","other"},
                    {"Zambia","Zimbabwe","other"}};
    }

    final void draw(Graphics g) {
        // The heading sits at y 105, with the strip of letters below it at y 120.
        GameCanvas.drawText(g, "Mamlakatni tanlang", MenuScreen.screenWidth / 2, 50 + 55, MenuScreen.tileImage);
        // only 15 letters fit; past that the row scrolls with the selection
        for (int i = 0; i < 15; i++) {
            // Before group 15 the strip shows letters 0..14 unshifted and highlights the selected
            // one where it stands.
            if (groupIndex < 15) {
                if (i == groupIndex) {
                    // Slot i lands at x 48 + 10*i, so the 15 slots run from 48 to 188. The
                    // highlighted letter uses buttonImage and the others use tileImage.
                    GameCanvas.drawText(g, letters[i], 18 +
                            (i * 10) + 30, 50 + 70, owner.resources.buttonImage);
                } else {
                    GameCanvas.drawText(g, letters[i], 18 +
                            (i * 10) + 30, 50 + 70, MenuScreen.tileImage);
                }
            } else if (i == 14) {
                // From group 15 on, the strip shifts by groupIndex - 14 and the selected letter
                // always takes the last slot. For group 20 it shows letters 6..20, with index 20
                // highlighted.
                GameCanvas.drawText(g, letters[i + (groupIndex - 14)], 18 +
                        (i * 10) + 30, 50 + 70, owner.resources.buttonImage);
            } else {
                GameCanvas.drawText(g,
                        letters[i + (groupIndex - 14)],
                        18 +
                        (i * 10) + 30,
                        50 + 70,
                        MenuScreen.tileImage);
            }
        }
        // Names stack 10 px apart starting at y 137, so the 12-entry group 18 ends at y 247. The
        // row equal to itemIndex uses the highlight image.
        for (int i = 0; i < countries[groupIndex].length; i++) {
            if (i == itemIndex) {
                GameCanvas.drawText(g,
                        countries[groupIndex][i],
                        MenuScreen.screenWidth / 2,
                        22 + (i * 10) + 50 + 10 + 5 + 50,
                        owner.resources.buttonImage);
            } else {
                GameCanvas.drawText(g,
                        countries[groupIndex][i],
                        MenuScreen.screenWidth / 2,
                        22 + (i * 10) + 50 + 10 + 5 + 50,
                        MenuScreen.tileImage);
            }
        }
    }

    final void handleKey(int key) {
        if (key == owner.resources.keyNum4 || key == owner.resources.keyLeft) {
            // Left from group 0 wraps to 25, and right from 25 wraps to 0. Either way the entry
            // goes back to the first.
            groupIndex = groupIndex > 0 ? groupIndex - 1 : groupIndex + 25;
            itemIndex = 0;
        } else if (key == owner.resources.keyNum6 || key == owner.resources.keyRight) {
            groupIndex = groupIndex < 25 ? groupIndex + 1 : 0;
            itemIndex = 0;
        } else if (key == owner.resources.keyNum2 || key == owner.resources.keyUp) {
            // Up from the first entry wraps to the last: in the 7-entry group 0, index 0 becomes
            // 6. Down from the last entry wraps to 0.
            itemIndex = itemIndex > 0 ? itemIndex - 1 : itemIndex + (countries[groupIndex].length - 1);
        } else if (key == owner.resources.keyNum8 || key == owner.resources.keyDown) {
            itemIndex = itemIndex < countries[groupIndex].length - 1 ? itemIndex + 1 : 0;
        } else if (key == owner.resources.keyNum5 || key == owner.resources.keySelect) {
            // Stores the highlighted name, then hands the display to the owner's scoreScreen,
            // which menu screen 7 set up before entering state 10.
            owner.midlet.country = countries[groupIndex][itemIndex];
            owner.showDisplay();
        }
    }
}
