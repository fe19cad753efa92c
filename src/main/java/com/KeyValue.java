/*
 * Pairs a string key with an object value in public, mutable fields.
 */
package com;

public class KeyValue {
    public String key;
    public Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
