/*
 * Plays the game through one MIDlet started once for the class. The tests run in name order and
 * build on each other: for example, job05 lists the high score stored in job04. Each job starts
 * from the main menu with Phone.menu. Games are held so that only Phone.tick moves them, which
 * lets the test steer and step play one tick at a time.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What a player does, each through the running MIDlet, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("GameMidlet.jad");
    }

    @Test
    public void job01StartOpensMainMenuInFirstListedLanguage() throws Exception {
        assertSame(GameMidlet.gameEngine, Phone.shown());
        assertEquals(asList("New game", "High scores", "Help", "Settings", "About", "Exit"), Phone.items());
    }

    /** Moves the boy under the lowest kiss in flight, as a player watching the screen does. */
    private static void followLowestKiss() throws Exception {
        KissGame game = Phone.game();
        // y starts at -1, so the first active kiss is taken. x stays -1 if no kiss is active, and
        // the move loop below then presses nothing.
        int x = -1, y = -1;
        for (Object kiss : (Object[]) Phone.get(game, "kisses")) {
            // A kiss whose active field is -1 is skipped; of the rest, the one with the largest y
            // wins.
            if ((Integer) Phone.get(kiss, "active") != -1 && (Integer) Phone.get(kiss, "y") > y) {
                y = (Integer) Phone.get(kiss, "y");
                x = (Integer) Phone.get(kiss, "x");
            }
        }
        int[] laneX = (int[]) Phone.get(game, "laneX");
        // Picks the lane whose x is nearest the kiss's x; on equal distances the lower index
        // stays.
        int target = 0;
        for (int i = 1; i < laneX.length; i++) {
            if (Math.abs(laneX[i] - x) < Math.abs(laneX[target] - x)) {
                target = i;
            }
        }
        // Counts one lane per key toward target: from lane 2 to target 0 it presses 4 twice. The
        // loop uses its own count and does not read the game's lane again.
        for (int lane = (Integer) Phone.get(game, "lane"); x >= 0 && lane != target; lane += lane < target ? 1 : -1) {
            game.keyPressed(lane < target ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
        }
    }

    @Test
    public void job02CatchScoresLevelPlusOneAndThreeMissesEndTheGame() throws Exception {
        // startLevel is set only while New game reads it, then reset, so later games start at
        // level 0 again.
        KissGame.startLevel = 2;
        Phone.menu();
        Phone.choose("New game");
        KissGame.startLevel = 0;
        Phone.hold();
        // Steers toward the lowest kiss for up to 300 ticks, until the first catch scores. At
        // level 2 that catch is worth 3.
        for (int i = 0; i < 300 && KissGame.score == 0; i++) {
            followLowestKiss();
            Phone.tick();
        }
        assertEquals(3, KissGame.score);
        // Without steering, kisses are missed until the third miss sets gameOver; 1000 ticks bound
        // the wait.
        for (int i = 0; i < 1000 && !KissGame.gameOver; i++) {
            Phone.tick();
        }
        assertTrue(KissGame.gameOver);
        assertEquals(3, Phone.get(Phone.game(), "misses"));
        // the catches and misses played their sounds and vibra through the stand-ins
        assertFalse(GameEngine.debugLog, GameEngine.debugLog.contains("Effects."));
    }

    @Test
    public void job03LeaveWithZeroThenContinueRestoresTheGame() throws Exception {
        Phone.menu();
        Phone.choose("New game");
        Phone.hold();
        KissGame game = Phone.game();
        // Ticks until a kiss is active, at most 30 times.
        for (int i = 0; i < 30 && (Integer) Phone.get(game, "activeKisses") == 0; i++) {
            Phone.tick();
        }
        // Two presses of 6 move the boy; his lane is later asserted to be 2.
        game.keyPressed(Canvas.KEY_NUM6);
        game.keyPressed(Canvas.KEY_NUM6);
        for (int i = 0; i < 3; i++) {
            Phone.tick();
        }
        // The first kiss's pathStep is recorded before leaving. After continuing it must not be
        // lower, so the kiss resumed mid-path.
        Object kiss = ((Object[]) Phone.get(game, "kisses"))[0];
        int pathStep = (Integer) Phone.get(kiss, "pathStep");
        // Values no new game would have are written into the fields, so the asserts after Continue
        // show they were saved at leave.
        KissGame.score = 42;
        Phone.set(game, "misses", 2);
        Phone.set(game, "level", 3);
        Phone.leave();
        // With a saved game, the main menu's first item is Continue.
        assertEquals("Continue", Phone.items().get(0));
        Phone.choose("Continue");
        Phone.hold();
        assertSame(game, Phone.shown());
        assertEquals(42, KissGame.score);
        assertEquals(2, Phone.get(game, "misses"));
        assertEquals(3, Phone.get(game, "level"));
        assertEquals(2, Phone.get(game, "lane"));
        assertEquals(1, Phone.get(game, "activeKisses"));
        assertTrue((Integer) Phone.get(kiss, "pathStep") >= pathStep); // the kiss goes on along its path
        Phone.leave();
    }

    @Test
    public void job04HighScoreNameIsTypedAndKeptInTheTopTen() throws Exception {
        Phone.menu();
        Phone.choose("New game");
        Phone.hold();
        // Forces the game over with a score of 500 and the game-over counter at zero.
        KissGame.score = 500;
        KissGame.gameOver = true;
        KissGame.gameOverTicks = 0;
        Form call = new Form("a call"); // hidden and shown again on the game-over screen
        GameMidlet.showDisplayable(call);
        Phone.waitFor(() -> Phone.shown() == call);
        GameMidlet.showDisplayable(Phone.game());
        Phone.waitFor(() -> KissGame.gameOverTicks > 20); // keys wait for the game-over screen to stand a while
        Phone.game().keyPressed(Phone.FIRE);
        Phone.waitFor(() -> Phone.shown() == AssetLoader.instance);
        for (int key : new int[] {Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.DOWN}) {
            AssetLoader.instance.keyPressed(key); // "ab", then to the bottom row
        }
        // Seven RIGHT presses move along the bottom row to the backspace key.
        for (int column = 1; column < 8; column++) {
            AssetLoader.instance.keyPressed(Phone.RIGHT);
        }
        AssetLoader.instance.keyPressed(Phone.FIRE); // backspace: "a"
        AssetLoader.instance.keyPressed(Phone.RIGHT);
        AssetLoader.instance.keyPressed(Phone.FIRE); // OK
        // OK leads to the top ten screen, 5, whose first two rows are the new name and score.
        assertEquals(5, Phone.screenId());
        assertEquals(asList("a", "500"), Phone.items().subList(0, 2));
        // Clearing the table and loading it again shows the entry reached the record store, not
        // only memory.
        HighScoreManager.setEntries(null, null, null);
        HighScoreManager.load(); // as at the next start
        assertEquals("a", HighScoreManager.getName(0));
        assertEquals(500, HighScoreManager.getScore(0));
    }

    @Test
    public void job05TopTenListsTheStoredEntriesInOrder() throws Exception {
        // Two lower scores join the 500 from job04. The list shows name and score rows best first
        // and fills unused places with "-" and 0.
        HighScoreManager.addScore(20, "di");
        HighScoreManager.addScore(30, "cy");
        Phone.menu();
        Phone.choose("High scores");
        Phone.choose("Top ten");
        assertEquals(asList("a", "500", "cy", "30", "di", "20", "-", "0"), Phone.items().subList(0, 8));
        // itemTotal counts ten entries, each a name and score pair.
        assertEquals(10, Phone.list().itemTotal);
        Phone.press(Phone.FIRE);
        // FIRE leaves the top ten for the high score options, screen 3.
        assertEquals(3, Phone.screenId());
    }

    @Test
    public void job09HelpWrapsToTheScreenAndAboutShowsTheVersion() throws Exception {
        Phone.menu();
        Phone.choose("Help");
        ScrollList help = Phone.list();
        // The help text is texts 33 to 36 joined by spaces. Phone.text joins the wrapped rows the
        // same way, so an equal string means wrapping lost no words.
        assertEquals(TextTable.texts[33] + " " + TextTable.texts[34] + " " + TextTable.texts[35] + " " + TextTable.texts[36], Phone.text());
        assertTrue(help.itemTotal > 4);
        for (Object row : help.items) {
            assertTrue((String) row, ScrollList.font.stringWidth((String) row) <= help.textWidth);
        }
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screenId());
        Phone.choose("About");
        assertTrue(Phone.items().contains("Version 1.0.0"));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screenId());
    }

    @Test
    public void job10StartLevelCyclesOneToNineAndTheNextGameStartsThere() throws Exception {
        Phone.menu();
        Phone.choose("Settings");
        // the vibra item shows, as the stand-in has vibra
        assertEquals(asList("Start level 1", "Sound on", "Vibra on", "Language", "Main menu"), Phone.items());
        // From level 1, nine FIRE presses step through 2 to 9 and wrap back to 1; one more gives
        // 2.
        for (int i = 0; i < 9; i++) {
            Phone.press(Phone.FIRE);
        }
        assertEquals("Start level 1", Phone.items().get(0));
        Phone.press(Phone.FIRE);
        assertEquals("Start level 2", Phone.items().get(0));
        Phone.choose("Main menu");
        Phone.choose("New game");
        Phone.hold();
        // "Start level 2" gives a level field of 1, so the shown number is one more than the
        // field.
        assertEquals(1, Phone.get(Phone.game(), "level"));
        Phone.leave();
        KissGame.startLevel = 0;
    }

    @Test
    public void job12DebugKeysToggleTheDebugItem() throws Exception {
        Phone.menu();
        // A line added to the debug log must appear on the debug screen, 10.
        GameEngine.debugLog += "a line of the log\n";
        // Typing 193719 on the main menu adds a Debug info item; typing it again removes it.
        for (int key : "193719".toCharArray()) {
            Phone.press(key);
        }
        Phone.choose("Debug info");
        assertEquals(10, Phone.screenId());
        assertTrue(Phone.text().contains("a line of the log"));
        Phone.press(Phone.FIRE);
        for (int key : "193719".toCharArray()) {
            Phone.press(key);
        }
        assertFalse(Phone.items().contains("Debug info"));
    }
}
