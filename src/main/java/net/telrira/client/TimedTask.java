package net.telrira.client;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// execute a runnable task which must not run for longer than a defined
// timeout period.
final class TimedTask {

    // logging
    private static Log log = LogFactory.getLog(TimedTask.class);

    private TimedTask() {}

    /**
     * Execute a runnable task which must not run for longer
     * than a defined timeout period.
     */
    public static void execute(Runnable task,int timeout) throws TimeoutException {
        log.debug("Executing timed task with timeout " + timeout);

        Thread thread = new Thread(task);
        thread.setDaemon(true); // do not let thread block clean exit
        thread.start();

        try {
            thread.join(timeout);
        }
        catch (InterruptedException e) {
            log.debug("Task was interrupted",e);
            Thread.currentThread().interrupt();
        }

        if (thread.isAlive()) {
            log.warn("Task timed out after " + timeout);
            // Interrupting only requests a stop, so a task that ignores it keeps running in the
            // background.
            thread.interrupt();
            throw new TimeoutException();
        }
    }

    static class TimeoutException extends Exception {
        public TimeoutException() {}
    }

}
