/*
 * Implements b the same way as c, calling printStackTrace with no stream or with the given one.
 */
package com.a.a.a.a.a.a;

import java.io.PrintStream;

final class d extends b {
    @Override
    public final void a(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public final void a(Throwable t, PrintStream s) {
        t.printStackTrace(s);
    }
}
