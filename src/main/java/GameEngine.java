import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles all displaying and user input of the menus.
 * Contains methods related to displaying all different screens, transferring menu-commands
 * (handleMenuCommand), and functionality of menu commands.
 */
final class GameEngine extends FullScreenCanvas {
  private static boolean debugUnlocked = false; // to enable debug info item in main menu
  /**
   * Digit key codes equal their characters in MIDP ('1' is KEY_NUM1), so the chars compare
   * directly with keyCode.
   */
  private static final int[] debugKeys = {'1', '9', '3', '7', '1', '9'};
  private static Image titleImage;
  
  private static int currentScreen; // index to current screen being shown
  /**
   * Screens are rebuilt on every show and set to null when left; handleMenuCommand indexes this
   * array with currentScreen.
   */
  private static ScrollList[] screens = //screen is created when needed and destroyed when unused/changed
  new ScrollList[11];  // Index: 0 = main menu, 1 = about, 2 = help, 3 = high score menu, 4 = messages, 5 = top ten, 6 = settings, 7 = transfer messages, 8 = languages, 10 = debug
  static String debugLog = ""; // Used to save debug-info during running.
  private static int cheatIndex; // index used in debug unlocking
  private static boolean exitConfirm = true; // is set to false, when x-no-exit-confirmation is given in the JAD file
  private static Image bgImage;
  static KissGame game;
  static GameEngine instance;
  
  /** Initializes variables. */
  GameEngine() {
    instance = this;
    String nocon = GameMidlet.instance.getAppProperty("x-no-exit-confirmation");
    // Any non-empty value turns the exit confirmation off.
    if (nocon != null && !nocon.equals("")) {
      exitConfirm = false;
    }

    // Each incrementProgress below advances the splash screen, once after the images and once
    // after KissGame.
    HighScoreManager.initialize();

    // ScrollList will use the same background image, so it is it's static variable
    try {
      // A missing background is ignored; ScrollList then gets null.
      ScrollList.backgroundImage = Image.createImage("/bg_image.png");
    } catch (IOException e) {}
    // Title for all small screens
    try {
      ScrollList.titleImage = Image.createImage("/uptitle.png");
    } catch (IOException e) {
      GameEngine.debugLog += "uptitle: "+e;
    }
    GameMidlet.splash.incrementProgress(); // progress indicator

    // Creates KissGame
    game = new KissGame(this);
    GameMidlet.splash.incrementProgress();
  }

  /**
   * Handles an option selected in a ScrollList screen.
   *
   * @param screenid ScrollList-specified id
   * @param menuid ScrollList-specified option id
   */
  void handleMenuCommand(int screenid, int menuid) {
    // screenid is the id given to the ScrollList constructor (the currentScreen value). menuid is
    // the id given to addItem.
    switch (screenid) {
      case 0: // Main menu.

        // The main menu is discarded before any choice runs; each show method builds its screen
        // anew.
        screens[currentScreen] = null;
        if (menuid == 1) { // New game
          // Free background image memory
          ScrollList.backgroundImage = null;
          ScrollList.titleImage = null;
          newGame();
        } else if (menuid == 2) { // Continue game

          // Free background image memory
          ScrollList.backgroundImage = null;
          ScrollList.titleImage = null;
          resumeGame();
        } else if (menuid == 3) { // High scores
          // With uploads disabled, the high score option goes straight to the top ten list.
          if (HighScoreManager.uploadsDisabled) {
            showTopTen();
          } else {
            showHighScoreMenu();
          }
        } else if (menuid == 4) { // Show help text
          showHelp();
        } else if (menuid == 5) { // Goto settings menu
          showSettings();
        } else if (menuid == 6) { // Show about text
          showAbout();
        } else if (menuid == 7) { // Exit game

          SoundEffects.playClick(0);
          if (exitConfirm) {
            // Confirms that user really wants to exit
            Form tmpForm = new Form(TextTable.texts[6] + "?");
            tmpForm.append(TextTable.texts[57]);
            // Adds a warning when there is a game that could be continued.
            if (game.resumable) {
              tmpForm.append(" " + TextTable.texts[63]);
            }
            tmpForm.setCommandListener(new ExitListener());
            tmpForm.addCommand(new Command(TextTable.texts[58], Command.OK, 1));
            tmpForm.addCommand(new Command(TextTable.texts[59], Command.CANCEL, 2));
            GameMidlet.showDisplayable(tmpForm);
          // Exit MIDlet immediately if exit confirmation is turned off
          } else {
            GameMidlet.quitApp();
          }
        } else if (menuid == 8) { // Show debug information
          showDebug();
        }
        break;
      case 1: // ABOUT
      case 2: // HELP
      case 10: // DEBUG

        // Text screens return to the main menu on any command.
        screens[currentScreen] = null;
        showMainMenu();
        break;
      case 3: // High score menu
        screens[currentScreen] = null;
        // Option ids come from showHighScoreMenu: 1 top ten, 2 download, 3 main menu, 4 upload.
        switch (menuid) {
          case 1: // top ten

            showTopTen();
            break;
          case 2: // download

            showTransferMessage();
            HighScoreManager.startDownload();
            break;
          case 3: // main menu

            showMainMenu();
            break;
          case 4: // upload

            // If the score was already submitted, a hint is shown instead of starting another
            // upload.
            if (HighScoreManager.submitted[0]) {
              showAlreadySubmitted();
            } else {
              showTransferMessage();
              HighScoreManager.startUpload();
            }
            break;
        }
        break;
      case 4: // Message screens
      case 5: // Top ten list
        screens[currentScreen] = null;
        // Back goes to the high score options, or to the main menu when uploads are disabled.
        if (HighScoreManager.uploadsDisabled) {
          showMainMenu();
        } else {
          showHighScoreMenu();
        }
        break;
      case 6: // Settings menu

        // Item ids come from showSettings: 8 level, 1 music, 2 vibra, 4 language, 3 back (handled
        // by default).
        switch (menuid) {
          case 1: // Toggle music

            SoundEffects.playbackEnabled = !SoundEffects.playbackEnabled;
            if (SoundEffects.playbackEnabled) {
              // There are two texts for each setting; in/out. Here we replace the old title with new.
              screens[currentScreen].replaceItem(TextTable.texts[14] + " " + TextTable.texts[17], 1);
            } else {
              screens[currentScreen].replaceItem(TextTable.texts[14] + " " + TextTable.texts[18], 1);
              SoundEffects.playClick(0);
            }
            repaint();
            break;
          case 2: // Toggle vibra

            SoundEffects.vibraAllowed = !SoundEffects.vibraAllowed;
            if (SoundEffects.vibraAllowed) {
              screens[currentScreen].replaceItem(TextTable.texts[15] + " " + TextTable.texts[17], 2);
            } else {
              screens[currentScreen].replaceItem(TextTable.texts[15] + " " + TextTable.texts[18], 2);
            }
            repaint();
            break;
          case 8: // starting level

            // The start level cycles through 0..8; 8 wraps to 0, and the menu shows it as 1..9.
            // The settings screen is rebuilt to show the new label.
            KissGame.startLevel = ++KissGame.startLevel % 9;
            showSettings();
            break;
          case 4: // Switch language

            screens[currentScreen] = null;
            showLanguages();
            break;
          // Id 9 is ignored; the settings screen stays as it is.
          case 9:
            break;
          default: // Back to main menu

            screens[currentScreen] = null;
            showMainMenu();
            break;
        }
        break;
      case 7: // Transfer message screen
        screens[currentScreen] = null;
        HighScoreManager.requestCancel();
        showHighScoreMenu();
        break;
      case 8: // Language selection screen

        screens[currentScreen] = null;
        // menuid is the index used in showLanguages. Texts are reloaded only for a different code;
        // savedLocale is set so saveSettings stores it.
        if (TextTable.currentLocale != TextTable.languageCodes[menuid]) {
          TextTable.setLocale(TextTable.languageCodes[menuid]);
          TextTable.loadTexts();
          GameMidlet.savedLocale = TextTable.languageCodes[menuid];
        }
        showSettings();
        break;
      case 9:
        
        screens[currentScreen] = null;
        showSettings();
        break;
      
      default:
        debugLog += "callBack: invalid screenid=" + screenid + ". menuid=" + menuid + "\n";
    }
  }

  /**
   * Saves program settings and the top ten list. Used when closing the MIDlet.
   */
  static void saveAndExit() {
    // Settings are saved before the high score list.
    GameMidlet.saveSettings();
    HighScoreManager.save();
  }

  public void hideNotify() {}

  /**
   * Checks for the debug key sequence and forwards the key to the current screen.
   * 
   * @param keyCode key's button code
   */
  public void keyPressed(int keyCode) {
    // cheatIndex counts how many keys of debugKeys have matched in a row. A wrong key resets it,
    // and a key equal to the first one restarts at 1.
    if (keyCode == debugKeys[cheatIndex]) {
      if (++cheatIndex == 6) { // presed 6 keys
        cheatIndex = 0;
        // Each completed sequence toggles the Debug item, and the menu is rebuilt to add or drop
        // it. The key is still forwarded below.
        debugUnlocked = !debugUnlocked;
        showMainMenu();
      }
    } else if (keyCode == debugKeys[0]) {
      cheatIndex = 1;
    } else {
      cheatIndex = 0;
    }
    if (screens[currentScreen] != null) {
      // forward input to currently visible screen (ScrollList)
      screens[currentScreen].handleKey(keyCode);
    } else {
      debugLog += "keyPressed: Currentscreen is null\n";
    }
  }

  /**
   * Called e.g. when a key is pressed down for a longer time.
   *
   * @param keyCode key's button code
   */
  public void keyRepeated(int keyCode) {
    // Repeats go to ScrollList.keyPressed, not handleKey, so they take a different path from
    // single presses.
    if (screens[currentScreen] != null) {
      // forwarding input to currently visible screen (ScrollList)
      screens[currentScreen].keyPressed(keyCode);
    } else {
      debugLog += "keyRepeated: Currentscreen is null\n";
    }
  }

  /** Starts a new game, deleting the quicksave */
  void newGame() {
    SoundEffects.playClick(0);
    // needsReset is set before startGame. Deleting QuickSave means no saved game remains for
    // "continue".
    game.needsReset = true;
    RecordStoreUtil.deleteStore("QuickSave");
    game.startGame();
  }

  /**
   * Paints current menu, if available
   */
  public void paint(Graphics g) {
    if (screens[currentScreen] != null) {
      // forward the paint command to currently visible screen (ScrollList)
      screens[currentScreen].paint(g);
    } else {
      debugLog += "paint: Currentscreen is null\n";
    }
  }

  /** Continues the game */
  void resumeGame() {
    SoundEffects.playClick(0);
    game.continueGame();
  }

  /** Shows about screen */
  private void showAbout() {
    // Menu type 0: text
    currentScreen = 1;
    screens[currentScreen] = new ScrollList(currentScreen, TextTable.texts[5], bgImage, titleImage, ScrollList.TYPE_PLAIN);
    // MIDlet-Version comes from the JAD or the manifest.
    screens[currentScreen].setText(TextTable.texts[28] + '\n' + TextTable.texts[29] + ' ' + GameMidlet.instance.getAppProperty("MIDlet-Version") + '\n' + TextTable.texts[30] + '\n' + TextTable.texts[31] + '\n' + TextTable.texts[32]);
    // Shows menu after creating it
    showScreen(screens[currentScreen]);
  }

  /** Shows debug screen */
  private void showDebug() {
    currentScreen = 10;
    screens[currentScreen] = new ScrollList(currentScreen, "Debug", bgImage, titleImage, ScrollList.TYPE_PLAIN);
    screens[currentScreen].setText(debugLog);
    showScreen(screens[currentScreen]);
  }

  /** Shows a transfer error */
  void showTransferError() {
    // Menu type 0: text
    currentScreen = 4;
    screens[currentScreen] = new ScrollList(currentScreen, "", bgImage, titleImage, ScrollList.TYPE_PLAIN);
    screens[currentScreen].setText(TextTable.texts[24] + " " + HighScoreManager.lastError);
    showScreen(screens[currentScreen]);
  }

  /** Shows downloaded records */
  void showDownloadedScores() {
    // Menu type 2: records
    currentScreen = 4;
    screens[currentScreen] = new ScrollList(currentScreen, TextTable.texts[20], bgImage, titleImage, ScrollList.TYPE_PAIRS);
    screens[currentScreen].setText(HighScoreManager.getDownloadedScores());
    showScreen(screens[currentScreen]);
  }

  /** Shows upload response */
  void showUploadResponse() {
    // Menu type 0: text
    currentScreen = 4;
    screens[currentScreen] = new ScrollList(currentScreen, TextTable.texts[2], bgImage, titleImage, ScrollList.TYPE_PLAIN);
    screens[currentScreen].setText(TextTable.texts[25] + " " + HighScoreManager.uploadResponse);
    showScreen(screens[currentScreen]);
  }

  /**
   * Shows menu for choosing records or highscore screens
   */
  private void showHighScoreMenu() {
    // Menu type 1: menu with selectable options
    currentScreen = 3;
    screens[currentScreen] = new ScrollList(currentScreen, TextTable.texts[2], bgImage, titleImage, ScrollList.TYPE_SELECTABLE);
    // active items in option mode
    screens[currentScreen].addItem(TextTable.texts[19], 1);
    screens[currentScreen].addItem(TextTable.texts[20], 2);
    screens[currentScreen].addItem(TextTable.texts[21], 4);
    screens[currentScreen].addItem(TextTable.texts[7], 3);
    // Shows menu after creating it
    showScreen(screens[currentScreen]);
  }
  
  /** Shows help text */
  private void showHelp() {
    // Menu type 0: text
    currentScreen = 2;
    screens[currentScreen] = new ScrollList(currentScreen, TextTable.texts[3], bgImage, titleImage, ScrollList.TYPE_PLAIN);
    screens[currentScreen].setText(TextTable.texts[33] + " " + TextTable.texts[34] + " " + TextTable.texts[35] + " " + TextTable.texts[36]);
    // Shows menu after creating it
    showScreen(screens[currentScreen]);
  }

  /** Shows the top ten list. */
  void showTopTen() {
    // Menu type 2: records
    currentScreen = 5;
    screens[currentScreen] = new ScrollList(currentScreen, TextTable.texts[19], bgImage, titleImage, ScrollList.TYPE_PAIRS);
    String tmp = "";
    // Fixed to ten entries; each one adds a name line followed by a score line.
    for (int i = 0; i < HighScoreManager.MAX_SCORES; i++) {
      tmp += HighScoreManager.getName(i) + "\n" + HighScoreManager.getScore(i) + "\n";
    }
    screens[currentScreen].setText(tmp);
    // Shows menu after creating it
    showScreen(screens[currentScreen]);
  }
  
  /** Shows language selection menu. */
  private void showLanguages() {
    // Menu type 1: menu with selectable options
    currentScreen = 8;
    screens[currentScreen] = new ScrollList(currentScreen, TextTable.texts[12], bgImage, titleImage, ScrollList.TYPE_SELECTABLE);
    for (int i = 0; i < TextTable.languageCount; i++) {
      screens[currentScreen].addItem(TextTable.languageNames[i], i);
    }

    // Shows menu after creating it
    showScreen(screens[currentScreen]);
  }

  /** Creates the main menu. Controlled and used by ScrollList mechanism. */
  void showMainMenu() {
    // Menu type 1: menu with selectable options
    currentScreen = 0;
    screens[currentScreen] = new ScrollList(currentScreen, TextTable.texts[7], bgImage, titleImage, ScrollList.TYPE_SELECTABLE);
    // Any QuickSave record marks the game as resumable; "continue" (id 2) is then listed first.
    if (RecordStoreUtil.readFirstRecord("QuickSave") != null) {
      game.resumable = true;
      debugLog += "quicksave exists->game running\n";
    }
    if (game.resumable) {
      screens[currentScreen].addItem(TextTable.texts[1], 2);
    }
    screens[currentScreen].addItem(TextTable.texts[0], 1);
    screens[currentScreen].addItem(TextTable.texts[2], 3);
    screens[currentScreen].addItem(TextTable.texts[3], 4);
    screens[currentScreen].addItem(TextTable.texts[4], 5);
    screens[currentScreen].addItem(TextTable.texts[5], 6);
    screens[currentScreen].addItem(TextTable.texts[6], 7);
    // Item 8 appears only after the debug key sequence.
    if (debugUnlocked) {
      screens[currentScreen].addItem("Debug info", 8);
    }
    // Shows menu after creating it
    showScreen(screens[currentScreen]);
  }

  public void showNotify() {}

  /**
   * Sets this canvas as MIDlet's current displayable and repaints it.
   */
  void showScreen(ScrollList screen) {
    // serviceRepaints forces the new screen to paint before returning.
    GameMidlet.showDisplayable(this);
    repaint();
    serviceRepaints();
  }

  /**
   * Creates settings menu.
   * Called from main menu or from language selection menu.
   */
  private void showSettings() {
    // Menu type 1: menu with selectable options
    currentScreen = 6;
    screens[currentScreen] = new ScrollList(currentScreen, TextTable.texts[4], bgImage, titleImage, ScrollList.TYPE_SELECTABLE);
    // The start level is shown 1-based.
    screens[currentScreen].addItem(TextTable.texts[40] + " " + (KissGame.startLevel + 1), 8);
    // Do not give "Music enabled"-option when no sound effects can be played
    if (SoundEffects.effectsAllowed) {
      if (SoundEffects.playbackEnabled) {
        screens[currentScreen].addItem(TextTable.texts[14] + " " + TextTable.texts[17], 1);
      } else {
        screens[currentScreen].addItem(TextTable.texts[14] + " " + TextTable.texts[18], 1);
      }
    }
    // Do not give "Vibra enabled"-option when no vibra is present
    if (SoundEffects.vibraPresent) {
      if (SoundEffects.vibraAllowed) {
        screens[currentScreen].addItem(TextTable.texts[15] + " " + TextTable.texts[17], 2);
      } else {
        screens[currentScreen].addItem(TextTable.texts[15] + " " + TextTable.texts[18], 2);
      }
    }
    screens[currentScreen].addItem(TextTable.texts[12], 4);
    screens[currentScreen].addItem(TextTable.texts[7], 3);
    // Shows menu after creating it
    showScreen(screens[currentScreen]);
  }

  /**
   * Shows a message when the score has already been submitted.
   */
  private void showAlreadySubmitted() {
    // Menu type 0: text
    currentScreen = 7;
    screens[currentScreen] = new ScrollList(currentScreen, "", bgImage, titleImage, ScrollList.TYPE_PLAIN);
    screens[currentScreen].setText(TextTable.texts[22]);
    // Shows menu after creating it
    showScreen(screens[currentScreen]);
  }

  /** Shows a message while a transfer is started */
  private void showTransferMessage() {
    // Menu type 0: text
    currentScreen = 7;
    screens[currentScreen] = new ScrollList(currentScreen, "", bgImage, titleImage, ScrollList.TYPE_PLAIN);
    screens[currentScreen].setText(TextTable.texts[23]);
    // Shows menu after creating it
    showScreen(screens[currentScreen]);
  }

  public void sizeChanged(int w, int h) {
    // ScrollList layout follows the canvas size.
    ScrollList.setSize(w, h);
  }

  class ExitListener implements CommandListener {
    public void commandAction(Command c, Displayable s) {
      // OK quits; any other command rebuilds the main menu.
      if (c.getCommandType() == Command.OK) {
        GameMidlet.quitApp();
      } else {
        showMainMenu();
      }
    }
  }
}
