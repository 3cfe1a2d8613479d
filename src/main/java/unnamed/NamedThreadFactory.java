/*
 * ThreadFactory that delegates thread creation to the default factory and names each thread with a
 * fixed prefix plus a running counter. Each command is wrapped in a PriorityRunnable, so the new
 * thread first sets its priority to the stored value and then runs the command. The atomic counter
 * gives each concurrent newThread call a distinct number.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger();
    private final ThreadFactory defaultFactory;
    private final String name;
    private final int priority;

    public NamedThreadFactory(String name) {
        this(name, (byte) 0);
    }

    private NamedThreadFactory(String name, byte priority) {
        this.defaultFactory = Executors.defaultThreadFactory();
        this.name = Preconditions.requireNonNull(name, "Name must not be null");
        this.priority = 0;
    }

    @Override
    public final Thread newThread(Runnable command) {
        Thread thread = this.defaultFactory.newThread(new PriorityRunnable(command, this.priority));
        int threadNumber = this.threadCount.getAndIncrement();
        // The 13 extra characters fit the two brackets and an int of up to 11 characters; for
        // example, name "io" gives "io[0]", then "io[1]".
        StringBuilder threadName = new StringBuilder(this.name.length() + 13);
        threadName.append(this.name).append("[").append(threadNumber).append("]");
        thread.setName(threadName.toString());
        return thread;
    }
}
