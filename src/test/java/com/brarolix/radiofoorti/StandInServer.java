package com.brarolix.radiofoorti;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/**
 * Starts the stand-in for the ad admin panel and the stream server (python's http.server over
 * stubs/www) unless something listens on its port, and points Config at it through the system
 * properties that Config reads when it loads. The server's access log goes where android.util.Log
 * goes, if anywhere.
 */
final class StandInServer {

    static final int PORT = 8765;
    static final String BASE = "http://127.0.0.1:" + PORT + "/";

    static void start() throws Exception {
        System.setProperty("BASE_URL_GOV", BASE + "adminPanel/");
        System.setProperty("STREAMING_URL", BASE + "stream.wav");
        if (listening()) {
            return;
        }
        Process server = new ProcessBuilder("python3", "-m", "http.server", "--bind", "127.0.0.1",
                "--directory", "stubs/www", String.valueOf(PORT))
                .redirectErrorStream(true)
                .start();
        PrintStream log = ShadowLog.stream;
        Thread accessLog = new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream()))
                .lines().filter(line -> log != null).forEach(line -> log.println("[stand-in] " + line)));
        accessLog.setDaemon(true);
        accessLog.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    /** Serves one fixed body, for the answers that the stand-in's data doesn't give. */
    static String serve(String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Runs the main looper and the clock in small steps until done holds, for at most millis. */
    static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
