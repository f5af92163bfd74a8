/*
 * Tests PlatformService without a running game, covering its error log and its server requests. A
 * class-wide setup installs the desktop Net as Gdx.net and starts a loopback HttpServer on a free
 * port. The server's two paths answer after different delays. The request test uses that gap so a
 * request with a callback is still pending while one without a callback returns its answer
 * directly.
 */
package com.taltavik.rules;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Net;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.platform.PlatformService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * PlatformService's error queue and server requests. No game runs here, so the error reporter
 * sends nothing; requests go to a loopback server the test starts, through the desktop Net.
 */
public class PlatformRulesTest {
    private static HttpServer server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // Requests go through Gdx.net, so the desktop Net must be installed before any test sends
        // one.
        Gdx.net = new Lwjgl3Net(new Lwjgl3ApplicationConfiguration());
        // Port 0 lets the system pick a free port; url is then built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the /a and /b handlers run at the same time instead of queuing behind
        // each other.
        server.setExecutor(Executors.newCachedThreadPool());
        // /a answers "a" after 300 ms, /b answers "b" after 1000 ms.
        for (String name : new String[]{"a", "b"})
            server.createContext("/" + name, exchange -> {
                PlatformService.sleepThread(name.equals("a") ? 300 : 1000);
                // A length of 1 matches the single byte written next.
                exchange.sendResponseHeaders(200, 1);
                exchange.getResponseBody().write(name.getBytes());
                exchange.close();
            });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void aRepeatedErrorWithoutMessageIsQueuedOnce() {
        // errorLog is static and shared, so it is cleared before the check and again before
        // asserting.
        PlatformService.errorLog.clear();
        for (int i = 0; i < 2; i++)
            PlatformService.reportError("rules", new IllegalStateException());
        int queued = PlatformService.errorLog.size();
        PlatformService.errorLog.clear();
        assertEquals(1, queued);
    }

    @Test(timeout = 20000)
    public void anAsyncRequestKeepsItsResponseFromTheNextRequest() throws Exception {
        // A one-element array lets the callback hand its text back to the test thread.
        String[] first = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        // /a goes out with a callback; /b, sent without one, returns "b" after about 1000 ms, and
        // /a's answer, ready after 300 ms, must still reach its own callback.
        PlatformService.sendServerRequest(url + "/a", null, text -> { first[0] = text; done.countDown(); });
        assertEquals("b", PlatformService.sendServerRequest(url + "/b", null, null));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("a", first[0]);
    }
}
