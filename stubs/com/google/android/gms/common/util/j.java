// Stand-in for the Play services util class j: closes a Closeable quietly.
package com.google.android.gms.common.util;

import java.io.Closeable;
import java.io.IOException;

public final class j {
    private j() {
    }

    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
