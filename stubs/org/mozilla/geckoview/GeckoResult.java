// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Written from what this project's code calls: a promise whose listeners run on the main looper.
package org.mozilla.geckoview;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class GeckoResult<T> {

    public interface OnValueListener<T, U> {
        GeckoResult<U> onValue(T value) throws Throwable;
    }

    public interface OnExceptionListener<V> {
        GeckoResult<V> onException(Throwable exception) throws Throwable;
    }

    public interface Consumer<T> {
        void accept(T t);
    }

    public interface CancellationDelegate {
        GeckoResult<Boolean> cancel();
    }

    private boolean complete;
    private T value;
    private Throwable exception;
    private final ArrayList<Runnable> listeners = new ArrayList<>();
    private final ArrayList<Handler> listenerHandlers = new ArrayList<>();
    private CancellationDelegate cancellationDelegate;

    public GeckoResult() {
    }

    /** Engine reports run on the main looper. */
    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** A listener runs on the looper of the thread that added it (the main looper for a thread without one). */
    static Handler callerHandler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static <U> GeckoResult<U> fromValue(U value) {
        GeckoResult<U> result = new GeckoResult<>();
        result.complete(value);
        return result;
    }

    public static <T> GeckoResult<T> fromException(Throwable error) {
        GeckoResult<T> result = new GeckoResult<>();
        result.completeExceptionally(error);
        return result;
    }

    public static GeckoResult<AllowOrDeny> allow() {
        return fromValue(AllowOrDeny.ALLOW);
    }

    public static GeckoResult<AllowOrDeny> deny() {
        return fromValue(AllowOrDeny.DENY);
    }

    public synchronized void complete(T value) {
        if (this.complete) {
            throw new IllegalStateException("result is already complete");
        }
        this.value = value;
        this.complete = true;
        dispatch();
    }

    public synchronized void completeExceptionally(Throwable exception) {
        if (this.complete) {
            throw new IllegalStateException("result is already complete");
        }
        if (exception == null) {
            throw new IllegalArgumentException("exception must not be null");
        }
        this.exception = exception;
        this.complete = true;
        dispatch();
    }

    private void dispatch() {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listenerHandlers.get(i).post(this.listeners.get(i));
        }
        this.listeners.clear();
        this.listenerHandlers.clear();
    }

    private synchronized void addListener(Runnable listener) {
        if (this.complete) {
            callerHandler().post(listener);
        } else {
            this.listeners.add(listener);
            this.listenerHandlers.add(callerHandler());
        }
    }

    /** The value once complete; throws the failure of an exceptional result, or IllegalStateException while pending. */
    public synchronized T poll() throws Throwable {
        if (!this.complete) {
            throw new IllegalStateException("result is not complete");
        }
        if (this.exception != null) {
            throw this.exception;
        }
        return this.value;
    }

    public <U> GeckoResult<U> then(OnValueListener<T, U> valueListener) {
        return then(valueListener, null);
    }

    public <U> GeckoResult<U> then(OnValueListener<T, U> valueListener, OnExceptionListener<U> exceptionListener) {
        final GeckoResult<U> next = new GeckoResult<>();
        final GeckoResult<T> self = this;
        addListener(new Runnable() {
            @Override
            public void run() {
                runStep(self, next, valueListener, exceptionListener);
            }
        });
        return next;
    }

    /** One step of a chain: feeds the outcome of {@code from} through the listeners into {@code next}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void runStep(GeckoResult from, GeckoResult next, OnValueListener valueListener, OnExceptionListener exceptionListener) {
        GeckoResult stepResult;
        try {
            if (from.exception == null) {
                if (valueListener == null) {
                    next.complete(from.value);
                    return;
                }
                stepResult = valueListener.onValue(from.value);
            } else {
                if (exceptionListener == null) {
                    next.completeExceptionally(from.exception);
                    return;
                }
                stepResult = exceptionListener.onException(from.exception);
            }
        } catch (Throwable t) {
            next.completeExceptionally(t);
            return;
        }
        if (stepResult == null) {
            next.complete(null);
            return;
        }
        stepResult.then(new OnValueListener() {
            @Override
            public GeckoResult onValue(Object v) {
                next.complete(v);
                return null;
            }
        }, new OnExceptionListener() {
            @Override
            public GeckoResult onException(Throwable e) {
                next.completeExceptionally(e);
                return null;
            }
        });
    }

    public <V> GeckoResult<V> exceptionally(OnExceptionListener<V> exceptionListener) {
        return then(null, exceptionListener);
    }

    public GeckoResult<Void> accept(Consumer<T> valueConsumer) {
        return accept(valueConsumer, null);
    }

    public GeckoResult<Void> accept(Consumer<T> valueConsumer, Consumer<Throwable> exceptionConsumer) {
        return then(new OnValueListener<T, Void>() {
            @Override
            public GeckoResult<Void> onValue(T v) {
                if (valueConsumer != null) {
                    valueConsumer.accept(v);
                }
                return null;
            }
        }, new OnExceptionListener<Void>() {
            @Override
            public GeckoResult<Void> onException(Throwable e) throws Throwable {
                if (exceptionConsumer == null) {
                    throw e;
                }
                exceptionConsumer.accept(e);
                return null;
            }
        });
    }

    /**
     * Only stored: this stub has no cancel() to invoke it, unlike GeckoView's GeckoResult.
     */
    public void setCancellationDelegate(CancellationDelegate delegate) {
        this.cancellationDelegate = delegate;
    }
}
