import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet main class. Creates SplashScreen and starts the BackgroundLoader.
 * Loads and saves settings, and handles MIDlet start, pause and destroy-state transitions.
 */
public final class GameMidlet extends MIDlet {
  /**
   * Compile-time constant; it is not read anywhere in this class.
   */
  final static boolean debugEnabled = false;
  private static Display display; // MIDP Display object
  static GameMidlet instance; // For storing reference to this MIDlet
  static GameEngine gameEngine; // Menu canvas
  static String savedLocale = null; // Locale's code (read from settings)
  static SplashScreen splash; // Splash screen object
  
  public GameMidlet() {
    instance = this;
    display = Display.getDisplay(this);

    // The splash screen is made current before BackgroundLoader starts, so something is on screen
    // while loading runs.
    splash = new SplashScreen();
    GameMidlet.showDisplayable(splash);

    new BackgroundLoader();
  }

  /**
   * Exits the MIDlet
   *
   * @param unconditional if false, MIDlet has a choice to refuse to die; was not
   * used in this MIDlet.
   */
  public void destroyApp(boolean unconditional) {
    // Save settings and top ten list
    GameEngine.saveAndExit();
  }

  /**
   * Creates an image from a png file.
   *
   * @param imageName file name without "/"-mark or ".png"-suffix. For example:
   * "image1" will load the file "/image1.png"
   * @return Image object for given file. null, if file could not be loaded.
   */
  public static Image loadImage(String imageName) {
    try {
      // The resource path is built as "/" + name + ".png"; for example "key" loads "/key.png".
      return Image.createImage("/" + imageName + ".png");
    } catch (IOException e) {
      System.out.println("Could not load image " + imageName + ".png");
    }
    return null;
  }

  /**
   * Loads program settings from the record store
   */
  static void loadSettings() {
    byte[] t;
    t = RecordStoreUtil.readFirstRecord("Settings");
    if (t == null || t.length == 0) {
      // settings were not found; default values are used
    } else {
      ByteArrayInputStream bis = new ByteArrayInputStream(t);
      DataInputStream dis = new DataInputStream(bis);
      try {
        // Record layout: two booleans, then an optional two-char locale. The order must match
        // saveSettings.
        SoundEffects.playbackEnabled = dis.readBoolean();
        SoundEffects.vibraAllowed = dis.readBoolean();
        // Exactly two chars are read. If the record holds only the two booleans, readChar hits EOF
        // and savedLocale keeps its previous value, but the sound flags read before it stay
        // applied.
        savedLocale = "" + dis.readChar() + dis.readChar();
        dis.close();
      } catch (EOFException e) {
        // settings saved without a locale
      } catch (Exception e) {
        GameEngine.debugLog += "Exception loading settings: " + e.toString() + "\n";
      }
    }
  }

  public void pauseApp() {
  }

  /**
   * Exits (ends) the MIDlet
   */
  public static void quitApp() {
    // destroyApp saves settings and scores before notifyDestroyed ends the MIDlet.
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }

  /**
   * Saves RMS-readable version of settings
   */
  static void saveSettings() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      dos.writeBoolean(SoundEffects.playbackEnabled);
      dos.writeBoolean(SoundEffects.vibraAllowed);
      // With no locale only the two booleans are written; loadSettings treats the resulting EOF as
      // "no locale".
      if (savedLocale != null) {
        dos.writeChars(savedLocale);
      }
      dos.close();
    } catch (Exception e) {
      GameEngine.debugLog += "Exception saving settings: " + e.toString() + "\n";
    }
    // This runs even if writing threw, and stores whatever bytes reached the buffer.
    RecordStoreUtil.writeRecord("Settings", bos.toByteArray());
  }

  /**
   * Sets current displayable for GameMidlet's Display.
   *
   * @param displayable Displayable object
   */
  static void showDisplayable(Displayable displayable) {
    // Skips setCurrent when the displayable is already current.
    if (displayable != display.getCurrent()) {
      display.setCurrent(displayable);
    }
  }

  /**
   * The application entry point.
   * Shows main menu.
   */
  public void startApp() {
    try {
      // If gameEngine is not set yet, the exception is swallowed and the current displayable stays as
      // it is.
      gameEngine.showMainMenu();
    } catch (Exception e) {}
  }
}
