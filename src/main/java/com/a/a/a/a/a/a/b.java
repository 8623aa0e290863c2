/*
 * Abstract base with two methods that each take a Throwable, one also a PrintStream.
 */
package com.a.a.a.a.a.a;

import java.io.PrintStream;

abstract class b {
    public abstract void a(Throwable throwable);

    public abstract void a(Throwable throwable, PrintStream stream);
}
