package a.a.i;

import a.a.c_2;
import a.a.g_2;

/**
 * Represents both an Observable and an Observer, therefore
 * an entry point to feed items or signals to an Observable.
 *
 * @param <T> the value type received and emitted by this subject
 */

public abstract class c<T> extends c_2<T> implements g_2<T> {
}
