/*
 * Starts the MIDlet once from a JAD with the optional attributes set, and its tests run in name
 * order against that one instance. A German main menu shows that the JAD's default locale took
 * effect. The locale test then sets a system locale and checks which locale setLocale picks. The
 * high scores test expects the top ten screen at once, and the exit test runs last because it ends
 * the MIDlet.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The optional JAD attributes: x-default-locale, x-disable-uploads, x-no-exit-confirmation. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JadOptionsTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("src/test/resources/options.jad");
    }

    @Test
    public void defaultLocaleFromTheJadComesBeforeTheSystemLocale() throws Exception {
        assertEquals(asList("Neues Spiel", "Bestenliste", "Hilfe", "Einstellungen", "Info", "Beenden"), Phone.items());
        System.setProperty("microedition.locale", "en-US");
        try {
            // An unknown locale falls back, and the result "de" comes from the JAD rather than
            // from the system property "en-US".
            TextTable.setLocale("xx");
            assertEquals("de", TextTable.currentLocale);
            TextTable.setLocale("en"); // a saved locale comes first
            assertEquals("en", TextTable.currentLocale);
        } finally {
            System.clearProperty("microedition.locale");
            // Restores German, so the later tests find the German menu items they choose.
            TextTable.setLocale("de");
        }
    }

    @Test
    public void disabledUploadsTakeHighScoresStraightToTheTopTenAndBack() throws Exception {
        Phone.menu();
        Phone.choose("Bestenliste");
        assertEquals(5, Phone.screenId());
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screenId());
    }

    @Test
    public void noExitConfirmationEndsTheMidletAtOnce() throws Exception {
        Phone.menu();
        Phone.choose("Beenden");
        assertNull(GameMidlet.instance);
    }
}
