package a.a.i;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Represents both an Observable and an Observer, therefore
 * an entry point to feed items or signals to an Observable.
 *
 * @param <T> the value type received and emitted by this subject
 */

public abstract class Subject<T> extends Observable<T> implements Observer<T> {
}
