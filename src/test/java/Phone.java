import java.lang.reflect.Field;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/** Starts GameMidlet in MicroEmulator with no display, and presses its keys as a user does. */
final class Phone {
    // Key codes of the emulator's d-pad
    static final int DOWN = -2, RIGHT = -4, FIRE = -5;

    /** Starts the MIDlet with the JAD's attributes; a key on the title opens the main menu. */
    static void start(String jad) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad, "GameMidlet"});
        waitFor(() -> SplashScreen.loaded);
        waitFor(() -> {
            GameMidlet.splash.keyPressed(FIRE);
            return shown() == GameMidlet.gameEngine;
        });
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i == 200) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    static Displayable shown() {
        return Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    /** Index of the menu screen shown (GameEngine: 0 main menu, 3 high score options, ...). */
    static int screenId() throws Exception {
        return (Integer) get(GameEngine.class, "currentScreen");
    }

    static ScrollList list() throws Exception {
        return ((ScrollList[]) get(GameEngine.class, "screens"))[screenId()];
    }

    static Vector items() throws Exception {
        return list().items;
    }

    /** The rows of the screen shown, joined as the text they were wrapped from. */
    static String text() throws Exception {
        return String.join(" ", items());
    }

    /** Runs the action on the emulator's event thread, where the phone's keys arrive, and waits for it. */
    static void onPhone(Runnable action) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameMidlet.instance).callSerially(() -> {
            action.run();
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out");
        }
    }

    static void press(int key) throws Exception {
        onPhone(() -> GameEngine.instance.keyPressed(key));
    }

    /** Moves the selection to the item with this text and selects it. */
    static void choose(String item) throws Exception {
        ScrollList list = list();
        if (!list.items.contains(item)) {
            throw new AssertionError(item + " is not in " + list.items);
        }
        while (!item.equals(list.items.elementAt(list.selectedIndex))) {
            press(DOWN);
        }
        press(FIRE);
    }

    static void menu() throws Exception {
        GameMidlet.gameEngine.showMainMenu();
        Thread.sleep(300); // a game that was shown saves itself when hidden
    }

    static KissGame game() {
        return GameEngine.game;
    }

    /** Stops the game's timer once the game is shown, so that only the test's ticks move it. */
    static void hold() throws Exception {
        waitFor(() -> shown() == game());
        Timer timer = (Timer) get(game(), "timer");
        if (timer != null) {
            timer.cancel();
        }
        set(game(), "timer", null);
        game().serviceRepaints();
    }

    /**
     * One game tick: the game moves once each time it is painted. The emulator paints it, so that
     * no paint of the test's runs beside one of the emulator's.
     */
    static void tick() {
        game().repaint();
        game().serviceRepaints();
    }

    /** Key 0 in the game: it saves itself and returns to the menu. */
    static void leave() throws Exception {
        onPhone(() -> game().keyPressed(Canvas.KEY_NUM0));
        Thread.sleep(300);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A private field's value; owner is a Class for a static field. */
    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }
}
