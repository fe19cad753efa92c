// Stand-in for the span-text library's Range: the start (inclusive) and end (exclusive) of
// the tapped text.
package com.jaychang.st;

public final class Range {
    public final int from;
    public final int to;

    public Range(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
