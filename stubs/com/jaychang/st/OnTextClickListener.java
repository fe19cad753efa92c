// Stand-in for the span-text library's click listener OnTextClickListener: told of a tap on a clickable selection.
package com.jaychang.st;

public interface OnTextClickListener {
    void onClicked(CharSequence text, Range range, Object tag);
}
