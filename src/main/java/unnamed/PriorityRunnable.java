/*
 * Runnable wrapper that sets the current thread's Android priority before running the wrapped
 * task. The priority is not restored afterwards.
 */
package unnamed;

final class PriorityRunnable implements Runnable {
  private final Runnable runnable;
  private final int priority;

  public PriorityRunnable(Runnable runnable, int priority) {
    this.runnable = runnable;
    this.priority = priority;
  }

  @Override
  public final void run() {
    android.os.Process.setThreadPriority(this.priority);
    this.runnable.run();
  }
}
