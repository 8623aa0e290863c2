package a.a.i;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the actual Observer and manages the links between it
 * and the parent Subject.
 *
 */

final class PublishDisposable<T> extends AtomicBoolean implements Disposable {
    final Observer<? super T> downstream;
    private PublishSubject<T> parent;

    PublishDisposable(Observer<? super T> observer, PublishSubject<T> subject) {
        this.downstream = observer;
        this.parent = subject;
    }

    @Override
    public final void dispose() {
        // compareAndSet runs the removal from the subject at most once, however often dispose() is
        // called.
        if (compareAndSet(false, true)) {
            parent.remove(this);
        }
    }

    @Override
    public final boolean isDisposed() {
        return get();
    }
}
