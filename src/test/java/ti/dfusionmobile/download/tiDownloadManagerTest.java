/*
 * Drives tiDownloadManager against an HttpServer on the loopback address, then checks what the
 * engine received: each task's bytes and its notices in order. startDownloadTask starts a task
 * under an id, and waitForEndOfDownloadTask blocks until that id has ended; the engine's records
 * are read only after the wait. The /slow handler holds its exchange on the release latch, so a
 * test can stop tasks while one is mid-request. The latch is always counted down in the teardown,
 * so no handler thread stays blocked after a test.
 */
package ti.dfusionmobile.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import ti.dfusionmobile.TestSupport;
import ti.dfusionmobile.example.ExampleActivity;

/**
 * The engine's downloads against a server on this machine: /body answers a fixed body with the
 * X-Name header it got, /echo answers the method, what was posted and the query, /slow answers once
 * released.
 */
public class tiDownloadManagerTest extends TestSupport
{
    /**
     * /body answers these bytes, and tests compare downloads against them or against them with the
     * X-Name suffix.
     */
    private static final byte[] BODY = "the scenario's data".getBytes();

    private HttpServer server;
    private String url;
    /**
     * Counted down by a test or by the teardown; once open, a CountDownLatch stays open, so any
     * later /slow request answers at once.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private tiDownloadManager downloadManager;

    private static void answer(HttpExchange exchange, byte[] body) throws java.io.IOException
    {
        // The exact length is declared before writing, so the client reads precisely body.length
        // bytes; closing the stream completes the exchange.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A URL on this machine at a port that nothing listens on. */
    private static String unreachableURL() throws Exception
    {
        // Port 0 lets the system pick a free port. Closing the socket leaves that port with no
        // listener, so a connection to it is refused, and the port number can still be read after
        // close.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/body";
    }

    @Before
    public void startTheServerAndTheExample() throws Exception
    {
        // Port 0 again lets the system choose; the chosen port is read back through getAddress to
        // build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/body", exchange -> {
            String name = exchange.getRequestHeaders().getFirst("X-Name");
            // With an X-Name of engine, the answer is the body followed by " for engine", which
            // shows that the caller's headers reached the server.
            answer(exchange, name == null ? BODY : (new String(BODY) + " for " + name).getBytes());
        });
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream posted = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // The request body is copied byte by byte to end of stream, so a GET with no body
            // contributes an empty string.
            for (int b = in.read(); b != -1; b = in.read())
            {
                posted.write(b);
            }
            // The raw query keeps escapes such as %2F as they were sent; a fragment after # is not
            // part of an HTTP request, so it never shows here.
            String query = exchange.getRequestURI().getRawQuery();
            // For example, a POST of "posted data" answers "POST posted data", and a GET of
            // ?a=1&b=%2F answers "GET ?a=1&b=%2F", with nothing between the two spaces' worth of
            // method and query.
            answer(exchange, (exchange.getRequestMethod() + " " + posted + (query == null ? "" : "?" + query)).getBytes());
        });
        server.createContext("/slow", exchange -> {
            try
            {
                release.await();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag and still answers, so the client is not left
                // waiting.
                Thread.currentThread().interrupt();
            }
            answer(exchange, BODY);
        });
        // A cached pool gives each exchange its own thread, so a blocked /slow request does not
        // hold up /body or /echo.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();

        // Setting up the example activity brings up the component and the engine whose download
        // manager is tested.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        downloadManager = (tiDownloadManager) engine().getDownloadManager();
    }

    @After
    public void stopTheServer()
    {
        // Releasing first lets a blocked /slow handler finish before the server stops with no
        // delay.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void aGetAndAPostStreamTheirBodiesToTheEngine()
    {
        // The header "no colon" has no name-value separator; the assertions show that neither the
        // task nor the X-Name header is lost because of it.
        downloadManager.startDownloadTask(1, url + "/body", false, new String[] { "X-Name: engine", "no colon" }, new byte[0], "");
        downloadManager.startDownloadTask(2, url + "/echo", true, new String[0], "posted data".getBytes(), "");
        // Task 5 starts while task 2 may still be running, so tasks with different ids run side by
        // side.
        assertTrue(downloadManager.waitForEndOfDownloadTask(1));
        downloadManager.startDownloadTask(5, url + "/echo?a=1&b=%2F#top", false, new String[0], new byte[0], "");
        assertTrue(downloadManager.waitForEndOfDownloadTask(2));
        assertTrue(downloadManager.waitForEndOfDownloadTask(5));

        byte[] body = (new String(BODY) + " for engine").getBytes();
        assertArrayEquals(body, engine().getDownloadedData(1));
        // Both notices carry the byte count, and both report the full body length, here the body
        // plus " for engine".
        assertEquals(Arrays.asList("started " + body.length, "finished " + body.length), engine().getDownloadNotices(1));
        assertEquals("POST posted data", new String(engine().getDownloadedData(2)));
        // "POST posted data" is 16 bytes, which is the count in both notices.
        assertEquals(Arrays.asList("started 16", "finished 16"), engine().getDownloadNotices(2));
        // The fragment #top is dropped, and %2F stays escaped in the query the server saw.
        assertEquals("GET ?a=1&b=%2F", new String(engine().getDownloadedData(5)));
    }

    @Test
    public void anUnreachableURLGivesTheFailedNotice() throws Exception
    {
        downloadManager.startDownloadTask(3, unreachableURL(), false, new String[0], new byte[0], "");
        assertTrue(downloadManager.waitForEndOfDownloadTask(3));
        // A refused connection gives a single failed notice with count 0, and no data is stored
        // for the id.
        assertEquals(Arrays.asList("failed 0"), engine().getDownloadNotices(3));
        assertNull(engine().getDownloadedData(3));
    }

    @Test
    public void stopAllTasksInterruptsThemAndTheWaitEndsWithThem()
    {
        downloadManager.startDownloadTask(4, url + "/slow", false, new String[0], new byte[0], "");
        // The task map is private, so it is read by reflection to reach the running task for id 4.
        Map<Integer, tiDownloadTask> tasks = ReflectionHelpers.getField(downloadManager, "_taskMap");
        tiDownloadTask task = tasks.get(4);

        downloadManager.stopAllTasks();
        // stopAllTasks interrupts the task's thread while the /slow handler is still waiting, so
        // the task cannot have ended on its own.
        assertTrue(task.isInterrupted());
        release.countDown();
        // Once the handler is released the task ends and leaves the map. Waiting for 99, an id
        // never started, also answers true.
        assertTrue(downloadManager.waitForEndOfDownloadTask(4));
        assertTrue(tasks.isEmpty());
        assertTrue(downloadManager.waitForEndOfDownloadTask(99));
    }

    @Test
    public void downloadSynchronouslyGivesTheBodyOrNull() throws Exception
    {
        // The synchronous call returns the body's bytes; a plain GET accepts null headers, null
        // post data and a null last argument.
        assertArrayEquals(BODY, tiDownloadManager.downloadSynchronously(url + "/body", false, null, null, null));
        assertEquals("POST posted", new String(tiDownloadManager.downloadSynchronously(url + "/echo", true,
                new String[] { "Content-Type: text/plain" }, "posted".getBytes(), null)));
        assertEquals("GET ?a=1&b=%2F", new String(tiDownloadManager.downloadSynchronously(url + "/echo?a=1&b=%2F#top", false, null, null, null)));
        // A refused connection answers null instead of throwing.
        assertNull(tiDownloadManager.downloadSynchronously(unreachableURL(), false, null, null, null));
    }
}
