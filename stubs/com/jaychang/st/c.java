// Stand-in for the span-text library's click listener c: told of a tap on a clickable selection.
package com.jaychang.st;

public interface c {
    void a(CharSequence text, e range, Object tag);
}
