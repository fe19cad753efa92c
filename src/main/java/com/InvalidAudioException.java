/*
 * Checked exception with a message, thrown by AudioInfoReader.readFormat when no frame header is
 * found.
 */
package com;

/**
 * Thrown when no audio frame can be found in a file.
 */
public class InvalidAudioException extends Exception {

    public InvalidAudioException(String message) {
        super(message);
    }
}
