package qs921.deepsea;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Starts the stand-in server once on a free loopback port and waits for answers on the main looper. */
public final class StubServerSupport {

    private static HttpServer server;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private StubServerSupport() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            }, true));
            server = StubServer.start(0);
            System.setProperty("deepsea.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the stand-in server's answer");
            }
            Thread.sleep(10);
        }
    }

    /** The last line "SMS to <phone>: <text>" or "MAIL to <mail>: <text>" that the stand-in printed for this recipient. */
    public static String lastMessageTo(String recipient) {
        String text;
        synchronized (printed) {
            text = printed.toString();
        }
        Matcher m = Pattern.compile("(?:SMS|MAIL) to " + Pattern.quote(recipient) + ": (\\S+)").matcher(text);
        String last = null;
        while (m.find()) {
            last = m.group(1);
        }
        return last;
    }
}
