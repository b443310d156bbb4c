/*
 * Sets up the device, builds menu and info text, and controls MIDI sound for the game. setDevice
 * picks the screen size and key codes from a model string, then creates the GameCanvas and loads
 * two images. buildMenu and buildInfoText fill the menuItems and infoLines arrays, and
 * buildInfoText also sets the purchase flags that go with the text. Sound runs through two players
 * built from resource bytes. soundState decides whether background music plays, and toggleSound
 * flips it while rewriting the sound label at menuItems[2]. Screen size, model, language, canvas
 * and tile image are static, so they are shared across instances.
 */
package util;

import game.GameCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MenuScreen {
  /**
   * Key code fields are filled by setKeyCodes, and they keep their previous values for models it
   * does not list.
   */
  public int keyNum5;
  public int keySelect;
  public int keyNum2;
  public int keyUp;
  public int keyNum8;
  public int keyDown;
  public int keyNum4;
  public int keyLeft;
  public int keyNum6;
  public int keyRight;
  public int keyStar;
  public int keySoftLeft;
  public int keyPound;
  public int keySoftRight;
  /**
   * Screen size is static and set only by setDevice; a model it does not match leaves the previous
   * values, which are 0 before any match.
   */
  public static int screenWidth;
  public static int screenHeight;
  public static String deviceModel;
  public static String language;
  public static final Random random = new Random();
  public static int delay = 20;
  public static GameCanvas canvas;
  public Image buttonImage;
  public static Image tileImage;
  /**
   * Value 1 means music is loaded and started, and 2 means it is stopped and released; buildMenu
   * and toggleSound act only on these two values.
   */
  public int soundState;
  Player bgmPlayer;
  Player sfxPlayer;
  /**
   * The raw MIDI bytes are kept so a player can be rebuilt after stopMusic or stopSfx;
   * releaseMusic clears them.
   */
  byte[] bgmData;
  byte[] sfxData;
  public int textTop;
  public int softKeyLabelInset;
  public int lineStep;
  public String[] menuItems;
  public int softKeyLabelBottom;
  public String[] infoLines;
  /**
   * Set by buildInfoText: 25 when credits reach the item's price, otherwise 50.
   */
  public int actionValue;
  public boolean purchased;
  /**
   * A single static slot is shared by every loadImage call.
   */
  static Image loadedImage;
  
  public final void setDevice(String model) {
    if (model.equals("N60") || model.equals("M2") || model.equals("S4"))
    {
      screenWidth = 176;
      screenHeight = 208;
    }
    else if (model.equals("N240_320") ||
       model.equals("M3")|| model.equals("S3"))
    {
      screenWidth = 240;
      screenHeight = 320;
    }
    else if (model.equals("N40") || model.equals("S1") ||
       model.equals("S2")|| model.equals("SE1"))
    {
      screenWidth = 128;
      screenHeight = 128;
    }
    else if (model.equals("N40_128_160")) {
      screenWidth = 128;
      screenHeight = 160;
    }
    deviceModel = model;
    // Key codes are set before the canvas exists; the canvas is built only after the screen size
    // is known.
    setKeyCodes(model);
    canvas = new GameCanvas(screenWidth, screenHeight);
    buttonImage = loadImage("/t/bNT");
    tileImage = loadImage("/t/wNT");
  }
  
  private void setKeyCodes(String model) {
    // Two sets of key codes exist: M2 and M3 have their own codes for the arrows, select and soft
    // keys, for example keySelect is -20 there against -5 elsewhere; any other model keeps the
    // previous values.
    if (
   model.equals("N60") || model.equals
   ("N40") || model.equals("S1") || 
   model.equals("S2") || model.equals("S3"
    ) || model.equals("S4") || model.equals
   ("SE1") || model.equals("N240_320"
    ) || model.equals("N40_128_160"))
    {
      keyNum5 = Canvas.KEY_NUM5;
      keySelect = -5;
      keyNum2 = Canvas.KEY_NUM2;
      keyUp = -1;
      keyNum8 = Canvas.KEY_NUM8;
      keyDown = -2;
      keyNum4 = Canvas.KEY_NUM4;
      keyLeft = -3;
      keyNum6 = Canvas.KEY_NUM6;
      keyRight = -4;
      keyStar = Canvas.KEY_STAR;
      keySoftLeft = -6;
      keyPound = Canvas.KEY_POUND;
      keySoftRight = -7;
    }
    else if (
    model.equals("M2") || model.equals("M3"))
    {
      keyNum5 = Canvas.KEY_NUM5;
      keySelect = -20;
      keyNum2 = Canvas.KEY_NUM2;
      keyUp = -1;
      keyNum8 = Canvas.KEY_NUM8;
      keyDown = -6;
      keyNum4 = Canvas.KEY_NUM4;
      keyLeft = -2;
      keyNum6 = Canvas.KEY_NUM6;
      keyRight = -5;
      keyStar = Canvas.KEY_STAR;
      keySoftLeft = -21;
      keyPound = Canvas.KEY_POUND;
      keySoftRight = -22;
    }
  }
  
  /**
   * Any previous array is dropped first, so an idx with no case leaves menuItems null.
   */
  public final void buildMenu(int idx) {
    if (menuItems != null) {
      menuItems = null;
    }
    switch (idx) {
    case 0: 
      // Larger-screen models get a seven-entry main menu whose slot 2 is the sound label; music is
      // stopped, reloaded and then started or released to match soundState. If soundState is
      // neither 1 nor 2, the slot stays "". The two branches below do the same work for different
      // models.
      if (
      deviceModel.equals("N60") || deviceModel.equals
      ("M2") || deviceModel.equals("S4")
      || deviceModel.equals("N240_320"))
      {
        menuItems = new String[] {
        "O'yin", "Yordam", "", "Achkolar", 
        "Dunyo achkosi", "O'yin haqida", "Chiqish" };
        stopMusic();
        System.out.println("11111");
        loadMusic();
        System.out.println("2222");
        switch (soundState) {
        case 1: 
          menuItems[2] = "Ovoz yo'q";
          resumeMusic();
          break;
        case 2: 
          menuItems[2] = "Ovoz bor";
          pauseMusic();
          releaseMusic();
        }
      }
      else if (deviceModel.equals("M3") ||
        deviceModel.equals("S3") || deviceModel.equals(
        "N40_128_160"))
      {
        menuItems = new String[] {
        "O'yin", "Yordam", "", "Achkolar", 
        "Dunyo achkosi", "O'yin haqida", "Chiqish" };
        stopMusic();
        System.out.println("11111");
        loadMusic();
        System.out.println("2222");
        switch (soundState) {
        case 1: 
          menuItems[2] = "Ovoz yo'q";
          resumeMusic();
          break;
        case 2: 
          menuItems[2] = "Ovoz bor";
          pauseMusic();
          releaseMusic();
        }
      }
      else if (deviceModel.equals("N40") || deviceModel.equals("S1") || 
          deviceModel.equals("S2")|| deviceModel.equals(
          "SE1")) {
        menuItems = new String[] { "O'yin", "Yordam", "Achkolar", "Dunyo achkosi", 
          "O'yin haqida", "Chiqish" };
      }
      break;
    case 21: 
      menuItems = new String[] { "Bosh menyu", "Vaqtli", "Vaqtsiz haqida" };
      break;
    case 10: 
      menuItems = new String[] { "Vaqtli", "Vaqtsiz" };
      break;
    case 99: 
      menuItems = new String[] { "Davomi", "Yangi o'yin", "Bosh menyu", "Chiqish" };
      break;
    case 30: 
      menuItems = new String[] { "Sotib olish", "Ortga" };
    }
  }
  
  /**
   * Builds the text for one shop item and checks credits against that item's price. For example,
   * credits 1800 with mode 0 meets the 1500 price: the label becomes "Yangitdan", purchased is
   * true and actionValue is 25. Mode 1 at the same credits is below 2000, so the label is "Sotib
   * olish", purchased is false and actionValue is 50. The buy label always goes in the
   * second-to-last slot and "Yopish" in the last.
   */
  public final void buildInfoText(int mode, int credits) {
    if (infoLines != null) {
      infoLines = null;
    }
    switch (mode) {
    case -3: 
      infoLines = new String[] { 
      "Siz hozir o'yinni", "hotirjam o'ynasangiz", "ham bo'ladi.",
      "chunki", "Bu vaqtli o'yindagi kabi", 
      "vaqt tugab qolmaydi.", " 5 ni bosing..." };
      break;
    case -2: 
      infoLines = new String[] { "4 va 6 sonlarini bosing!", "Bosing va narsa sotib oling", 
        "5 tugmasi ok vazifasini", "Bajaradi." };
      break;
    case 0: 
      infoLines = new String[] { " Palma mevasi", "Bu mevani sotib ",  
        "Oling va yanada ko'p", 
        "Kuch to'plang.", "Narxi :1,500 ", null, null };
      if (credits >= 1500)
      {

        infoLines[5] = "Yangitdan";
        purchased = true;

        actionValue = 25;
      }
      else {
        purchased = false;
        infoLines[5] = "Sotib olish";
        actionValue = 50;
      }
      infoLines[6] = "Yopish";
      break;
    case 1: 
      infoLines = new String[] { "Fontan", "Bu fontanni albatta", 
        "Oling chanqaganda", 
        "Suv ichasiz.", "water will be appreciated", "", "Narxi :2,000 ", null, null };
      if (credits >= 2000)
      {
        infoLines[7] = "Yangitdan";
        purchased = true;
        actionValue = 25;
      } else {
        purchased = false;
        infoLines[7] = "Sotib olish";
        actionValue = 50;
      }
      infoLines[8] = "Yopish";
      break;
    case 2: 
      infoLines = new String[] { "Kichik mexanizm", "Bu mexanizmni sotib", 
        "Olsangiz ishingiz", 
        "Ancha osonlashadi.", "", "", "Narxi :2,500 ", null, null };
      if (credits >= 2500)
      {

        infoLines[7] = "Yangitdan";
        purchased = true;

        actionValue = 25;
      }
      else {
        purchased = false;
        infoLines[7] = "Sotib olish";
        actionValue = 50;
      }
      infoLines[8] = "Yopish";
      break;
    case 3: 
      infoLines = new String[] { "Qimor tablosi", "Bu qimor o'yini biroz", "Qimmat lekin", 
        "Sotib oling", "", "Narxi :3,500 ", null, null };
      if (credits >= 3500)
      {

        infoLines[6] = "Yangitdan";
        purchased = true;

        actionValue = 25;
      }
      else {
        purchased = false;
        infoLines[6] = "Sotib olish";
        actionValue = 50;
      }
      infoLines[7] = "Yopish";
      break;
    case 4: 
      infoLines = new String[] { "Qimor tablosi", "Bu qimor ham anchagina", 
        "Qimmat lekin sotib olsangiz", 
        "Olsangiz zarari yo'q.", "", "Narxi :5,000 ", null, null };
      if (credits >= 5000)
      {

        infoLines[6] = "Yangitdan";
        purchased = true;

        actionValue = 25;
      }
      else {
        purchased = false;
        infoLines[6] = "Sotib olish";
        actionValue = 50;
      }
      infoLines[7] = "Yopish";
      break;
    case 5: 
      infoLines = new String[] { "Bar", "Bu bar ni albatta sotib", 
        "Oling agar bar ni sotib", 
        "", "Olsangiz o'yin sifati oshadi.", " Narxi :10,000 ", null, null };
      if (credits >= 10000)
      {

        infoLines[6] = "Yangitdan";
        purchased = true;

        actionValue = 25;
      }
      else {
        purchased = false;
        infoLines[6] = "Sotib olish";
        actionValue = 50;
      }
      infoLines[7] = "Yopish";
      break;
    // Mode 10 leaves purchased and actionValue unchanged; a mode with no case leaves infoLines
    // null.
    case 10: 
      infoLines = new String[] { "Tabriklaymiz!!!", 
        "You have bought everything", "that's there too be", "bought. You are truly", 
        "a CASINO MOGUL.", null };
      infoLines[5] = "Bonus : 25,000";
    }
  }
  
  /**
   * Moving to state 2 pauses music and frees players and data. Moving to state 1 must call
   * loadMusic before resumeMusic, because releaseMusic nulled the player and resumeMusic does
   * nothing on null.
   */
  public final void toggleSound() {
    switch (soundState) {
    case 1: 
      menuItems[2] = "Ovoz bor";
      soundState = 2;
      pauseMusic();
      releaseMusic();
      break;
    case 2: 
      menuItems[2] = "Ovoz yo'q";
      loadMusic();
      soundState = 1;
      resumeMusic();
    }
  }
  
  /**
   * Only stores the layout numbers; nothing in this class reads them.
   */
  public final void setTextLayout(int top, int labelInset, int step) {
    textTop = top;
    softKeyLabelInset = labelInset;
    lineStep = step;
  }
  
  /**
   * Wraps the bytes as a MIDI stream; any failure is printed and null is returned.
   */
  private static Player createPlayer(byte[] data)
  {
    try {
      ByteArrayInputStream stream = new ByteArrayInputStream(data);
      return Manager.createPlayer(stream, "audio/midi");
    }
    catch (Exception e) {
      System.out.println(e);
    }
    return null;
  }
  
  /**
   * Copies the resource one byte at a time until read returns -1. Any exception, including a
   * missing resource whose null stream fails on the first read, is swallowed, and null is
   * returned.
   */
  private byte[] readResource(String name) {
    byte[] buffer = null;
    try { 
    	DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int byteValue; while ((byteValue = in.read()) > -1) {
        out.write(byteValue);
      }
      buffer = out.toByteArray();
      in.close();
      out.close();
    }
    catch (Exception e) {}
    return buffer;
  }
  
  /**
   * Background music is prepared but not started here, and the effect bytes are only read; the
   * effect player is built lazily by playSfx.
   */
  public final void loadMusic() {
    bgmData = readResource("/s/bg.mid");
    playMusic();
    sfxData = readResource("/s/ps.mid");
  }
  
  private void releaseMusic()
  {
    stopMusic();
    stopSfx();
    bgmData = null;
    sfxData = null;
    sfxPlayer = null;
    bgmPlayer = null;
  }
  
  /**
   * A loop count of -1 makes the player repeat without end once started. Only MediaException is
   * caught, and the player is not started.
   */
  public final void playMusic()
  {
    try {
      bgmPlayer = null;
      bgmPlayer = createPlayer(bgmData);
      bgmPlayer.prefetch();
      bgmPlayer.realize();
      bgmPlayer.setLoopCount(-1);
      return;
    }
    catch (MediaException e) {}
  }
  
  /**
   * Starts a player if it exists and ignores any failure.
   */
  private static void startPlayer(Player player)
  {
    try {
      if (player != null) {
        player.start();
      }
      return;
    }
    catch (Exception e) {}
  }
  
  /**
   * In the media API, stop pauses at the current position, so start here continues from there.
   */
  public final void resumeMusic()
  {
    try {
      if (bgmPlayer != null) {
        bgmPlayer.start();
      }
      return;
    }
    catch (Exception e) {}
  }
  
  private void pauseMusic()
  {
    try {
      if (bgmPlayer != null) {
        bgmPlayer.stop();
      }
      return;
    }
    catch (Exception e) {}
  }
  
  /**
   * Closes and drops the player, so playMusic must build a new one before music can resume.
   */
  public final void stopMusic() {
    try {
      if (bgmPlayer != null)
      {
        bgmPlayer.stop();
        bgmPlayer.close();
        bgmPlayer = null;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * The effect player is built once and reused until stopSfx drops it.
   */
  public final void playSfx() {
    if (sfxPlayer == null) {
      sfxPlayer = createPlayer(sfxData);
    }
    startPlayer(sfxPlayer);
  }
  
  public final void stopSfx() {
    try {
      if (sfxPlayer != null)
      {
        sfxPlayer.stop();
        sfxPlayer.close();
        sfxPlayer = null;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * ".png" is appended to the name. On failure the shared static field is not updated, so the call
   * returns whatever it last held, which is null before any successful load.
   */
  public static Image loadImage(String name)
  {
    try {
      loadedImage = Image.createImage(name + ".png");
    }
    catch (Exception e) {}
    return loadedImage;
  }
  

  /**
   * Only stores the language in a static field.
   */
  public final void setLanguage(String lang)
  {
    language = lang;
  }
}
