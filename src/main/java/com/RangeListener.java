package com;

/**
 * Receives a range's new bounds. Number lets callers pass any numeric type.
 */
public interface RangeListener {
    public void onRangeChanged(Number min , Number max);
}
