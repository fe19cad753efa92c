package com;

/**
 * Thrown when a file's audio is in a format that is not handled.
 */
public class UnsupportedFormatException extends Exception {

    public UnsupportedFormatException(String message) {
        super(message);
    }
}
