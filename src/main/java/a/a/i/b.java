package a.a.i;

import a.a.g_2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the actual Observer and manages the links between it
 * and the parent Subject.
 *
 */

final class b<T> extends AtomicBoolean implements a.a.b.b {
    final g_2<? super T> a;
    private a_2<T> b;

    b(g_2<? super T> observer, a_2<T> subject) {
        this.a = observer;
        this.b = subject;
    }

    @Override
    public final void a() {
        // compareAndSet runs the removal from the subject at most once, however often a() is
        // called.
        if (compareAndSet(false, true)) {
            b.a(this);
        }
    }

    @Override
    public final boolean b() {
        return get();
    }
}
