// Stand-in for desugar's ThrowableExtension: Throwable helpers called directly on the Throwable.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable receiver) {
        receiver.printStackTrace();
    }
}
