package com;

/**
 * Receives the new minimum and maximum of a range, with the same shape as RangeListener.
 */
public interface RangeChangeListener {
    public void onRangeChanged(Number min , Number max);
}
