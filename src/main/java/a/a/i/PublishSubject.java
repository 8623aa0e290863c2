package a.a.i;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subject broadcast onNext onto all subscribers
 *
 */

public final class PublishSubject<T> extends Subject<T> {
    // marks a subject that has terminated
    private static PublishDisposable[] TERMINATED = new PublishDisposable[0];
    // no subscribers yet
    private static PublishDisposable[] EMPTY = new PublishDisposable[0];

    private Throwable error;
    /**
     * Copy-on-write subscriber array: every add or remove builds a new array and installs it with
     * compareAndSet, so a broadcast loop always walks a snapshot that is never changed under it.
     */
    private AtomicReference<PublishDisposable<T>[]> subscribers  = new AtomicReference<>(EMPTY);

    public static<T> PublishSubject<T> create() {
        return new PublishSubject<>();
    }

    PublishSubject() {
    }

    @Override
    protected final void subscribeActual(Observer<? super T> observer) {
        // sd is passed to onSubscribe before it is added, so if sd.dispose() runs during that call there
        // is nothing to remove yet; the sd.get() check after adding removes it then.
        PublishDisposable<T>     sd = new PublishDisposable<T>(observer, this);
        observer.onSubscribe(sd);

        boolean cancel = true;
        while (true) {
            PublishDisposable<T>[] oldState = subscribers.get();

            // A subject that has terminated does not add the subscriber; it replays the stored
            // error, or completion when none was stored.
            if (oldState == TERMINATED) {
                cancel = false;
                break;
            }

            int len = oldState.length;

            PublishDisposable[] newState = new PublishDisposable[len + 1];
            System.arraycopy(oldState, 0, newState, 0, len);
            newState[len] = sd;

            if (subscribers.compareAndSet(oldState, newState)) {
                cancel = true;
                break;
            }
        }

        if (cancel) {
            if (sd.get()) {
                remove(sd);
            }
        }
        else {
            // error is set before the array is swapped to TERMINATED, so a null error here means completion.
            Throwable ex = error;
            if (ex != null) {
                observer.onError(ex);
            } else {
                observer.onComplete();
            }
        }
    }

    final void remove(PublishDisposable<T> range) {
        while (true) {
            PublishDisposable<T>[] oldState = subscribers.get();
            // A terminated or empty array has nothing to remove.
            if (oldState == TERMINATED || oldState == EMPTY) {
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
            PublishDisposable[] newState;
            // The last subscriber leaves the shared empty array behind. Otherwise the slot is cut
            // out, e.g. len 3, j 1 copies index 0, then index 2 into slot 1.
            if (len == 1) {
                newState = EMPTY;
            } else {
                newState = new PublishDisposable[len - 1];
                System.arraycopy(oldState, 0, newState, 0, j);
                System.arraycopy(oldState, j + 1, newState, j, len - j - 1);
            }
            if (subscribers.compareAndSet(oldState, newState)) {
                return;
            }
        }
    }

    @Override
    public final void onSubscribe(final Disposable s) {
        if (subscribers.get() == TERMINATED) {
            s.dispose();
        }
    }

    @Override
    public final void onNext(T t) {
        if (subscribers.get() == TERMINATED) {
            return;
        }
        if (t == null) {
            // A null item becomes an error that terminates the subject.
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        // Subscribers added during this loop miss this item; ones already flagged by get() are
        // skipped.
        for (PublishDisposable<T> rs : subscribers.get()) {
            if (!rs.get()) {
                rs.downstream.onNext(t);
            }
        }
    }

    @Override
    public final void onError(Throwable t) {
        if (subscribers.get() == TERMINATED) {
            // After termination errors go to RxJavaPlugins.onError instead of to any subscriber.
            RxJavaPlugins.onError(t);
            return;
        }
        if (t == null) {
            t = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        }

        error = t;

        // getAndSet hands the old set to exactly one terminating call; from then on subscribes see
        // TERMINATED and removals return at once.
        for (PublishDisposable<T> rs : subscribers.getAndSet(TERMINATED)) {
            if (rs.get()) {
                RxJavaPlugins.onError(t);
            } else {
                rs.downstream.onError(t);
            }
        }
    }

    @Override
    public final void onComplete() {
        if (subscribers.get() == TERMINATED) {
            return;
        }
        for (PublishDisposable<T> rs : subscribers.getAndSet(TERMINATED)) {
            if (!rs.get()) {
                rs.downstream.onComplete();
            }
        }
    }
}
