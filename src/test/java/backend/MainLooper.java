package backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.util.ReflectionHelpers;

import unnamed.ImageLoader;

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
     * Waits until the app's background tasks (its AsyncTasks and ImageLoader's own pool) have ended
     * and the main looper has run what they posted, so that none of them reaches into the next test
     * or install (a start's loads answer after the test has seen what it needed).
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ThreadPoolExecutor images = ReflectionHelpers.getStaticField(ImageLoader.class, "THREAD_POOL_EXECUTOR");
        // a pool counts a task neither queued nor active while a thread takes it: quiet twice in a row
        int[] quiet = {0};
        await(() -> {
            boolean idle = idle(tasks) && idle(images) && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 2;
        });
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
