package engineserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The engine server stand-in on 127.0.0.1 for the tests of one class. */
public final class LocalEngine extends ExternalResource {
    public EngineServer server;

    @Override
    protected void before() throws Throwable {
        server = new EngineServer(0, new File("stubs/engineserver/data"));
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until done holds (10 s at most), then asserts it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
