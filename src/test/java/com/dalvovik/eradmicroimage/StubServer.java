package com.dalvovik.eradmicroimage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

/**
 * Test helper for the stub server (stubs/server/StubServer.java): starts it once as its own
 * process, or reuses one already listening on 127.0.0.1:443, and reads back what tests check (its
 * data, the last verification code sent, the operation records received). A server it starts is stopped
 * when the test JVM ends; its output is in target/stub-server.log.
 */
public final class StubServer {
    private static final String HOST = "https://images.example";

    private StubServer() {
    }

    public static synchronized void ensureRunning() throws Exception {
        if (listening()) {
            return;
        }
        File base = new File(System.getProperty("project.basedir", System.getProperty("user.dir")));
        File javaBin = new File(System.getProperty("java.home"), "bin/java");
        Process p = new ProcessBuilder(javaBin.getPath(), "-cp", "target/stub-lib/gson.jar", "stubs/server/StubServer.java")
                .directory(base)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(base, "target/stub-server.log")))
                .start();
        for (int i = 0; i < 600 && !listening(); i++) {
            // a process that ends at once lost the port to another run's server, which then serves
            if (!p.isAlive()) {
                break;
            }
            Thread.sleep(100);
        }
        if (!listening()) {
            throw new IllegalStateException("stub server did not start, see target/stub-server.log");
        }
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
    }

    /** The server's data (stubs/server/data.json). */
    public static JsonObject data() throws Exception {
        try (FileReader r = new FileReader("stubs/server/data.json")) {
            return new Gson().fromJson(r, JsonObject.class);
        }
    }

    /** The last verification code the server sent for a work ID ("" when none). */
    public static String sentCode(String account) throws Exception {
        return get(HOST + "/test/SentCode?account=" + account);
    }

    /** Every operation record the server has received, oldest first. */
    public static JsonArray operationRecords() throws Exception {
        return JsonParser.parseString(get(HOST + "/test/OperationRecords")).getAsJsonArray();
    }

    /** The operation records the server received after the first `from` ones, as JSON text. */
    public static String records(int from) {
        try {
            JsonArray all = operationRecords();
            StringBuilder sb = new StringBuilder();
            for (int i = from; i < all.size(); i++) {
                sb.append(all.get(i));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            sc.useDelimiter("\\A");
            return sc.hasNext() ? sc.next() : "";
        }
    }
}
