import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/** Upload and download against the high score server's stand-in on a free local port, reached through the proxy settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransferJobsTest {
    private static HttpServer server;

    @BeforeClass
    public static void startServerAndPhone() throws Exception {
        server = HighScoreServer.start(0);
        // set on a phone and in the emulator's window, but not by the headless emulator
        System.setProperty("microedition.configuration", "CLDC-1.1");
        System.setProperty("microedition.profiles", "MIDP-2.0");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        Phone.start("GameMidlet.jad");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Chooses an item of the high score options and waits for the transfer's result screen. */
    private static void transfer(String item) throws Exception {
        Phone.menu();
        Phone.choose("High scores");
        Phone.choose(item);
        // the transfer's thread sets the screen, then its rows
        Phone.waitFor(() -> Phone.screenId() == 4 && Phone.list() != null && Phone.list().itemTotal > 0);
    }

    @Test
    public void job06UploadShowsTheServersAnswerThenAlreadySent() throws Exception {
        HighScoreManager.addScore(120, "ann lee");
        transfer("Upload");
        assertEquals("Server: ann lee 120: rank 1 of 1", Phone.text());
        Phone.press(Phone.FIRE);
        Phone.choose("Upload");
        assertEquals(7, Phone.screenId());
        assertEquals("Your best score has already been sent.", Phone.text());
    }

    @Test
    public void job07DownloadShowsTheServersListBestFirst() throws Exception {
        // other players' uploads
        new URL("http://www.highscores.example/hiscores/upload2.php?game=DK1&name=bob&score=300").openStream().close();
        new URL("http://www.highscores.example/hiscores/upload2.php?game=DK1&name=eve&score=50").openStream().close();
        transfer("Download");
        assertEquals(asList("bob", "300", "ann lee", "120", "eve", "50"), Phone.items());
        assertEquals(3, Phone.list().itemTotal);
    }

    @Test
    public void job08AKeyOnTheTransferScreenDropsTheResult() throws Exception {
        // A request left half sent keeps the server's one thread busy until it is finished.
        try (Socket stall = new Socket("127.0.0.1", server.getAddress().getPort())) {
            OutputStream out = stall.getOutputStream();
            out.write("GET /hiscores/download2.php?game=DK1 HTTP/1.1\r\n".getBytes());
            out.flush();
            Thread.sleep(200);
            HighScoreManager.addScore(400, "cat");
            Phone.menu();
            Phone.choose("High scores");
            Phone.choose("Upload");
            assertEquals(TextTable.texts[23], Phone.text());
            Phone.press(Phone.FIRE);
            assertEquals(3, Phone.screenId());
            out.write("Host: x\r\n\r\n".getBytes());
            out.flush();
            Phone.waitFor(() -> HighScoreManager.submitted[0]); // the upload went through
            Thread.sleep(300);
            assertEquals(3, Phone.screenId());
        }
    }

    @Test
    public void uploadFailureShowsTheErrorAndTheException() throws Exception {
        server.stop(0);
        HighScoreManager.addScore(500, "dan");
        transfer("Upload");
        assertTrue(HighScoreManager.lastError, HighScoreManager.lastError.startsWith("java.net.ConnectException"));
        assertEquals("Error: " + HighScoreManager.lastError, Phone.text());
    }
}
