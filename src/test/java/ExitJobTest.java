/*
 * Drives the running MIDlet through Phone to turn sound and vibra off and switch to German, then
 * answers the exit confirmation form twice: first with a CANCEL command, which brings the engine
 * back, and then with an OK command, which ends the MIDlet. Afterwards the settings fields are set
 * to other values and loadSettings is called. The asserts therefore show what was stored at exit
 * rather than what stayed in memory, and the high score record is checked as well.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Settings changed in the menu are saved at exit, behind its confirmation, and read at start. */
public class ExitJobTest {
    @Test
    public void settingsAndScoresAreKeptThroughTheConfirmedExit() throws Exception {
        Phone.start("GameMidlet.jad");
        Phone.choose("Settings");
        Phone.choose("Sound on");
        Phone.choose("Vibra on");
        // Each label shows the current state, so choosing "Sound on" and "Vibra on" turned both
        // off.
        assertEquals(asList("Start level 1", "Sound off", "Vibra off", "Language", "Main menu"), Phone.items());
        Phone.choose("Language");
        Phone.choose("Deutsch");
        assertEquals("Einstellungen", Phone.list().title);
        Phone.choose("Hauptmenü");
        Phone.choose("Neues Spiel");
        Phone.hold();
        // Leaving the game saves it and returns to the menu, so the exit below also has a saved
        // game to keep.
        Phone.leave();

        Phone.choose("Beenden");
        Phone.waitFor(() -> Phone.shown() instanceof Form);
        Form form = (Form) Phone.shown();
        assertEquals("Willst du wirklich beenden?", ((StringItem) form.get(0)).getText());
        assertEquals(" Das laufende Spiel kann später fortgesetzt werden.", ((StringItem) form.get(1)).getText());
        // The ExitListener is called directly with a CANCEL command, and the test then waits for
        // the engine to be shown again.
        GameMidlet.gameEngine.new ExitListener().commandAction(new Command("Nein", Command.CANCEL, 2), form);
        Phone.waitFor(() -> Phone.shown() == GameMidlet.gameEngine);
        Phone.choose("Beenden");
        Phone.waitFor(() -> Phone.shown() instanceof Form);
        GameMidlet.gameEngine.new ExitListener().commandAction(new Command("Ja", Command.OK, 1), form);
        assertNull(GameMidlet.instance);

        // what the next start reads
        SoundEffects.playbackEnabled = true;
        // Both flags are set opposite to what was chosen and the locale is cleared, so only
        // loadSettings can bring back the saved values.
        SoundEffects.vibraAllowed = true;
        GameMidlet.savedLocale = null;
        GameMidlet.loadSettings();
        assertFalse(SoundEffects.playbackEnabled);
        assertFalse(SoundEffects.vibraAllowed);
        assertEquals("de", GameMidlet.savedLocale);
        assertNotNull(RecordStoreUtil.readFirstRecord("HighScores"));
    }
}
