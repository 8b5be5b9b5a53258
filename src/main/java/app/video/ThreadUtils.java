/*
 * Thread helpers built on Android Looper and Handler. One asserts that the caller is on the main
 * thread. The other runs a Callable on a handler's thread and blocks until it finishes, returning
 * its result or rethrowing its failure as a RuntimeException in the caller. Two holder objects
 * shared with the posted Runnable carry the outcome back, and a one-count latch makes the caller
 * wait for it.
 */
package app.video;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public final class ThreadUtils {

    public static void checkOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }

    // Runs the callable on the handler's thread and waits for its result.
    public static <V> V callOnLooper(final Handler handler, final Callable<V> callable) {
        // On the handler's own thread the callable runs inline, because posting it and then
        // waiting would block the only thread able to run it.
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                // Checked exceptions are wrapped so the method needs no throws clause.
                throw new RuntimeException(e);
            }
        }
        // The posted Runnable can capture only final locals, so these holders carry the result and
        // any exception back.
        final ResultHolder<V> resultHolder = new ResultHolder<>();
        final ExceptionHolder exceptionHolder = new ExceptionHolder();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    resultHolder.result = callable.call();
                } catch (Exception exception) {
                    exceptionHolder.exception = exception;
                }

                // Counts down after either outcome is stored; the latch's happens-before edge
                // makes the holders' values visible to the waiting thread.
                countDownLatch.countDown();
            }
        });
        // Interrupts do not end the wait. The flag is recorded and restored once the callable has
        // finished, so the caller still sees it.
        boolean interrupted = false;
        while (true) {
            try {
                countDownLatch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // A callable that returns null also yields null here.
        if (exceptionHolder.exception == null) {
            return resultHolder.result;
        }
        // The rethrown exception carries the handler thread's trace followed by the caller's.
        RuntimeException runtimeException = new RuntimeException(exceptionHolder.exception);
        // For example, 5 frames from the handler thread and 12 from the caller give a 17-element
        // trace.
        StackTraceElement[] stackTrace = exceptionHolder.exception.getStackTrace();
        StackTraceElement[] stackTrace2 = runtimeException.getStackTrace();
        StackTraceElement[] stackTraceElementArr = new StackTraceElement[stackTrace.length + stackTrace2.length];
        System.arraycopy(stackTrace, 0, stackTraceElementArr, 0, stackTrace.length);
        System.arraycopy(stackTrace2, 0, stackTraceElementArr, stackTrace.length, stackTrace2.length);
        runtimeException.setStackTrace(stackTraceElementArr);
        throw runtimeException;
    }

    private static final class ResultHolder<V> {
        public V result;

        private ResultHolder() {
        }
    }

    private static final class ExceptionHolder {
        public Exception exception;

        private ExceptionHolder() {
        }
    }
}
