// Stand-in for the span-text library's builder SimpleText: a Spannable text in which each occurrence of a
// chosen string can be coloured, underlined and made clickable in a TextView.
package com.jaychang.st;

import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SimpleText extends SpannableStringBuilder {
    private final List<Range> selection = new ArrayList<>();
    private int colorRes;
    private int pressedColorRes;
    private boolean underline;

    private SimpleText(CharSequence text) {
        super(text);
    }

    public static SimpleText from(CharSequence text) {
        return new SimpleText(text);
    }

    /** Selects every occurrence of text; the style calls that follow apply to them. */
    public SimpleText all(String text) {
        selection.clear();
        colorRes = 0;
        pressedColorRes = 0;
        underline = false;
        String whole = toString();
        int from = text.isEmpty() ? -1 : whole.indexOf(text);
        while (from >= 0) {
            selection.add(new Range(from, from + text.length()));
            from = whole.indexOf(text, from + text.length());
        }
        return this;
    }

    /** Text colour of the selection, a colour resource. */
    public SimpleText textColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    /** Colour of the selection while pressed, a colour resource. */
    public SimpleText pressedTextColor(int pressedColorRes) {
        this.pressedColorRes = pressedColorRes;
        return this;
    }

    /** Underlines the selection. */
    public SimpleText underline() {
        underline = true;
        return this;
    }

    /** Makes the selection clickable in textView, with the chosen style. */
    public SimpleText onClick(TextView textView, OnTextClickListener listener) {
        int color = colorRes != 0 ? ContextCompat.getColor(textView.getContext(), colorRes) : textView.getCurrentTextColor();
        int pressed = pressedColorRes != 0 ? ContextCompat.getColor(textView.getContext(), pressedColorRes) : color;
        for (Range range : selection) {
            setSpan(new Link(range, color, pressed, underline, listener), range.from, range.to, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!(textView.getMovementMethod() instanceof PressMovement)) {
            textView.setMovementMethod(new PressMovement());
        }
        textView.setHighlightColor(android.graphics.Color.TRANSPARENT);
        return this;
    }

    private static final class Link extends ClickableSpan {
        private final Range range;
        private final int color;
        private final int pressedColor;
        private final boolean underline;
        private final OnTextClickListener listener;
        boolean pressed;

        Link(Range range, int color, int pressedColor, boolean underline, OnTextClickListener listener) {
            this.range = range;
            this.color = color;
            this.pressedColor = pressedColor;
            this.underline = underline;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            CharSequence text = ((TextView) widget).getText().subSequence(range.from, range.to);
            listener.onClicked(text, range, null);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(pressed ? pressedColor : color);
            paint.setUnderlineText(underline);
        }
    }

    /** Link movement that marks the touched link as pressed until the finger lifts. */
    private static final class PressMovement extends LinkMovementMethod {
        private Link pressedLink;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                setPressed(widget, find(widget, buffer, event));
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (find(widget, buffer, event) != pressedLink) setPressed(widget, null);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                setPressed(widget, null);
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        private void setPressed(TextView widget, Link link) {
            if (pressedLink != null) pressedLink.pressed = false;
            pressedLink = link;
            if (link != null) link.pressed = true;
            widget.invalidate();
        }

        private Link find(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null) return null;
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            Link[] links = buffer.getSpans(offset, offset, Link.class);
            return links.length > 0 ? links[0] : null;
        }
    }
}
