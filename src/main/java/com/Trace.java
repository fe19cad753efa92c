/*
 * Tracing hooks with empty bodies, so every call does nothing.
 */
package com;

public final class Trace {
    public static void logMessage(String msg) {
    }

    public static void logEmpty() {
    }

    public static void logValue(String name, Object object) {
    }

    public static void logValues(String name, Object parent, Object object, Object extra) {
    }
}
