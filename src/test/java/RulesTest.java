/*
 * Checks the rules the player jobs rest on, called directly: the top ten's ranking, its stored
 * record and a truncated one, and text wrapping in ScrollList. It also covers loading a full texts
 * file, locale fallback, the settings record and level changes from catches. The MIDlet is started
 * once. The level test builds a saved game record by hand and resumes it, so that a single tick
 * produces a catch.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: the top ten, text wrapping, locales, settings and the game's levels. */
public class RulesTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("GameMidlet.jad");
    }

    @Test
    public void topTenTakesOnlyScoresAboveTheTenthAndRanksNewAboveEqual() {
        HighScoreManager.setEntries(null, null, null);
        // Fills all ten places with the scores 100 down to 10.
        for (int score = 100; score >= 10; score -= 10) {
            assertTrue(HighScoreManager.addScore(score, "p" + score));
        }
        // A score equal to the tenth is refused.
        assertFalse(HighScoreManager.addScore(10, "tie"));
        // A new 50 ranks above the stored 50: it takes index 5, the old 50 moves to 6, and 10
        // drops out.
        assertTrue(HighScoreManager.addScore(50, "new"));
        assertEquals("new", HighScoreManager.getName(5));
        assertEquals("p50", HighScoreManager.getName(6));
        assertEquals(20, HighScoreManager.getScore(9)); // the old tenth dropped out
    }

    @Test
    public void topTenRecordSurvivesReloadAndATruncatedOneLeavesTheTable() {
        // The first name has 12 letters to show the cut to 10. The submitted flags are stored
        // along with the entries.
        HighScoreManager.setEntries(new int[] {300, 200}, new String[] {"abcdefghijkl", "bo"}, new boolean[] {true, false});
        assertTrue(HighScoreManager.save());
        HighScoreManager.setEntries(null, null, null);
        HighScoreManager.load();
        assertEquals("abcdefghij", HighScoreManager.getName(0)); // names are cut to 10
        assertEquals(300, HighScoreManager.getScore(0));
        assertTrue(HighScoreManager.submitted[0]);
        assertEquals("bo", HighScoreManager.getName(1));
        // Unused places load with the name "-".
        assertEquals("-", HighScoreManager.getName(2));

        // A record 5 bytes short leaves the table as it was before load, so the entry 7 "kept" is
        // still there.
        byte[] record = RecordStoreUtil.readFirstRecord("HighScores");
        RecordStoreUtil.writeRecord("HighScores", Arrays.copyOf(record, record.length - 5));
        HighScoreManager.setEntries(new int[] {7}, new String[] {"kept"}, new boolean[] {false});
        HighScoreManager.load();
        assertEquals("kept", HighScoreManager.getName(0));
        assertEquals(7, HighScoreManager.getScore(0));
    }

    @Test
    public void wrapTextHyphenatesLongWordsAndKeepsBlankLines() throws Exception {
        // The width holds "word word", so a 26-letter word must be split with hyphens.
        int width = ScrollList.font.stringWidth("word word");
        Vector rows = ScrollList.wrapText("abcdefghijklmnopqrstuvwxyz", width, ScrollList.font);
        assertTrue(((String) rows.get(0)).endsWith("-"));
        // With the hyphens removed, the rows join back into the word, so no letter is lost or
        // doubled.
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", rows).replace("-", ""));

        // Blank lines stay as empty rows and spaces around a word are dropped; the trailing
        // newline gives a final empty row.
        assertEquals(asList("a", "", "b", ""), ScrollList.wrapText("a\n\n b \n", width, ScrollList.font));
        assertEquals(0, ScrollList.wrapText("", width, ScrollList.font).size());

        // In a pairs list two lines make one item, so four lines count as 2.
        ScrollList pairs = new ScrollList(5, "", null, null, ScrollList.TYPE_PAIRS);
        pairs.setText("a\n1\nb\n2\n");
        assertEquals(2, pairs.itemTotal);

        // Twelve rows are set, and the twelfth, index 11, is selected.
        ScrollList selectable = new ScrollList(9, "", null, null, ScrollList.TYPE_SELECTABLE);
        selectable.setText("0\n1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11");
        selectable.selectedIndex = 11;
        selectable.handleKey(Phone.FIRE); // a row past the tenth can be chosen
        assertEquals(6, Phone.screenId());
    }

    @Test
    public void textsFileFillingItsBufferStillLoads() throws Exception {
        // A header of count 64 and charset, then 64 long lines, so the file fills the loader's
        // buffer.
        StringBuilder texts = new StringBuilder("64\nISO8859_1");
        for (int i = 0; i < 64; i++) {
            texts.append("\ntext ").append(i).append(" ................................");
        }
        // Written beside texts.en.txt, where the loader finds texts for the locale zz.
        Path file = Paths.get(RulesTest.class.getResource("/texts.en.txt").toURI()).resolveSibling("texts.zz.txt");
        Files.write(file, texts.toString().getBytes("ISO8859_1"));
        // Loading runs on a daemon thread joined for at most 5 seconds, so a loader that never
        // ends fails the test instead of hanging it.
        Thread load = new Thread(() -> {
            TextTable.currentLocale = "zz";
            TextTable.loadTexts();
        });
        load.setDaemon(true);
        load.start();
        load.join(5000);
        assertFalse(load.isAlive());
        assertTrue(TextTable.texts[0].startsWith("text 0 "));
        // Back to the English texts for the tests that follow.
        TextTable.currentLocale = "en";
        TextTable.loadTexts();
    }

    @Test
    public void localeFallsBackFromSavedToSystemToFirstListed() {
        // The saved "en" wins over the system's "de-AT", while the saved "fi" falls back to the
        // system's language, "de".
        System.setProperty("microedition.locale", "de-AT");
        try {
            TextTable.setLocale("en");
            assertEquals("en", TextTable.currentLocale);
            TextTable.setLocale("fi");
            assertEquals("de", TextTable.currentLocale);
            System.clearProperty("microedition.locale");
            // With no saved and no system locale, the first listed, "en", is used.
            TextTable.setLocale(null);
            assertEquals("en", TextTable.currentLocale);
        } finally {
            System.clearProperty("microedition.locale");
        }
    }

    @Test
    public void readingAnEmptyStoreClosesIt() throws Exception {
        RecordStore.openRecordStore("Empty", true).closeRecordStore();
        // A store with no record reads as null.
        assertNull(RecordStoreUtil.readFirstRecord("Empty"));
        assertTrue(RecordStoreUtil.deleteStore("Empty")); // an open store can't be deleted
    }

    @Test
    public void settingsRecordKeepsTheFlagsWithAndWithoutALocale() {
        // Saves without a locale, then flips the fields in memory, so loadSettings must restore
        // them.
        GameMidlet.savedLocale = null;
        SoundEffects.playbackEnabled = false;
        SoundEffects.vibraAllowed = true;
        GameMidlet.saveSettings();
        SoundEffects.playbackEnabled = true;
        SoundEffects.vibraAllowed = false;
        GameMidlet.loadSettings();
        assertFalse(SoundEffects.playbackEnabled);
        assertTrue(SoundEffects.vibraAllowed);
        assertNull(GameMidlet.savedLocale);

        // A second save, now with a locale.
        GameMidlet.savedLocale = "de";
        GameMidlet.saveSettings();
        GameMidlet.savedLocale = null;
        GameMidlet.loadSettings();
        assertEquals("de", GameMidlet.savedLocale);
        // Sound goes back on for later tests.
        SoundEffects.playbackEnabled = true;
    }

    /** Continues a saved game whose one kiss falls onto the boy in the next tick, and plays that tick. */
    private static KissGame catchOneAt(int level, int misses, int caught) throws Exception {
        KissGame game = Phone.game();
        int lane = 2;
        int x = ((int[]) Phone.get(game, "laneX"))[lane];
        int catchY = (Integer) Phone.get(KissGame.class, "catchY");
        // fallSpeed is the distance from kissOffset to catchY in ten steps. The kiss starts
        // fallSpeed + 1 above landY, so one fall step brings it to landY - 1.
        int fallSpeed = (catchY - (Integer) Phone.get(KissGame.class, "kissOffset")) / 10;
        int y = (Integer) Phone.get(KissGame.class, "landY") - fallSpeed - 1;
        // QuickSave: level, score, misses, caught, spare, lane, kisses, falls; the kiss: x, path, step, base x, y
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each value is written as a 4-byte int, the layout that resumeGame reads from QuickSave.
        for (int value : new int[] {level, 0, misses, caught, 0, lane, 1, 0, x, 4, 0, x, y}) {
            out.writeInt(value);
        }
        RecordStoreUtil.writeRecord("QuickSave", bytes.toByteArray());
        // resumeGame runs on the event thread, where menu choices are handled.
        Phone.onPhone(GameEngine.instance::resumeGame);
        Phone.hold();
        Phone.tick();
        // The catch count rose by one, so the kiss was caught in this tick.
        assertEquals(caught + 1, Phone.get(game, "caught"));
        return game;
    }

    @Test
    public void levelRisesEveryTwentyCatchesWithClampedIntervalAndEvenLevelsForgiveAMiss() throws Exception {
        // The 20th catch at level 0 gives level 1 and spawnInterval 8; the odd new level keeps the
        // miss.
        KissGame game = catchOneAt(0, 1, 19);
        assertEquals(1, Phone.get(game, "level"));
        assertEquals(8, Phone.get(game, "spawnInterval"));
        assertEquals(1, Phone.get(game, "misses"));

        // The 40th catch at level 9 gives level 10; the interval is held at 2, and the even level
        // clears the one miss.
        catchOneAt(9, 1, 39);
        assertEquals(10, Phone.get(game, "level"));
        assertEquals(2, Phone.get(game, "spawnInterval"));
        assertEquals(0, Phone.get(game, "misses"));

        // At level 15 the 60th catch leaves the level unchanged.
        catchOneAt(15, 0, 59);
        assertEquals(15, Phone.get(game, "level"));
        // Leaving saves the game and returns to the menu.
        Phone.leave();
    }
}
