package a.a.i;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the actual Observer and manages the links between it
 * and the parent Subject.
 *
 */

final class b<T> extends AtomicBoolean implements Disposable {
    final Observer<? super T> a;
    private a_2<T> b;

    b(Observer<? super T> observer, a_2<T> subject) {
        this.a = observer;
        this.b = subject;
    }

    @Override
    public final void dispose() {
        // compareAndSet runs the removal from the subject at most once, however often dispose() is
        // called.
        if (compareAndSet(false, true)) {
            b.a(this);
        }
    }

    @Override
    public final boolean isDisposed() {
        return get();
    }
}
