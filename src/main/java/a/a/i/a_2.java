package a.a.i;

import a.a.g_2;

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
    public final void b(g_2<? super T> observer) {
        // sd is passed to observer.a before it is added, so if sd.a() runs during that call there
        // is nothing to remove yet; the sd.get() check after adding removes it then.
        b<T>     sd = new b<T>(observer, this);
        observer.a(sd);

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
                observer.a(ex);
            } else {
                observer.a_();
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
    public final void a(final a.a.b.b s) {
        if (c.get() == a_3) {
            s.a();
        }
    }

    @Override
    public final void a_(T t) {
        if (c.get() == a_3) {
            return;
        }
        if (t == null) {
            // A null item becomes an error that terminates the subject.
            a(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        // Subscribers added during this loop miss this item; ones already flagged by get() are
        // skipped.
        for (b<T> rs : c.get()) {
            if (!rs.get()) {
                rs.a.a_(t);
            }
        }
    }

    @Override
    public final void a(Throwable t) {
        if (c.get() == a_3) {
            // After termination errors go to a.a.g.a_2.a instead of to any subscriber.
            a.a.g.a_2.a(t);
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
                a.a.g.a_2.a(t);
            } else {
                rs.a.a(t);
            }
        }
    }

    @Override
    public final void a_() {
        if (c.get() == a_3) {
            return;
        }
        for (b<T> rs : c.getAndSet(a_3)) {
            if (!rs.get()) {
                rs.a.a_();
            }
        }
    }
}
