package kr.co.renlavel.otoride;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Starts the stand-in server (stubs/server/StandInServer.java) once, as its own process on port
 * 443, and stops it when the JVM exits. It must be a separate process: a server started inside the
 * Robolectric sandbox resets the TLS connections. System properties, with defaults relative to the
 * project directory: stub.server.dir (stubs/server), stub.keystore (target/stubs/keystore.p12),
 * stub.keystore.password (changeit), stub.upload.dir (target/stubs/uploads). The server's output
 * goes to target/stubs/server.log. A server already answering on the port is used as it is.
 */
public final class StandInServerProcess {
    /**
     * A privileged port, so a second server cannot bind it while the first runs. Every test JVM
     * shares it.
     */
    private static final int PORT = 443;
    private static Process process;

    private StandInServerProcess() {
    }

    public static synchronized void start() throws Exception {
        // Synchronized and run at most once per JVM. A server already listening, such as one from
        // another JVM, is reused.
        if (process != null || accepts()) return;
        String dir = System.getProperty("stub.server.dir", "stubs/server");
        // The system class loader's copy, not the Robolectric sandbox's: jar:file:/.../gson-x.jar!/...
        String gson = ClassLoader.getSystemResource("com/google/gson/Gson.class").toString();
        // Strips the "jar:" prefix and everything from "!/" on. For example,
        // "jar:file:/repo/gson.jar!/com/..." gives "/repo/gson.jar". Gson must come from a jar for
        // this to work.
        gson = new File(URI.create(gson.substring(4, gson.indexOf("!/")))).getPath();
        File log = new File("target/stubs/server.log");
        log.getParentFile().mkdirs();
        // Runs the server's source file directly with the same Java home, with only Gson on the
        // class path.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", gson,
                dir + "/StandInServer.java", String.valueOf(PORT),
                System.getProperty("stub.keystore", "target/stubs/keystore.p12"),
                System.getProperty("stub.keystore.password", "changeit"),
                dir + "/data.json", System.getProperty("stub.upload.dir", "target/stubs/uploads"))
                .redirectErrorStream(true).redirectOutput(log).start();
        // The hook needs an effectively final copy of the static field.
        final Process started = process;
        // Waits for the end, so that the next test JVM finds the port free and starts its own server.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            started.destroy();
            try {
                started.waitFor();
            } catch (InterruptedException ignored) {
            }
        }));
        // Up to 600 tries with 100 ms pauses, so about 60 s. If the process dies, it fails at once
        // with the log path rather than waiting out the time.
        for (int i = 0; i < 600 && !accepts(); i++) {
            if (!process.isAlive()) throw new IllegalStateException("stand-in server exited, see " + log);
            Thread.sleep(100);
        }
        // Checked again after the loop, because the last try may also have failed.
        if (!accepts()) throw new IllegalStateException("stand-in server did not start, see " + log);
    }

    private static boolean accepts() {
        try (Socket socket = new Socket()) {
            // Any connect failure, including the 500 ms timeout, counts as no server.
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
