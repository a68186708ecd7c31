/* Stand-in for desugar's runtime ThrowableExtension (com.google.devtools.build.android.desugar.runtime),
 * not served by any registry: on a JVM with Throwable's own methods it just forwards to them. */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
