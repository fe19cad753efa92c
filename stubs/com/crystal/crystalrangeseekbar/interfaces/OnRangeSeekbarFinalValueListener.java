package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Receives a range's new bounds. Number lets callers pass any numeric type.
 */
public interface OnRangeSeekbarFinalValueListener {
    public void finalValue(Number min , Number max);
}
