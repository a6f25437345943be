// Stand-in for the desugar runtime's ThrowableExtension, which a build tool adds to an app and no
// registry serves: the one method the code calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
