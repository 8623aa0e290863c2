/*
 * Implements b by calling Throwable.printStackTrace, to standard error or to the given stream.
 */
package com.a.a.a.a.a.a;

import java.io.PrintStream;

final class c extends b {
    @Override
    public final void a(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public final void a(Throwable t, PrintStream s) {
        t.printStackTrace(s);
    }
}
