/*
 * Loads the game's resources on a thread started from the constructor. The order is sounds,
 * assets, settings, texts and high scores, and the splash progress steps after each one; then it
 * builds the GameEngine and sets splash.loaded. If the thread cannot start, an alert is shown and
 * the error is logged. A failure while loading is only logged.
 */
import javax.microedition.lcdui.Alert;

final class BackgroundLoader implements Runnable {

    BackgroundLoader() {
        try {
            new Thread(this).start();
        } catch (Exception e) {
            GameMidlet.showDisplayable(new Alert("", "Exception in backgroundloader: " + e.toString(), null, null));
            GameEngine.debugLog += "Exception in backgroundloader: " + e.toString() + "\n";
        }
    }

    public synchronized void run() {
        try {
            GameMidlet.splash.incrementProgress();
            SoundEffects.init();
            GameMidlet.splash.incrementProgress();
            AssetLoader.create();
            GameMidlet.splash.incrementProgress();
            // GameMidlet.savedLocale is read only after this call, so any locale these settings
            // set is the one used below.
            GameMidlet.loadSettings();
            GameMidlet.splash.incrementProgress();
            // The locale is chosen, then its texts are loaded.
            TextTable.setLocale(GameMidlet.savedLocale);
            TextTable.loadTexts();
            GameMidlet.splash.incrementProgress();
            HighScoreManager.load();

            GameMidlet.gameEngine = new GameEngine();
            GameMidlet.splash.loaded = true;
            SoundEffects.playQuiet(0);
        } catch (Exception e) {
            // An exception skips every later step, so splash.loaded stays false and no engine is
            // created.
            GameEngine.debugLog += "Exception in backgroundloader.run: " + e.toString() + "\n";
        }
    }
}
