package backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Waits in tests for work that ends on background threads and on the main looper. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the app's background tasks have ended, so that none of them reaches into the
     * next test (a start's loads answer after the test has seen what it needed).
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }
}
