/*
 * Gives tests two ways to wait. await runs the main looper until a condition holds. settle waits
 * until every background task and the looper are quiet. settle installs COUNTED as the executor of
 * Robolectric's paused AsyncTasks, so each task started afterwards raises a shared counter before
 * it reaches a pool and lowers it when it ends. For tasks started before that, the pools' own
 * active counts and queues fill the gap.
 */
package backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ImageLoader;

/** Waits in tests for work that ends on background threads and on the main looper. */
public final class MainLooper {

    /** ImageLoader's own pool, which runs its loads. */
    private static final ThreadPoolExecutor IMAGES = ReflectionHelpers.getStaticField(ImageLoader.class, "THREAD_POOL_EXECUTOR");

    /** AsyncTasks started through {@link #COUNTED} that have not ended yet. */
    private static final AtomicInteger running = new AtomicInteger();

    /**
     * Runs each AsyncTask where the app runs it (ImageLoader's loads on its own pool, a plain execute on
     * the serial executor, all else on the thread pool) and counts it from its start to its end. A pool
     * alone shows a task as neither queued nor active while a thread is taking it.
     */
    private static final Executor COUNTED = task -> {
        // Frames are checked from the innermost caller outward, and the first match decides the
        // pool. A stack with neither match goes to AsyncTask's thread pool.
        Executor pool = StackWalker.getInstance().walk(frames -> {
            for (StackWalker.StackFrame frame : (Iterable<StackWalker.StackFrame>) frames::iterator) {
                if (frame.getClassName().startsWith(ImageLoader.class.getName())) {
                    return IMAGES;
                }
                if (frame.getClassName().equals(AsyncTask.class.getName()) && frame.getMethodName().equals("execute")) {
                    return AsyncTask.SERIAL_EXECUTOR;
                }
            }
            return AsyncTask.THREAD_POOL_EXECUTOR;
        });
        // The count rises before the task is handed to the pool. settle therefore never sees zero
        // while a submitted task waits for a pool thread.
        running.incrementAndGet();
        pool.execute(() -> {
            try {
                task.run();
            } finally {
                // Decrementing in finally keeps the count right when a task throws.
                running.decrementAndGet();
            }
        });
    };

    private MainLooper() {
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, 15000 ms from the first call. It is checked only
        // between condition calls, so a condition that blocks is never cut off.
        long end = System.currentTimeMillis() + 15000;
        // The condition is called before any idle, so an already-true condition returns at once
        // without running the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs everything posted to the main looper, then sleeps 10 ms so
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the app's background tasks (its AsyncTasks and ImageLoader's own pool) have ended
     * and the main looper has run what they posted, so that none of them reaches into the next test
     * or install (a start's loads answer after the test has seen what it needed). From here to the
     * test's end its AsyncTasks are counted.
     */
    public static void settle() throws Exception {
        // Counting begins here. Tasks started before this call show up only in the pools' own
        // counts.
        ShadowPausedAsyncTask.overrideExecutor(COUNTED);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // tasks started before they were counted: quiet twice in a row
        int[] quiet = {0};
        await(() -> {
            boolean idle = running.get() == 0 && idle(tasks) && idle(IMAGES) && shadowOf(Looper.getMainLooper()).isIdle();
            // A task can be in transit to a pool thread and show in none of the checks, so one
            // quiet round is not trusted. Two are needed in a row, and any busy round resets the
            // streak to 0.
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 2;
        });
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        // Active count and queue are read separately, so a task moving from one to the other can
        // be missed by both. settle's second quiet round covers that.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
