package a.a.i;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subject broadcast onNext onto all subscribers
 *
 */

public final class a_2<T> extends c<T> {
    // marks a subject that has terminated
    private static b[] a_3 = new b[0];
    // no subscribers yet
    private static b[] b = new b[0];

    private Throwable d;
    /**
     * Copy-on-write subscriber array: every add or remove builds a new array and installs it with
     * compareAndSet, so a broadcast loop always walks a snapshot that is never changed under it.
     */
    private AtomicReference<b<T>[]> c  = new AtomicReference<>(a_2.b);

    public static<T> a_2<T> b() {
        return new a_2<>();
    }

    a_2() {
    }

    @Override
    protected final void subscribeActual(Observer<? super T> observer) {
        // sd is passed to onSubscribe before it is added, so if sd.dispose() runs during that call there
        // is nothing to remove yet; the sd.get() check after adding removes it then.
        b<T>     sd = new b<T>(observer, this);
        observer.onSubscribe(sd);

        boolean cancel = true;
        while (true) {
            b<T>[] oldState = c.get();

            // A subject that has terminated does not add the subscriber; it replays the stored
            // error, or completion when none was stored.
            if (oldState == a_3) {
                cancel = false;
                break;
            }

            int len = oldState.length;

            b[] newState = new b[len + 1];
            System.arraycopy(oldState, 0, newState, 0, len);
            newState[len] = sd;

            if (c.compareAndSet(oldState, newState)) {
                cancel = true;
                break;
            }
        }

        if (cancel) {
            if (sd.get()) {
                a(sd);
            }
        }
        else {
            // d is set before the array is swapped to a_3, so a null d here means completion.
            Throwable ex = d;
            if (ex != null) {
                observer.onError(ex);
            } else {
                observer.onComplete();
            }
        }
    }

    final void a(b<T> range) {
        while (true) {
            b<T>[] oldState = c.get();
            // A terminated or empty array has nothing to remove.
            if (oldState == a_3 || oldState == b) {
                return;
            }
            int len = oldState.length;
            int j = -1;
            for (int i = 0; i < len; i++) {
                if (oldState[i] == range) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }
            b[] newState;
            // The last subscriber leaves the shared empty array behind. Otherwise the slot is cut
            // out, e.g. len 3, j 1 copies index 0, then index 2 into slot 1.
            if (len == 1) {
                newState = b;
            } else {
                newState = new b[len - 1];
                System.arraycopy(oldState, 0, newState, 0, j);
                System.arraycopy(oldState, j + 1, newState, j, len - j - 1);
            }
            if (c.compareAndSet(oldState, newState)) {
                return;
            }
        }
    }

    @Override
    public final void onSubscribe(final Disposable s) {
        if (c.get() == a_3) {
            s.dispose();
        }
    }

    @Override
    public final void onNext(T t) {
        if (c.get() == a_3) {
            return;
        }
        if (t == null) {
            // A null item becomes an error that terminates the subject.
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        // Subscribers added during this loop miss this item; ones already flagged by get() are
        // skipped.
        for (b<T> rs : c.get()) {
            if (!rs.get()) {
                rs.a.onNext(t);
            }
        }
    }

    @Override
    public final void onError(Throwable t) {
        if (c.get() == a_3) {
            // After termination errors go to RxJavaPlugins.onError instead of to any subscriber.
            RxJavaPlugins.onError(t);
            return;
        }
        if (t == null) {
            t = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        }

        d = t;

        // getAndSet hands the old set to exactly one terminating call; from then on subscribes see
        // a_3 and removals return at once.
        for (b<T> rs : c.getAndSet(a_3)) {
            if (rs.get()) {
                RxJavaPlugins.onError(t);
            } else {
                rs.a.onError(t);
            }
        }
    }

    @Override
    public final void onComplete() {
        if (c.get() == a_3) {
            return;
        }
        for (b<T> rs : c.getAndSet(a_3)) {
            if (!rs.get()) {
                rs.a.onComplete();
            }
        }
    }
}
