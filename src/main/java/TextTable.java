import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;

/**
 * Contains all texts used in the MIDlet.
 * All texts are loaded from a language-specific file (see languages.txt).
 */
final class TextTable {
  /**
   * Upper bound on how many languages are read; loadLanguages lowers it to the number actually
   * found.
   */
  static int languageCount = 5;
  static String[] languageNames;
  static String currentLocale;
  static String[] languageCodes;
  static String[] texts;
  
  /**
   * Reads supported languages from languages.txt file.
   * Changes variables languageCount, languageNames, and languageCodes.
   */
  private static void loadLanguages() {
    // get file handle for languages.txt file
    InputStream is = GameMidlet.instance.getClass().getResourceAsStream("/languages.txt");
    DataInputStream ds = new DataInputStream(is);

    String langs = null;

    // at most 200 bytes of the languages file are read, as ISO8859_1
    try {
      // A single read fills at most 200 bytes, so entries past that point are never seen.
      byte[] t = new byte[200]; // raw contents of languages.txt file
      ds.read(t);
      ds.close();
      langs = new String(t, "ISO8859_1");
    } catch (Exception e) {
      GameMidlet.showDisplayable(new Alert("", "exception in loadLanguages: " + e.toString(), null, null));
      GameEngine.debugLog += "Exception loading langugage: " + e.toString() + "\n";
    }

    languageNames = new String[languageCount];
    languageCodes = new String[languageCount];
    for (int i = 0; i < languageCount; i++) {
      // Stops at the first remaining line without a comma, or after languageCount entries.
      if (langs.indexOf(',') == -1) {
        languageCount = i;
        break;
      }
      // Each line is "Name,xx": the name is the text before the first comma, and the code is the
      // two chars after it. For example, "English,en" gives name "English" and code "en".
      languageCodes[i] = langs.substring(langs.indexOf(',') + 1, langs.indexOf(',') + 3);
      languageNames[i] = langs.substring(0, langs.indexOf(','));
      // Moves past the next newline to the following entry; after a last line without one,
      // nothing is left.
      langs = langs.indexOf('\n') == -1 ? "" : langs.substring(langs.indexOf('\n') + 1, langs.length());
    }
  }

  /**
   * Reads in all the texts from given language-file
   * 
   * @return true
   */
  static boolean loadTexts() {
    byte[] t;
    InputStream is;
    DataInputStream ds;
    int pos;

    // texts.xx.txt files have an max size of 2000 bytes
    t = new byte[2000];

    int len = 0;

    // gets a file handle
    is = GameMidlet.instance.getClass().getResourceAsStream("/texts." + currentLocale + ".txt");
    ds = new DataInputStream(is);

    // reads whole file to byte-array!
    try {
      for (;;) {
        // Reads until end of stream. At most 2000 bytes are kept, because the remaining space
        // shrinks by each read; once it is full, a read asks for zero bytes and returns 0.
        int i = ds.read(t, len, 2000 - len);
        if (i <= 0) {
          break; // loading was ok
        }
        len += i;
      }
      // Trims the buffer to exactly the bytes read.
      byte[] t2 = new byte[len];
      System.arraycopy(t, 0, t2, 0, len);
      t = t2;
      ds.close();
    } catch (Exception e) {
      // On a read failure the bytes are empty, so the header parse below fails and falls into its
      // handler.
      t = new byte[0];
      GameMidlet.showDisplayable(new Alert("", "Exception reading langugage stream: " + e.toString(), null, null));
      GameEngine.debugLog += "Exception reading langugage stream: " + e.toString() + "\n";
    }

    int strcount = 0;
    pos = 0;
    String enc = "";
    String alltext;
    String[] tx = null;
    try {
      alltext = new String(t);
      pos = alltext.indexOf('\n', alltext.indexOf('\n') + 1);
      strcount = Integer.parseInt(alltext.substring(0, alltext.indexOf('\n')).trim());
      tx = new String[strcount];
      enc = alltext.substring(alltext.indexOf('\n') + 1, pos).trim();
      // The bytes are decoded again with the encoding named in the header.
      if (enc != "ISO8859_1") {
        alltext = new String(t, enc);
      }
    } catch (Exception e) {
      GameMidlet.showDisplayable(new Alert("", "header. pos= "+pos+" enc: "+enc+"strcount: "+strcount, null, null));
      alltext = "";
      // If the header could not be parsed, strcount may still be 0, which gives an empty table.
      tx = new String[strcount];
    }

    int count = 0;
    try {
      // loads sequentially each line from file
      pos++;
      while (count < strcount - 1) {
        // After the first entry, pos points at a newline. trim removes it together with any '\r'.
        tx[count] = alltext.substring(pos, alltext.indexOf("\n", pos + 1)).trim();
        pos = alltext.indexOf("\n", pos + 1);
        count++;
      }
      // Last line doesn't have \n at all.
      tx[count] = alltext.substring(pos).trim();
    } catch (Exception e) {
      GameEngine.debugLog += "Exception loading langugage: " + e.toString() + "\n";
      GameEngine.debugLog += "count='" + count + "' pos='" + pos + "' len='" + alltext.length() + "'\n";
      // Slots from count to strcount-2 become "-"; the last slot is left as it is.
      while (count < strcount - 1) {
        tx[count] = "-";
        count++;
      }
    }

    texts = tx;
    return true;
  }
  
  /**
   * Sets current locale.
   * First searches locale from locale parameter. If not succesful, from
   * x-default-locale value in the JAD file, and last from system locale.
   * If none of these are successful, the first listed language is used.
   * 
   * @param new_locale locale's code
   */
  static void setLocale(String new_locale) {
    // The language list is read only once, on first use.
    if (languageNames == null) {
      loadLanguages();
    }

    if (new_locale != null) {
      for (int i = 0; i < languageCount; i++) {
        if (new_locale.equals(languageCodes[i])) {
          currentLocale = new_locale;
          return;
        }
      }
    }

    // The JAD attribute is tried only if the requested code is not listed.
    String defaultLocale =
      GameMidlet.instance.getAppProperty("x-default-locale");
    if (defaultLocale != null) {
      for (int i = 0; i < languageCount; i++) {
        if (defaultLocale.equals(languageCodes[i])) {
          currentLocale = defaultLocale;
          return;
        }
      }
    }

    String system_locale = System.getProperty("microedition.locale");
    if (system_locale != null) {
      // Keeps the first two chars; for example, "en-US" becomes "en".
      system_locale = system_locale.substring(0, 2);
      for (int i = 0; i < languageCount; i++) {
        if (system_locale.equals(languageCodes[i])) {
          currentLocale = system_locale;
          return;
        }
      }
    }

    // fall back on the first listed language
    currentLocale = languageCodes[0];
  }
}
