/*
 * Null-tolerant equality; when a is non-null, the result is whatever a's equals returns.
 */
package com;

public class ObjectUtil {

    /**
     * True when both are null, or a is non-null and equals b.
     */
    public static boolean bothNullOrEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
