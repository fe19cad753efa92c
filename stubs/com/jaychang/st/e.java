// Stand-in for the span-text library's range e: the start (inclusive) and end (exclusive) of
// the tapped text.
package com.jaychang.st;

public final class e {
    public final int start;
    public final int end;

    public e(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
